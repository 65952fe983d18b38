/*
 * Runs one small Material component task picked by kind, with target cast to the type that kind
 * expects. Most kinds make a single call: a carousel's p0, a bottom sheet's E(4), showing the soft
 * keyboard, showing a clear button, a layout request on a text field's n, or m on e_2 for any
 * other kind. Kinds 18 and 27 also keep some state of their target in step.
 */
package app.actions

import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import compat.PermissionChecker
import inputs.ClearableEditor
import inputs.DropdownInput
import settling.SideSheetSettler

// Left out of the build: the Material component roles of RunnableAction (kinds 11, 12, 15, 18, 26, 27, 28 and the last branch); nothing in the app reaches them.
class RunnableAction(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            11 -> (target as CarouselLayoutManager).p0()
            12 -> (target as BottomSheetBehavior<*>).E(4)
            15 -> {
                val view = this.target as View
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, so the keyboard is requested
                // implicitly rather than forced.
                PermissionChecker.getSystemService(
                    view.getContext(),
                    InputMethodManager::class.java
                ).showSoftInput(view, 1)
            }

            18 -> {
                val sideSheetSettler = this.target as SideSheetSettler
                // pendingDismiss is cleared first; a still-settling drag helper makes the settler
                // move toward targetState again, otherwise an h of 2 sets the behaviour straight
                // to targetState, and any other h does nothing.
                sideSheetSettler.pendingDismiss = false
                val behavior: SideSheetBehavior<*> =
                    sideSheetSettler.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.isSettling()) {
                    sideSheetSettler.settleTo(sideSheetSettler.targetState)
                } else if (behavior.h == 2) {
                    behavior.s(sideSheetSettler.targetState)
                }
            }

            26 -> (target as ClearableEditor).setClearVisible(
                true
            )

            27 -> {
                val dropdownInput = this.target as DropdownInput
                val isPopupShowing: Boolean = dropdownInput.dropdown.isPopupShowing
                // The popup's current visibility is applied and also stored in lastPopupShowing,
                // so later comparisons use the value seen here.
                dropdownInput.setDropdownShowing(isPopupShowing)
                dropdownInput.lastPopupShowing = isPopupShowing
            }

            28 -> {
                (target as TextInputLayout).n.requestLayout()
            }

            else -> (target as e_2).m()
        }
    }
}
