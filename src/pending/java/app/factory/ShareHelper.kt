package app.factory

import C7.u0_2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Looper

import androidx.activity.result.ActivityResultCallback

import com.google.android.gms.internal.measurement.zzng
import com.google.android.gms.internal.measurement.zznx
import com.google.android.gms.internal.measurement.zzod
import com.google.android.gms.internal.measurement.zzpn
import com.google.gson.internal.ObjectConstructor
import app.push.ComponentHelper
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.ResourceViewAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareImageCoroutine
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareContentType
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.urbanairship.UAirship

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import l6.E_2

class ShareHelper(
  @JvmField val kind: Int
) : ObjectConstructor<Any>, x3.a_2, Qa.a_2, h2.c_2, j0.M, j3.p_2, E_2 {

  /**
   * This constructor always produces kind 12.
   */
  constructor(dependency: a8.t) : this(12)

  /**
   * This constructor always produces kind 10.
   */
  constructor(storageManager: kc.o_2) : this(10) {
    // Both values are built for their side effects only and are not kept
    kc.l.d
    ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
  }

  /**
   * Kind 3 gives a LinkedHashMap and kind 4 a LinkedHashSet. Every other kind gives a sorted
   * concurrent map.
   */
  override fun construct(): Any {
    return when (kind) {
      3 -> LinkedHashMap<Any, Any>()
      4 -> LinkedHashSet<Any>()
      else -> ConcurrentSkipListMap<Any, Any>()
    }
  }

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

  override fun k(): Any {
    return try {
       // Every Java platform must provide SHA-256, so the checked exception is only rethrown
       // unchecked.
       e3.e_2(MessageDigest.getInstance("SHA-256"))
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException(e)
    }
  }

  override fun i() {
  }

  fun shareWithStoragePermission(shareData: da.ShareData, androidContext: Context?) {
    if(androidContext != null) {
      // Only image shares below Android 10 ask for write storage permission first. Every other
      // share goes out at once.
      if(AppVersionUtils.sdkVersion >= Build.VERSION_CODES.Q || shareData.type != ShareContentType.IMAGE_URL) {
        shareContent(shareData, androidContext)
      } else {
        with(AppVersionUtils.getWhiteLabelApplication(androidContext)) {
          val activity = currentActivityRef?.get() as WhiteLabelMainActivity?
          val permissionChecker = permissionChecker
          // If there is no activity or permission checker, nothing is shared and nothing is
          // logged.
          if(activity != null && permissionChecker!= null) {
            // The callback shares whatever the grant result holds.
            val callback = ActivityResultCallback<Map<String, Boolean>> {
              shareContent(shareData, androidContext)
            }
            PermissionHelper.requestPermissions(
              activity.activityResultRegistry, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
          }
        }
      }
    } else {
      // A null context only logs; nothing is shared.
      xd.d_2.a.m("Cannot share as context is null")
    }
  }

  override fun toString(): String {
    return when (kind) {
      // Kind 16 reports itself as "RectangleShape". Other kinds use the default text.
      16 -> "RectangleShape"
      else -> super.toString()
    }
  }

  companion object {

    @JvmStatic
    fun shareContent(shareData: da.ShareData, androidContext: Context) {
      if(shareData.type == ShareContentType.IMAGE_URL) {
        val helper = ComponentHelper(androidContext)
        val coroutine = ShareImageCoroutine(helper, shareData, null)
        // Image URLs are handed to a coroutine on the helper's scope instead of being shared here.
        yc.A_2.s(helper.scope as yc.y_2, null, null, coroutine, 3)
      } else {
        // Throws if the text is null or not a String.
        val linkOrMessage = shareData.text as String
        val sendIntent: Intent = Intent().apply {
          action = Intent.ACTION_SEND
          putExtra(Intent.EXTRA_TEXT, linkOrMessage)
          type = "text/plain"
        }

        // The chooser title comes from the themed share-title string.
        val shareIntent = Intent.createChooser(sendIntent, AppUtils.getThemeString(androidContext, R.string.app_share_title))
        androidContext.startActivity(shareIntent)
      }
    }

    @JvmStatic
    fun createDefaultOptions(): DisplayAttributes =
      DisplayAttributes(false, false, false, false, true, 0.7f, null, false, true, false, null, 3483)

    @JvmStatic
    fun createOptions(closeOnClick: Boolean, toastResId: Int?, tint: Boolean,
    resourceViewAttributes: ResourceViewAttributes?, flags: Int): DisplayAttributes {
      // Bit 8 of flags turns the tint off
      val tintValue = if ((flags and 8) != 0) false else tint
      // Unlike the defaults, this passes the caller's close-on-click, toast id and view
      // attributes, and the last argument differs.
      return DisplayAttributes(
        tintValue, false, false, false, true, 0.7f, toastResId, false, closeOnClick, false,
        resourceViewAttributes, 1050
      )
    }

    @JvmStatic
    @Throws(ma.a_2::class)
    fun findChannelType(value: ma.e_2): ga.c_2 {
      // The value is lowercased before matching, and the error message shows the lowercased key.
      val key = value.r().lowercase()
      return ga.c_2.r.firstOrNull {
        it.d == key
      } ?: throw ma.a_2("invalid channel type $key", 0)
    }

    @JvmStatic
    fun readStyle(context: Context, styleResId: Int): ShareHelper {
      // A zero style id is rejected before any attribute is read.
      F2.y_2.g(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
      val array = context.obtainStyledAttributes(styleResId, z6.a_2.s)
      val inset = array.getDimensionPixelOffset(0, 0)
      val marginInset = array.getDimensionPixelOffset(2, 0)
      val backgroundInset = array.getDimensionPixelOffset(1, 0)
      val horizontalDividerInset = array.getDimensionPixelOffset(3, 0)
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
      // The pixel size at index 8 is read but discarded.
      array.getDimensionPixelSize(8, 0)
      val todayDateThemeOverlay = array.getResourceId(5, 0)
      val dateThemeOverlay = array.getResourceId(6, 0)
      val styledAttributes =
        W6.k_2.a(
          context, todayDateThemeOverlay,
          dateThemeOverlay,  W6.a_2(0),
        ).a()
      // The array is recycled only after its last read, because reading a recycled TypedArray
      // throws.
      array.recycle()
      // The returned helper is kind 2. None of the values read above are stored in it.
      val style = ShareHelper(2)
      F2.y_2.h(horizontalDividerPadding.left)
      F2.y_2.h(horizontalDividerPadding.top)
      F2.y_2.h(horizontalDividerPadding.right)
      F2.y_2.h(horizontalDividerPadding.bottom)
      return style
    }

    @JvmStatic
    fun isMainThread(): Boolean {
      // True only when the calling thread's looper is the main looper. A thread with no looper
      // gives false.
      return Looper.myLooper() == Looper.getMainLooper()
    }

    @JvmStatic
    @Throws(IOException::class, ParseException::class, ka.q_2::class, ma.a_2::class)
    fun sendHttpRequest(
      url: Uri,
      method: String,
      requestHeaders: LinkedHashMap<String, String>,
      requestData: ka.p_2?,
      followRedirects: Boolean,
      responseParser: ka.t
    ): ka.s_2 {
      val requestUrl = try {
        URL(url.toString())
      } catch (e: MalformedURLException) {
        // A malformed URL is rethrown as the request exception, with the cause kept.
        throw ka.q_2("Failed to build URL", e)
      }
      val connection = ua.f_2.p(UAirship.a(), requestUrl) as HttpURLConnection
      try {
        connection.requestMethod = method
        connection.doInput = true
        connection.useCaches = false
        // Connect and read timeouts are 60 seconds each, given as 60 * 1000 ms.
        connection.connectTimeout = 60 * 1000
        connection.readTimeout = 60 * 1000
        connection.allowUserInteraction = false
        connection.instanceFollowRedirects = followRedirects

        // Caller headers are set first. The Content-Type and Content-Encoding set below replace
        // any with the same name.
        for ((key, value) in requestHeaders) {
          connection.setRequestProperty(key, value)
        }

        requestData?.let {
          val isCompressed = it.c

          // Output is enabled only when there is a body, and that body is always sent as JSON.
          connection.doOutput = true
          connection.setRequestProperty("Content-Type", "application/json")

          // The gzip header goes on only when the body is compressed, so the header and the bytes
          // agree.
          if (isCompressed) {
            connection.setRequestProperty(
              "Content-Encoding", "gzip")
          }

          // The output stream is closed even if writing fails.
          connection.outputStream.use { output ->
            u0_2.c(output, requestData.b,
              isCompressed)
          }
        }

        // HttpURLConnection throws on error status codes, so the body is then read from the error
        // stream.
        val response = try {
          u0_2.b(connection.inputStream)
        } catch (e: IOException) {
          u0_2.b(connection.errorStream)
        }

        val headers = flattenHeaders(connection.headerFields)
        val responseData = responseParser.a(
          connection.responseCode, headers, response
        )
        // The response code is read after the body, so the request has already completed.
        return ka.s_2(connection.responseCode, responseData, response, headers)
      } finally {
        // The connection is released on every path, including exceptions.
        connection.disconnect()
      }
    }

    @JvmStatic
    fun flattenHeaders(map: Map<String, List<String>>): LinkedHashMap<String, String> {
      val out = LinkedHashMap<String, String>(Ua.D_2.w(map.size))
      for ((key, value) in map) {
        val tmpHeaders = when {
          // A header with no values maps to an empty string.
          value.isEmpty() -> {
            ""
          }
          // Several values are joined into one string, and a single value is used as is.
          value.size > 1 -> {
            ma.e_2.y(value).toString()
          }
          else -> {
            Ua.p_2.c0(value) as String
          }
        }
        out[key] = tmpHeaders
      }
      return out
    }
  }
}
