package app.hero;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.dismiss.DismissAction;
import popup.PopupController;

/**
 * Index 0 dismisses a message dialog. Any other index handles press timing on a popup controller.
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
                // Dismisses only on ACTION_UP (1), but consumes every event so nothing reaches
                // views below.
                if (event.getAction() == 1) {
                    DismissAction dismiss0 = new DismissAction(this, 4);
                    MessageDialogFragment.animateSlide((MessageDialogFragment)this.target, dismiss0);
                }

                return true;
            }

            default: {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                PopupController controller = (PopupController) this.target;
                // An ACTION_DOWN (0) inside the popup's bounds schedules the pending runnable 250
                // ms later. An ACTION_UP cancels it, so the runnable fires only for a press held
                // at least 250 ms. Events are never consumed.
                if (action == 0) {
                    PopupWindow popup = controller.popup;
                    if (popup != null && popup.isShowing() && x >= 0 && x < controller.popup.getWidth() && y >= 0
                            && y < controller.popup.getHeight()) {
                        controller.handler.postDelayed(controller.pendingRunnable, 250L);
                        return false;
                    }
                }
                if (action == 1) {
                    controller.handler.removeCallbacks(controller.pendingRunnable);
                }
                return false;
            }

        }
    }
}
