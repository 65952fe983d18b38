/*
 * Acts as the editor of one CacheEntry in a FileCache. abort ends the edit as failed through
 * completeEdit. getCacheFile, under the cache's lock, checks that this holder is still the current
 * editor, marks value 0 written for a not-yet-readable entry and returns that value's dirty file.
 */
package app.tasks

import diskcache.CacheEntry
import diskcache.FileCache
import http.HttpOutput
import monitor.NetworkMonitor
import java.io.File
import java.io.IOException

// Left out of the build: TaskHolder's disk-cache editor role (kind 5: Glide's DiskLruCache internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(p: FileCache, k: CacheEntry) {
        kind = 5
        third = p
        first = k
        // There is one written flag per cache value, and only for entries not yet readable.
        second = if (k.readable) null else BooleanArray(p.valueCount)
    }

    @Throws(IOException::class)
    fun abort() {
        FileCache.completeEdit(third as FileCache, this, false)
    }

    fun getCacheFile(): File {
        synchronized(third as FileCache) {
            val entry = first as CacheEntry
            if (entry.currentEditor !== this) throw IllegalStateException()
            if (!entry.readable) {
                (second as BooleanArray)[0] = true
            }
            val dirtyCacheFile = entry.dirtyFiles[0]
            (third as FileCache).directory.mkdirs()
            return dirtyCacheFile
        }
    }
}
