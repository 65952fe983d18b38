package app.optin.ui

import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.widget.FrameLayout

/**
 * This abstract class represents a self saving frame layout, which is a frame layout that saves and
 * restores only its own instance state, not the state of its children.
 *
 * The class overrides the `dispatchRestoreInstanceState` and `dispatchSaveInstanceState` methods
 * of the `FrameLayout` class to implement the self saving behavior.
 */
abstract class SelfSavingFrameLayout(context: Context) : FrameLayout(context) {

    /**
     * Restores the instance state of the self saving frame layout.
     *
     * @param container A [SparseArray] containing the frozen state of the layout.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // Reads only this view's own state; children are skipped, so child views that share ids
        // across several instances cannot restore into each other.
        dispatchThawSelfOnly(container)
    }

    /**
     * Saves the instance state of the self saving frame layout.
     *
     * @param container A [SparseArray] to hold the frozen state of the layout.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Saves only this view's own state; keep it paired with the restore above.
        dispatchFreezeSelfOnly(container)
    }
}
