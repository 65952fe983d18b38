package app.hero

import android.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.actions.DispatchRunnable
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import kotlin.jvm.internal.Ref
import java.util.Locale

/**
 * kind picks the behaviour and the type of owner. 0 is SelectionDialogFragment, 1 is Ref.ObjectRef
 * holding an AlertDialog, 2 is LoginFragment and 3 is CustomPasswordEditor. A mismatched owner throws
 * ClassCastException.
 */
class TextChangeListener(val owner: Any, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // Nothing to do for any kind
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        when(kind) {
            3 -> { handleTextChanged(p0, p1, p2, p3) }
            else -> { }
        }
    }

    override fun afterTextChanged(p0: Editable?) {
        when(kind) {
            // A null Editable throws.
            0 -> filterItems(p0!!)
            1 -> updatePositiveButton(p0)
            2 -> checkPasswordFocus()
            3 -> updatePasswordViews()
        }
    }

    private fun updatePositiveButton(s: Editable?) {
        val d = (owner as Ref.ObjectRef<*>).element as AlertDialog?
        if (d != null) {
            val button = d.getButton(AlertDialog.BUTTON_POSITIVE)
            if (button != null) {
                // The positive button is enabled only when the text is non-empty, and a null
                // dialog or button is skipped.
                button.isEnabled = (s?.length ?: 0) > 0
            }
        }
    }

    private fun checkPasswordFocus() {
        val f = owner as LoginFragment
        if(!f.passwordEditor.hasFocus()) {
            f.hideKeyboard()
        }
    }

    private fun updatePasswordViews() {
        val editor = owner as CustomPasswordEditor
        val listener = editor.observer
        if (listener != null) {
            (listener as LoginFragment).isFormValid()
        }
        if (editor.strengthText != null) {
            if (editor.editText.text!!.length == 0) {
                editor.strengthText?.visibility = View.GONE
            } else {
                editor.strengthText?.visibility = View.VISIBLE
            }
        }
    }

    private fun handleTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val f = owner as CustomPasswordEditor
        // Display the password strength
        if (f.strengthBar != null && f.strengthText != null) {
            // The strength update is posted to the main thread, and only when both bar and text
            // exist.
            DisplayUtils.runOnMainThread(DispatchRunnable(
                26,
                this, s))
        }
    }

    private fun filterItems(s: Editable) {
        val input = s.toString()
        val fragment = owner as SelectionDialogFragment
        val adapter = fragment.mAdapter
        val lowerCaseQuery = input.lowercase(Locale.getDefault())
        val filteredItems = adapter.visibleItems
        // visibleItems is rebuilt from the full items. Matching ignores case in the default locale,
        // and an empty query keeps every item. For example, "ca" matches "Cafe" or a subtitle
        // "Local".
        filteredItems.clear()

        val items = adapter.items
        // Keep the items whose name or subtitle contains the filter
        val filtered = items.filter {
            it.title.lowercase(Locale.getDefault()).contains(lowerCaseQuery)
                    || it.subtitle?.lowercase(Locale.getDefault())?.contains(lowerCaseQuery) ?: false
        }
        filteredItems.addAll(filtered)

        adapter.refresh()

        // Update UI
        val isEmpty = input.isEmpty()
        if (isEmpty) {
            val closeBtn = fragment.closeButton
            closeBtn?.setVisibility(View.GONE)
        } else {
            val closeBtn = fragment.closeButton
            closeBtn?.setVisibility(View.VISIBLE)
        }
    }

}
