package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the touch events that app.actions.ActivityTouchListener passes on once it has kept the
 * top card's parent from intercepting them.
 */
public interface TouchInterceptor {
    boolean onTouch(View view, MotionEvent event);
}
