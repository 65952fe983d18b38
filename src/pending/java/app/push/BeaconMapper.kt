package app.push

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
}
