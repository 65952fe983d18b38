/*
 * Colours an EditText's hint when its focus changes. It applies only when kind is 0: the hint
 * turns red if the field loses focus while empty, and otherwise goes back to the theme's primary
 * colour from the application's configuration resolver. Any other kind does nothing.
 */
package app.hero

import android.graphics.Color
import android.view.View
import android.widget.EditText
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

class FocusListener(target: Any?, kind: Int) : View.OnFocusChangeListener {
    @JvmField
    val target = target
    @JvmField
    val kind = kind

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                // For kind 0 the target must be an EditText, or the cast throws
                // ClassCastException.
                val text = target as EditText
                if (!hasFocus && AppUtils.isEditTextEmpty(text)) {
                    text.setHintTextColor(Color.RED)
                } else if (text.context != null) {
                    val themeResources =
                        (text.context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
                    text.setHintTextColor(themeResources.getColor(ThemeAttr.primary))
                }
            }
            else -> {
            }
        }
    }
}
