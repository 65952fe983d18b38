/*
 * Touch handler that, for index 0, consumes every touch on the view and slides the target
 * MessageDialogFragment away with dismiss code 4 when the finger lifts.
 */
package app.hero;

import android.view.MotionEvent;
import android.view.View;

import app.dismiss.DismissAction;

/**
 * Index 0 dismisses a message dialog; no other index is built.
 */
public final class TouchListener implements View.OnTouchListener {

    public final int index;
    public final Object target;

    public TouchListener(final Object target, final int index) {
        this.index = index;
        this.target = target;

    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        switch (this.index) {


            case 0: {
                // Action 1 is MotionEvent.ACTION_UP, so the dismissal starts once per gesture.
                // Returning true for the down event keeps the rest of the gesture coming here.
                if (event.getAction() == 1) {
                    DismissAction dismiss0 = new DismissAction(this, 4);
                    MessageDialogFragment.animateSlide((MessageDialogFragment)this.target, dismiss0);
                }

                return true;
            }

            default:
                // Other indices return false, so the view handles the touch itself.
                return false;
        }
    }
}
