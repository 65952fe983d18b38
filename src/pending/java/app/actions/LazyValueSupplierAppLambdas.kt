/*
 * Computes a value on demand in invoke, with kind choosing both the type that target is cast to
 * and what comes back. Kind 0 refreshes the main activity and yields null. Kinds 2 and 3 wrap a
 * themed view's context in a new ViewThemer. Kind 5 reports whether location services are on, and
 * kind 6 loads a custom typeface. Failures in kinds 5 and 6 are logged and turned into false or
 * null, and any other kind yields null without reading target.
 */
package app.actions

import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import app.fonts.FontLoader
import app.functions.FunctionHolderBase
import app.logging.Log2
import app.optin.ui.ViewThemer
import app.state.ActivityHolder
import app.typeface.CustomFontSource
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedAppBarLayout
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedToolbar

// Left out of the build: kinds 0, 2, 3, 5 and 6 of LazyValueSupplier (compiled app lambda bodies); nothing creates these kinds, and the themed views build their ViewThemer in their own lambdas.
/** Lazily computed value; what is produced is selected by [kind]. */
class LazyValueSupplier(
    val target: Any?,
    val kind: Int
) : FunctionHolderBase {

    override fun invoke(): Any? {
        val targetRef = target
        return when (kind) {
            0 -> {
                val activity = targetRef as WhiteLabelMainActivity
                activity.refreshState()
                null
            }
            2 -> {
                val layout = targetRef as ThemedAppBarLayout
                ViewThemer(layout.context)
            }
            3 -> {
                val toolbar = targetRef as ThemedToolbar
                ViewThemer(toolbar.context)
            }
            5 -> {
                val activityHolder = targetRef as ActivityHolder
                // The cast is to a nullable type, so a null application gives false instead of
                // throwing; a non-null application of another class still throws
                // ClassCastException.
                val app = activityHolder.application as WhiteLabelApplication?
                val logger = Log2.tree
                if (app != null) {
                    try {
                        // Any location_mode other than 0 counts as enabled: a stored 3 returns
                        // true, 0 returns false, and an absent setting is logged and gives false.
                        val locationMode = Settings.Secure.getInt(app.contentResolver, "location_mode")
                        locationMode != 0
                    } catch (e: Settings.SettingNotFoundException) {
                        logger.warn(e, "Could not find setting in isLocationEnabled")
                        false
                    }
                } else {
                    false
                }
            }
            6 -> {
                val request = targetRef as CustomFontSource
                try {
                    // The not-found case is caught first so a bad fontResId gets its own log
                    // message; every other exception falls through to the general catch, and both
                    // yield null.
                    val typeface = FontLoader.loadFont(request.context as Context, request.fontResId)
                    typeface
                } catch (e: Resources.NotFoundException) {
                    Log2.tree.error(e, "Could not load resource for custom_font")
                    null
                } catch (e: Exception) {
                    Log2.tree.error(e, "General exception when loading custom_font")
                    null
                }
            }
            else -> null
        }
    }
}
