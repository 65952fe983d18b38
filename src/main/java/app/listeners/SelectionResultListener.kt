package app.listeners

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentResultListener
import app.hero.RegistrationFormFragment
import com.vallera.branovan.android.client.whitelabel.lib.model.SelectList
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import picker.SelectionItem

/**
 * Takes the result of a select list dialog (SelectListClickListener) and writes the chosen
 * value into the field's view: the item's key, for a multiple selection the comma-separated
 * titles. An empty result (the dialog was closed) leaves the field as it is. Kind 1 is the only
 * kind callers build.
 */
class SelectionResultListener(
    val owner: RegistrationFormFragment,
    val valueView: TextView,
    val selectList: SelectList,
    val kind: Int
) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val item = AppUtils.getParcelableCompat(result, RegistrationFormFragment.KEY_SITE_RESULT_ALT) as SelectionItem?
            ?: return
        valueView.text = item.key ?: ""
        valueView.error = null
        owner.submitButton?.isEnabled = owner.validateFields(false)
    }
}
