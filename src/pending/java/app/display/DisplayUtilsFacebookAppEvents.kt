/*
 * Keeps one n4.e_2 per Activity in the shared map n4.e_2.n, keyed by the Activity's hashCode. That
 * object is attached as a global layout listener on the view j4.d_2.b gives for the Activity held
 * in its d reference, and detached again later. registerLayoutListener creates the map entry and
 * unregisterLayoutListener removes it, so the two are called in pairs for the same Activity.
 * parseEvent is separate: it turns one JSON mapping into an f4.c_2, reading required fields with
 * getString and optional ones with the opt methods.
 */
package app.display

import android.app.Activity
import java.util.Locale
import org.json.JSONObject

// Left out of the build: the Facebook app-events roles of app.display.DisplayUtils (codeless layout listener, event binding parser); nothing in the app reaches them.
object DisplayUtils {

    fun registerLayoutListener(activity: Activity) {
        // The hashCode is the map key, so register and unregister for the same Activity object
        // reach the same entry.
        val hash = activity.hashCode()
        // Each step is skipped while the crash shield has flagged the observer.
        var observers: HashMap<Int, n4.e_2>? = null
        if (!u4.a_2.b(n4.e_2::class.java)) {
            try {
                observers = n4.e_2.n
            } catch (e: Throwable) {
                u4.a_2.a(e, n4.e_2::class.java)
            }
        }
        // getOrPut reuses an existing entry, so registering one Activity twice creates only one
        // listener object.
        val listener = observers!!.getOrPut(hash) { n4.e_2(activity) }
        if (!u4.a_2.b(n4.e_2::class.java)) {
            try {
                if (!u4.a_2.b(listener)) {
                    try {
                        // getAndSet(true) lets only the first register attach: a repeated call
                        // sees true and skips, so the listener is not added to the
                        // ViewTreeObserver twice.
                        if (!listener.k.getAndSet(true)) {
                            val rootView = j4.d_2.b(listener.d.get() as Activity?)
                            if (rootView != null) {
                                val viewTreeObserver = rootView.viewTreeObserver
                                // addOnGlobalLayoutListener throws on an observer that is no
                                // longer alive, hence this check. listener.a() runs right after a
                                // successful attach.
                                if (viewTreeObserver.isAlive) {
                                    viewTreeObserver.addOnGlobalLayoutListener(listener)
                                    listener.a()
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        u4.a_2.a(e, listener)
                    }
                }
            } catch (e: Throwable) {
                u4.a_2.a(e, n4.e_2::class.java)
            }
        }
    }

    fun unregisterLayoutListener(activity: Activity) {
        val hash = activity.hashCode()
        var observers: HashMap<Int, n4.e_2>? = null
        if (!u4.a_2.b(n4.e_2::class.java)) {
            try {
                observers = n4.e_2.n
            } catch (e: Throwable) {
                u4.a_2.a(e, n4.e_2::class.java)
            }
        }
        // The entry is removed before detaching, so a later register builds a fresh n4.e_2 even if
        // the detach below is skipped.
        val listener = observers!!.remove(hash)
        if (listener != null && !u4.a_2.b(n4.e_2::class.java)) {
            try {
                if (!u4.a_2.b(listener)) {
                    try {
                        // getAndSet(false) mirrors register: only a listener still flagged as
                        // attached is removed, and its flag is cleared in the same step.
                        if (listener.k.getAndSet(false)) {
                            val rootView = j4.d_2.b(listener.d.get() as Activity?)
                            if (rootView != null) {
                                val viewTreeObserver = rootView.viewTreeObserver
                                if (viewTreeObserver.isAlive) {
                                    viewTreeObserver.removeOnGlobalLayoutListener(listener)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        u4.a_2.a(e, listener)
                    }
                }
            } catch (e: Throwable) {
                u4.a_2.a(e, n4.e_2::class.java)
            }
        }
    }

    /**
     * The required keys event_name, method, event_type, app_version and path throw JSONException
     * when absent. method and event_type are upper-cased with Locale.ENGLISH before valueOf, so
     * lower-case JSON names match upper-case constants whatever the device locale; an unknown name
     * throws IllegalArgumentException.
     */
    fun parseEvent(mapping: JSONObject): f4.c_2 {
        val eventName = mapping.getString("event_name")
        val method =
            f4.b_2.valueOf(mapping.getString("method").uppercase(Locale.ENGLISH))
        val eventType =
            f4.a_2.valueOf(mapping.getString("event_type").uppercase(Locale.ENGLISH))
        val appVersion = mapping.getString("app_version")
        val rawPath = mapping.getJSONArray("path")
        val pathKeys = mutableListOf<f4.e_2>()
        // Each path entry becomes an f4.e_2 in array order, and the resulting list keeps that
        // order.
        for (i in 0 until rawPath.length()) {
            val jsonPath = rawPath.getJSONObject(i)
            val key = f4.e_2(jsonPath)
            pathKeys.add(key)
        }
        // A missing path_type defaults to "absolute", while componentId and activityName below
        // fall back to optString's empty string.
        val pathType = mapping.optString("path_type", "absolute")

        // Also optional
        val parameters = mapping.optJSONArray("parameters")
        val paramSegs = mutableListOf<f4.d_2>()
        if (parameters != null) {
            for (i in 0 until parameters.length()) {
                val jsonParameter = parameters.getJSONObject(i)
                val param = f4.d_2(jsonParameter)
                paramSegs.add(param)
            }
        }

        val componentId = mapping.optString("component_id")
        val activityName = mapping.optString("activity_name")

        return f4.c_2(eventName,
            method,
            eventType,
            appVersion,
            pathKeys,
            paramSegs,
            componentId,
            pathType,
            activityName)
    }

}
