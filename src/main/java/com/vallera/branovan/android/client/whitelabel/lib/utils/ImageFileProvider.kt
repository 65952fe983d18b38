package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.net.Uri
import androidx.core.content.FileProvider

/**
 * A file provider that reports every file it serves as a JPEG image
 */
class ImageFileProvider : FileProvider() {
    /**
     * {@inheritDoc}
     */
    override fun getType(uri: Uri): String {
        // Always this type, whatever the file's real content or extension.
        return "image/jpeg"
    }
}
