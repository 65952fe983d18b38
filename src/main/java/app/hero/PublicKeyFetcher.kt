/*
 * Runs one of three deferred actions chosen by kind, reading its inputs from five untyped
 * constructor values whose meaning depends on that kind. Kind 0 forwards them to onMapReady, and
 * kind 1 shows a sticky notification card at the top of the main activity. Any other kind fetches
 * a JSON document over HTTP and stores the string under a given key in a shared reference. It then
 * signals a condition under a lock so that the thread waiting for the result can resume. Each cast
 * assumes the caller passed matching types; a mismatch throws ClassCastException inside run.
 */
package app.hero

import timber.log.Timber

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.actions.AnimatorUpdater
import app.actions.ClickHandler
import com.google.android.gms.maps.GoogleMap
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogManager
import holder.MultiTypeHolder
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref

/**
 * Runnable that performs one of several deferred actions, selected by [kind].
 */
class PublicKeyFetcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int
) : Runnable {
    public override fun run() {
        when (kind) {
            // Kind 0 passes the four values to onMapReady in the order map, presenter holder,
            // map host, camera saver.
            0 -> {
                (first as SiteMapFragment).onMapReady(
                    second as GoogleMap,
                    third as PresenterHolder,
                    fourth as MultiTypeHolder?,
                    fifth as CameraLocationSaver
                )
            }
            1 -> {
                val activity: WhiteLabelMainActivity = (first as DialogManager).activity
                val container: View? = activity.topCardContainer
                // If the activity has no top card container, only a log line is written and
                // nothing is shown.
                if (container != null) {
                    container.setVisibility(View.VISIBLE)
                    Timber.d("Animating to :" + activity.topCardHeight)
                    // The card height animates from 0 to topCardHeight, with each animation update
                    // passed to AnimatorUpdater along with the activity.
                    val slideAnimator: ValueAnimator = ValueAnimator.ofInt(0, activity.topCardHeight)
                    slideAnimator.addUpdateListener(AnimatorUpdater(activity, 0))
                    slideAnimator.start()
                    // third holds the message, fourth the first button label and fifth the second
                    // button label; each missing view is skipped on its own.
                    val text: TextView? = container.findViewById(R.id.sticky_notification_text)
                    if (text != null) {
                        text.setText(third as String?)
                    }
                    val button: Button? = container.findViewById(R.id.sticky_button_1)
                    // The same callback serves both buttons: the first calls it through
                    // ClickHandler with the activity, and the second calls onAction directly,
                    // which does nothing when the callback is null.
                    val callback: ActionCallback? = second as ActionCallback?
                    if (button != null) {
                        val buttonText: String? = fourth as String?
                        button.setVisibility(View.VISIBLE)
                        button.setText(buttonText)
                        button.setOnClickListener(ClickHandler(activity, callback))
                    }
                    val button1: Button? = container.findViewById(R.id.sticky_button_2)
                    if (button1 != null) {
                        button1.setText(fifth as String?)
                        button1.setOnClickListener { callback?.onAction() }
                    }
                } else {
                    Timber.d("Cannot show notification as notification container is null!")
                }
            }
            else -> {
                // This branch expects first to be the URL, second the result holder, third the
                // JSON key, fourth the lock and fifth a condition of that lock.
                val condition: Condition = fifth as Condition
                val url: URL = first as URL
                @Suppress("UNCHECKED_CAST")
                val result: Ref.ObjectRef<String> = second as Ref.ObjectRef<String>
                val kid: String = third as String
                val lock: ReentrantLock = fourth as ReentrantLock
                val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
                try {
                    val input = urlConnection.getInputStream()
                    // The whole response body is read as UTF-8 text through an 8192-character
                    // buffer.
                    val response: String = BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192).readText()
                    urlConnection.getInputStream().close()
                    // optString returns an empty string when the key is absent, so the result then
                    // holds an empty string rather than null. If an exception occurs first, the
                    // result keeps whatever value it had.
                    result.element = JSONObject(response).optString(kid)
                } catch (e: Exception) {
                    // Failures in the connection, the read or the JSON parse are only logged, with
                    // the class name as the tag.
                    Log.d(PublicKeyFetcher::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    // always release the connection and wake up the waiting thread
                    urlConnection.disconnect()
                    // Condition.signal must be called while its ReentrantLock is held, hence
                    // withLock; without the lock it throws IllegalMonitorStateException.
                    lock.withLock {
                        condition.signal()
                    }
                }
            }
        }
    }
}
