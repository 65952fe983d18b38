/*
 * Shows a toast with the result of a download when the download broadcast arrives. onReceive takes
 * the download id from the intent and queries the DownloadManager for that one row. It then shows
 * either the completion message or a failure message naming the matching DownloadErrorReason.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import app.factory.ObjectFactory

class DownloadCompleteReceiver(
    val downloadManager: DownloadManager,
    val application: WhiteLabelApplication,
    val downloadCallback: ObjectFactory
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // One receiver is registered (on the application context) for each download; it reports
        // one completion and is then unregistered, so later downloads do not repeat its toast.
        application.applicationContext.unregisterReceiver(this)
        val id: Long = intent.getLongExtra("extra_download_id", -1L)
        val query = DownloadManager.Query()
        query.setFilterById(id)
        // use closes the cursor on every exit from this block, including the early return below.
        downloadManager.query(query).use { cursor ->
            if (cursor.moveToFirst()) {
                val status: Int = cursor.getColumnIndex("status")
                if (8 == cursor.getInt(status)) {
                    DisplayUtils.showToast(application, AppUtils.getThemeString(ctx, R.string.downloaded_complete))
                } else {
                    // Any status other than 8 or 16 shows no toast.
                    if (16 == cursor.getInt(status)) {
                        val reason = cursor.getInt(cursor.getColumnIndex("reason"))
                        // A reason code with no matching DownloadErrorReason falls back to
                        // ERROR_UNKNOWN, so the toast always names a reason, for example "Download
                        // failed: ERROR_UNKNOWN".
                        val errorCode = DownloadErrorReason.values().firstOrNull { it.`val` == reason }
                            ?: DownloadErrorReason.ERROR_UNKNOWN
                        DisplayUtils.showToast(application, java.lang.String.format("Download failed: %s", errorCode.name ))
                    }
                    return
                }
            }
        }
    }
}
