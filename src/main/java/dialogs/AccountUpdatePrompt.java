/*
 * Builds one dialog per instance that the back key or an outside tap cannot dismiss, so the user
 * must pick a button. Both buttons set the activity's updateHandled flag, and the positive one
 * also opens registration through the activity's navigator. show displays the dialog it is given
 * only while the activity is not finishing.
 */
package dialogs;

import android.app.AlertDialog;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;

/**
 * Asks a signed-in consumer whose account misses mandatory details to complete them; accepting
 * opens the registration form. Either answer marks the prompt as handled for this resume.
 */
public final class AccountUpdatePrompt {
    public final WhiteLabelMainActivity activity;
    public final AppPreferences preferences;
    public final AlertDialog dialog;

    public AccountUpdatePrompt(WhiteLabelMainActivity activity, AppPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
        this.dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.account_update_title)
                .setMessage(R.string.account_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.account_update_positive, (d, which) -> {
                    activity.updateHandled = true;
                    activity.navigator.showRegistration();
                })
                .setNegativeButton(R.string.account_update_negative, (d, which) -> activity.updateHandled = true)
                .create();
    }

    public void show(AlertDialog dialog) {
        // A finishing activity's window may already be gone, and showing a dialog on it can throw
        // a BadTokenException, so nothing is shown then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
