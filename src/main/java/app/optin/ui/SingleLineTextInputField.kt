/*
 * A single-line text entry row built from an AdditionalText description. The constructor inflates
 * a label and an EditText and adds the inflated layout to this view. Mandatory fields get the
 * themed mandatory suffix, the theme's primary hint colour and
 * RegistrationFormFragment.addFocusHint. The view is tagged with the field name. The
 * TextInputField methods read the text, show errors, toggle enabling, and attach or detach a
 * SwitchingTextWatcher built with the argument 1.
 */
package app.optin.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.content.Context
import app.hero.RegistrationFormFragment
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChangeListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

class SingleLineTextInputField : StateLinearLayout, TextInputField {
  var changeWatcher: SwitchingTextWatcher? = null
  val editText: EditText

  constructor(context: Context, text: AdditionalText) : super(context) {
    val inflater = LayoutInflater.from(getContext())
    // Inflated with attachToRoot false, so it only joins this layout through addView below.
    val container = inflater.inflate(R.layout.view_text_input_field_single_line, this, false)
    val label = container.findViewById<TextView>(R.id.label)
    editText = container.findViewById(R.id.edit_text)
    val checkBox = container.findViewById<View>(R.id.checkbox)
    addView(container)
    label.text = text.label
    if (text.mandatory) {
      // The hint becomes the field text followed by the themed mandatory marker string.
      editText.hint = "${text.text} ${AppUtils.getThemeString(getContext(), R.string.textinputfield_mandatory_field)}"
      editText.setHintTextColor(AppUtils.getThemeHolder(getContext()).getColor(
            ThemeAttr.primary))
      RegistrationFormFragment.addFocusHint(editText)
    } else {
      editText.hint = text.text
    }
    // The view's tag carries the field name.
    tag = text.name
  }

  override fun getText(): String = editText.text.toString()

  override fun setChangeListener(listener: ChangeListener?) {
    if (listener != null) {
      // Each non-null call adds a new watcher, and only the latest is kept in changeWatcher. A
      // null call therefore detaches only that latest one.
      val watcher = SwitchingTextWatcher(listener, 1)
      changeWatcher = watcher
      editText.addTextChangedListener(watcher)
    } else {
      editText.removeTextChangedListener(changeWatcher)
    }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    // View.setEnabled does not reach child views, so the EditText is toggled separately.
    editText.isEnabled = enabled
  }

  override fun setError(error: String?) {
    editText.error = error
  }

  fun setText(text: String?) {
    editText.setText(text)
  }
}
