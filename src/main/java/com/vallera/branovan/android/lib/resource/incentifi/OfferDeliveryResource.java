/*
 * Completes OfferDelivery by adding a list of validation records and a synchronization state to
 * the base delivery data; the wallet constructor reuses the base conversion and starts with no
 * validations.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import branovan.client.StorageMode;

import com.vallera.branovan.android.lib.resource.util.WalletResource;

import java.util.ArrayList;
import java.util.List;

public class OfferDeliveryResource extends OfferDeliveryBaseResource implements OfferDelivery {

    private List<OfferDeliveryValidationResource> validations = new ArrayList();

    /**
     * New and wallet-built deliveries start SYNCHRONIZED, whereas a new validation record starts
     * LOCAL.
     */
    private StorageMode synchronizationState = StorageMode.SYNCHRONIZED;

    public OfferDeliveryResource() {
        super();
    }

    /**
     * Appends to whatever list is current, so after setValidations(null) this throws
     * NullPointerException.
     */
    public void addValidation(OfferDeliveryValidationResource validation) {
        this.validations.add(validation);
    }

    @Override
    public StorageMode getSynchronizationState() {
        return synchronizationState;
    }

    @Override
    public List<OfferDeliveryValidationResource> getValidations() {
        return validations;
    }

    @Override
    public void setSynchronizationState(StorageMode synchronizationState) {
        this.synchronizationState = synchronizationState;
    }

    public void setValidations(List<OfferDeliveryValidationResource> validations) {
        this.validations = validations;
    }

    public OfferDeliveryResource(WalletResource walletResource) {
        super(walletResource);
    }


}
