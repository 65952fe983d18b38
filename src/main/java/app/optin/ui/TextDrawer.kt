package app.optin.ui

import android.graphics.Canvas
import android.graphics.Paint

abstract class TextDrawer {
  companion object {
    /**
     * Returns the first whole text size whose width reaches targetWidth, so it may overshoot
     * slightly. Text whose width stays the same for 10 steps in a row, such as empty text, stops
     * early.
     */
    fun fitTextSize(text: String, targetWidth: Float, paint: Paint): Float {
      // A fresh paint is used so the caller's paint keeps its size; only the typeface is copied.
      val p = Paint().apply {
        typeface = paint.typeface
        textSize = 0F
      }
      var width: Float

      var textWidth = p.measureText(text)
      var count = 0
      // Grow the text size until it reaches the target width or stops growing for 10 steps
      while (textWidth < targetWidth && count < 10) {
        p.textSize += 1
        width = p.measureText(text)
        if (textWidth == width) count++ else count = 0
        textWidth = width
      }

      return p.textSize
    }
  }

  abstract fun draw(c: Canvas)
}
