package app.cache

/**
 * A cached entry, as the cache pruning filters see it.
 */
interface ICacheEntry {
    /** When the entry was stored. */
    val timestamp: Long
}
