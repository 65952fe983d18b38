package app.sheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.hero.BaseFragment;

/**
 * Watches the bottom sheet a detail screen is shown in: once the user drags the sheet away, the
 * screen is closed as if back were pressed.
 */
public final class SheetCardListener extends BottomSheetBehavior.BottomSheetCallback {
    public final BaseFragment fragment;

    public SheetCardListener(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(@NonNull final View bottomSheet, final int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            final FragmentActivity activity = fragment.hostActivity;
            // A screen no longer attached has nothing to close.
            if (activity != null) {
                activity.getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public void onSlide(@NonNull final View bottomSheet, final float slideOffset) {
    }
}
