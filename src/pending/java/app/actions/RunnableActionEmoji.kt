/*
 * Loads the emoji font for a FontRequestEmojiConfig on the thread that runs this action, when kind
 * is 14. It fetches the font, builds a Typeface, maps the font file into memory and wraps both in
 * a MetadataRepo for the config's callback. The callback is read under the config's lock each
 * time, and releaseResources runs after the success report and after the failure report alike.
 */
package app.actions

import android.graphics.Typeface
import android.os.Trace
import data.MetadataRepo
import emoji.FontRequestEmojiConfig
import files.FontFileReader
import h4.l
import typeface.TypefaceBuilder
import java.nio.MappedByteBuffer

// Left out of the build: the emoji font loading role of RunnableAction (kind 14); nothing in the app reaches it.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            14 -> loadEmojiFont()
        }
    }

    private fun loadEmojiFont() {
        val fontRequestEmojiConfig = this.target as FontRequestEmojiConfig
        synchronized(fontRequestEmojiConfig.lock) {
            // With no callback there is nothing to report to, so the fetch is skipped; the
            // callback is read again under the lock before each report because it may be cleared
            // once the lock is released.
            if (fontRequestEmojiConfig.callback == null) return
        }

        // Any failure while loading is reported to the callback.
        try {
            val result = fontRequestEmojiConfig.fetchFonts()
            val resultCode: Int = result.statusCode
            if (resultCode == 2) {
                synchronized(fontRequestEmojiConfig.lock) {}
            }
            // Only status 0 goes on; a status of 1, for example, throws with the message
            // "fetchFonts result is not OK. (1)".
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            val metadataRepo: MetadataRepo
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val typeface: Typeface? = TypefaceBuilder.impl.createFromFontInfo(
                    fontRequestEmojiConfig.context,
                    arrayOf(result),
                    0
                )
                val buffer: MappedByteBuffer? = FontFileReader.readFontFile(
                    fontRequestEmojiConfig.context,
                    result.uri
                )
                // A null typeface or a null buffer fails the load here; the finally blocks still
                // close the open trace section.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    // The inner trace section closes before the outer one, so the two sections
                    // nest in order even when MetadataRepo creation throws.
                    metadataRepo = MetadataRepo(typeface, l.w(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(fontRequestEmojiConfig.lock) {
                val callback = fontRequestEmojiConfig.callback
                if (callback != null) {
                    callback.onSuccess(metadataRepo)
                }
            }
            fontRequestEmojiConfig.releaseResources()
        } catch (t: Throwable) {
            synchronized(fontRequestEmojiConfig.lock) {
                val callback = fontRequestEmojiConfig.callback
                if (callback != null) {
                    callback.onFailure(t)
                }
            }
            fontRequestEmojiConfig.releaseResources()
        }
    }
}
