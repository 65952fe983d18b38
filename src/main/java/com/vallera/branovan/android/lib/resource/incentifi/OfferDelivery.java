/*
 * Describes a delivered offer as a wallet item: read access to its offer, status, keys, dates,
 * rating and validations, plus a synchronization state that is the only value callers can set
 * through this interface.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import branovan.client.StorageMode;

import com.vallera.branovan.android.sdk.model.OfferStatus;
import com.vallera.branovan.android.sdk.model.Rating;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OfferDelivery extends WalletItem {

    Map<String, String> getAttributes();

    public Date getCreatedOn();

    String getETag();

    public OfferResource getOffer();

    public Rating getOfferRating();

    public String getPodKey();

    public String getSiteGroupKey();

    public OfferStatus getStatus();

    public String getTransactionId();

    public String getUserKey();

    public Date getValidatedOn();

    public List<OfferDeliveryValidationResource> getValidations();

    StorageMode getSynchronizationState();

    void setSynchronizationState(StorageMode synchronizationState);

}
