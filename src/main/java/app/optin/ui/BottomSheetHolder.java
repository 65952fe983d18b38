/*
 * Pairs a container view with a BottomSheetBehavior; both fields are final and set only by the
 * constructor, so the pairing cannot change afterward.
 */
package app.optin.ui;

import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetHolder {
    public final ViewGroup container;
    public final BottomSheetBehavior behavior;

    public BottomSheetHolder(ViewGroup viewGroup, BottomSheetBehavior bottomSheetBehavior) {
        this.container = viewGroup;
        this.behavior = bottomSheetBehavior;
    }
}
