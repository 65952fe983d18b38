/*
 * The kind given to the constructor selects what zza returns, while the other overrides return
 * fixed results or do nothing. readStyle reads insets, colors and theme overlays from a style
 * resource and passes each inset to F2.y_2.h. It then returns a new ShareHelper of kind 2.
 */
package app.factory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect

import com.google.android.gms.internal.measurement.zzng
import com.google.android.gms.internal.measurement.zznx
import com.google.android.gms.internal.measurement.zzod
import com.google.android.gms.internal.measurement.zzpn
import com.google.gson.internal.ObjectConstructor

import java.util.concurrent.ConcurrentHashMap

import java.io.Serializable
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import l6.E_2

// Left out of the build: library roles of ShareHelper (Firebase and kotlin-reflect constructors, measurement flags, Compose RectangleShape outline, Firebase provider, profile-installer callbacks, SHA-256 digest, Material CalendarItemStyle); nothing in the app reaches them.
class ShareHelper(
  @JvmField val kind: Int
) : ObjectConstructor<Any>, x3.a_2, Qa.a_2, h2.c_2, j0.M, j3.p_2, E_2 {

  /**
   * An a8.t dependency maps to kind 12.
   */
  constructor(dependency: a8.t) : this(12)

  /**
   * A kc.o_2 argument maps to kind 10.
   */
  constructor(storageManager: kc.o_2) : this(10) {
    // Both values are built for their side effects only and are not kept
    kc.l.d
    ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
  }

  /**
   * Kinds 22 to 28 each map to one fixed call, and any other kind falls through to zzng.zzai. The
   * two zzng results are narrowed with toInt.
   */
  override fun zza(): Any {
    return when (kind) {
      22 -> zzpn.zzi()
      23 -> zzpn.zze()
      24 -> zzpn.zzb()
      25 -> zzng.zzae().toInt()
      26 -> zznx.zzb()
      27 -> zznx.zza()
      28 -> zzod.zza()
      else -> zzng.zzai().toInt()
    }
  }

  override fun c(size: Long, direction: U0.j_2, density: U0.b_2): j0.G_2 {
    // Direction and density are ignored; only 0L and the size go to Yc.d_2.b.
    return j0.E_2(Yc.d_2.b(0L, size))
  }

  override fun q(bitmap: Bitmap, bitmapPool: d3.a_2) {
  }

  override fun get(): Any {
    val helper = e8.a_2.e()
    m7.b_2.b(helper)
    return helper
  }

  override fun a(errorCode: Int, exception: Serializable?) {
  }

  override fun j() {
  }

  /**
   * SHA-256 is a required MessageDigest algorithm on Java platforms, so the checked
   * NoSuchAlgorithmException is just wrapped as unchecked.
   */
  override fun k(): Any {
    return try {
       e3.e_2(MessageDigest.getInstance("SHA-256"))
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException(e)
    }
  }

  override fun i() {
  }

  companion object {

    @JvmStatic
    fun readStyle(context: Context, styleResId: Int): ShareHelper {
      F2.y_2.g(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
      // The indices below are positions in the z6.a_2.s attribute array, so they have to follow
      // that array's order.
      val array = context.obtainStyledAttributes(styleResId, z6.a_2.s)
      val inset = array.getDimensionPixelOffset(0, 0)
      val marginInset = array.getDimensionPixelOffset(2, 0)
      val backgroundInset = array.getDimensionPixelOffset(1, 0)
      val horizontalDividerInset = array.getDimensionPixelOffset(3, 0)
      // Rect takes left, top, right and bottom, so index 0 becomes left, index 2 top, index 1
      // right and index 3 bottom.
      val horizontalDividerPadding = Rect(
        inset, marginInset, backgroundInset, horizontalDividerInset
      )

      val backgroundColor = id.i_2.s(
        context, array, 4
      )
      val textColor = id.i_2.s(
        context, array, 9
      )
      val todayTextColor = id.i_2.s(
        context, array, 7
      )
      array.getDimensionPixelSize(8, 0)
      val todayDateThemeOverlay = array.getResourceId(5, 0)
      val dateThemeOverlay = array.getResourceId(6, 0)
      val styledAttributes =
        W6.k_2.a(
          context, todayDateThemeOverlay,
          dateThemeOverlay,  W6.a_2(0),
        ).a()
      // The array is recycled only after every value has been read, including the two overlay ids
      // passed to W6.k_2.a.
      array.recycle()
      val style = ShareHelper(2)
      F2.y_2.h(horizontalDividerPadding.left)
      F2.y_2.h(horizontalDividerPadding.top)
      F2.y_2.h(horizontalDividerPadding.right)
      F2.y_2.h(horizontalDividerPadding.bottom)
      return style
    }
  }
}
