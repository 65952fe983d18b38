package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.content.Intent
import app.push.ComponentHelper
import app.sharing.ShareRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareImageCoroutine(val context: ComponentHelper,
                          val request: ShareRequest) {

    suspend fun run() {
        // load() blocks, so it runs on the IO dispatcher; the chooser starts after withContext
        // returns, back on the caller's context.
        val fileUri = withContext(Dispatchers.IO) {
            LoadShareUriCoroutine(context, request).load()
        }
        // Nothing is shown when the image could not be loaded.
        if (fileUri != null) {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, fileUri)
                type = "image/*"
                // Lets the receiving app read the content URI without a file permission of its
                // own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val application = context.owner as Context
            // Started from the application context, so the chooser needs a task of its own.
            application.startActivity(Intent.createChooser(
                shareIntent,
                AppUtils.getThemeString(application, 2131886429)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
