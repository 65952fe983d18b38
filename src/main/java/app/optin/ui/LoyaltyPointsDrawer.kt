/*
 * Draws loyalty progress as a fraction on a canvas: current points left of a diagonal stroke near
 * mid-height, and the highest tier's points right of it, one text height lower. draw reads the
 * scheme from LoyaltyDrawData and turns both values into strings through LoyaltySchemeProgress. It
 * sizes the text with TextDrawer.fitTextSize and places everything from the canvas clip bounds.
 * Nothing is drawn when the scheme or its loyaltyPoints are null.
 */
package app.optin.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import app.loyalty.LoyaltyDrawData
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoyaltySchemeProgress
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import kotlin.math.sqrt

class LoyaltyPointsDrawer(val data: LoyaltyDrawData) : TextDrawer() {
  val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    textAlign = Paint.Align.LEFT
    typeface = (data.typeface as Typeface?)?.let { Typeface.create(it, Typeface.BOLD) } ?: Typeface.DEFAULT_BOLD
    strokeWidth = 6F
  }
  val padding: Float = 8f

  override fun draw(c: Canvas) {
    val scheme = data.scheme as LoyaltyScheme?
    val (current, highest) = scheme?.loyaltyPoints?.let {
      LoyaltySchemeProgress.fromScheme(scheme).run {
        currentPoints.toString() to highestTierPoints.toString()
      }
    } ?: (null to null)

    if (current == null || highest == null) return

    val clipRect = c.clipBounds
    // Half the clip height. For example, a height of 200 gives 100, and the stroke then runs from
    // (58, 167) up to (142, 33) with padding 8.
    val rectWidth = clipRect.height().toFloat() / 2

    textPaint.color = data.color
    // Draw line
    c.drawLine(
      rectWidth / 2 + padding,
      clipRect.height() - rectWidth / 4 - padding,
      rectWidth / 2 + rectWidth - padding,
      rectWidth / 4 + padding,
      textPaint,
    )

    // Make the text fit in available space
    // The available space is about half of the top left area
    val textTarget = sqrt(2 * rectWidth * rectWidth) / 2
    // Half the diagonal of a rectWidth square, so rectWidth 100 gives about 70.7 as the width to
    // fill.
    textPaint.textSize = textTarget
    val previewText = if (current.length > highest.length) current else highest
    // One-character values are measured as current+highest together, so a single digit is not
    // grown to the full target width.
    textPaint.textSize = fitTextSize(
      if (previewText.length > 1) previewText else current + highest,
      textTarget,
      textPaint,
    )

    // Text is left aligned
    val currentWidth = textPaint.measureText(current)
    val r = Rect()
    textPaint.getTextBounds(current, 0, current.length, r)
    c.drawText(
      current,
      rectWidth - currentWidth - padding,
      rectWidth,
      textPaint,
    )
    // Lowered by the height of current's bounds, so highest sits one text height below current.
    c.drawText(highest, rectWidth + padding, rectWidth + r.height(), textPaint)
  }
}
