/*
 * One class serves several interfaces, and the kind passed to the constructor decides what each
 * override returns: construct gives a collection, get a provider value and zza a flag value. The
 * companion builds dd.h_2 byte strings from text, either from its UTF-8 bytes or from pairs of hex
 * digits.
 */
package app.factory

import com.google.android.gms.internal.measurement.zznr
import com.google.android.gms.internal.measurement.zzns
import com.google.android.gms.internal.measurement.zzod
import com.google.android.gms.internal.measurement.zzov
import com.google.android.gms.internal.measurement.zzpn
import com.google.android.gms.internal.measurement.zzpt
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.gson.internal.ObjectConstructor

import java.util.concurrent.ConcurrentHashMap

import java.util.ArrayDeque
import java.util.concurrent.Executors

// Left out of the build: the Gson object-constructor, Firebase provider, measurement flag and okio ByteString roles of ProfileInstallerAdapter; nothing in the app reaches them.
open class ProfileInstallerAdapter(@JvmField val kind: Int) :
    ObjectConstructor<Any>, d3.a_2, Qa.a_2, h2.c_2, k5.b_2, j3.E_2, l6.f_2,
    l6.E_2 {

  /**
   * Building from an a8.t sets kind 12, the value get checks for the RemoteConfigManager branch.
   */
  constructor(dependency: a8.t) : this(12)

  /**
   * Kind 2 gives a ConcurrentHashMap, kind 3 a k_2 map, and any other kind an ArrayDeque.
   */
  override fun construct(): Any = when(kind) {
    2 -> ConcurrentHashMap<Any, Any>()
    3 -> com.google.gson.internal.k_2<Any, Any>()
    else -> ArrayDeque<Any>()
  }

  override fun get(): Any {
    return when (kind) {
      12 -> RemoteConfigManager.getInstance().also {
        m7.b_2.b(it)
      }
      else -> {
        val executor = Executors.newSingleThreadExecutor()
        val task = R2.a_2(executor, 3)
        task
      }
    }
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

  companion object {
    @JvmStatic
    fun utf8Bytes(s: String): dd.h_2 {
      // The source string is kept in k alongside its bytes.
      return dd.h_2(s.toByteArray(wc.a_2.a)).apply {
        this.k = s
      }
    }

    @JvmStatic
    fun hexToBytes(s: String): dd.h_2 {
      // Two digits make one byte, so a string of odd length cannot be split evenly and is rejected
      // before any digit is read.
      if (s.length % 2 != 0) throw IllegalArgumentException(
          "Unexpected hex string: $s"
      )

      val result = ByteArray(s.length / 2)
      for (i in result.indices) {
        val d1 = ed.b_2.a(s[i * 2])
        val d2 = ed.b_2.a(s[i * 2 + 1])
        // d1 fills the high four bits and d2 is added below it. For example, digit values 10 and 5
        // give 160 + 5 = 165, which toByte stores as -91.
        result[i] = ((d1 shl 4) + d2).toByte()
      }
      return dd.h_2(result)
    }
  }
}
