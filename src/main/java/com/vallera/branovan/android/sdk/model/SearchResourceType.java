package com.vallera.branovan.android.sdk.model;

import B4.Z_2;

/**
 * A kind of resource a search can be limited to, identified by its name.
 */
public interface SearchResourceType {
    @Z_2
    String getName();
}
