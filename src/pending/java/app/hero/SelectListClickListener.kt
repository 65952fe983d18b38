package app.hero

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.actions.DispatchRunnable
import app.items.ListItem
import app.itemutils.normalizeSeparated
import app.itemutils.toItems
import app.listeners.SelectionResultListener
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.model.SelectList
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

/**
 * Opens the list dialog for one SelectList field. In multiple mode the values already shown in
 * valueView are preselected. In single mode nothing is preselected.
 */
internal class SelectListClickListener(
    private val owner: RegistrationFormFragment,
    private val selectList: SelectList,
    private val valueView: TextView,
    private val label: String,
    private val allowNone: Boolean
) : View.OnClickListener {

    override fun onClick(clickEvent: View?) {
        val currentOwner = owner
        val selectedItems = ArrayList<ListItem>()
        val listItems = selectList.values.toItems()

        if (selectList.multiple) {
            val valuesMap = mutableMapOf<String, ListItem>()
            listItems.forEach { listItem ->
                valuesMap[listItem.id] = listItem
            }
            // valueView holds comma-separated ids. A null result from normalizeSeparated gives an
            // empty list, so nothing is preselected.
            val selectedItemsIds = valueView.text.toString().normalizeSeparated(",")?.split(",", ignoreCase = false) ?: emptyList()
            // Ids with no matching item in the list are dropped silently.
            selectedItemsIds.toItems().forEach { sig ->
                valuesMap[sig.id]?.let { selectedItems.add(it) }
            }
        }
        val dialogType = DialogType.TEXT
        val bundle = Bundle()
        val listContents = ArrayList<ListItem>()
        val selectedContents = ArrayList<ListItem>()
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
        bundle.putString("dialog_result_key", RegistrationFormFragment.SITE_RESULT_ALT)
        bundle.putString("dialog_request_key", RegistrationFormFragment.REQUEST_KEY)
        if (!allowNone && selectList.multiple.not()) {
            // Extra entry placed at the top of a single-selection list
            val extraEntryLabel = currentOwner.getLocalizedString(2131886392)
            if (extraEntryLabel.isNotEmpty()) {
                // Inserting at index 0 moves every real item down one place in the dialog.
                listContents.add(0, ListItem(30, extraEntryLabel, null))
            }
        }
        // The result listener is posted to the UI thread before the dialog is shown.
        val resultListener = SelectionResultListener(currentOwner, valueView, selectList, 1)
        DisplayUtils.runOnUiThread(DispatchRunnable(14, currentOwner, resultListener))
        val listDialog = ListDialogFragment()
        listDialog.isCancelable = true
        bundle.putParcelableArrayList("list_contents", ArrayList(listContents))
        bundle.putParcelableArrayList("list_contents_selected", ArrayList(selectedContents))
        // The dialog gets a copy of the bundle, not the bundle itself.
        listDialog.arguments = Bundle(bundle)
        val activity = currentOwner.hostActivity as WhiteLabelMainActivity?
        if (activity != null) {
            listDialog.show(activity.supportFragmentManager, "DialogListFragment")
        }
    }
}
