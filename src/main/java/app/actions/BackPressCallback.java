package app.actions;

import androidx.activity.OnBackPressedCallback;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;

/**
 * One back-press callback whose behaviour is chosen by kind: 0 holds a MembershipCardActivity. A
 * target of the wrong type throws ClassCastException on the first back press.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressCallback(MembershipCardActivity activity) {
        // The membership card variant starts enabled.
        super(true);
        this.kind = 0;
        this.target = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0:
                MembershipCardActivity membershipCardActivity = (MembershipCardActivity) this.target;
                AppPreferences appPreferences = ((WhiteLabelApplication) membershipCardActivity.getApplication()).preferences;
                String str = AppPreferences.MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE;
                // Acts only while the card-opened flag is set. Otherwise the press is consumed and
                // nothing happens.
                if (appPreferences.sharedPreferences.getBoolean(str, false)) {
                    membershipCardActivity.backPressedCallback.setEnabled(false);
                    membershipCardActivity.getOnBackPressedDispatcher().onBackPressed();
                    // The flag is cleared after handling, so only one press gets through per time
                    // it is set.
                    appPreferences.sharedPreferences.edit().putBoolean(str, false).apply();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
