package com.vallera.branovan.android.lib.resource;

/**
 * Base of server resources that carry an entity tag.
 */
public abstract class BaseResource {

    private String eTag;

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
