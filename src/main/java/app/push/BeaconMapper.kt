package app.push

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.backstack.BackStackUtils
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.sdk.model.Beacon
import push.PushHolder
import push.PushSource

/**
 * Turns a beacon or geofence the server answered for into what the app shows for a push: its
 * screen, resource and message, with no title, badge or points.
 */
object BeaconMapper {
    @JvmStatic
    fun map(beacon: Beacon, expanded: Boolean): PushHolder = PushHolder(
        beacon.screen,
        null,
        "",
        null,
        beacon.resource,
        beacon.message,
        null,
        null,
        beacon.siteKey,
        beacon.isPost,
        expanded,
        PushSource.BEACON,
        null,
    )

    /**
     * Goes one screen back on the activity's back stack. Returns false, doing nothing, when there
     * is no screen to go back to.
     */
    @JvmStatic
    fun navigateBack(activity: FragmentActivity?): Boolean {
        if (!BackStackUtils.canGoBack(activity)) {
            return false
        }
        activity!!.supportFragmentManager.popBackStack()
        return true
    }

    /** Shows the soft keyboard for the activity's focused view. */
    @JvmStatic
    fun showKeyboard(activity: Activity?) {
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        manager.showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
    }

    /** After a login, (re)binds the beacon scanning service, which reads the consumer's beacons. */
    @JvmStatic
    fun updateBeacons(activity: Activity?) {
        (activity?.application as WhiteLabelApplication?)?.bindBeaconService()
    }
}
