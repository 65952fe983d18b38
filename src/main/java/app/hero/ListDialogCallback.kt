/*
 * Turns a list of sites into a cancelable selection dialog on the registration form, after hiding
 * the form's loading indicators. Before the dialog is built, `SiteSelectListener` is handed to the
 * main thread through `DispatchRunnable` to receive the choice. The dialog is configured entirely
 * through its argument bundle, with the site result key and the form's dialog request key.
 */
package app.hero

import android.os.Bundle
import app.actions.DispatchRunnable
import app.config.ResultSink
import app.cache.SiteUtils
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.sdk.model.Site
import picker.SelectionItem

/**
 * Receives the sites found for the registration form's site picker and opens the selection
 * dialog. The untyped fields must be a RegistrationFormFragment, a WhiteLabelApplication and a
 * WhiteLabelMainActivity; any other type throws ClassCastException.
 */
internal class ListDialogCallback(
    private val waitForResult: Boolean,
    private val target: Any,
    private val handler: Any,
    private val payload: Any
) : ResultSink {

    /**
     * The elements must be `Site` objects. The cast is unchecked, so a wrong element type only
     * fails later, when the list is read.
     */
    override fun accept(resultList: ArrayList<*>) {
        val fragment = target as RegistrationFormFragment

        fragment.hideLoadingIndicators()

        val dialogType = DialogType.SITE
        val bundle = Bundle()
        val listContents = ArrayList<SelectionItem>()
        val selectedContents = ArrayList<SelectionItem>()
        listContents.addAll(emptyList())
        bundle.putInt("items_before_editor", 12)
        bundle.putString("dialog_type", dialogType.name)
        @Suppress("UNCHECKED_CAST")
        listContents.addAll(SiteUtils.buildSiteItems(handler as WhiteLabelApplication, resultList as ArrayList<Site>))
        bundle.putString("dialog_title", fragment.getLocalizedString(R.string.select_dialog_hint))
        bundle.putString("dialog_action_primary", fragment.getLocalizedString(2131886161))
        bundle.putString("dialog_request_key", RegistrationFormFragment.KEY_DIALOG_REQUEST)
        bundle.putString("dialog_result_key", RegistrationFormFragment.KEY_SITE_RESULT)
        bundle.putString("dialog_label", "site")
        // The extra entry is offered only when `waitForResult` is false, and it is left out if the
        // localized label is null or empty.
        if (!waitForResult) {
            // Extra entry placed at the top of the list
            val extraEntryLabel = fragment.getLocalizedString(2131886392)
            if (!extraEntryLabel.isNullOrEmpty()) {
                listContents.add(0, SelectionItem(extraEntryLabel))
            }
        }
        val resultListener = SiteSelectListener(fragment)
        // The result listener is set up through `runOnMainThread` before the dialog is created or
        // shown.
        DisplayUtils.runOnMainThread(DispatchRunnable(16, fragment, resultListener))
        val listDialog = SelectionDialogFragment()
        listDialog.isCancelable = true
        // Both lists are copied into new ArrayLists. The selected list is always empty here, so no
        // site is preselected.
        bundle.putParcelableArrayList("list_contents", ArrayList(listContents))
        bundle.putParcelableArrayList("list_contents_selected", ArrayList(selectedContents))
        // The dialog receives a copy of the bundle, not the bundle itself.
        listDialog.arguments = Bundle(bundle)
        // The dialog is shown with its class's simple name as the fragment tag.
        listDialog.show((payload as WhiteLabelMainActivity).supportFragmentManager, SelectionDialogFragment::class.java.simpleName)
    }
}
