package com.vallera.branovan.android.lib.resource.core;

import com.vallera.branovan.android.sdk.model.Invite;

/**
 * Invite as read from JSON, both from search results and from invite creation.
 */
public class InviteResource implements Invite {

    private String name;
    private String inviteToken;
    private String status;

    @Override
    public String getInviteToken() {
        return inviteToken;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setInviteToken(String inviteToken) {
        this.inviteToken = inviteToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * One invite is one token: a deleted invite is found again in a list that a later search
     * filled with new objects (ResultCallbackListener compares with ==, that is equals).
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof InviteResource && inviteToken != null
                && inviteToken.equals(((InviteResource) other).inviteToken);
    }

    @Override
    public int hashCode() {
        return inviteToken != null ? inviteToken.hashCode() : 0;
    }
}
