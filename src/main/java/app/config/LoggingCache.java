/*
 * An LruCache whose removal hook logs the removed key when type is 0; any other type only calls
 * the default hook.
 */
package app.config;

import android.util.LruCache;
import logging.Log2;

public final class LoggingCache extends LruCache<Object, Object> {
    public final int type;

    public LoggingCache(int maxSize, int type) {
        super(maxSize);
        this.type = type;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        switch (type) {
            case 0: {
                // In type 0 every key must be a String, or this cast throws ClassCastException
                // whenever an entry is evicted, removed or replaced.
                String name = (String) key;
                super.entryRemoved(evicted, name, oldValue, newValue);
                String message = "Entry removed: " + name;
                Log2.logger.debug(message);
                return;
            }
            default:
                super.entryRemoved(evicted, key, oldValue, newValue);
                return;
        }
    }
}
