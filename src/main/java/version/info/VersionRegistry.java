package version.info;

import java.util.Collections;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a set of registered entries, guarded by synchronizing on the set itself, and hands out
 * read-only views of it; the static volatile instance field can hold one shared registry.
 */
public final class VersionRegistry {

    public static volatile VersionRegistry instance;
    public final HashSet registered;

    /**
     * Both branches create an empty HashSet, so variant has no effect on the result.
     */
    public VersionRegistry(int variant) {
        if (variant != 1) {
            this.registered = new HashSet();
        } else {
            this.registered = new HashSet();
        }
    }

    public Set getRegistered() {
        Set s = this.registered;
        Set unmodifiableSet;
        synchronized (s) {
            // The returned view wraps the live set, so entries added later show through it.
            unmodifiableSet = Collections.unmodifiableSet(this.registered);
        }
        return unmodifiableSet;
    }
}
