/*
 * Serves as an SDK message listener in one of two modes chosen at construction. Mode 0 treats each
 * message as a search result: it logs the result's type and hands it to the application with the
 * false flag. Any other mode treats each message as a consumer update and, on SUCCESS only, shows
 * a themed toast on the current main activity. The mode decides the cast, so a message of the
 * other kind throws ClassCastException.
 */
package app.config;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;

import logging.Log2;

public final class ResultMessageHandler implements MessageListener {
    public final int mode;
    public final WhiteLabelApplication app;

    public ResultMessageHandler(WhiteLabelApplication application, int mode) {
        this.mode = mode;
        this.app = application;
    }

    @Override
    public final void onMessage(Object message) {
        WhiteLabelApplication application = this.app;
        switch(this.mode) {
            case 0: {
                SearchResultMessage result = (SearchResultMessage) message;
                int ignored = WhiteLabelApplication.ZERO;
                String text = "Got search result:" + result.getType();
                Log2.logger.debug(text);
                application.handleSearchResult(result, false);
                return;
            }
            default: {
                UpdateConsumerMessage update = (UpdateConsumerMessage) message;
                int ignored = WhiteLabelApplication.ZERO;
                if(update.getType() == UpdateConsumerMessage.Type.SUCCESS) {
                    // A cleared reference gives null, and then no toast is shown; the cast assumes
                    // the current activity is a WhiteLabelMainActivity.
                    WhiteLabelMainActivity activity = (WhiteLabelMainActivity) application.getCurrentActivityRef().get();
                    if(activity != null) {
                        View view = activity.coordinatorLayout;
                        // The text comes from the activity's theme through AppUtils, while the
                        // toast's context comes from the coordinator layout view.
                        String text = AppUtils.getThemeString(activity, 2131886461);
                        DisplayUtils.showToast(view.getContext(), text);
                    }
                }
                return;
            }
        }
    }
}
