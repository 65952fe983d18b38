/*
 * Receives SDK results for the invites screen, and mode decides how the message is read. Mode 0
 * reads it as a search result: it builds rows of a header, an invite count and one row per invite,
 * passes them to the fragment and swaps them into the adapter on the main thread. Any other mode
 * reads it as an invite creation result. On success it shares a localized text holding the new
 * invite token; otherwise it shows an error.
 */
package app.hero;

import android.content.Context;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareType;
import com.vallera.branovan.android.sdk.message.CreateInviteMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.Invite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sharing.ShareRequest;
import logging.Log;
import app.factory.ShareHelper;

/**
 * Listener for the invites list and for invite creation
 */

public final class InviteMessageListener implements MessageListener {
    public final InvitesFragment owner;
    public final int mode;
    public InviteMessageListener(InvitesFragment invitesFragment, int mode) {
        this.mode = mode;
        owner = invitesFragment;
    }

    @Override
    public final void onMessage(Object message) {
        final InvitesFragment invitesFragment = owner;

        // CreateInviteClickListener passes mode 1, and every non-zero mode takes the creation
        // branch. The message must be of the type its mode expects, or the cast throws.
        switch (mode)
        {
            case 0:
                SearchResultMessage searchResultMessage = (SearchResultMessage) message;
                invitesFragment.hideLoadingIndicators();
                List<Invite> invites = null;
                if(searchResultMessage.getResult() != null) {
                    invites = searchResultMessage.getResult().getInvites();
                }

                // The two fixed rows come first whatever the result, so a null result, a null
                // invite list or an empty list yields just the header and the count. Example: 3
                // invites give 5 rows, with the invites at positions 2 to 4.
                final List<InviteHolder> inviteList = new ArrayList<>();
                inviteList.add(new InviteHolder(InviteItemType.HEADER, null));
                inviteList.add(new InviteHolder(InviteItemType.INVITE_COUNT, null));

                if(invites != null) {
                    for (Invite invite : invites) {
                        inviteList.add(new InviteHolder(InviteItemType.INVITE, invite));
                    }
                 }

                invitesFragment.addInviteItem(inviteList);

                InviteSectionAdapter inviteSectionAdapter = invitesFragment.adapter;
                // With no adapter yet, the rows reach only addInviteItem and the main-thread swap
                // is skipped.
                if (inviteSectionAdapter != null) {
                    final CopyOnWriteArrayList data = inviteSectionAdapter.items;
                    // The adapter's contents are replaced in place on the main thread, where the
                    // list reads them, one search's result at a time (a screen resumed twice
                    // searches twice), and then refreshed.
                    DisplayUtils.runOnMainThread(() -> {
                        synchronized (data) {
                            data.clear();
                            data.addAll(inviteList);
                        }

                        Log.logger.debug("Local sections updated");
                        inviteSectionAdapter.refresh();
                    });
                }
                return;
            default:
                CreateInviteMessage createInviteMessage = (CreateInviteMessage) message;
                invitesFragment.hideLoadingIndicators();
                // A null message is treated like a failure and shows invite_create_error.
                if(createInviteMessage != null && createInviteMessage.getType() == CreateInviteMessage.Type.SUCCESS) {
                    final InvitesFragment fragment = invitesFragment;

                    ShareHelper shareHelper = new ShareHelper(8);
                    // The token fills the format placeholder of tell_friends_param. The text is
                    // then shared as a plain string through the fragment's context.
                    String shareText = String.format(invitesFragment.getLocalizedString(R.string.tell_friends_param), createInviteMessage.getInvite().getInviteToken());
                    Context context = fragment.getContext();

                    ShareHelper.shareContent(new ShareRequest(shareText, ShareType.STRING), context);

                } else {
                    DisplayUtils.showResourceMessage(invitesFragment.getContext(), R.string.invite_create_error);
                }
                return;
        }
    }
}
