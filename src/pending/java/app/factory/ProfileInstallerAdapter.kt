package app.factory

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.SparseIntArray

import com.google.android.gms.internal.measurement.zznr
import com.google.android.gms.internal.measurement.zzns
import com.google.android.gms.internal.measurement.zzod
import com.google.android.gms.internal.measurement.zzov
import com.google.android.gms.internal.measurement.zzpn
import com.google.android.gms.internal.measurement.zzpt
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.gson.internal.ObjectConstructor

import java.util.concurrent.ConcurrentHashMap

import java.io.IOException
import java.io.Serializable
import java.util.ArrayDeque
import java.util.concurrent.Executors

open class ProfileInstallerAdapter(@JvmField val kind: Int) :
    ObjectConstructor<Any>, d3.a_2, Qa.a_2, h2.c_2, k5.b_2, j3.E_2, l6.f_2,
    l6.E_2 {

  constructor(dependency: a8.t) : this(12)

  /**
   * Kind 2 gives a ConcurrentHashMap. Every other kind except 3 gives an ArrayDeque.
   */
  override fun construct(): Any = when(kind) {
    2 -> ConcurrentHashMap<Any, Any>()
    3 -> com.google.gson.internal.k_2<Any, Any>()
    else -> ArrayDeque<Any>()
  }


  open fun getCachedSparseArrays(): Array<SparseIntArray>? {
    return null
  }

  override fun get(): Any {
    return when (kind) {
      // Kind 12 returns the shared RemoteConfigManager instance.
      12 -> RemoteConfigManager.getInstance().also {
        m7.b_2.b(it)
      }
      else -> {
        // Every other kind creates a new single-thread executor on each call.
        val executor = Executors.newSingleThreadExecutor()
        val task = R2.a_2(executor, 3)
        task
      }
    }
  }

  open fun getSparseArrays(): Array<SparseIntArray>? {
    return null
  }

  override fun zza(): Any = when (kind) {
    22 -> zzns.zza()
    23 -> zzpn.zzf()
    24 -> zzpn.zzh()
    25 -> zznr.zzd()
    26 -> zzpt.zzb()
    27 -> zzov.zzc()
    28 -> zzod.zzb()
    else -> zznr.zzc()
  }

  open fun getSparseArraysFor(activity: Activity): Array<SparseIntArray>? = null

  override fun a(resultCode: Int, throwable: Serializable?) {
    // Unknown codes, including 9, log an empty message.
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
      // Throws if the throwable is not a Throwable.
      Log.e("ProfileInstaller", round, throwable as Throwable?)
    } else {
      Log.d("ProfileInstaller", round)
    }
  }

  override fun p(key: String?, value: String?): String? {
    return null
  }

  override fun b(
    width: Int,
    height: Int,
    config: Bitmap.Config?
  ): Bitmap {
    // A null config throws NullPointerException.
    return Bitmap.createBitmap(width, height, config!!)
  }

  override fun c(bitmap: Bitmap) {
    // The bitmap must not be used after this call.
    bitmap.recycle()
  }

  override fun e(
    width: Int,
    height: Int, config: Bitmap.Config?
  ): Bitmap {
    return Bitmap.createBitmap(width, height, config!!)
  }

  override fun i() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  override fun f(i: Int) {
  }

  open fun onActivityAttached(activity: Activity) {
  }

  override fun g(metadataRetriever: MediaMetadataRetriever, data: Any?) {
    // Kind 18 reads a slice of an asset by offset and length. Other kinds expect a
    // ParcelFileDescriptor and read the whole file.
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
  override fun d(extractor: MediaExtractor, data: Any?) {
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

  override fun h() {
  }

  companion object {
    @JvmStatic
    fun utf8Bytes(s: String): dd.h_2 {
      return dd.h_2(s.toByteArray(wc.a_2.a)).apply {
        // The source string is kept next to its bytes.
        this.k = s
      }
    }

    @JvmStatic
    fun hexToBytes(s: String): dd.h_2 {
      // Odd lengths are rejected because each byte needs two characters.
      if (s.length % 2 != 0) throw IllegalArgumentException(
          "Unexpected hex string: $s"
      )

      val result = ByteArray(s.length / 2)
      for (i in result.indices) {
        val d1 = ed.b_2.a(s[i * 2])
        val d2 = ed.b_2.a(s[i * 2 + 1])
        // The first character fills the high four bits: digits 1 and 15 give (1 shl 4) + 15 = 31.
        result[i] = ((d1 shl 4) + d2).toByte()
      }
      return dd.h_2(result)
    }
  }
}
