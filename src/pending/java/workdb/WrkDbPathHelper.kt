/*
 * Holds a log tag and the suffixes of SQLite's journal, shared-memory and write-ahead side files.
 */
package workdb

import work.Logger

object WrkDbPathHelper {
    @JvmField
    val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

    @JvmField
    val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
}
