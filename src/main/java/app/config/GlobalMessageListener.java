/*
 * Handles each SDK message broadcast to it: logs it and, on an SSL failure, marks the wallet sync
 * as failed. A sync message passes any search result it carries to the application, and when the
 * SDK has no consumer it runs a mode-0 action on the splash screen activity. A successful logout
 * calls the application's logout handler, then drives the current main activity's navigator and
 * posts a mode-1 action on its root view. With no live activity, it flags the application for a
 * later refresh instead. All shared state lives in the application object it is given.
 */
package app.config;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.MainNavigator;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActivityRunnable;
import logging.Log2;
import logging.Logger2;

import java.lang.ref.Reference;

public final class GlobalMessageListener implements MessageListener {
    public final WhiteLabelApplication app;

    public GlobalMessageListener(WhiteLabelApplication application) {
        super();
        this.app = application;
    }

    @Override
    public final void onMessage(Object message) {
        Object[] args = new Object[]{message};
        Logger2 logger = Log2.logger;
        logger.debug("Global Sdk message: %s", args);
        boolean isBaseMessage = message instanceof BaseMessage;
        WhiteLabelApplication application = this.app;
        // SSL failure is handled for any BaseMessage and does not stop the sync and logout checks
        // below: the wallet no longer counts as synced.
        if(isBaseMessage && ((BaseMessage)message).getTypeExtension() == BaseMessage.TypeExtension.FAILED_SSL) {
            application.preferences.setWalletSyncFailed();
        }

        boolean isSyncMessage = message instanceof SyncWithServerMessage;
        WhiteLabelMainActivity mainActivity = null;
        AppCompatActivity activity = null;
        if(isSyncMessage) {
            SyncWithServerMessage syncMessage = (SyncWithServerMessage) message;
            if(syncMessage.getSearchResultMessage() != null) {
                // Results that arrive inside a sync message are passed with true, unlike the false
                // used by ResultMessageHandler for standalone search results.
                application.handleSearchResult(syncMessage.getSearchResultMessage(), true);
            }

            // The splash activity is only looked up when the SDK has no consumer; a cleared
            // reference yields null, and then nothing is scheduled.
            if(application.sdk.getConsumer() == null) {
                Reference reference = application.getSecondaryActivityRef();
                if(reference != null) {
                    // The cast assumes the secondary reference holds a SplashScreenActivity; any
                    // other activity type throws ClassCastException here.
                    activity = (SplashScreenActivity) reference.get();
                }

                if(activity != null) {
                    DisplayUtils.runOnMainThread(new ActivityRunnable(activity, 0));
                }
            }
        }
        else if(message instanceof LogoutConsumerMessage
                && ((LogoutConsumerMessage)message).getType() == LogoutConsumerMessage.Type.SUCCESS) {
            // onLogoutSuccess runs before the activity lookup, so the application's logout
            // handling happens even when no activity is alive.
            application.onLogoutSuccess();
            Reference reference = application.getCurrentActivityRef();
            if(reference != null) {
                mainActivity = (WhiteLabelMainActivity) reference.get();
                // mainActivity and activity refer to the same object, so the null check on
                // activity below also guards the later reads of mainActivity's fields.
                activity = mainActivity;
            }

            if(activity != null) {
                logger.debug("Activity not null, handling sdk logout");
                MainNavigator navigator = mainActivity.navigator;
                // With login at startup, the back stack is popped before the account screen is
                // shown; otherwise the user is sent home.
                if(navigator.getApp().isLoginAtStartup()) {
                    navigator.popBackStackSafely();
                    navigator.showAccountScreen();
                }
                else {
                    navigator.showHome();
                }

                View rootView = mainActivity.coordinatorLayout;
                // If coordinatorLayout is null, the mode-1 ActivityRunnable is never posted, but
                // the navigation above has already happened.
                if(rootView != null) {
                    rootView.post(new ActivityRunnable(activity, 1));
                }
            }
            else {
                logger.debug("Activity null, cannot log out");
                // The navigation cannot run without an activity, so the application records that a
                // refresh is needed.
                application.setNeedsActivityRefresh(true);
            }
        }
    }
}
