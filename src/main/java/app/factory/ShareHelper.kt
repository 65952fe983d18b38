/*
 * Shares a request either as plain text through the system chooser or, for image URLs, by
 * launching an image-sharing coroutine. Below Android Q an image share first requests
 * WRITE_EXTERNAL_STORAGE through the current main activity and runs shareContent from the
 * permission callback. Every other case calls shareContent directly. A kind value fixed at
 * construction picks the collection that construct returns and the toString text. Static helpers
 * build bottom-sheet display attributes and test for the main thread.
 */
package app.factory

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper

import app.push.ComponentHelper
import app.sharing.ShareRequest
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanResourceDisplayableViewAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareImageCoroutine
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShareType
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

import java.util.concurrent.ConcurrentSkipListMap

import java.util.LinkedHashMap
import java.util.LinkedHashSet

class ShareHelper(
  @JvmField val kind: Int
) {

  /**
   * Kind 3 gives an insertion-ordered map and kind 4 an insertion-ordered set. Any other kind
   * gives a sorted concurrent map, whose keys must be mutually comparable.
   */
  fun construct(): Any {
    return when (kind) {
      3 -> LinkedHashMap<Any, Any>()
      4 -> LinkedHashSet<Any>()
      else -> ConcurrentSkipListMap<Any, Any>()
    }
  }

  /**
   * An image share below Q proceeds only when both a current activity and a permission checker
   * exist; if either is null, nothing is shared and nothing is logged.
   */
  fun shareWithStoragePermission(shareData: ShareRequest, androidContext: Context?) {
    if(androidContext != null) {
      if(AppVersionUtils.sdkVersion >= Build.VERSION_CODES.Q || shareData.type != ShareType.IMAGE_URL) {
        shareContent(shareData, androidContext)
      } else {
        with(AppVersionUtils.getWhiteLabelApplication(androidContext)) {
          // Null passes this cast, but a current activity of any other type makes it throw.
          val activity = currentActivityRef?.get() as WhiteLabelMainActivity?
          val permissionChecker = permissionChecker
          if(activity != null && permissionChecker!= null) {
            val callback = BooleanCallback {
              shareContent(shareData, androidContext)
            }
            PermissionHelper.requestPermissions(
              activity.activityResultRegistry, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
          }
        }
      }
    } else {
      // A null context ends here with only a warning; no share is attempted.
      Timber.w("Cannot share as context is null")
    }
  }

  /**
   * Only kind 16 has a fixed name; other kinds fall back to the default Object text.
   */
  override fun toString(): String {
    return when (kind) {
      16 -> "RectangleShape"
      else -> super.toString()
    }
  }

  companion object {

    @JvmStatic
    fun shareContent(shareData: ShareRequest, androidContext: Context) {
      if(shareData.type == ShareType.IMAGE_URL) {
        val helper = ComponentHelper(androidContext)
        val coroutine = ShareImageCoroutine(helper, shareData)
        (helper.scope as CoroutineScope).launch { coroutine.run() }
      } else {
        val linkOrMessage = shareData.text as String
        val sendIntent: Intent = Intent().apply {
          action = Intent.ACTION_SEND
          putExtra(Intent.EXTRA_TEXT, linkOrMessage)
          type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, AppUtils.getThemeString(androidContext, R.string.app_share_title))
        androidContext.startActivity(shareIntent)
      }
    }

    /**
     * Gives a modal bottom sheet filling 70% of the height, with no close button.
     */
    @JvmStatic
    fun createDefaultOptions(): DisplayAttributes =
      DisplayAttributes(hasCloseButton = false, useBottomSheetBehavior = true, bottomSheetRatio = 0.7f,
        bottomSheetModal = true)

    /**
     * The masked flag decides the full-screen value. For example, flags 12 gives 12 and 8 = 8, so
     * isFullScreen is false whatever tint is, while flags 4 gives 0 and tint is passed through.
     * Modality follows closeOnClick here.
     */
    @JvmStatic
    fun createOptions(closeOnClick: Boolean, toastResId: Int?, tint: Boolean,
    resourceViewAttributes: BranovanResourceDisplayableViewAttributes?, flags: Int): DisplayAttributes {
      // Bit 8 of flags turns the tint off
      val tintValue = if ((flags and 8) != 0) false else tint
      // Unlike the defaults, this passes the caller's close-on-click, peek height (toastResId) and
      // view attributes, and hides the pull tab.
      return DisplayAttributes(
        isFullScreen = tintValue, hasCloseButton = false, useBottomSheetBehavior = true, bottomSheetRatio = 0.7f,
        peakHeight = toastResId, shouldShowPullTab = false, bottomSheetModal = closeOnClick,
        viewAttributes = resourceViewAttributes
      )
    }

    /**
     * Threads without a Looper get null from myLooper, so this returns false on them.
     */
    @JvmStatic
    fun isMainThread(): Boolean {
      return Looper.myLooper() == Looper.getMainLooper()
    }
  }
}
