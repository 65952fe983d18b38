package app.callbacks;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback;

/**
 * An action that needs a signed-in user (see MainNavigator.showCart): a signed-in user proceeds at
 * once; otherwise a confirm dialog is shown first, whose action is onAction.
 */
public interface MutableRef extends ActionCallback {
    void proceed();
}
