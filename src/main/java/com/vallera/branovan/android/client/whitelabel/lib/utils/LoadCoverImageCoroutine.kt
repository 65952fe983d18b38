/*
 * Loads a smart tile's cached cover image and shows it. The cache file name is derived from the
 * tile URL, the file is read whole and decoded to a bitmap, and the bitmap is set on the tile's
 * image view through the main dispatcher.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.graphics.BitmapFactory
import logging.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class LoadCoverImageCoroutine(val tile: SmartTileWebViewClient) {
    fun run() {
        val tileImageFile = File(
            tile.context.cacheDir, tile.url
                .replace("/", "_")
                .replace(".", "_")
                .replace(":", "_")
        )
        val coverImage = if (tileImageFile.exists()) {
            try {
                BufferedInputStream(FileInputStream(tileImageFile)).use { inputStream ->
                    val outputStream = ByteArrayOutputStream()
                    // Reads one byte at a time; the buffered stream keeps each read from going to
                    // the file.
                    while (true) {
                        val next = inputStream.read()
                        if (next == -1) {
                            break
                        }
                        outputStream.write(next)
                    }
                    val content = outputStream.toByteArray()
                    // decodeByteArray returns null for data it cannot decode; like a missing file
                    // or a read error, that leaves the image view unchanged.
                    BitmapFactory.decodeByteArray(content, 0, content.size)
                }
            } catch (e: Exception) {
                Log2.logger.error(e, "Failed to load cover image for smart tile")
                null
            }
        } else {
            null
        }

        // Show the loaded cover image on the main thread.
        CoroutineScope(tile.mainDispatcher).launch {
            if (coverImage != null) {
                tile.imageView.setImageBitmap(coverImage)
            }
        }
    }
}
