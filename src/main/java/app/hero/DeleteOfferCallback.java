/*
 * Handles the result of deleting an offer from an issuable-item screen. On SUCCESS it confirms to
 * the user, refreshes the options menu, removes the offer from the stored my-stuff list and tells
 * the screen through onItemDeleted. It then lowers the unread badge, logs a deletion event and
 * gives haptic feedback. The two failure types each show their own error. Whatever the result, the
 * refresh animation stops first, and the loading indicators and the issuing flag are reset last.
 */
package app.hero;

import android.view.HapticFeedbackConstants;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent;
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage;

import java.util.ArrayList;
import java.util.Iterator;

import consumer.ListenerBase;
import logging.Log;
import logging.Logger2;
import app.config.ConfigStore;

/**
 * Callback to execute remove on an offer
 */

public final class DeleteOfferCallback extends ListenerBase {
    public final IssuableItemActivity fragment;

    public DeleteOfferCallback(IssuableItemActivity fragment, IssuableItemActivity owner){
        super(owner, 1);
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Object o) {
        DeleteOfferMessage message = (DeleteOfferMessage) o;
        IssuableItemActivity activity = fragment;
        activity.stopRefreshAnimation();//regardless of the result, stop animation, if applicable

        final Logger2 logger = Log.logger;
        logger.debug("Delete result:" + message.getType());

        if(message.getType() == DeleteOfferMessage.Type.SUCCESS) {
            final Displayable deleted = Displayable.wrap(message.getOffer());
            DisplayUtils.showResourceMessage(activity.getContext(), R.string.offer_deleted);
            final IssuableItemActivity fragment = activity;
            ((WhiteLabelMainActivity) fragment.hostActivity).supportInvalidateOptionsMenu();//refresh the options menu
            //update data store by removing the item
            final ConfigStore dataStore = fragment.getWhiteLabelApplication().dataStore;
            // The store stays locked while the list is read, edited and written back, so another
            // writer holding the same lock cannot slip in between getList and setList.
            synchronized (dataStore) {
                logger.debug("Trying to remove mystuff item: " + deleted);
                // Works on a copy and writes the whole list back with setList.
                ArrayList myItems = new ArrayList<>(dataStore.getList("list.mystuff"));
                logger.debug("Before removing mystuff size:" + myItems.size());
                Iterator iterator = myItems.iterator();
                while (iterator.hasNext()) {
                    Displayable myItem = (Displayable) iterator.next();
                    boolean isSame = myItem.isSameAs(deleted);
                    Log.logger.debug("Comparison: " + myItem + " isSame:" + isSame);
                    if (isSame) {
                        iterator.remove();
                        // Stops at the first match, so at most one entry is removed. Example: a
                        // list of 4 holding two entries that match the deleted offer ends with 3,
                        // and the second match is kept.
                        break;
                    }
                }
                Log.logger.debug("After removing mystuff size:" + myItems.size());
                dataStore.setList("list.mystuff", myItems);
            }
            final Displayable item = Displayable.wrap(message.getOffer());

            activity.onItemDeleted(item);//update the original list
            // The badge moves by -1 only with notification permission; without it the count is
            // left alone.
            if (activity.getWhiteLabelApplication().preferences.hasNotificationPermission()) //adjust the count badge on the item
                activity.getWhiteLabelApplication().adjustUnreadCount(-1);

            //Update UI
            activity.getWhiteLabelApplication().eventBus.logItemEvent(ChannelEvent.RESOURCE_DELETED, item);

            //Perform the haptic feedback
            ((WhiteLabelMainActivity) fragment.hostActivity).getCurrentContentView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } else if (message.getType() == DeleteOfferMessage.Type.FAILED_NO_CONNECTION) {
            DisplayUtils.showErrorMessage(R.string.offer_del_nocon, message , activity.getContext());
        } else if (message.getType() == DeleteOfferMessage.Type.FAILED) {
            // Any type that matches none of these three branches shows no message, but still
            // reaches the reset below.
            DisplayUtils.showErrorMessage(R.string.offer_del_fail, message , activity.getContext());
        }
        activity.hideLoadingIndicators();
        // Cleared for every result type. issueItem in IssuableItemActivity returns early while
        // issuing is true, so without this no further issue request could start.
        activity.issuing = false;
    }
}
