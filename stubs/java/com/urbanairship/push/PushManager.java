// Stand-in for the push provider's SDK: holds the channel's push token (none until one is set).
package com.urbanairship.push;

public class PushManager {

    private String pushToken;

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
