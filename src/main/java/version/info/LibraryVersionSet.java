package version.info;

import java.util.Collections;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a space-separated "name/version" description from a set of LibraryVersion entries once,
 * at construction. On request, it appends the entries currently held in a VersionRegistry.
 */
public final class LibraryVersionSet {

    public final String description;
    public final VersionRegistry registry;

    public LibraryVersionSet(Set set, VersionRegistry registry) {
        this.description = formatVersions(set);
        this.registry = registry;
    }

    /**
     * For a set holding a/1 and b/2, this gives "a/1 b/2" in the set's iteration order; an empty
     * set gives an empty string. Every element must be a LibraryVersion, or the loop throws
     * ClassCastException.
     */
    public static String formatVersions(Set set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            LibraryVersion next = iterator.next();
            sb.append(next.libraryName);
            sb.append('/');
            sb.append(next.version);
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public final String toFullString() {
        VersionRegistry versionRegistry = this.registry;
        Set unmodifiableSet;
        synchronized (versionRegistry.registered) {
            unmodifiableSet = Collections.unmodifiableSet(versionRegistry.registered);
        }
        // With an empty registry, the fixed description is returned alone, so no trailing space is
        // added; otherwise the registry is read a second time for formatting.
        if (unmodifiableSet.isEmpty()) {
            return this.description;
        }
        return this.description + " " + formatVersions(versionRegistry.getRegistered());
    }
}
