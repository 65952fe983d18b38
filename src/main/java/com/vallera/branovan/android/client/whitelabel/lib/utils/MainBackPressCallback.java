/*
 * Back-press callback for the main screen that decides whether an open dialog or the top fragment
 * keeps the back press, and otherwise hands the press on. It acts only when the fragment's host
 * activity is a ScreenHost, which it then casts to WhiteLabelMainActivity to reach the dialog
 * manager and preferences. When nothing keeps the press, it disables and removes itself and
 * re-dispatches through the given dispatcher, so the next callback or the default behaviour runs
 * instead.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import app.actions.ScreenHost;
import app.factory.ProfileInstallerAdapter;
import app.hero.BackHandler;
import app.hero.RegistrationFormFragment;

public final class MainBackPressCallback extends OnBackPressedCallback {
    public final ProfileInstallerAdapter owner;
    public final Fragment fragment;
    public final OnBackPressedDispatcher backCallback;

    public MainBackPressCallback(ProfileInstallerAdapter owner,
                                 Fragment fragment,
                                 OnBackPressedDispatcher backCallback) {
        // Starts enabled, so it intercepts back presses as soon as it is registered.
        super(true);
        this.owner = owner;
        this.fragment = fragment;
        this.backCallback = backCallback;
    }

    @Override
    public final void handleOnBackPressed() {
        final FragmentActivity hostActivity = this.fragment.getActivity();
        final ScreenHost screen = hostActivity instanceof ScreenHost ? (ScreenHost) hostActivity : null;
        // With no ScreenHost, for example when the fragment is detached and getActivity is null,
        // the press is swallowed and the callback stays registered.
        if (screen != null) {
            Fragment topFragment = getTopDisplayedFragment(this.fragment);

            if (topFragment != null) {
                final WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity) screen;

                final DialogManager dialogManager = mainActivity.dialogHandler;
                if (dialogManager != null) {
                    // An open dialog always ends handling here. It is closed only when it has no
                    // back handler of its own, or that handler is off, and the manager's close
                    // label is lower_dialog; then only the newest tag is removed, or an empty tag
                    // when none are recorded.
                    final Fragment dialogFragment = dialogManager.findDialog();
                    if (dialogFragment != null) {
                        final BackHandler backHandler = dialogFragment instanceof BackHandler ? (BackHandler) dialogFragment : null;
                        if (backHandler == null || !backHandler.isBackEnabled()) {
                            final int size = dialogManager.dialogTags.size();
                            final String dialogTag = size == 0 ? "" : dialogManager.dialogTags.get(size - 1);
                            if (dialogManager.closeLabel.equalsIgnoreCase("lower_dialog")) {
                                dialogManager.removeDialog(dialogTag);
                            }
                        }

                        return;
                    }
                }

                final AppPreferences preferences = ((WhiteLabelApplication) mainActivity.getApplication()).getPreferences();
                if (topFragment instanceof RegistrationFormFragment && preferences.isExternalLoginInProgress()) {
                    return;
                }
                // Returning here keeps the callback enabled, so the fragment's handler keeps
                // receiving later presses.
                final BackHandler backHandler = topFragment instanceof BackHandler ? (BackHandler) topFragment : null;
                if (backHandler != null && backHandler.isBackEnabled()) {
                    return;
                }
            }
            // Disabling and removing must come before the re-dispatch. If this callback were still
            // enabled, the dispatcher would send the press back to it and recurse.
            setEnabled(false);
            this.remove();
            backCallback.onBackPressed();
        }
    }

    /**
     * Prefers an added fragment in added_fragment_container, then falls back to fragment_container whether
     * or not it is added. Returns null when detached from an activity.
     */
    private Fragment getTopDisplayedFragment(Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        final FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;

        // findFragmentById can also return a fragment that is only on the back stack, which is why
        // isAdded is checked before this result is used.
        Fragment result = fragmentManager != null ? fragmentManager.findFragmentById(R.id.added_fragment_container) : null;
        if (result != null) {
            if (!result.isAdded()) {
                result = null;
            }
            if (result != null) {
                return result;
            }
        }

        if (fragmentManager != null) {
            result = fragmentManager.findFragmentById(R.id.fragment_container);
        } else {
            result = null;
        }
        return result;
    }
}
