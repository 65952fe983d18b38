package app.loyalty.stamp

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target

/**
 * Works out the size a stamp image loads at from its view, the way Glide's view targets do.
 * Callbacks asked for a size before the view is laid out wait in cbs until the next pre-draw pass.
 */
class ViewSizeHelper(val view: ImageView) {
    var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    val cbs: MutableList<SizeReadyCallback> = ArrayList()

    /**
     * A positive size from the layout params wins, then the view's measured size; both lose the
     * padding. Wrap content on a laid-out view loads at the original size; anything else gives 0,
     * meaning not known yet.
     */
    fun getTargetDimension(viewSize: Int, paramSize: Int, paddingSize: Int): Int {
        val adjustedParamSize = paramSize - paddingSize
        if (adjustedParamSize > 0) {
            return adjustedParamSize
        }
        val adjustedViewSize = viewSize - paddingSize
        if (adjustedViewSize > 0) {
            return adjustedViewSize
        }
        if (!view.isLayoutRequested && paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return Target.SIZE_ORIGINAL
        }
        return 0
    }
}
