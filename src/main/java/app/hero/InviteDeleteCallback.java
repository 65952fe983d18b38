/*
 * Confirmed-action callback that deletes one invite for the invites fragment: it shows progress
 * first, then hands the fragment and the invite to a ResultCallbackListener that receives the SDK
 * result.
 */
package app.hero;

import app.actions.ResultCallbackListener;

import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback;
import com.vallera.branovan.android.sdk.model.Invite;

public final class InviteDeleteCallback implements ActionCallback {
    public final InvitesFragment fragment;
    public final Invite invite;

    public InviteDeleteCallback(final InvitesFragment fragment, final Invite invite) {
        this.fragment = fragment;
        this.invite = invite;
    }

    @Override
    public final void onAction() {
        this.fragment.showProgress();
        this.fragment.getWhiteLabelApplication().sdk.deleteInvite(new ResultCallbackListener(1, this.fragment, this.invite), this.invite);
    }
}
