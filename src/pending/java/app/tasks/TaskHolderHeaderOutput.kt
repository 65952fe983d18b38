/*
 * Collects headers in a HeaderMap and writes them to the wrapped stream the first time the stream
 * is requested; flag records that this happened. Before that, headers returns the live map;
 * afterwards it returns a new HeaderMap built from it with true.
 */
package app.tasks

import http.HeaderMap
import http.HttpOutput
import monitor.NetworkMonitor
import wire.LineWriter
import java.io.OutputStream
import java.io.UnsupportedEncodingException

// Left out of the build: TaskHolder's header-writing output role (kind 13: an HTTP library's internals); nothing in the app reaches it.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(p: LineWriter, n: OutputStream) {
        kind = 13
        third = p
        first = HeaderMap()
        flag = false
        second = n
    }

    override val headers: HeaderMap
        get() = if (flag) HeaderMap(first as HeaderMap, true) else
            first as HeaderMap

    // Writes the headers once, followed by a blank line, before handing out the stream.
    override fun getOutputStreamAndWriteHeaders(): OutputStream {
        val out = second as OutputStream
        if (!flag) {
            val iterator = (first as HeaderMap).fields.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val key = entry.key as String
                val nameBytes: ByteArray

                try {
                    nameBytes = key.toByteArray(charset("US-ASCII"))
                } catch (e: UnsupportedEncodingException) {
                    throw IllegalStateException(e)
                }

                // Each value gets its own line: name, ':' (58), ' ' (32), value, line end. A name
                // with two values yields two lines.
                for (value in entry.value as List<String>) {
                    val valueBytes: ByteArray

                    try {
                        valueBytes = value.toByteArray(charset("US-ASCII"))
                    } catch (e: UnsupportedEncodingException) {
                        throw IllegalStateException(e)
                    }

                    out.write(nameBytes)
                    out.write(58)
                    out.write(32)
                    out.write(valueBytes)
                    LineWriter.writeLineEnd(out)
                }
            }
            // The extra line end makes the blank line that closes the header block; with no
            // headers, only it is written.
            LineWriter.writeLineEnd(out)
            // This is set only after all bytes are written, so if a write throws, a later call
            // starts over.
            flag = true
        }
        return out
    }
}
