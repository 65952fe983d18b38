package com.vallera.branovan.android.sdk.model;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A kind of resource a search can be limited to, identified by its name.
 */
public interface SearchResourceType {
    @JsonValue
    String getName();
}
