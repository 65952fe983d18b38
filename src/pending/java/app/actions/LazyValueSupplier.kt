package app.actions

import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import app.fonts.FontLoader
import app.functions.FunctionHolderBase
import app.listitem.ProgressData
import app.logging.Log2
import app.optin.ui.ViewThemer
import app.services.ContextHolder
import app.state.ActivityHolder
import app.typeface.CustomFontSource
import com.google.android.gms.internal.location.zzbi
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedAppBarLayout
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedToolbar

/** Lazily computed value; what is produced is selected by [kind]. */
class LazyValueSupplier(
    val target: Any?,
    val kind: Int
) : FunctionHolderBase {

    /**
     * Every call computes a fresh value. Nothing is cached here.
     */
    override fun invoke(): Any? {
        val targetRef = target
        return when (kind) {
            0 -> {
                val activity = targetRef as WhiteLabelMainActivity
                activity.refreshState()
                null
            }
            1 -> {
                val progressData = targetRef as ProgressData
                // For example, 5 of 10 gives 0.5. Zero of zero gives NaN, which is returned as 0.
                val progress = progressData.current / progressData.total
                if (progress.isNaN()) 0.0f else progress
            }
            2 -> {
                val layout = targetRef as ThemedAppBarLayout
                ViewThemer(layout.context)
            }
            3 -> {
                val toolbar = targetRef as ThemedToolbar
                ViewThemer(toolbar.context)
            }
            4 -> {
                val context = targetRef as Context
                val appContext = (context.applicationContext as WhiteLabelApplication).dataStore.themeManager()
                appContext.themeHolder
            }
            5 -> {
                val activityHolder = targetRef as ActivityHolder
                val app = activityHolder.application as WhiteLabelApplication?
                val logger = Log2.tree
                if (app != null) {
                    try {
                        val locationMode = Settings.Secure.getInt(app.contentResolver, "location_mode")
                        // A mode of 0 means location is off. A missing setting or a null
                        // application also reports false.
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
                    // Any failure while loading yields null instead of throwing. The resource case
                    // is caught first only to log a specific message.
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
            else -> {
                val contextHolder = targetRef as ContextHolder
                val context = contextHolder.context as Context
                zzbi(context)
            }
        }
    }
}
