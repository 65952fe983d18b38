package com.vallera.branovan.android.lib.resource.fortifi;

import java.util.Date;

/**
 * A loyalty event recorded on the device (such as a collected reward), kept in storage until it
 * is posted to the server.
 */
public class LoyaltyEventResource {

    /**
     * Outcome of the event on the device.
     */
    public enum ClientStatus {
        SUCCESS
    }

    private String loyaltySchemeKey;
    private ClientStatus clientStatus;
    private LoyaltyEventType type;
    private Date validatedOn;
    private int points;

    public ClientStatus getClientStatus() {
        return clientStatus;
    }

    public String getLoyaltySchemeKey() {
        return loyaltySchemeKey;
    }

    public int getPoints() {
        return points;
    }

    public LoyaltyEventType getType() {
        return type;
    }

    public Date getValidatedOn() {
        return validatedOn;
    }

    public void setClientStatus(ClientStatus clientStatus) {
        this.clientStatus = clientStatus;
    }

    public void setLoyaltySchemeKey(String loyaltySchemeKey) {
        this.loyaltySchemeKey = loyaltySchemeKey;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setType(LoyaltyEventType type) {
        this.type = type;
    }

    public void setValidatedOn(Date validatedOn) {
        this.validatedOn = validatedOn;
    }
}
