package cache;

import androidx.collection.LruCache;

/**
 * In-memory cache holding at most the given number of entries; the least recently used entry is
 * dropped first.
 */
public final class SizedCache extends LruCache<Object, Object> {

    public SizedCache(final int maxSize) {
        super(maxSize);
    }
}
