/*
 * Applies theme colours, resource text, hints and typefaces to TextViews and ThemedButtons.
 * readAttributes fills the colour keys and resource ids from an XML AttributeSet. applyTextTheme
 * and applyButtonTheme resolve the keys through a lazily created ThemeResources, dim disabled
 * views to alpha 96, and finish with applyTextAndHint and applyTypeface. The fields start null, so
 * unless they are set, the apply methods fall back to theme defaults or leave the view unchanged.
 * The Context is held weakly, and steps that need it are skipped once it is cleared.
 */
package app.optin.ui

import timber.log.Timber

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import app.actions.LazyValueSupplier
import app.config.SearchAttributes
import app.core.ModeWrapper
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedButton
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources
import java.lang.ref.WeakReference

class ViewThemer(context: Context) {
  /**
   * A WeakReference does not keep the Context alive, so every read checks for null.
   */
  val contextRef = WeakReference(context)
  /**
   * ThemeResources is created on the first getThemeHolder call and reused afterwards.
   */
  val themeHolderLazy = lazy(LazyValueSupplier(context, 4))

  var backgroundColorKey: String? = null
  var textColorKey: String? = null
  @StringRes
  var textResId: Int? = null
  @StringRes
  var hintResId: Int? = null
  @StringRes
  var contentDescriptionResId: Int? = null
  @FontRes
  var fontResId: Int? = null

  // region Theming
  fun applyTextTheme(v: TextView) {
    // Apply background color, if we have a key
    applyBackground(v, null)

    // Apply text color, if the key maps to one
    val textColor = getThemeHolder().findColorByKey(textColorKey)
    // Disabled views get the colour at alpha 96; transparent is left
    // unchanged. With no mapped colour, a disabled view keeps its own colours at alpha 96 of 255.
    if (textColor != null) {
      v.setTextColor(
        if (!v.isEnabled && textColor != Color.TRANSPARENT)
          ColorUtils.setAlphaComponent(textColor, 96)
        else textColor
      )
    } else if (!v.isEnabled) v.setTextColor(v.textColors.withAlpha(96))

    // Apply text from resources
    applyTextAndHint(v)

    // The typeface is applied after the text, so a resource text does not change the chosen font.
    applyTypeface(v)
  }

  fun applyButtonTheme(v: ThemedButton) {
    // Clips the button's content to the outline of the shape background set further down.
    v.clipToOutline = true

    // A background key uses the mapped colour. Without one, the theme's button colour is used.
    // Disabled buttons get the colour at alpha 96, unless it is transparent.
    if (backgroundColorKey != null) applyBackground(v, null).also {
      if (!v.isEnabled) {
        // Only a ColorDrawable exposes its colour. Any other background is left undimmed.
        val bg = (v.background as? ColorDrawable)?.color
        if (bg != null) v.setBackgroundColor(if (bg != Color.TRANSPARENT)
          ColorUtils.setAlphaComponent(bg, 96)
        else bg)
      }
    } else contextRef.get()?.let {
      // Used when no background key is set. If the Context has been cleared, the background stays
      // as it is.
      val buttonColor = AppUtils.getThemeHolder(it).getColor(ThemeAttr.button)
      v.setBackgroundColor(if (!v.isEnabled && buttonColor != Color.TRANSPARENT)
        ColorUtils.setAlphaComponent(buttonColor, 96)
      else buttonColor)
    }

    // Apply text color if needed
    if (textColorKey != null) getThemeHolder().findColorByKey(textColorKey).let { textColor ->
      if (textColor != null) {
        v.setTextColor(if(!v.isEnabled && textColor != Color.TRANSPARENT)
          ColorUtils.setAlphaComponent(textColor, 96)
        else textColor)
      } else Timber.d("Could not apply text color mapping %s as it is null", textColorKey) }
    else contextRef.get()?.let {
      // Without a text key, the theme's buttonText colour is used, dimmed the same way when
      // disabled.
      val color = AppUtils.getThemeHolder(it).getColor(ThemeAttr.buttonText)
      v.setTextColor(if(!v.isEnabled && color != Color.TRANSPARENT)
        ColorUtils.setAlphaComponent(color, 96)
      else color)
    }

    // If the button has a background color, use it as the fill color of the rounded shape
    val shape = DisplayUtils.createShapeAppearance(DisplayUtils.dpToPx(12f, v.context))
    // Read after the dimming steps, so the shape is filled with the possibly dimmed colour. A
    // background that is not a ColorDrawable leaves the shape unfilled.
    val backgroundColor = (v.background as? ColorDrawable)?.color
    if (backgroundColor != null) shape.fillColor = ColorStateList.valueOf(backgroundColor)

    // Replaces the flat colour with a shape built from 12dp converted to pixels.
    v.background = shape

    applyTextAndHint(v)

    applyTypeface(v)
  }

    /**
     * Keeps the current typeface's bold style. Without fontResId, or when the font cannot load,
     * the typeface from ModeWrapper(v.context, 7) is used.
     */
    fun applyTypeface(v: TextView) {
  val newTypeface = fontResId?.let {
    ResourcesCompat.getFont(
      v.context,
      it
    )
  }
  if(newTypeface != null) v.setTypeface(newTypeface, if(v.typeface?.isBold == true) Typeface.BOLD else Typeface.NORMAL)
  else v.setTypeface(
    ModeWrapper(
      v.context,
      7
    ).typefaceLazy.value as Typeface,
    if(v.typeface?.isBold == true) Typeface.BOLD else Typeface.NORMAL
  )
}

/**
 * A null id leaves the existing text or hint as it is.
 */
fun applyTextAndHint(v: TextView) {
  // Apply text from resources
  textResId?.let { v.text = getThemeHolder().getText(it) }
  hintResId?.let { v.hint = getThemeHolder().getText(it) }
}

/**
 * Priority is the colour mapped from backgroundColorKey, then defaultColor, and otherwise only a
 * log line; both callers here pass null.
 */
fun applyBackground(v: View, defaultColor: Int?) {
getThemeHolder().findColorByKey (backgroundColorKey).also { backgroundColor ->
  // If key mapping cannot be found by given key, use default color
  if (backgroundColor != null) v.setBackgroundColor (backgroundColor)
  else defaultColor?.also (v::setBackgroundColor) ?: Timber.d("Background and default color null")
}
}
// endregion

  fun readAttributes(attrs: AttributeSet?) {

    // getIndex returns positions within SearchAttributes.selectorAttrs, so 0 and 1 are its first
    // two entries.
    contextRef.get()?.obtainStyledAttributes(attrs, SearchAttributes.selectorAttrs)
      ?.let { a ->
        for (i in 0 until a.indexCount) {
          val attr = a.getIndex(i)
          if(attr == 0) {
            backgroundColorKey = a.getString(attr)
            Timber.d("Background color mapping value: %s", backgroundColorKey)
          } else if (attr == 1) {
            textColorKey = a.getString(attr)
            Timber.d("Text color mapping value: %s", textColorKey)
          }
        }
        // Recycling returns the TypedArray to the framework; it must not be read afterwards.
        a.recycle()
      }

    // Indices 0 to 3 follow this array's order: text, hint, contentDescription, fontFamily.
    contextRef.get()?.obtainStyledAttributes(
      attrs,
      intArrayOf(
        android.R.attr.text,
        android.R.attr.hint,
        android.R.attr.contentDescription,
        android.R.attr.fontFamily,
      ),
    )?.let { a ->
      for (i in 0 until a.indexCount) {
        val attr = a.getIndex(i)
        // Int.MIN_VALUE marks a value that is not a resource reference, so
        // android:text="@string/x" stores its id while a literal string is ignored.
        val attrValue = a.getResourceId(attr, Int.MIN_VALUE)
        if(attrValue > Int.MIN_VALUE) {
          when(attr) {
            0 -> textResId = attrValue
            1 -> hintResId = attrValue
            2 -> contentDescriptionResId = attrValue
            3 -> fontResId = attrValue
          }
        }
      }
      a.recycle()
    }
  }

  fun resolveColor(attr: ThemeAttr): Int = getThemeHolder().getColor(attr)

  /**
   * The first call creates the ThemeResources through themeHolderLazy.
   */
  fun getThemeHolder() = themeHolderLazy.value as ThemeResources
}
