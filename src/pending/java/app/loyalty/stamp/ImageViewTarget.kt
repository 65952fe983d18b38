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
import blendmode.BlendModeOption
import colorfilter.ColorFilters
import imagerequest.ImageRequest
import imagerequest.SizeCallback
import imagetarget.ImageTarget
import imagetarget.PreDrawSizeListener
import imagetarget.ViewSizeHelper
import imageutil.Checks
import kotlin.jvm.internal.Ref
import logging.Log

/**
 * Image load target of a stamp cell. Shows the loaded stamp image, greyed out while the stamp is not collected.
 */
class ImageViewTarget(
    private val urlRef: Ref.ObjectRef<String?>,
    private val adapter: LoyaltyStampAdapter,
    imageView: ImageView,
) : ImageTarget {
    private val imageView: ImageView
    private val sizeHelper: ViewSizeHelper

    init {
        Checks.checkNotNull(imageView, "Argument must not be null")
        this.imageView = imageView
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
        Log.debug("Image load failed: %s", urlRef.element)
    }

    /**
     * Writes to adapter.viewHolder, the holder of the last bound cell, not to the view given to
     * the constructor. The resource must be a BitmapDrawable or null, otherwise the cast throws. A
     * null drawable clears a collected cell but throws for an uncollected one.
     */
    override fun onResourceReady(resource: Any) {
        val drawable = resource as BitmapDrawable?
        Log.debug("Image ready: %s", urlRef.element)
        val holder = adapter.viewHolder
        val isCollected = holder.isCollected
        val image = holder.imageView
        if (isCollected) {
            image!!.setImageDrawable(drawable)
        } else {
            // If not collected we show grey image
            var bitmap = drawable!!.bitmap
            if (bitmap != null) {
                // Draws onto a mutable ARGB_8888 copy, so the loaded bitmap itself is not redrawn.
                val image2 = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val c = Canvas(image2)
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                val paint = Paint()
                paint.colorFilter = ColorMatrixColorFilter(cm)
                val paint2 = Paint()
                paint2.colorFilter = ColorFilters.createBlendModeFilter(-0x1, BlendModeOption.LIGHTEN)
                val paint3 = Paint()
                paint3.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                // The order matters: the blend-mode pass, then the desaturated pass, then
                // DST_ATOP. DST_ATOP takes its alpha from the source bitmap, so the result keeps
                // the stamp's own shape.
                c.drawBitmap(bitmap, 0f, 0f, paint2)
                c.drawBitmap(bitmap, 0f, 0f, paint)
                c.drawBitmap(bitmap, 0f, 0f, paint3)
                bitmap = image2
            }
            image!!.setImageBitmap(bitmap)
        }
        // Rebinds the whole grid after every loaded image.
        adapter.notifyDataSetChanged()
    }

    /**
     * Removes the pending pre-draw listener and the queued callbacks, so a cleared load never gets
     * a late size.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        val observer = sizeHelper.view.viewTreeObserver
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(sizeHelper.preDrawListener)
        }
        sizeHelper.preDrawListener = null
        sizeHelper.cbs.clear()
        Log.debug("Image cleared: %s", urlRef.element)
        val holder = adapter.viewHolder
        holder.imageView!!.setImageDrawable(placeholder)
    }

    override fun getSize(cb: SizeCallback) {
        val view = sizeHelper.view
        val horizontalPadding = view.paddingLeft + view.paddingRight
        // With no layout params, 0 is used for the parameter.
        val widthParam = view.layoutParams?.width ?: 0
        val width = sizeHelper.getTargetDimension(view.width, widthParam, horizontalPadding)
        val verticalPadding = view.paddingTop + view.paddingBottom
        val heightParam = view.layoutParams?.height ?: 0
        val height = sizeHelper.getTargetDimension(view.height, heightParam, verticalPadding)
        // Size is not known yet: wait for the next pre-draw pass
        if (width <= 0 && width != Int.MIN_VALUE || height <= 0 && height != Int.MIN_VALUE) {
            val cbs = sizeHelper.cbs
            // Each callback is queued at most once, however often getSize is called.
            if (!cbs.contains(cb)) {
                cbs.add(cb)
            }
            // At most one pre-draw listener is registered per helper.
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

    override fun removeCallback(cb: SizeCallback) {
        sizeHelper.cbs.remove(cb)
    }

    // The running request is kept as a tag of the image view
    override fun getRequest(): ImageRequest? {
        // Any tag stored under this id that is not an ImageRequest throws instead of being
        // returned.
        val tag = imageView.getTag(2131362351)
        if (tag != null) {
            if (tag !is ImageRequest) {
                throw IllegalArgumentException("You must not pass non-R.id ids to setTag(id)")
            }
            return tag
        }
        return null
    }

    override fun setRequest(request: ImageRequest?) {
        // Passing null clears the stored request.
        imageView.setTag(2131362351, request)
    }

    override fun toString(): String {
        return "Target for: " + imageView
    }
}
