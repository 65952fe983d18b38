/*
 * Records one validation of an offer delivery: client and offer status, pod details, rating, time
 * and a map of free-form attributes. Attributes are added either under an explicit name or under a
 * generated numbered name. Each record carries its own synchronization state, starting LOCAL.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import branovan.client.StorageMode;

import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OfferDeliveryValidationResource {

    public enum ClientStatus {
        AVAILABLE, USED
    }


    /**
     * Kept as a string and compared against errorCode, so match it with equals rather than as a
     * number.
     */
    public static final String ERROR_CODE_POD_ERROR = "90";

    private ClientStatus clientStatus;

    private String errorCode;

    private Rating offerRating;

    private String podMacAddress;

    private String podPayload;

    private String siteGroupKey;

    private OfferStatus status;

    private Date validatedOn;

    private Map<String, String> attributes = new HashMap();

    /**
     * Starts LOCAL, unlike OfferDeliveryResource, which starts SYNCHRONIZED; it stays LOCAL until
     * setSynchronizationState changes it.
     */
    private StorageMode synchronizationState = StorageMode.LOCAL;

    /**
     * Puts into the current map, so a repeated name replaces the old value.
     */
    public void addAttribute(String name, String value) {
        this.attributes.put(name, value);
    }

    // Key is the base name followed by the current number of attributes.
    public void addSequentialAttributeValue(String nameBase, String value) {
        // Example: with two entries already present, base "photo" gives key "photo2", then
        // "photo3" on the next call. The count includes entries added by addAttribute, so a
        // generated key can equal an existing name and replace its value.
        this.attributes.put(new StringBuilder()
                .append(nameBase)
                .append(this.attributes.size())
                .toString(), value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public ClientStatus getClientStatus() {
        return clientStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Rating getOfferRating() {
        return offerRating;
    }

    public String getPodMacAddress() {
        return podMacAddress;
    }

    public String getPodPayload() {
        return podPayload;
    }

    public String getSiteGroupKey() {
        return siteGroupKey;
    }

    public OfferStatus getStatus() {
        return status;
    }

    public StorageMode getSynchronizationState() {
        return synchronizationState;
    }

    public Date getValidatedOn() {
        return validatedOn;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setClientStatus(ClientStatus clientStatus) {
        this.clientStatus = clientStatus;
    }


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setOfferRating(Rating offerRating) {
        this.offerRating = offerRating;
    }

    public void setPodMacAddress(String podMacAddress) {
        this.podMacAddress = podMacAddress;
    }

    public void setPodPayload(String podPayload) {
        this.podPayload = podPayload;
    }


    public void setSiteGroupKey(String siteGroupKey) {
        this.siteGroupKey = siteGroupKey;
    }

    public void setStatus(OfferStatus status) {
        this.status = status;
    }

    public void setSynchronizationState(StorageMode synchronizationState) {
        this.synchronizationState = synchronizationState;
    }

    public void setValidatedOn(Date validatedOn) {
        this.validatedOn = validatedOn;
    }
}
