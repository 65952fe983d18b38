/*
 * Each failure reason carries its DownloadManager ERROR_ constant in val, so a COLUMN_REASON value
 * read from a download's cursor can be matched to an entry by comparing against val.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.app.DownloadManager

/**
 * The DownloadManager failure reasons, each with the COLUMN_REASON value it stands for.
 */
enum class DownloadErrorReason(val `val`: Int) {
    ERROR_CANNOT_RESUME(DownloadManager.ERROR_CANNOT_RESUME),
    ERROR_DEVICE_NOT_FOUND(DownloadManager.ERROR_DEVICE_NOT_FOUND),
    ERROR_FILE_ALREADY_EXISTS(DownloadManager.ERROR_FILE_ALREADY_EXISTS),
    ERROR_FILE_ERROR(DownloadManager.ERROR_FILE_ERROR),
    ERROR_HTTP_DATA_ERROR(DownloadManager.ERROR_HTTP_DATA_ERROR),
    ERROR_INSUFFICIENT_SPACE(DownloadManager.ERROR_INSUFFICIENT_SPACE),
    ERROR_TOO_MANY_REDIRECTS(DownloadManager.ERROR_TOO_MANY_REDIRECTS),
    ERROR_UNHANDLED_HTTP_CODE(DownloadManager.ERROR_UNHANDLED_HTTP_CODE),
    /**
     * No entry covers a COLUMN_REASON value outside these constants, such as an HTTP status code.
     */
    ERROR_UNKNOWN(DownloadManager.ERROR_UNKNOWN)
}
