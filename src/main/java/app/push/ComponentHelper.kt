package app.push

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * The app's analytics: events, screens and pushes opened go to the analytics client. Also gives
 * share and image jobs a coroutine scope.
 */
class ComponentHelper(val owner: Context) {

    /** Scope for work started on behalf of the owner (sharing images and links). */
    val scope: CoroutineScope = MainScope()

    /** The analytics client; the application sets it once created. */
    var state: FirebaseAnalytics? = null

    private val analytics: FirebaseAnalytics
        get() = state ?: FirebaseAnalytics.getInstance(owner)

    /** Logs the event (any of the app's event enums), with the item (if any) as its "item" parameter. */
    fun logItemEvent(event: Enum<*>, item: Any?) {
        val params = Bundle()
        if (item != null) {
            params.putString("item", item.toString())
        }
        analytics.logEvent(event.toString().lowercase(), params)
    }

    /** Logs the event with a title and a screen name. */
    fun track(event: Enum<*>, title: String?, screen: String?) {
        val params = Bundle()
        params.putString("title", title)
        params.putString("screen", screen)
        analytics.logEvent(event.toString().lowercase(), params)
    }

    /** Logs that a screen was shown, with its arguments. */
    fun logScreenEvent(screenName: Any, arguments: Bundle?) {
        val params = Bundle(arguments ?: Bundle())
        params.putString("screen_name", screenName.toString())
        analytics.logEvent("screen_event", params)
    }

    /** Logs a screen view in the activity. */
    fun logScreenView(activity: Activity, screenName: Any) {
        val params = Bundle()
        params.putString("screen_name", screenName.toString())
        params.putString("screen_class", activity.javaClass.simpleName)
        analytics.logEvent("screen_view", params)
    }
}
