package app.actions;

import N.y_2;

import androidx.fragment.app.FragmentManager;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;

/**
 * One back-press callback whose behaviour is chosen by kind: 0 holds a MembershipCardActivity, 1 a
 * FragmentManager, 2 a y_2. A target of the wrong type throws ClassCastException on the first back
 * press.
 */
public final class BackPressCallback extends e.w_2 {
    public final int kind;
    public final Object target;

    public BackPressCallback(MembershipCardActivity activity) {
        // The membership card variant starts enabled. The FragmentManager variant starts disabled.
        super(true);
        this.kind = 0;
        this.target = activity;
    }

    public BackPressCallback(FragmentManager fragmentManager) {
        super(false);
        this.kind = 1;
        this.target = fragmentManager;
    }

    public BackPressCallback(boolean enabled, y_2 onBackPressed) {
        super(enabled);
        this.kind = 2;
        this.target = onBackPressed;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0:
                MembershipCardActivity membershipCardActivity = (MembershipCardActivity) this.target;
                AppPreferences appPreferences = ((WhiteLabelApplication) membershipCardActivity.getApplication()).preferences;
                String str = AppPreferences.PREF_KEY;
                // Acts only while the PREF_KEY flag is set. Otherwise the press is consumed and
                // nothing happens.
                if (appPreferences.sharedPreferences.getBoolean(str, false)) {
                    membershipCardActivity.backPressedCallback.setEnabled(false);
                    membershipCardActivity.getOnBackPressedDispatcher().c();
                    // The flag is cleared after handling, so only one press gets through per time
                    // it is set.
                    appPreferences.sharedPreferences.edit().putBoolean(str, false).apply();
                    return;
                }
                return;
            case 1:
                FragmentManager fragmentManager = (FragmentManager) this.target;
                fragmentManager.x(true);
                if (fragmentManager.h.isEnabled()) {
                    fragmentManager.P();
                    return;
                } else {
                    fragmentManager.g.c();
                    return;
                }
            default:
                ((y_2) this.target).invoke(this);
                return;
        }
    }
}
