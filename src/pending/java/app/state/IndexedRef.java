/*
 * Immutable pair of a component and an integer index, held in public final fields.
 */
package app.state;

import app.core.BaseComponent;

public final class IndexedRef {

    public final int index;
    public final BaseComponent target;

    public IndexedRef(BaseComponent target, int index) {
        this.index = index;
        this.target = target;
    }
}
