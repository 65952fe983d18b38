/*
 * Handles the result of a logout request started from the registration form, hiding spinners
 * first. On SUCCESS the application is told of the logout, saved search queries are erased and the
 * navigator moves on to its post-logout screen. FAILED raises an alert built from localized
 * strings, and any other type is ignored.
 */
package app.hero;

import android.provider.SearchRecentSuggestions;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;

import app.actions.ScreenHost;
import consumer.ListenerBase;
import logging.Log2;
import logging.Logger2;
import app.camera.MainNavigator;

public final class LogoutCallback extends ListenerBase {
    public final RegistrationFormFragment fragment;

    public LogoutCallback(RegistrationFormFragment fragment, RegistrationFormFragment owner) {
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Object o) {
        LogoutConsumerMessage logoutMessage = (LogoutConsumerMessage) o;
        Logger2 logger = Log2.logger;
        logger.debug("Logout message received: %s", logoutMessage.getType());

        RegistrationFormFragment formFragment = fragment;
        formFragment.hideLoadingIndicators();
        switch (logoutMessage.getType()) {
            case SUCCESS:
                WhiteLabelApplication app = formFragment.getWhiteLabelApplication();
                WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity) formFragment.hostActivity;
                // If either the application or the host activity is null, the whole success path
                // is skipped silently, including history clearing and navigation.
                if (app != null && mainActivity != null) {
                    app.onLogoutSuccess();
                    //clear search query history
                    logger.debug("Clearing search history now!");
                    // The authority names the suggestions provider whose saved queries
                    // clearHistory wipes. Mode 1 is SearchRecentSuggestions'
                    // DATABASE_MODE_QUERIES.
                    SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mainActivity,
                            "com.vallera.branovan.android.client.whitelabel.lib.utils.SearchSuggestionsProvider", 1);
                    suggestions.clearHistory();
                    //We need to show the welcome fragment on logout
                    formFragment.getNavigator().onRegisterLogoutComplete();
                }
                break;
            case FAILED:
                String title = formFragment.getLocalizedString(R.string.edit_profile_logout_atitle);
                String message = formFragment.getLocalizedString(R.string.edit_profile_logout_ainfo);
                logger.info("Showing alert!");
                String redundantPositiveButton = formFragment.getLocalizedString(R.string.btnokay);
                ScreenHost screenHost = formFragment.getMainActivity();
                // The host is cast only when present, and the alert is shown only if a navigator
                // is found. A missing host therefore drops the alert without error.
                WhiteLabelMainActivity mainActivity1 = screenHost != null ? (WhiteLabelMainActivity) screenHost : null;
                MainNavigator currentNavigator = mainActivity1 != null ? mainActivity1.navigator : null;
                if (currentNavigator != null) {
                    currentNavigator.showAlert(null, title, message, redundantPositiveButton, true, false, 0);
                }
                break;
            default:
                break;
        }
    }
}
