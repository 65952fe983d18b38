package app.dialogs;

/**
 * Something shown to the user that a dialog's cancel also cancels (see utils.CancelListener).
 */
public interface CancelableDialog {
    void cancel();
}
