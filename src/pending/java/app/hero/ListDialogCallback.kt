package app.hero

import android.os.Bundle
import app.actions.DispatchRunnable
import app.config.ResultSink
import app.identity.IdentityResult
import app.items.ListItem
import app.itemutils.toSiteItems
import app.results.ResultHandler
import app.store.ConfigStore
import app.tasks.CompletionListener
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * This class has two roles, and the untyped fields are cast differently for each. accept expects a
 * RegistrationFormFragment, a WhiteLabelApplication and a WhiteLabelMainActivity. onComplete
 * expects a ConfigStore, a ResultHandler and an IdentityResult. Any other type throws
 * ClassCastException.
 */
internal class ListDialogCallback(
    private val waitForResult: Boolean,
    private val target: Any,
    private val handler: Any,
    private val payload: Any
) : ResultSink<ArrayList<ListItem>>, CompletionListener {

    override fun accept(resultList: ArrayList<ListItem>) {
        val fragment = target as RegistrationFormFragment

        fragment.hideLoadingIndicators()

        val dialogType = DialogType.SITE
        val bundle = Bundle()
        val listContents = ArrayList<ListItem>()
        val selectedContents = ArrayList<ListItem>()
        listContents.addAll(emptyList())
        bundle.putInt("items_before_editor", 12)
        bundle.putString("dialog_type", dialogType.name)
        listContents.addAll(toSiteItems(handler as WhiteLabelApplication, resultList))
        bundle.putString("dialog_title", fragment.getLocalizedString(R.string.select_dialog_hint))
        bundle.putString("dialog_action_primary", fragment.getLocalizedString(2131886161))
        bundle.putString("dialog_request_key", RegistrationFormFragment.REQUEST_KEY)
        bundle.putString("dialog_result_key", RegistrationFormFragment.SITE_RESULT)
        bundle.putString("dialog_label", "site")
        if (!waitForResult) {
            // Extra entry placed at the top of the list
            val extraEntryLabel = fragment.getLocalizedString(2131886392)
            if (extraEntryLabel.isNotEmpty()) {
                listContents.add(0, ListItem(30, extraEntryLabel, null))
            }
        }
        val resultListener = SiteResultListener(fragment)
        DisplayUtils.runOnUiThread(DispatchRunnable(16, fragment, resultListener))
        val listDialog = ListDialogFragment()
        listDialog.isCancelable = true
        bundle.putParcelableArrayList("list_contents", ArrayList(listContents))
        // No entry is ever preselected in the site list.
        bundle.putParcelableArrayList("list_contents_selected", ArrayList(selectedContents))
        listDialog.arguments = Bundle(bundle)
        listDialog.show((payload as WhiteLabelMainActivity).supportFragmentManager, ListDialogFragment::class.java.simpleName)
    }

    override fun onComplete(result: java.lang.Exception?) {
        val client = target as ConfigStore
        val listener = handler as ResultHandler<IdentityResult>

        // On failure, onFailure is called with no waiting.
        if (result != null) {
            listener.onFailure(result)
        } else {
            if (waitForResult) {
                // onSuccess is delayed by at most about two seconds, whether or not the latch is
                // released.
                val latch = CountDownLatch(1)
                Thread(DispatchRunnable(24, client, latch)).start()

                // Wait up to two seconds, restoring the interrupt flag if the wait was interrupted
                var interrupted = false
                try {
                    var remainingNanos = TimeUnit.SECONDS.toNanos(2L)
                    val deadline = System.nanoTime() + remainingNanos
                    while (true) {
                        try {
                            latch.await(remainingNanos, TimeUnit.NANOSECONDS)
                            break
                        } catch (e: InterruptedException) {
                            // After an interrupt the wait resumes with the time left to the same
                            // deadline. A negative remainder makes await return at once.
                            remainingNanos = deadline - System.nanoTime()
                            interrupted = true
                        }
                    }
                } finally {
                    if (interrupted) {
                        // Interrupts are not dropped: the flag is set again once the wait ends.
                        Thread.currentThread().interrupt()
                    }
                }
            }

            listener.onSuccess(payload as IdentityResult)
        }
    }
}
