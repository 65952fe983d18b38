/*
 * Handles the result of opting in to a loyalty scheme from an IssuableItemActivity. Every result
 * first hides loading indicators and clears the owner's issuing flag; no refresh animation is
 * stopped on this path. Success shows a confirmation and caches the loyalty scheme in the data
 * store. It also refreshes the host's options menu, notifies the owner, adds one to the local
 * unread count when notifications are permitted, gives haptic feedback and logs a saved event.
 * FAILED_NO_CONNECTION, FAILED and FAILED_ALREADY_EXISTS each show their own error string.
 */
package app.hero;

import timber.log.Timber;

import android.view.HapticFeedbackConstants;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.EventType;
import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage;

import consumer.ListenerBase;

public final class OptInResultHandler extends ListenerBase {
    public final IssuableItemActivity owner;

    public OptInResultHandler(IssuableItemActivity activity, IssuableItemActivity target) {
        super(target, 1);
        owner = activity;
    }

    @Override
    public final void handleMessage(Object message) {
        IssueLoyaltySchemeMessage issueMessage = (IssueLoyaltySchemeMessage) message;

        Timber.d("Opt in result:" + issueMessage.getType());

        owner.hideLoadingIndicators();
        // The issuing flag is reset for every result type, even ones the switch below does not
        // handle.
        owner.issuing = false;

        // Result types not listed here show no message, although the loading state above has
        // already been reset.
        switch (issueMessage.getType()) {
            case SUCCESS: {
                int messageResId = R.string.issuable_item_success;

                DisplayUtils.showResourceMessage(owner.getContext(), messageResId);
                // add stuff to cache
                owner.getWhiteLabelApplication().dataStore.addMyStuff(Displayable.wrap(issueMessage.getLoyaltyScheme()));
                // refresh menu
                ((WhiteLabelMainActivity) owner.hostActivity).supportInvalidateOptionsMenu();
                // perform callback
                Displayable savedItem = Displayable.wrap(issueMessage.getLoyaltyScheme());

                // The loyalty scheme is wrapped a second time here. This wrapper is shared by the
                // owner callback and the event log.
                owner.onItemIssued(savedItem);

                // Increment the unread count locally
                if (owner.getWhiteLabelApplication().preferences.hasNotificationPermission()) {
                    // 1 @ a time for our local unread count.
                    owner.getWhiteLabelApplication().adjustUnreadCount(1);
                }

                ((WhiteLabelMainActivity) owner.hostActivity).getCurrentContentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // post event to our event stream
                owner.getWhiteLabelApplication().eventBus.logItemEvent(EventType.RESOURCE_SAVED, savedItem);

                break;
            }
            case FAILED_NO_CONNECTION: {
                int errorResId = R.string.issuable_item_failure_network;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            case FAILED: {
                int errorResId = R.string.issuable_item_failure_error;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
            case FAILED_ALREADY_EXISTS: {
                int errorResId = R.string.issuable_item_failure_already_issued;

                DisplayUtils.showErrorMessage(errorResId, issueMessage, owner.getContext());

                break;
            }
        }
    }
}
