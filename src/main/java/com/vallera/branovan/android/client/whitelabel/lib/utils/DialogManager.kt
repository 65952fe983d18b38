package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.hero.ChoiceMode
import app.hero.MessageDialogFragment
import app.hero.PublicKeyFetcher
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import logging.Log2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Provides a single place for controlling fragments/dialogs
 *
 * @property activity the activity that hosts the fragments & dialogs
 * @property fragmentManager the fragment manager associated with the activity.
 */
class DialogManager(
    @JvmField val activity: WhiteLabelMainActivity,
    @JvmField val fragmentManager: FragmentManager,
    private val app: WhiteLabelApplication
) {

    /**
     * Pre-incremented for every new dialog, so each transaction tag is unique within this manager.
     * For example, the third dialog is tagged DIALOG_TAG + "3", and no dialog added here carries
     * the bare DIALOG_TAG.
     */
    @JvmField
    var dialogCounter = 0
    /**
     * Read once at construction. showAlert compares it, ignoring case, against fixed strings to
     * choose which runnable to post.
     */
    @JvmField
    val closeLabel: String = app.resources.getString(R.string.close_button)

    // tags of the dialogs added by this manager
    @JvmField
    val dialogTags = CopyOnWriteArrayList<String>()

    /**
     * Generic function to show a dialog with choice
     * @param action callback handed to the dialog
     * @param title The title of the dialog
     * @param content The message passed to the dialog.
     * @param leftButtonText The text of the left button
     * @param rightButtonText The text of the right button
     * @param cancellable Whether dialog is cancellable
     * @param identifier An identifier, which can be used to distinguish different dialogs
     */
    fun showMultipleChoiceDialog(
        action: ActionCallback?,
        title: String?,
        content: String?,
        leftButtonText: String?,
        rightButtonText: String?,
        cancellable: Boolean,
        identifier: String?
    ) {
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()

        val dialogHeight: Int = activity.coordinatorLayout.height
        val transactionTag = DIALOG_TAG + ++dialogCounter
        // The backdrop colour has to be chosen before the new dialog is added. If a visible dialog
        // already exists, the new one gets the overlay colour so it stacks on top; these are the
        // colours ShowAlertRunnable uses.
        val styleRes = if (findDialog() == null) {
            2131100517
        } else {
            2131100598
        }
        // The tag is recorded before the commit, so it stays in the list even if the commit
        // throws. Only removeDialog takes it out again.
        dialogTags.add(transactionTag)
        // One string serves as back-stack name and fragment tag, so removeDialog can both pop the
        // entry and find the fragment with it.
        fragmentTransaction.addToBackStack(transactionTag)
        val dialog = MessageDialogFragment()
        val bundle = Bundle()
        bundle.putString(MessageDialogFragment.LEFT_BUTTON_TEXT_ARG, leftButtonText)
        bundle.putString(MessageDialogFragment.RIGHT_BUTTON_TEXT_ARG, rightButtonText)
        bundle.putSerializable(
            MessageDialogFragment.DIALOG_TYPE_ARG,
            ChoiceMode.MULTIPLE_CHOICE
        )
        MessageDialogFragment.putArguments(
            bundle,
            title,
            content,
            cancellable,
            dialogHeight,
            transactionTag,
            styleRes,
            identifier
        )
        dialog.arguments = bundle
        dialog.clickListener = action
        // A touch on the backdrop of a cancellable dialog removes this dialog.
        dialog.touchHandler = MultiTypeHolder(Runnable { removeDialog(transactionTag) }, 5)
        // The bottom sheet is hidden before the commit. If the commit throws, the catch shows it
        // again so it is not left hidden with no dialog on top.
        hideBottomSheet()
        fragmentTransaction.add(R.id.modal_dialog_container, dialog, transactionTag)
        try {
            // commit() throws IllegalStateException once the activity's state has been saved.
            fragmentTransaction.commit()
        } catch (e: IllegalStateException) {
            Log2.logger.error(
                e,
                "Failed to commit transaction due to illegal state"
            )
            showBottomSheet()
        }
    }

    fun hideBottomSheet() {
        // Acts only when the app state asks for it; otherwise the sheet is left as it is. The view
        // is also hidden from accessibility so screen readers skip it under the dialog.
        if (app.appState!!.isAccessibilityEnabled) {
            val layout: View? = activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet)?.view
            if (layout != null) {
                layout.visibility = View.GONE
                layout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }
    }

    fun showBottomSheet() {
        // Unlike hideBottomSheet, this does not check app state. It always shows the sheet and
        // makes it reachable to accessibility again.
        val layout: View? = activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet)?.view
        if (layout != null) {
            layout.visibility = View.VISIBLE
            layout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
    }

    /**
     * Finds the dialog in the modal_dialog_container, or else the one tagged with the base dialog tag
     * @return that dialog, or null if there is none or it is not visible.
     */
    fun findDialog(): Fragment? {
        // Whatever fragment sits in the container wins; the tag lookup is only a fallback.
        var fragment = fragmentManager.findFragmentById(R.id.modal_dialog_container)
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(DIALOG_TAG)
        }
        // A fragment that exists but is not visible is reported as null, so callers treat it as no
        // dialog.
        return if (fragment == null || fragment.isVisible) {
            fragment
        } else {
            null
        }
    }

    /**
     * Removes the dialog with the given tag.
     * @param tag The tag of the dialog to remove.
     */
    fun removeDialog(tag: String) {
        val manager = fragmentManager
        // A blank tag does nothing, and the tag list is left unchanged.
        if (!AppUtils.isStringBlank(tag)) {
            try {
                // create transaction so it can be committed later
                val transaction = manager.beginTransaction()

                val fragment = manager.findFragmentByTag(tag)
                if (fragment != null) {
                    // With POP_BACK_STACK_INCLUSIVE the entry named by the tag is popped together
                    // with the entries above it.
                    AppUtils.addFragmentTransaction(manager, tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    transaction.remove(fragment)
                    transaction.commit()
                    // Runs the removal now, so a following findDialog or isDialogShowing no longer
                    // sees the fragment.
                    manager.executePendingTransactions()
                }
                // The tag is dropped even when no fragment carries it, so tags without a fragment
                // are cleared too.
                dialogTags.remove(tag)
            } catch (e: Exception) {
                Log2.logger.error(e, "Failed to remove dialog")
            }
        }
    }

    /**
     * Check if one of the dialogs added by this manager is shown and the identifier matches
     *
     * @param identifier the identifier that should match
     * @param cancellable the cancellable flag the dialog should have
     * @return true if a dialog is shown with the identifier and the cancellable flag, false otherwise
     */
    fun isDialogShowing(
        identifier: String?,
        cancellable: Boolean
    ): Boolean {
        val manager = fragmentManager
        var dialogsPresent = false
        // A null identifier always gives false.
        if (identifier != null) {
            try {
                // create transaction so it can be committed later
                val transaction = manager.beginTransaction()
                dialogsPresent = false
                // Iterating a CopyOnWriteArrayList walks a snapshot, so tags removed meanwhile do
                // not break the loop. Any single match makes the result true.
                for (dialogTag in dialogTags) {
                    val fragment = manager.findFragmentByTag(dialogTag)
                    // Only MessageDialogFragment instances are compared; other fragments under a
                    // recorded tag are skipped.
                    if (fragment != null && MessageDialogFragment::class.java.isAssignableFrom(fragment.javaClass)) {
                        val dialog = fragment as MessageDialogFragment
                        if (dialog.isAdded
                            && dialog.cancellable == cancellable && identifier == dialog.identifier
                        ){
                            dialogsPresent = true
                        }

                    }
                }
                transaction.commit()
            } catch (e: IllegalStateException) {
                Log2.logger.error(
                    e,
                    "Exception when trying to check if dialog is showing"
                )
            }
        }
        return dialogsPresent
    }

    /**
     * Shows alert
     * @param action callback handed to the dialog
     * @param title The title of the alert.
     * @param content the message to be shown.
     * @param leftButtonText the text of the left button
     * @param rightButtonText the text of the right button
     * @param cancellable Whether dialog is cancellable
     * @param identifier An identifier, which can be used to distinguish different dialogs
     */
    fun showAlert(
        action: ActionCallback?,
        title: String?,
        content: String?,
        leftButtonText: String?,
        rightButtonText: String?,
        cancellable: Boolean,
        identifier: String?
    ) {
        // Nothing is shown while the activity is finishing.
        if (activity.isFinishing) {
            // no-op
        } else {
            try {
                // Every branch posts to the UI handler, so the dialog appears later on the UI
                // thread, not within this call, and the catch covers only the posting. The
                // "top_dialog" branch passes no title, cancellable flag or identifier.
                if (closeLabel.equals("lower_dialog", ignoreCase = true)) {
                    activity
                        .handler
                        .post(
                            ShowDialogRunnable(
                                this@DialogManager,
                                action,
                                title,
                                content,
                                leftButtonText,
                                rightButtonText,
                                cancellable,
                                identifier,
                                0
                            )
                        )
                } else if (closeLabel.equals("top_dialog", ignoreCase = true)) {
                    activity.handler.post(
                        PublicKeyFetcher(
                            this@DialogManager,
                            action,
                            content,
                            leftButtonText,
                            rightButtonText,
                            1
                        )
                    )
                } else {
                    activity.handler.post(
                        ShowDialogRunnable(
                            this@DialogManager,
                            action,
                            title,
                            content,
                            leftButtonText,
                            rightButtonText,
                            cancellable,
                            identifier,
                            1
                        )
                    )
                }
            } catch (e: Exception) {
                Log2.logger.error(e, "Failed to show dialog alert")
            }
        }
    }

    companion object {
        /**
         * Built from the class name so it is unlikely to clash with tags used elsewhere in the
         * fragment manager.
         */
        @JvmField
        val DIALOG_TAG = DialogManager::class.java.name + ".dialog_tag"
    }

}
