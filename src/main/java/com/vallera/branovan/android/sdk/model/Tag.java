package com.vallera.branovan.android.sdk.model;

/**
 * A tag that offers and loyalty schemes can be browsed by.
 */
public interface Tag {
    String getName();

    String getTagKey();
}
