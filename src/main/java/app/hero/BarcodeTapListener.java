package app.hero;

import android.view.MotionEvent;
import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

/**
 * Touch on a barcode image. The mode picks the role.
 * 1: site detail barcode: a touch makes the main activity raise the screen to full brightness
 * (handler message 1, as when a barcode row appears), so a scanner can read the code.
 */
public final class BarcodeTapListener implements View.OnTouchListener {
    public final BaseFragment fragment;
    public final int mode;

    public BarcodeTapListener(final BaseFragment fragment, final int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (mode) {
            case 1:
                // Nothing happens once the screen has left its activity.
                if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.hostActivity != null) {
                    ((WhiteLabelMainActivity) fragment.hostActivity).handler.sendEmptyMessageDelayed(1, 0L);
                }
                break;
            default:
                break;
        }
        // The touch is not consumed, so the image keeps its own click handling.
        return false;
    }
}
