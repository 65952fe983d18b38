/*
 * Glide calls onLoadFailed or onResourceReady when the stamp image request ends, and each writes
 * one log line that names the url.
 */
package app.loyalty.stamp

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import logging.Log2

/**
 * Logs the outcome of loading a stamp card's image. It never consumes the result, so the target
 * still gets it.
 */
class StampLoadListener(
    private val stampView: LoyaltyStampView,
    private val url: String?,
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        // With no GlideException, an exception with the text unknown cause is logged instead, so
        // the error line always carries a throwable.
        Log2.logger.error(e ?: Exception("unknown cause"), "Stamp image load failed: %s", url)
        // False leaves the failure to Glide's usual handling, so the target's own failure callback
        // still runs.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        Log2.logger.debug("Stamp image loaded: %s (%d x %d) for %s", url, resource.intrinsicWidth,
            resource.intrinsicHeight, stampView)
        return false
    }
}
