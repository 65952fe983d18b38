package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.net.Uri
import app.push.ComponentHelper
import app.sharing.ShareRequest
import com.bumptech.glide.Glide

class LoadShareUriCoroutine(val context: ComponentHelper,
                            val request: ShareRequest) {

    /**
     * Blocks on Glide's download through get(), so it must run off the main thread. Any failure,
     * including a non-String text (the image address), yields null instead of throwing.
     */
    fun load(): Uri? {
        return try {
            val url = request.text as String
            val application = context.owner as Context
            val file = Glide.with(application.applicationContext)
                .downloadOnly()
                .load(url)
                .submit()
                .get()
            // The authority is the package name plus ".fileprovider", e.g.
            // "com.example.fileprovider", and must match the app's declared FileProvider.
            if (file != null) {
                MultiTypeHolder(application).getFileUri(
                    application.applicationContext,
                    "${application.applicationContext.packageName}.fileprovider",
                    file
                )
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
