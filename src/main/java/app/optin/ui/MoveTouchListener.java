/*
 * Touch listener that returns true only for ACTION_MOVE, which is action 2.
 */
package app.optin.ui;

import android.view.MotionEvent;
import android.view.View;

public final class MoveTouchListener implements View.OnTouchListener {
    public final int mode;

    public MoveTouchListener(int mode) {
        this.mode = mode;
    }

    // Consumes move events so that the touched view does not scroll
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Every branch makes the same test, so mode does not change the result; returning false
        // for down and up events leaves clicks and presses to the view.
        switch (this.mode) {
            case 0:
                return motionEvent.getAction() == 2;
            case 1:
                return motionEvent.getAction() == 2;
            case 2:
                return motionEvent.getAction() == 2;
            case 3:
                return motionEvent.getAction() == 2;
            default:
                return motionEvent.getAction() == 2;
        }
    }
}
