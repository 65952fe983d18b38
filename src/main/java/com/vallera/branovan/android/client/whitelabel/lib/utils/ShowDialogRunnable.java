/*
 * Runnable that captures every argument at construction and forwards them to the dialog manager's
 * multiple-choice dialog when run, so showing the dialog can be posted as a task.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public final class ShowDialogRunnable implements Runnable {
    /**
     * Selects the branch in run.
     */
    public final int kind;
    public final DialogManager dialogManager;
    public final ActionCallback listener;
    public final String title;
    public final String message;
    public final String buttonText;
    public final String closeLabel;
    public final boolean cancelable;
    public final String identifier;

    public ShowDialogRunnable(DialogManager dialogManager, ActionCallback listener, String title,
                              String message, String buttonText, String closeLabel, boolean cancelable,
                              String identifier, int kind) {
        this.kind = kind;
        this.dialogManager = dialogManager;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.closeLabel = closeLabel;
        this.cancelable = cancelable;
        this.identifier = identifier;
    }

    @Override
    public final void run() {
        // Every value of kind leads to the same call with the same arguments, so kind does not
        // change what is shown.
        switch(kind) {
            case 0:
                dialogManager.showMultipleChoiceDialog(listener, title, message, buttonText, closeLabel, cancelable, identifier);
                break;
            default:
                dialogManager.showMultipleChoiceDialog(listener, title, message, buttonText, closeLabel, cancelable, identifier);
                break;
        }
    }
}
