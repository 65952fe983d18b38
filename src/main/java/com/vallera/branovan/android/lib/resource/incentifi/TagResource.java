/*
 * Mutable holder for a tag: setters store the name and key as given, and the Tag getters return
 * them unchanged.
 */
package com.vallera.branovan.android.lib.resource.incentifi;

import com.vallera.branovan.android.sdk.model.Tag;

import java.io.Serializable;

/**
 * Tag as read from JSON.
 */
public class TagResource implements Tag, Serializable {

    /**
     * Both fields are Strings, so default serialization covers the whole object.
     */
    private String name;
    private String tagKey;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTagKey() {
        return tagKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }
}
