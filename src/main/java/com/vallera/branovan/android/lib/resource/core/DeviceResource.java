/*
 * Holds the device details that go with consumer and token requests. Every string starts as null
 * and pushEnabled starts as false, so any value not set is sent as its default. The class only
 * stores values and never checks or changes them.
 */
package com.vallera.branovan.android.lib.resource.core;

/**
 * The device a consumer uses, sent with consumer and token requests. BranovanUtils fills in the
 * device values and the push state.
 */
public class DeviceResource {

    private String model;
    private String udid;
    private String os;
    private String appName;
    private String appVersion;
    private String sdkVersion;
    /**
     * pushToken and pushEnabled are set on their own, so the token may be null while the flag is
     * true, or the other way round.
     */
    private String pushToken;
    /**
     * As a primitive, this reads false until set.
     */
    private boolean pushEnabled;

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
