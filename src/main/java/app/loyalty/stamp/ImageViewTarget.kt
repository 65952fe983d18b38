/*
 * Glide target for one stamp cell. When a drawable arrives, it finds the cell holder through the
 * image view's tag. Collected stamps show the image as is, and the rest show a redrawn,
 * desaturated copy; the adapter is then asked to rebind. Size requests are answered at once when
 * the view's dimensions are known, else queued in the ViewSizeHelper until its pre-draw listener
 * fires, and clearing the load drops both. The Glide request is stored as a keyed tag on the view,
 * and urlRef is shared with the adapter so log lines show the rewritten URL.
 */
package app.loyalty.stamp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.util.Preconditions
import kotlin.jvm.internal.Ref
import logging.Log2

/**
 * Image load target of a stamp cell. Shows the loaded stamp image, greyed out while the stamp is not collected.
 */
class ImageViewTarget(
    private val urlRef: Ref.ObjectRef<String?>,
    private val adapter: LoyaltyStampAdapter,
    imageView: ImageView,
) : Target<Drawable> {
    private val imageView: ImageView
    private val sizeHelper: ViewSizeHelper

    init {
        Preconditions.checkNotNull(imageView, "Argument must not be null")
        this.imageView = imageView
        // The helper wraps the same view; getSize and onLoadCleared both read and reset its
        // callback list and pre-draw listener.
        sizeHelper = ViewSizeHelper(imageView)
    }

    override fun onStart() {
        // Nothing
    }

    override fun onStop() {
        // Nothing
    }

    override fun onDestroy() {
        // Nothing
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        // Nothing
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        Log2.logger.debug("Image load failed: %s", urlRef.element)
    }

    /**
     * Writes to the cell of the view given to the constructor, whose tag is its holder. The
     * resource must be a BitmapDrawable, otherwise the cast throws.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = resource as BitmapDrawable?
        Log2.logger.debug("Image ready: %s", urlRef.element)
        // The holder comes from the tag of the constructor's view, and isCollected is read at
        // delivery time, so it reflects the stamp last bound to this recycled cell.
        val holder = imageView.tag as LoyaltyStampViewHolder
        val isCollected = holder.isCollected
        val image = holder.imageView
        if (isCollected) {
            image!!.setImageDrawable(drawable)
        } else {
            // If not collected we show grey image
            var bitmap = drawable!!.bitmap
            if (bitmap != null) {
                // copy gives a mutable ARGB_8888 bitmap that the canvas can draw into, leaving the
                // original untouched. It is drawn over three times: through a lighten blend
                // filter, with saturation 0, then with DST_ATOP. The copy replaces the bitmap that
                // is shown.
                val image2 = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val c = Canvas(image2)
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                val paint = Paint()
                paint.colorFilter = ColorMatrixColorFilter(cm)
                val paint2 = Paint()
                paint2.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(-0x1, BlendModeCompat.LIGHTEN)
                val paint3 = Paint()
                paint3.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                c.drawBitmap(bitmap, 0f, 0f, paint2)
                c.drawBitmap(bitmap, 0f, 0f, paint)
                c.drawBitmap(bitmap, 0f, 0f, paint3)
                bitmap = image2
            }
            image!!.setImageBitmap(bitmap)
        }
        // Rebinding the whole grid makes getView run again for the visible cells now that an image
        // is in place.
        adapter.notifyDataSetChanged()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // removeOnPreDrawListener throws on a dead observer, hence the isAlive check; nulling the
        // listener lets the next getSize register a fresh one.
        val observer = sizeHelper.view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(sizeHelper.preDrawListener)
        }
        sizeHelper.preDrawListener = null
        sizeHelper.cbs.clear()
        Log2.logger.debug("Image cleared: %s", urlRef.element)
        imageView.setImageDrawable(placeholder)
    }

    override fun getSize(cb: SizeReadyCallback) {
        val view = sizeHelper.view
        val horizontalPadding = view.paddingLeft + view.paddingRight
        val widthParam = view.layoutParams?.width ?: 0
        val width = sizeHelper.getTargetDimension(view.width, widthParam, horizontalPadding)
        val verticalPadding = view.paddingTop + view.paddingBottom
        val heightParam = view.layoutParams?.height ?: 0
        val height = sizeHelper.getTargetDimension(view.height, heightParam, verticalPadding)
        // Size is not known yet: wait for the next pre-draw pass
        if (width <= 0 && width != Int.MIN_VALUE || height <= 0 && height != Int.MIN_VALUE) {
            val cbs = sizeHelper.cbs
            // A callback is queued once even if getSize repeats, and only one pre-draw listener is
            // registered until onLoadCleared resets it.
            if (!cbs.contains(cb)) {
                cbs.add(cb)
            }
            if (sizeHelper.preDrawListener == null) {
                val observer = view.viewTreeObserver
                val listener = PreDrawSizeListener(sizeHelper)
                sizeHelper.preDrawListener = listener
                observer.addOnPreDrawListener(listener)
            }
        } else {
            cb.onSizeReady(width, height)
        }
    }

    override fun removeCallback(cb: SizeReadyCallback) {
        sizeHelper.cbs.remove(cb)
    }

    // The running request is kept as a tag of the image view
    override fun getRequest(): Request? {
        // Any non-Request value stored under this key makes the call throw instead of returning
        // null.
        val tag = imageView.getTag(2131362351)
        if (tag != null) {
            if (tag !is Request) {
                throw IllegalArgumentException("You must not pass non-R.id ids to setTag(id)")
            }
            return tag
        }
        return null
    }

    override fun setRequest(request: Request?) {
        imageView.setTag(2131362351, request)
    }

    override fun toString(): String {
        return "Target for: " + imageView
    }
}
