/*
 * Passes touches on the main activity's top card to a wrapped interceptor, after first stopping
 * the card container's parent from claiming the gesture.
 */
package app.actions;

import android.view.MotionEvent;
import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.TouchInterceptor;

public final class ActivityTouchListener implements View.OnTouchListener {
    public final TouchInterceptor touchListener;
    public final WhiteLabelMainActivity activity;

    public ActivityTouchListener(final WhiteLabelMainActivity activity, final TouchInterceptor listener) {
        this.activity = activity;
        touchListener = listener;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Disallowing interception keeps the parent and its ancestors from taking over the rest of
        // this gesture; Android clears the flag when the gesture ends.
        this.activity.topCardContainer.getParent().requestDisallowInterceptTouchEvent(true);
        // Whether the touch is consumed depends only on the interceptor's result.
        return touchListener.onTouch(v, event);
    }
}
