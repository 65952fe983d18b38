package app.loyalty.stamp

import android.view.ViewTreeObserver
import com.bumptech.glide.request.target.Target

/**
 * Waits for the stamp view's layout: at the first pre-draw pass with a known size it hands that
 * size to every waiting callback and removes itself.
 */
class PreDrawSizeListener(private val helper: ViewSizeHelper) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        val view = helper.view
        val width = helper.getTargetDimension(view.width, view.layoutParams?.width ?: 0,
            view.paddingLeft + view.paddingRight)
        val height = helper.getTargetDimension(view.height, view.layoutParams?.height ?: 0,
            view.paddingTop + view.paddingBottom)
        if ((width > 0 || width == Target.SIZE_ORIGINAL) && (height > 0 || height == Target.SIZE_ORIGINAL)) {
            // The waiting list is emptied first, so a callback that asks again is queued anew.
            val callbacks = ArrayList(helper.cbs)
            helper.cbs.clear()
            val observer = view.viewTreeObserver
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            }
            helper.preDrawListener = null
            for (cb in callbacks) {
                cb.onSizeReady(width, height)
            }
        }
        // Drawing always goes ahead.
        return true
    }
}
