/*
 * Handles clicks for several Material input widgets by kind, casting target for each kind. Kind 8
 * calls E(5) on a bottom-sheet behaviour. Kind 10 clears an editor's text and updates its clear
 * button, and kind 11 toggles a dropdown. Kind 12 switches a password field between masked and
 * shown, and kind 13 calls D0 on its target. Other kinds do nothing.
 */
package app.actions

import android.text.Editable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.datepicker.j_2
import inputs.ClearableEditor
import inputs.DropdownInput
import inputs.PasswordInput

// Left out of the build: the Material component roles of ClickAction (kinds 8, 10, 11, 12, 13); nothing in the app reaches them.
class ClickAction(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            8 -> (this.target as BottomSheetBehavior<*>).E(5)
            10 -> {
                val clearableEditor = this.target as ClearableEditor
                val editText: EditText? = clearableEditor.editText
                if (editText != null) {
                    // With a null editable the clear is skipped, but the clear button is still
                    // updated.
                    val text: Editable? = editText.text
                    if (text != null) {
                        text.clear()
                    }
                    clearableEditor.updateClearButton()
                }
            }
            11 -> (this.target as DropdownInput).toggleDropdown()
            12 -> {
                val passwordInput = this.target as PasswordInput
                val textView: TextView? = passwordInput.textView
                if (textView != null) {
                    // The selection end is saved before the transformation method is swapped and
                    // restored afterwards, so the cursor stays in place; a negative value is not
                    // restored.
                    val selectionEnd: Int = textView.selectionEnd
                    // A null or non-password transformation counts as shown, so this click masks
                    // the text.
                    if (passwordInput.textView != null && passwordInput.textView.transformationMethod is PasswordTransformationMethod) {
                        passwordInput.textView.transformationMethod = null
                    } else {
                        passwordInput.textView.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        passwordInput.textView.setSelection(selectionEnd)
                    }
                    passwordInput.updateVisibility()
                }
            }
            13 -> {
                (this.target as j_2).D0()
                throw NullPointerException()
            }
        }
    }
}
