package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import app.hero.ActivityHolder;

import app.optin.ui.SwipeListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import u2.k_2;

import xd.d_2;

public class CustomSwipeRefreshLayout extends k_2 {
    public WeakReference<SwipeListener> listenerRef;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void disableChildDrawingOrder() {
        this.setChildrenDrawingOrderEnabled(false);
    }

    /**
     * Without a listener, or once it has been collected, interception follows the default.
     * Otherwise intercept only when the activity accepts the swipe and super agrees; false leaves
     * the gesture to children. Any exception, including a listener that is not an ActivityHolder,
     * falls back to the default.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean superResult;

        if (this.listenerRef == null) {
            d_2.a.j("Listener ref is null!");
            superResult = super.onInterceptTouchEvent(event);
        } else {
            SwipeListener listener = this.listenerRef.get();

            if (listener != null) {
                try {
                    d_2.a.j("Starting to process as swipe event now ... ");
                    final boolean processAsSwipeEvent = ((ActivityHolder) listener).activity.shouldProcessAsSwipeEvent();
                    d_2.a.j("onProcessAsSwipeEvent: %s", processAsSwipeEvent);
                    d_2.a.j("Process as swipe event:%s", processAsSwipeEvent);

                    superResult = processAsSwipeEvent;

                    if (processAsSwipeEvent) {
                        // super runs only for events the activity has accepted.
                        superResult = processAsSwipeEvent && super.onInterceptTouchEvent(event);
                    }
                } catch (Exception ex) {
                    d_2.a.d(ex, "Exception when intercepting touch event in custom swipe refresh layout");

                    superResult = super.onInterceptTouchEvent(event);
                }
            } else {
                d_2.a.j("Listener is null, not processing as swipe event!");

                superResult = super.onInterceptTouchEvent(event);
            }
        }

        return superResult;
    }

    /**
     * An IllegalStateException from the parent layout is logged and swallowed; other exceptions
     * still propagate.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (IllegalStateException ex) {
            d_2.a.d(ex, "Illegal state when calling supper onLayout");
        }
    }

    /**
     * Held weakly so this layout does not keep the listener alive.
     */
    public void setListener(SwipeListener listener) {
        this.listenerRef = new WeakReference<SwipeListener>(listener);
    }
}
