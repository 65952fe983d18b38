/*
 * Opens a selection dialog for a `SelectList` field of the registration form. For multi-select
 * lists, the values already written in `valueView` are preselected. A `SelectionResultListener`
 * tied to the same view and list is set up on the main thread before the dialog is built. The
 * dialog is shown only when the form has a host activity.
 */
package app.hero

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.actions.DispatchRunnable
import app.cache.SiteUtils
import app.listeners.SelectionResultListener
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.model.SelectList
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import picker.SelectionItem

internal class SelectListClickListener(
    private val owner: RegistrationFormFragment,
    private val selectList: SelectList,
    private val valueView: TextView,
    private val label: String,
    private val allowNone: Boolean
) : View.OnClickListener {

    override fun onClick(clickEvent: View?) {
        val currentOwner = owner
        val selectedItems = ArrayList<SelectionItem>()
        val listItems = SiteUtils.toItems(selectList.values)

        if (selectList.multiple) {
            // Keys map to items, so for a duplicate key the last item wins. Ids from the view text
            // with no matching key are ignored. For example, with items a, b, c and text "a,c",
            // items a and c are preselected.
            val valuesMap = mutableMapOf<String?, SelectionItem>()
            listItems.forEach { listItem ->
                valuesMap[listItem.key] = listItem
            }
            // A null result from `joinCommaList` means nothing is preselected.
            val selectedItemsIds = SiteUtils.joinCommaList(valueView.text.toString(), ",")?.split(",", ignoreCase = false) ?: emptyList()
            SiteUtils.toItems(selectedItemsIds).forEach { sig ->
                valuesMap[sig.key]?.let { selectedItems.add(it) }
            }
        }
        val dialogType = DialogType.TEXT
        val bundle = Bundle()
        val listContents = ArrayList<SelectionItem>()
        val selectedContents = ArrayList<SelectionItem>()
        listContents.addAll(emptyList())
        bundle.putInt("items_before_editor", 12)
        bundle.putString("dialog_type", dialogType.name)
        listContents.addAll(listItems)
        selectedContents.clear()
        selectedContents.addAll(selectedItems)
        bundle.putString("dialog_title", currentOwner.getLocalizedString(R.string.select_dialog_hint))
        bundle.putString("dialog_action_primary", currentOwner.getLocalizedString(2131886161))
        bundle.putString("dialog_label", label)
        bundle.putBoolean("multiple_selection_mode", selectList.multiple)
        bundle.putString("dialog_result_key", RegistrationFormFragment.KEY_SITE_RESULT_ALT)
        bundle.putString("dialog_request_key", RegistrationFormFragment.KEY_DIALOG_REQUEST)
        // The extra top entry appears only for single-select lists when `allowNone` is false, and
        // only if its localized label is non-empty.
        if (!allowNone && selectList.multiple.not()) {
            // Extra entry placed at the top of a single-selection list
            val extraEntryLabel = currentOwner.getLocalizedString(2131886392)
            if (!extraEntryLabel.isNullOrEmpty()) {
                listContents.add(0, SelectionItem(extraEntryLabel))
            }
        }
        val resultListener = SelectionResultListener(currentOwner, valueView, selectList, 1)
        DisplayUtils.runOnMainThread(DispatchRunnable(14, currentOwner, resultListener))
        val listDialog = SelectionDialogFragment()
        listDialog.isCancelable = true
        bundle.putParcelableArrayList("list_contents", ArrayList(listContents))
        bundle.putParcelableArrayList("list_contents_selected", ArrayList(selectedContents))
        listDialog.arguments = Bundle(bundle)
        // If the host activity is null, no dialog appears, although the result listener has
        // already been dispatched.
        val activity = currentOwner.hostActivity as WhiteLabelMainActivity?
        if (activity != null) {
            listDialog.show(activity.supportFragmentManager, "DialogListFragment")
        }
    }
}
