/*
 * Defers a BottomSheetBehavior update as a Runnable: the target, index, type code and payload are
 * stored, and run() acts only on type 0, setting halfExpandedRatio from the payload before
 * applying index as the sheet state.
 */
package app.optin.ui

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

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
      0 -> {
        val p = payload as DisplayAttributes
        val behavior = target as BottomSheetBehavior<*>
        // The ratio is set first so a half-expanded state change uses the new ratio.
        behavior.halfExpandedRatio = p.bottomSheetRatio
        behavior.state = index
      }
    }
  }
}
