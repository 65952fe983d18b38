package app.loyalty.stamp

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import logging.Log2

/**
 * Receives the stamp card's image once loaded, works out how many stamps go in a row and lays out
 * the grid with the image's size. listener is attached to the same load to log its outcome.
 */
class ImageLoadCallback(
    private val stampsPerRow: Int,
    private val stampView: LoyaltyStampView,
    private val url: String?,
    private val fragment: Fragment,
    private val detailListener: StampDetailListener,
    val listener: StampLoadListener,
) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The screen may be gone by the time the image arrives.
        if (!fragment.isAdded) {
            Log2.logger.debug("Stamp image ready for %s but %s is not added", url, detailListener)
            return
        }
        val width = resource.intrinsicWidth
        val height = resource.intrinsicHeight
        // A fixed count is used as is; auto fill shows one composite image; otherwise as many
        // stamps as fit the window at the image's own width, at least one.
        val columns = when {
            stampsPerRow > 0 -> stampsPerRow
            stampsPerRow == -1 -> 1
            width > 0 -> maxOf(1, DisplayUtils.getWindowWidth(fragment.requireContext()) / width)
            else -> 1
        }
        stampView.layoutGrid(columns, width, height)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Nothing is shown from this target, so there is nothing to release.
    }
}
