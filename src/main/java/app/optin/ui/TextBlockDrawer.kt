/*
 * Lays out the hero image text inside the canvas clip bounds with a StaticLayout. draw uses a 24dp
 * bold paint and takes the colour from the settings' textColour, falling back to the descriptor
 * colour. The padding is 8dp plus extraSpacing/1.5. The layout is built at the padded width,
 * aligned horizontally by textAlign and offset vertically by verticalAlign, then drawn on a
 * translated canvas. Nothing is drawn when the descriptor has no text or the padded area is
 * negative.
 */
package app.optin.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageDescriptor
import com.vallera.branovan.android.sdk.model.HeroImageSettings

class TextBlockDrawer(val heroData: HeroImageDescriptor) : TextDrawer() {
  val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
    typeface = heroData.typeface?.let {
      Typeface.create(
        it as Typeface?,
        Typeface.BOLD
      )
    } ?: Typeface.DEFAULT_BOLD
    textAlign = Paint.Align.LEFT
  }

  var textPadding = 8f
  var extraSpacing: Double = 0.0

  override fun draw(c: Canvas) {
    val text = heroData.text ?: return

    val clipRect = c.clipBounds

    textPaint.run {
      textSize = DisplayUtils.dpToPx(
        24f,
        heroData.application as WhiteLabelApplication
      )

      val colorString = (heroData.settings as HeroImageSettings).textColour
      // An empty textColour counts as absent. Color.parseColor throws IllegalArgumentException on
      // a string it cannot parse.
      color = colorString?.ifEmpty { null }?.let { Color.parseColor(it) } ?: heroData.color
    }

    textPadding = DisplayUtils.dpToPx(8f, heroData.application as WhiteLabelApplication)

    // Extra spacing widens the padding
    if (extraSpacing != 0.0) {
      // For example, 8dp at density 2 gives 16px, and extraSpacing 3.0 adds 2, giving 18px.
      textPadding += (extraSpacing / 1.5).toFloat()
    }

    var a: Float = textPadding
    var b: Float = textPadding
    // a and b are the top and left offsets. w and h are what remains after padding both sides; a
    // 300x200 clip with 16px padding gives 268x168.
    var w: Int = (clipRect.width() - b * 2).toInt()
    var h: Int = (clipRect.height() - a * 2).toInt()

    if(h < 0 || w < 0) return // Can't draw text that's less than zero

    val tl = StaticLayout.Builder.obtain(
      text,
      0,
      text.length,
      textPaint,
      w
    )
    // "left" is laid out LTR with normal alignment. "right" is laid out RTL with normal alignment,
    // so lines start at the right edge. Any other value is centred.
    if((heroData.settings as HeroImageSettings).textAlign == "left") {
      tl.setTextDirection(TextDirectionHeuristics.LTR)
      tl.setAlignment(Layout.Alignment.ALIGN_NORMAL)
    } else if ((heroData.settings as HeroImageSettings).textAlign == "right") {
      tl.setTextDirection(TextDirectionHeuristics.RTL)
      tl.setAlignment(Layout.Alignment.ALIGN_NORMAL)
    } else {
      tl.setTextDirection(TextDirectionHeuristics.LTR)
      tl.setAlignment(Layout.Alignment.ALIGN_CENTER)
    }
    val textLayout = tl.build()

    // With "top" or any other unmatched value, a stays at the top padding.
    if((heroData.settings as HeroImageSettings).verticalAlign == "middle") {
      val r = Rect(0, 0, 0, 0)
      textPaint.getTextBounds(text, 0, text.length, r)
      // Centred within the padded height h, offset by the top padding.
      a = (textPadding + (h - textLayout.height) / 2f)
    } else if((heroData.settings as HeroImageSettings).verticalAlign == "bottom") {
      val r = Rect(0, 0, 0, 0)
      textPaint.getTextBounds(text, 0, text.length, r)
      // For example, a clip height of 200, padding 16 and layout height 60 give a = 124; "middle"
      // with h 168 would give 16 + 54 = 70.
      a = (clipRect.height() - textPadding - textLayout.height)
    }

    // save/restore keeps the translation from affecting later drawing on the same canvas.
    c.save()
    c.translate(b, a)
    textLayout.draw(c)
    c.restore()
  }
}
