/*
 * Runnable that shows a single-button message dialog through a DialogManager, holding the
 * manager's lock so two posted alerts cannot interleave their bookkeeping. It skips the alert when
 * the manager reports one with the same identifier already showing. Otherwise it numbers a new
 * tag, records it, and adds the dialog fragment under that tag to the modal container on the back
 * stack. The dialog's touch handler is given a runnable that removes this dialog by its tag.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.hero.ChoiceMode;
import app.hero.MessageDialogFragment;

import com.vallera.branovan.android.client.whitelabel.lib.R;

import logging.Log2;

public final class ShowAlertRunnable implements Runnable {

    public final DialogManager dialogManager;
    public final ActionCallback2 callback;
    public final String title;
    public final String message;
    public final String buttonText;
    public final boolean cancelable;
    public final String identifier;

    public ShowAlertRunnable(DialogManager dialogManager, ActionCallback2 callback, String title, String message, String buttonText, boolean cancelable, String identifier) {
        this.dialogManager = dialogManager;
        this.callback = callback;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.cancelable = cancelable;
        this.identifier = identifier;
    }

    @Override
    public final void run() {
        synchronized (dialogManager) {
            if (dialogManager.isDialogShowing(identifier, cancelable)) {
                Log2.logger.debug("Already showing, not showing again alert with identifier: %s", identifier);
                return;
            }
            final FragmentManager fm = dialogManager.fragmentManager;
            final FragmentTransaction transaction = fm.beginTransaction();

            final int heightFromBottom = dialogManager.activity.coordinatorLayout.getHeight();

            // The counter is increased before the tag is built, so each tag from one manager is
            // distinct; the third dialog gets DIALOG_TAG followed by 3.
            dialogManager.dialogCounter++;
            final String tag = DialogManager.DIALOG_TAG + dialogManager.dialogCounter;

            // Looked up before the new dialog is added, so it reflects a dialog that is already
            // open, and a stacked dialog gets a different theme from the first one.
            final Fragment previousDialog = dialogManager.findDialog();
            final int dialogTheme = previousDialog == null ? 2131100517 : 2131100598;

            // MainBackPressCallback reads the last entry of this list to find the newest dialog,
            // so the entry must match the fragment tag added below.
            dialogManager.dialogTags.add(tag);

            transaction.addToBackStack(tag);

            final MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString(MessageDialogFragment.SINGLE_BUTTON_TEXT_ARG, buttonText);
            bundle.putSerializable(MessageDialogFragment.DIALOG_TYPE_ARG, ChoiceMode.SINGLE_CHOICE);

            MessageDialogFragment.putArguments(bundle, title, message, cancelable, heightFromBottom, tag, dialogTheme, identifier);
            messageDialogFragment.setArguments(bundle);
            messageDialogFragment.setDismissHandler(callback);
            messageDialogFragment.setTouchHandler(new MultiTypeHolder((Runnable) () -> dialogManager.removeDialog(tag), 5));

            // The bottom sheet is hidden before the dialog is added. The dialog goes into the same
            // container as the manager's other dialogs, where findDialog and back handling look.
            dialogManager.hideBottomSheet();

            transaction.add(R.id.modal_dialog_container, messageDialogFragment, tag);
            // Allowing state loss lets the alert commit even after the activity has saved its
            // state. executePendingTransactions then adds it at once, so findDialog sees it before
            // the lock is released.
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }
}
