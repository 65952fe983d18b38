package fonts

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

/**
 * Loads a typeface once, on first use. Mode 7 (the only one used) is the stamp counter's
 * typeface: the font family of the context's theme, or the default typeface when the theme sets
 * none.
 */
class FontRequest(val context: Context, val mode: Int) {
    val lazyTypeface: Lazy<Typeface?> = lazy {
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.fontFamily, value, true) && value.resourceId != 0) {
            try {
                ResourcesCompat.getFont(context, value.resourceId) ?: Typeface.DEFAULT
            } catch (e: Resources.NotFoundException) {
                Typeface.DEFAULT
            }
        } else {
            Typeface.DEFAULT
        }
    }
}
