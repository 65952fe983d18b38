/*
 * Handles the result of issuing an offer from an IssuableItemActivity. Every result first stops
 * the refresh animation, hides loading indicators and clears the owner's issuing flag, so that
 * state is reset whatever the outcome. Success shows a confirmation and caches the offer in the
 * data store. It also refreshes the host's options menu, notifies the owner, adds one to the local
 * unread count when notifications are permitted, gives haptic feedback and logs a saved event.
 * Each failure type shows its own error string. The result is cast to IssueOfferMessage without a
 * check.
 */
package app.hero;

import timber.log.Timber;

import android.view.HapticFeedbackConstants;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage;

import consumer.ListenerBase;

public final class IssueOfferResultHandler extends ListenerBase {
    public final IssuableItemActivity owner;

    /**
     * owner and target are separate parameters: target goes to ListenerBase together with the
     * constant 1, and all handling below uses owner.
     */
    public IssueOfferResultHandler(IssuableItemActivity activity, IssuableItemActivity target) {
        super(target, 1);
        owner = activity;
    }

    @Override
    public final void handleMessage(Object message) {
        IssueOfferMessage issueMessage = (IssueOfferMessage) message;

        Timber.d("Issue result:" + issueMessage.getType());

        owner.stopRefreshAnimation();
        owner.hideLoadingIndicators();
        // The issuing flag is reset for every outcome, both success and failure, before the
        // switch.
        owner.issuing = false;

        switch (issueMessage.getType()) {
            case SUCCESS: {
                int messageResId = R.string.issuable_item_success;

                DisplayUtils.showResourceMessage(owner.getContext(), messageResId);
                // add stuff to cache
                owner.getWhiteLabelApplication().dataStore.addMyStuff(Displayable.wrap(issueMessage.getOffer()));
                // refresh menu
                ((WhiteLabelMainActivity) owner.hostActivity).supportInvalidateOptionsMenu();
                // perform callback
                Displayable savedItem = Displayable.wrap(issueMessage.getOffer());

                // The offer is wrapped a second time here. This wrapper is the one shared by the
                // owner callback and the event log, not the one put in the cache.
                owner.onItemIssued(savedItem);

                // Increment the unread count locally
                if (owner.getWhiteLabelApplication().preferences.hasNotificationPermission()) {
                    // 1 @ a time for our local unread count.
                    owner.getWhiteLabelApplication().adjustUnreadCount(1);
                }

                ((WhiteLabelMainActivity) owner.hostActivity).getCurrentContentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // post event to our event stream
                owner.getWhiteLabelApplication().eventBus.logItemEvent(ChannelEvent.RESOURCE_SAVED, savedItem);

                break;
            }
            // The failure branches only choose a string resource and pass it with the message to
            // showErrorMessage. None of them touches the cache, the menu or the unread count.
            case FAILED_NO_CONNECTION: {
                int errorResId = R.string.issuable_item_failure_network;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            case FAILED_NOT_FOUND: {
                int errorResId = R.string.issuable_item_failure_not_found;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            case FAILED_ALREADY_ISSUED: {
                int errorResId = R.string.issuable_item_failure_already_issued;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            case FAILED_UNAUTHORIZED: {
                int errorResId = R.string.issuable_item_failure_unauthorized;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            default: {
                // Any result type not named above gets the generic error string.
                int errorResId = R.string.issuable_item_failure_error;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
        }
    }
}
