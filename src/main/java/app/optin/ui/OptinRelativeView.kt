/*
 * Builds a relative-layout row for one opt-in from an inflated layout. The row is a yes/no radio
 * group when the type is "radio" and a checkbox for any other type. The constructor hides the
 * unused container, anchors the separator and attaches a listener that receives this view. The
 * value-field methods branch on the same type test. getValue reports "true", "false" or an empty
 * string when nothing is chosen, and the checkbox result also depends on the public touched flag.
 */
package app.optin.ui

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.Optin
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

class OptinRelativeView(
    context: Context,
    val optin: Optin
) : RelativeLayout(context), ValueField {

    @JvmField
    val mandatoryText: TextView
    val radioGroup: RadioGroup
    val yesButton: RadioButton
    val noButton: RadioButton
    @JvmField
    val checkBox: CheckBox
    val separatorView: View

    @JvmField
    var changeListener: ChangeListener? = null
    /**
     * Must be true before the checkbox branch of getValue reports anything but an empty string;
     * the radio branch ignores it.
     */
    @JvmField
    var touched = false

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching, so the following addView makes it this layout's only child.
        val view = inflater.inflate(R.layout.list_item_optin_relative, this, false)
        val label = view.findViewById<TextView>(R.id.label)
        mandatoryText = view.findViewById(R.id.mandatory_text)
        radioGroup = view.findViewById(R.id.radiogroup)
        yesButton = view.findViewById(R.id.yes_button)
        noButton = view.findViewById(R.id.no_button)
        val text = view.findViewById<TextView>(R.id.text)
        checkBox = view.findViewById(R.id.checkbox)
        separatorView = view.findViewById(R.id.separator)

        addView(view)

        // Set the optin label
        label.text = optin.label
        // The opt-in name becomes the view tag, so the row can be looked up by name.
        tag = optin.name

        // Set colors
        // Throws ClassCastException unless the application is a WhiteLabelApplication.
        val resources = AppUtils.getThemeHolder(getContext())
        // The theme's primary colour is the accent for both the mandatory marker and the checkbox
        // hint.
        val accentColor = resources.getColor(ThemeAttr.primary)

        // Only the exact string "radio" selects the radio group; any other type takes the checkbox
        // branch.
        if (optin.type == "radio") {
            view.findViewById<View>(R.id.checkbox_container).visibility = View.GONE
            // The separator is placed below whichever container stays visible.
            setSeparatorBelow(R.id.text_container)
            mandatoryText.setTextColor(accentColor)
            if (!optin.mandatory) {
                mandatoryText.visibility = View.GONE
            }
            radioGroup.setOnCheckedChangeListener(RadioGroupChangeListener(this))
        } else {
            view.findViewById<View>(R.id.text_container).visibility = View.GONE
            setSeparatorBelow(R.id.checkbox_container)
            text.text = optin.text

            // Set color accordingly if optin is mandatory or not
            if (optin.mandatory) {
                // Mandatory hint text from the theme strings
                checkBox.hint = AppUtils.getThemeString(checkBox.context, R.string.mandatory)
                checkBox.setHintTextColor(accentColor)
            }

            // Listen for checkbox changes
            checkBox.setOnCheckedChangeListener(
                CheckHintColorListenerAlt(
                    this,
                    accentColor
                )
            )
        }
    }

    /**
     * Adds a BELOW rule to the separator's existing RelativeLayout params and reassigns them so
     * the layout sees the change; the cast throws if the params are of another kind.
     */
    private fun setSeparatorBelow(anchor: Int) {
        val params = separatorView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, anchor)
        separatorView.layoutParams = params
    }

    /**
     * Marks the error state by turning the mandatory marker or the checkbox hint red; the
     * selection is left as it is.
     */
    override fun clear() {
        if (optin.type == "radio") {
            mandatoryText.setTextColor(Color.RED)
        } else {
            checkBox.setHintTextColor(Color.RED)
        }
    }

    /**
     * For the radio group, -1 means no button is checked and gives "", and any checked id other
     * than the yes button gives "false". An untouched checkbox gives "" even when checked, for
     * example after setValue("true").
     */
    override fun getValue(): String {
        return if (optin.type == "radio") {
            when (radioGroup.checkedRadioButtonId) {
                -1 -> ""
                R.id.yes_button -> "true"
                else -> "false"
            }
        } else {
            when  {
                touched && checkBox.isChecked -> "true"
                touched -> "false"
                else -> ""
            }
        }
    }

    /**
     * Unlike getValue, this ignores touched, so a checked but untouched checkbox returns true.
     */
    override fun isChecked(): Boolean {
        return if (optin.type == "radio") {
            radioGroup.checkedRadioButtonId != -1
        } else {
            checkBox.isChecked
        }
    }

    override fun setChangeListener(listener: ChangeListener?) {
        changeListener = listener
    }

    /**
     * Passes the state on to the active controls, because disabling the layout alone does not
     * disable its children.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (optin.type == "radio") {
            radioGroup.isEnabled = enabled
            yesButton.isEnabled = enabled
            noButton.isEnabled = enabled
        } else {
            checkBox.isEnabled = enabled
        }
    }

    fun setValue(value: String?) {
        if (optin.type == "radio") {
            // Clears any earlier choice first; null or empty stays cleared, "true" or "1" picks
            // yes, and anything else picks no.
            radioGroup.check(-1)
            when {
                value.isNullOrEmpty() -> radioGroup.check(-1)
                value == "true" || value == "1" -> radioGroup.check(R.id.yes_button)
                else -> radioGroup.check(R.id.no_button)
            }
        } else {
            // Any value other than "true" or "1", null included, unchecks the box; touched is not
            // changed.
            checkBox.isChecked = value == "true" || value == "1"
        }
    }

    /**
     * Thaws only this layout's own entry, so the children's checked states are not restored from
     * the container.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Freezes only this layout itself and writes nothing for its children, matching the restore
     * above.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }
}
