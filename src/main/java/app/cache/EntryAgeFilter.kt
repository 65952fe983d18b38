/*
 * Returns true only when an entry's timestamp is at most maxAge.
 */
package app.cache

class EntryAgeFilter(private val maxAge: Long) : (ICacheEntry) -> Boolean {

    override fun invoke(entry: app.cache.ICacheEntry): Boolean {
        return maxAge >= entry.timestamp
    }
}
