package com.vallera.branovan.android.sdk.model;

/**
 * Status of an offer delivery in the wallet. Stored and bundled by constant name.
 */
public enum OfferStatus {
    AVAILABLE,
    USED,
    RATED,
    DELETED
}
