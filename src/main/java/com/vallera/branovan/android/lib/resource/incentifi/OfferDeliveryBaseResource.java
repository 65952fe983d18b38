/*
 * Carries the data of one offer delivery and can build it from a wallet entry. The wallet
 * constructor copies item ids, voucher dates, balance and state from the WalletResource. It also
 * writes the wallet's objectives, voucher code and, when present, expiry onto the offer object it
 * takes from the wallet. Subclasses add validations and synchronization state on top of these
 * fields.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.lib.resource.BaseResource;
import com.vallera.branovan.android.lib.resource.util.WalletResource;
import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OfferDeliveryBaseResource extends BaseResource {

    private Date createdOn;

    private String errorCode;

    private Double latitude;

    private Double longitude;

    private Rating offerRating;

    private String podKey;

    private String podPayload;

    private String serverPayload;

    private String siteGroupKey;

    private OfferStatus status;

    private String transactionId;

    private String userKey;

    private Date validatedOn;

    /**
     * Starts as an empty HashMap so getAttributes returns a usable map on a new instance;
     * setAttributes replaces it, and a null argument is stored as given.
     */
    private Map<String, String> attributes = new HashMap();

    private OfferResource offer;

    private String walletItemId;

    private Double balance;

    private String passbookUrl;

    private String type;

    /**
     * Primitive boolean, so it reads false until set, unlike the nullable Double and Date fields.
     */
    private boolean verificationRequired;

    private Date statusChanged;

    private Date voucherExpiry;

    private Date voucherStart;

    private WalletItem.State walletState;

    /**
     * Leaves every field except attributes at its default, for callers that fill the object
     * through setters.
     */
    public OfferDeliveryBaseResource() {
        super();
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Double getBalance() {
        return balance;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public OfferResource getOffer() {
        return offer;
    }

    public Rating getOfferRating() {
        return offerRating;
    }

    public String getPassbookUrl() {
        return passbookUrl;
    }

    public String getPodKey() {
        return podKey;
    }

    public String getPodPayload() {
        return podPayload;
    }

    public String getServerPayload() {
        return serverPayload;
    }

    public String getSiteGroupKey() {
        return siteGroupKey;
    }

    public OfferStatus getStatus() {
        return status;
    }

    public Date getStatusChanged() {
        return statusChanged;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getType() {
        return type;
    }

    public String getUserKey() {
        return userKey;
    }

    public Date getValidatedOn() {
        return validatedOn;
    }

    public boolean getVerificationRequired() {
        return verificationRequired;
    }

    public Date getVoucherExpiry() {
        return voucherExpiry;
    }

    public Date getVoucherStart() {
        return voucherStart;
    }

    public String getWalletItemId() {
        return walletItemId;
    }

    public WalletItem.State getWalletState() {
        return walletState;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOffer(OfferResource offer) {
        this.offer = offer;
    }

    public void setOfferRating(Rating offerRating) {
        this.offerRating = offerRating;
    }

    public void setPassbookUrl(String passbookUrl) {
        this.passbookUrl = passbookUrl;
    }

    public void setPodKey(String podKey) {
        this.podKey = podKey;
    }

    public void setPodPayload(String podPayload) {
        this.podPayload = podPayload;
    }

    public void setServerPayload(String serverPayload) {
        this.serverPayload = serverPayload;
    }

    public void setSiteGroupKey(String siteGroupKey) {
        this.siteGroupKey = siteGroupKey;
    }

    public void setStatus(OfferStatus status) {
        this.status = status;
    }

    public void setStatusChanged(Date statusChanged) {
        this.statusChanged = statusChanged;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setValidatedOn(Date validatedOn) {
        this.validatedOn = validatedOn;
    }

    public void setVerificationRequired(boolean verificationRequired) {
        this.verificationRequired = verificationRequired;
    }

    public void setVoucherExpiry(Date voucherExpiry) {
        this.voucherExpiry = voucherExpiry;
    }

    public void setVoucherStart(Date voucherStart) {
        this.voucherStart = voucherStart;
    }

    public void setWalletItemId(String walletItemId) {
        this.walletItemId = walletItemId;
    }

    public void setWalletState(WalletItem.State walletState) {
        this.walletState = walletState;
    }

    /**
     * Reads the offer's name, so it expects offer to be set; the wallet constructor ensures that,
     * but the no-argument constructor leaves offer null until setOffer runs. Example: offer named
     * Coffee with transaction id T1 gives "OfferDelivery name:Coffee (T1)".
     */
    @Override
    public String toString() {
        return new StringBuilder().append("OfferDelivery name:")
                .append(this.offer.getName())
                .append(" (")
                .append(this.transactionId).append(")")
                .toString();
    }

    /**
     * The delivery always starts as AVAILABLE, whatever the wallet's state. It fails with an
     * AssertionError (an Error, so catch blocks for Exception miss it) when the wallet has no
     * offer, since every later step reads or writes that offer.
     */
    public OfferDeliveryBaseResource(WalletResource walletResource) {
        super();
        if (null == walletResource.getOffer()) {
            throw new AssertionError("WalletResource.offer cannot be null");
        }
        this.offer = walletResource.getOffer();
        // These writes change the offer object returned by the wallet, so anything else holding
        // that same object sees the new objectives and voucher code.
        this.offer.setObjectives(walletResource.getObjectives());
        this.offer.setCode(walletResource.getVoucherCode());
        this.status = OfferStatus.AVAILABLE;
        // The wallet's item id fills both transactionId and walletItemId, so the two start equal.
        this.transactionId = walletResource.getItemId();
        this.walletItemId = walletResource.getItemId();
        this.passbookUrl = walletResource.getPassbookUrl();
        this.verificationRequired = walletResource.getVerificationRequired();
        // A voucher expiry overrides the offer's own end date; without one the offer keeps its
        // end. Example: an offer that ends later than its voucher expiry ends at the expiry after
        // this step.
        if (null != walletResource.getVoucherExpiry()) {
            this.offer.setEnd(walletResource.getVoucherExpiry());
        }
        // The delivery type mirrors the offer's type, so an offer without a type gives a null type
        // here.
        this.type = this.offer.getType();
        this.balance = walletResource.getBalance();
        this.voucherExpiry = walletResource.getVoucherExpiry();
        this.voucherStart = walletResource.getVoucherStart();
        this.statusChanged = walletResource.getStatusChangedDate();
        this.walletState = WalletItem.State.from(walletResource.getState());
    }
}
