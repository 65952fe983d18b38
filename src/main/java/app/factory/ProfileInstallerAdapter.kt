/*
 * Turns numeric profile-installer result codes into named log lines, creates and recycles bitmaps,
 * and points a MediaMetadataRetriever or MediaExtractor at a file descriptor. The kind given at
 * construction picks the descriptor type: 18 expects an AssetFileDescriptor, and any other value
 * expects a ParcelFileDescriptor. The three sparse-array getters return null.
 */
package app.factory

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.SparseIntArray

import java.io.IOException
import java.io.Serializable

open class ProfileInstallerAdapter(@JvmField val kind: Int) {

  open fun getCachedSparseArrays(): Array<SparseIntArray>? {
    return null
  }

  open fun getSparseArrays(): Array<SparseIntArray>? {
    return null
  }

  open fun getSparseArraysFor(activity: Activity): Array<SparseIntArray>? = null

  /**
   * Codes 6, 7 and 8 go to the error log with the throwable, so for those codes the throwable must
   * be a Throwable or null or the cast throws. A code with no name, such as 0 or 9, maps to an
   * empty string and is still logged at debug level.
   */
  fun a(resultCode: Int, throwable: Serializable?) {
    val round = when (resultCode) {
      1 -> "RESULT_INSTALL_SUCCESS"
      2 -> "RESULT_ALREADY_INSTALLED"
      3 -> "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> "RESULT_NOT_WRITABLE"
      5 ->
        "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 ->
        "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> "RESULT_IO_EXCEPTION"
      8 -> "RESULT_PARSE_EXCEPTION"
      10 ->
        "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 ->
        "RESULT_DELETE_SKIP_FILE_SUCCESS"
      else -> ""
    }

    // Codes 6, 7 and 8 are failures and carry a throwable
    if (
      resultCode == 7 ||
      resultCode == 8 ||
      resultCode == 6
    ) {
      Log.e("ProfileInstaller", round, throwable as Throwable?)
    } else {
      Log.d("ProfileInstaller", round)
    }
  }

  fun p(key: String?, value: String?): String? {
    return null
  }

  /**
   * Config must be non-null, since the !! throws on null; e behaves the same way.
   */
  fun b(
    width: Int,
    height: Int,
    config: Bitmap.Config?
  ): Bitmap {
    return Bitmap.createBitmap(width, height, config!!)
  }

  fun c(bitmap: Bitmap) {
    bitmap.recycle()
  }

  fun e(
    width: Int,
    height: Int, config: Bitmap.Config?
  ): Bitmap {
    return Bitmap.createBitmap(width, height, config!!)
  }

  fun i() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  fun f(i: Int) {
  }

  open fun onActivityAttached(activity: Activity) {
  }

  /**
   * With kind 18 only the startOffset/length slice of the asset's descriptor is read, so assets
   * packed in a shared file resolve correctly; otherwise the whole descriptor is used.
   */
  fun g(metadataRetriever: MediaMetadataRetriever, data: Any?) {
    if(kind == 18) {
      data as AssetFileDescriptor
      metadataRetriever.setDataSource(
      data.fileDescriptor,
      data.startOffset,
      data.length)
    } else {
      metadataRetriever.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
    }
  }

  @Throws(IOException::class)
  fun d(extractor: MediaExtractor, data: Any?) {
    if(kind == 18) {
      data as AssetFileDescriptor
      extractor.setDataSource(
        data.fileDescriptor,
        data.startOffset,
        data.length
      )
    } else {
      extractor.setDataSource((data as ParcelFileDescriptor).fileDescriptor)
    }
  }

  fun h() {
  }
}
