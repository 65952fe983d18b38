package branovan.client;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection view over a List (kind 0), saved whole as one JSON array. The optimiser merged a
 * library's map-values view into this class as kind 1; nothing builds that kind, so it is left out.
 */
public final class CollectionAdapter extends AbstractCollection {
    public final int kind;
    public final Object source;

    public final Iterator iterator() {
        return ((List) this.source).iterator();
    }

    public CollectionAdapter(List list) {
        this.kind = 0;
        this.source = (List) list;
    }

    public final int size() {
        return ((List) this.source).size();
    }
}
