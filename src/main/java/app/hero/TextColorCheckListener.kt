/*
 * When a checkbox changes, recolors its label, but only if the key is in the form's
 * `mandatoryFields`: black when checked, the theme's primary color when unchecked. Keys not listed
 * keep their color. `mandatoryFields` must be non-null when this runs.
 */
package app.hero

import android.widget.CompoundButton
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

internal class TextColorCheckListener(
    private val owner: RegistrationFormFragment,
    private val label: TextView,
    private val key: String
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (owner.mandatoryFields!!.contains(key)) {
            if (isChecked) {
                label.setTextColor(owner.resources.getColor(com.vallera.branovan.android.client.whitelabel.lib.R.color.black))
            } else {
                val application = label.context.applicationContext as WhiteLabelApplication
                label.setTextColor(application.dataStore.configuration.resolver.getColor(
                    ThemeAttr.primary))
            }
        }
    }
}
