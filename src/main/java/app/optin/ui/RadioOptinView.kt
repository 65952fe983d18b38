package app.optin.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.Optin
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

/**
 * One optin, shown as a yes/no radio group when type is exactly "radio" and as a checkbox for any
 * other type. The unused container is set to gone. Child state is neither saved nor restored.
 */
class RadioOptinView(
    context: Context,
    val optin: Optin
) : SelfSavingFrameLayout(context), ValueField {

    @JvmField
    val checkBox: CheckBox
    val radioGroup: RadioGroup
    val yesButton: RadioButton
    val noButton: RadioButton
    @JvmField
    val mandatoryText: TextView
    @JvmField
    var changeListener: ChangeListener? = null

    /**
     * Until touched is true, getValue returns "" for the checkbox even when it is ticked; setValue
     * does not change it.
     */
    @JvmField
    var touched = false

    init {
        val inflater = LayoutInflater.from(context)
        // Inflate the layout
        val view = inflater.inflate(R.layout.list_item_optin_radio, this, false)

        val label = view.findViewById<TextView>(R.id.label)
        mandatoryText = view.findViewById(R.id.mandatory_text)
        radioGroup = view.findViewById(R.id.radiogroup)
        yesButton = view.findViewById(R.id.yes_button)
        noButton = view.findViewById(R.id.no_button)
        val text = view.findViewById<TextView>(R.id.text)
        checkBox = view.findViewById(R.id.checkbox)

        // The layout was inflated with attachToRoot false, so it is attached here.
        addView(view)

        // Set the optin label
        label.text = optin.label
        // The optin name becomes the view tag, so the field can be found by tag.
        tag = optin.name

        // Set colors
        // Throws ClassCastException unless the application is a WhiteLabelApplication.
        val resources = AppUtils.getThemeHolder(getContext())
        val accentColor = resources.getColor(ThemeAttr.primary)

        // The match is exact and case-sensitive; any other type string gets the checkbox.
        if (optin.type == "radio") {
            // Hide the check box and use the radio group
            view.findViewById<View>(R.id.checkbox_container).visibility = View.GONE
            // Handle optin mandatory
            if (optin.mandatory) {
                // Make sure to pick the right text from theme strings
                mandatoryText.visibility = View.VISIBLE
                mandatoryText.text = AppUtils.getThemeString(view.context, R.string.mandatory)
                // Set the error color to match the design theme
                mandatoryText.setTextColor(accentColor)
            }
            radioGroup.setOnCheckedChangeListener(
                TextRadioChangeListener(
                    this
                )
            )
        } else {
            // Hide the text group. Use the checkbox
            view.findViewById<View>(R.id.text_container).visibility = View.GONE
            // Set the optin label
            text.text = optin.text
            // Handle optin mandatory
            if (optin.mandatory) {
                // Make sure to pick the right text from theme strings
                checkBox.hint = AppUtils.getThemeString(checkBox.context, R.string.mandatory)
                // Set the error color to match the design theme
                checkBox.setHintTextColor(accentColor)
            }
            checkBox.setOnCheckedChangeListener(
                CheckHintColorListener(this, accentColor)
            )
        }
    }

    // Show the error state in red
    override fun clear() {
        // Only recolours the mandatory indicator red; the current selection is kept.
        if (optin.type == "radio") {
            mandatoryText.setTextColor(Color.RED)
        } else {
            // Set the error color to red
            checkBox.setHintTextColor(Color.RED)
        }
    }

    // Override the `getValue` method to return the value of the selected radio
    // button or the checkbox. In case of optin valueless, empty string will be returned.
    override fun getValue(): String {
        return if (optin.type == "radio") {
            // -1 means nothing is selected. Any other button, not just no, reads as "false".
            when (radioGroup.checkedRadioButtonId) {
                -1 -> ""
                R.id.yes_button -> "true"
                else -> "false"
            }
        } else {
            when  {
                // Three results: "" before touched, then "true" or "false".
                touched && checkBox.isChecked -> "true"
                touched -> "false"
                else -> ""
            }
        }
    }

    // Whether a radio button is selected or the checkbox is checked
    override fun isChecked(): Boolean {
        // For the radio group either answer counts, so choosing no still returns true. The
        // checkbox counts only when ticked and, unlike getValue, ignores touched.
        return if (optin.type == "radio") {
            radioGroup.checkedRadioButtonId != -1
        } else {
            checkBox.isChecked
        }
    }

    // Override the `setChangeListener` method to set the `ChangeListener`
    override fun setChangeListener(listener: ChangeListener?) {
        changeListener = listener
    }

    // Override the `setEnabled` method to enable or disable the view
    override fun setEnabled(enabled: Boolean) {
        // The buttons are set one by one, because disabling the parent does not disable its
        // children.
        super.setEnabled(enabled)
        if (optin.type == "radio") {
            radioGroup.isEnabled = enabled
            yesButton.isEnabled = enabled
            noButton.isEnabled = enabled
        } else {
            checkBox.isEnabled = enabled
        }
    }

    // Set the current optin value to match the string
    fun setValue(value: String?) {
        if (optin.type == "radio") {
            // check(-1) clears any previous selection.
            radioGroup.check(-1)
            when {
                value.isNullOrEmpty() -> radioGroup.check(-1)
                // Only "true" or "1" select yes; any other non-empty text, such as "yes", selects
                // no.
                value == "true" || value == "1" -> radioGroup.check(R.id.yes_button)
                else -> radioGroup.check(R.id.no_button)
            }
        } else {
            // Null, empty or any other text unticks the box.
            checkBox.isChecked = value == "true" || value == "1"
        }
    }
}
