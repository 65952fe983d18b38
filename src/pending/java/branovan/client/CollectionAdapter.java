package branovan.client;

import collect.CompactMap;
import collect.CompactMapIterator;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Collection view over either a List (kind 0) or a CompactMap's values (kind 1); kind decides the
 * cast in every method.
 */
public final class CollectionAdapter extends AbstractCollection {
    public final int kind;
    public final Object source;

    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return ((List) this.source).iterator();
            default:
                CompactMap compactMap = (CompactMap) this.source;
                // When the map has a delegate, its values are iterated directly; otherwise the
                // compact storage is walked.
                Map map = compactMap.delegateOrNull();
                return map != null ? map.values().iterator() : new CompactMapIterator(compactMap, 2);
        }
    }

    @Override // java.util.AbstractCollection
    public void clear() {
        switch (this.kind) {
            case 1:
                ((CompactMap) this.source).clear();
                return;
            default:
                // For lists this is AbstractCollection's clear, which removes elements one by one
                // through the iterator.
                super.clear();
                return;
        }
    }

    public CollectionAdapter(List list) {
        this.kind = 0;
        this.source = (List) list;
    }

    public CollectionAdapter(CompactMap symbols) {
        this.kind = 1;
        this.source = symbols;
    }

    public final int size() {
        switch (this.kind) {
            case 0:
                return ((List) this.source).size();
            // Any kind other than 0 is treated as a CompactMap.
            default:
                return ((CompactMap) this.source).size();
        }
    }
}
