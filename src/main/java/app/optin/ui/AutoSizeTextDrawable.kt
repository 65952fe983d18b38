/*
 * Draws one line of bold text centred in the canvas clip bounds. It picks a starting size from the
 * clip width through the shared text-fitting helper, then lowers the size one unit at a time until
 * the ascent-to-descent height fits the clip height minus padding. The chosen size is copied to
 * the drawing paint, which then measures the text and centres it.
 */
package app.optin.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint

/**
 * Draws a bold text centered in the clip bounds, sized to fit them.
 */
class AutoSizeTextDrawable(private val text: String, color: Int, typeface: Typeface?) : TextDrawer() {

    private val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Uses the default bold typeface when none is given, or when deriving a bold style from
        // the given one returns null.
        paint.typeface =  if (typeface == null) {
            Typeface.DEFAULT_BOLD
        } else {
            Typeface.create(typeface, Typeface.BOLD) ?: Typeface.DEFAULT_BOLD
        }
        paint.textAlign = Paint.Align.LEFT
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        val r = canvas.clipBounds
        val width = r.width()
        val height = r.height()
        // An empty or inverted clip draws nothing.
        if (width <= 0 || height <= 0) return

        // Padding comes from the width only and is integer-divided first: a width of 100 gives
        // (100 / 16) * 2 = 12, and the same 12 is taken off the height.
        val padding = (width / 16) * 2
        val maxTextHeight = (height - padding).toFloat()

        // Start from the size that fits the width, then shrink until a line fits the height
        val sizingPaint = Paint()
        sizingPaint.typeface = paint.typeface
        sizingPaint.textSize = TextDrawer.fitTextSize(text, (width - padding).toFloat(), paint)
        var fontMetrics = sizingPaint.fontMetrics
        // The second condition stops the loop once the line height is no longer positive.
        while (fontMetrics.descent - fontMetrics.ascent > maxTextHeight &&
            fontMetrics.descent - fontMetrics.ascent > 0f
        ) {
            sizingPaint.textSize = sizingPaint.textSize - 1
            fontMetrics = sizingPaint.fontMetrics
        }
        paint.textSize = sizingPaint.textSize

        val textWidth = paint.measureText(text, 0, text.length)

        val textHeight = paint.descent() - paint.ascent()
        val textOffsetX = r.left + (r.width() - textWidth) / 2
        // Subtracting the negative ascent moves the baseline down from the top of the centred line
        // box: with top 0, height 100, ascent -30 and descent 10, the box is 40 tall and the
        // baseline lands at 30 + 30 = 60.
        val textOffsetY = r.top + (r.height() - textHeight) / 2 - paint.ascent()
        canvas.drawText(text, textOffsetX, textOffsetY, paint)
    }
}
