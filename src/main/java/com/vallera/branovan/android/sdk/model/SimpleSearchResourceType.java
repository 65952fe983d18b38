/*
 * Immutable search type identified only by its name string, which also serves as its JSON value
 * and its toString.
 */
package com.vallera.branovan.android.sdk.model;

import java.util.Objects;

public final class SimpleSearchResourceType implements SearchResourceType {
    public final String name;

    public SimpleSearchResourceType(String str) {
        this.name = str;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality requires this exact class, so another SearchResourceType implementation with
        // the same name is never equal. hashCode hashes the same name so that it stays consistent
        // with equals.
        return obj == this || (obj != null && obj.getClass() == SimpleSearchResourceType.class && this.name.equals(((SimpleSearchResourceType) obj).name));
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.name);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
