package app.dialogs;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback;

/**
 * An action offered to a signed-out user (see MainNavigator.confirmLoggedOutAction): a signed-in
 * user proceeds at once; otherwise a confirm dialog is shown first, whose action is onAction.
 */
public interface LoggedOutAction extends ActionCallback {
    void proceed();
}
