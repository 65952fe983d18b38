package com.vallera.branovan.android.sdk.model;

/**
 * An invitation sent by the consumer. The status is the text received, e.g. "Accepted".
 */
public interface Invite {
    String getInviteToken();

    String getName();

    String getStatus();
}
