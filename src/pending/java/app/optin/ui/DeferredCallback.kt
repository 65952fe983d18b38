package app.optin.ui

import android.content.Intent
import android.content.IntentSender
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import java.io.Serializable

/**
 * Runs one of several actions chosen by type, casting target and payload per type. A mismatched
 * combination throws ClassCastException.
 */
class DeferredCallback : Runnable {
  val target: Any
  val index: Int
  // Selects the action performed by run()
  val type: Int
  val payload: Any?

  constructor(behavior: BottomSheetBehavior<*>, attributes: DisplayAttributes, index: Int) : this(behavior, index, 0, attributes)
  constructor(target: Any, index: Int, type: Int, payload: Any?) : super() {
    this.target = target
    this.index = index
    this.type = type
    this.payload = payload
  }

  override fun run() {
    when (type) {
      // Type 0, from the bottom-sheet constructor: apply the sheet ratio first, then index.
      0 -> {
        val p = payload as DisplayAttributes
        val behavior = target as BottomSheetBehavior<*>
        behavior.C(p.bottomSheetRatio)
        behavior.E(index)
      }
      // Type 1: the key comes from index. With no registered callback, the result is parked in
      // r.f. Otherwise it is delivered only if the key was still in r.d, so a repeat run does not
      // deliver twice.
      1 -> {
        val r = target as e.m_2
        val contents = (payload as g3.q_2).e as Serializable?
        val key = r.a[index]
        if (key != null) {
          val info = r.e[key]
          val callback = if (info != null) info.a else null
          if (callback == null) {
            r.g.remove(key)
            r.f.put(key, contents)
          } else if (r.d.remove(key)) {
            callback.b(contents)
          }
        }
      }

      // Type 2: the send failure is reported as result code 0, with the exception in the intent
      // extras.
      2 -> {
        val activityResultRegistry = target as e.m_2
        val exception = payload as IntentSender.SendIntentException
        val intent = Intent()
          .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
          .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
        activityResultRegistry.a(index, 0, intent)
      }

      else -> (target as h2.a_2).b.a(index, payload as Serializable?)
    }
  }
}
