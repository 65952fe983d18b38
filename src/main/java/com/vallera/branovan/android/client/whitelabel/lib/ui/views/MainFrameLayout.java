/*
 * FrameLayout that catches any Exception thrown while dispatching a touch event, logs it as a
 * warning and reports the event as handled.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import timber.log.Timber;

/**
 * Main frame layout for the app
 */
public class MainFrameLayout extends FrameLayout
{

    public MainFrameLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Stays true when dispatch throws, so a failed event counts as consumed.
        boolean result = true;

        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            Object[] args = new Object[]{ex};
            Timber.w("Ignoring exception raised when dispatching touch event", args);
        }

        return result;
    }
}
