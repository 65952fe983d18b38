package com.vallera.branovan.android.client.whitelabel.lib.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import app.optin.ui.MutableRef
import app.optin.ui.PathPainter
import app.optin.ui.TextDrawer

/**
 * An [AspectRatioImageView] that can paint a filled circle in its lower-left
 * corner and an optional text overlay on top of the image.
 */
open class AspectRatioPointedImageView(context: Context, attrs: AttributeSet?) : AspectRatioImageView(context, attrs, 0) {
    var drawer: MutableRef? = null
    var textDrawer: TextDrawer? = null

    /**
     * With apply set, the image is tinted with color (multiplied in); without it, any tint is
     * cleared and the image is drawn as loaded.
     */
    fun setApplyFilter(apply: Boolean, color: Int) {
        if (apply) {
            setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        } else {
            clearColorFilter()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (drawer != null) {
            // Any drawer that is not a PathPainter throws here.
            val pathPainter = drawer as PathPainter

            canvas.save()

            val height = canvas.height
            val width = canvas.width
            val size = if (width < height) width else height
            // The circle's diameter is a third of the shorter side. On a 300x600 canvas it is 100,
            // placed one stroke width in from the left and one stroke width above the bottom.
            val radius = size / 3.0f
            val xOffset = pathPainter.strokeWidth
            val yOffset = height - pathPainter.strokeWidth - radius
            canvas.translate(xOffset, yOffset)

            val borderPath = pathPainter.path
            // The painter's path is reused, and rewind discards whatever it held from the previous
            // frame.
            borderPath.rewind()
            borderPath.addCircle(radius / 2.0f, radius / 2.0f, radius / 2.0f, Path.Direction.CW)
            // The clip limits drawColor and the image to the circle. restore() then undoes both
            // the clip and the translate.
            canvas.clipPath(borderPath)

            val color = pathPainter.size
            canvas.drawColor(color)

            val image = pathPainter.state
            if (image != null) {
                image.draw(canvas)
            }

            canvas.restore()
        }

        // The text is drawn last, on top of the image and the circle, in untranslated coordinates.
        if (textDrawer != null) {
            textDrawer!!.draw(canvas)
        }
    }
}
