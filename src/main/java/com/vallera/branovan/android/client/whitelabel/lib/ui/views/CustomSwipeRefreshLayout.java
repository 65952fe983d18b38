/*
 * SwipeRefreshLayout whose touch interception can be vetoed by a weakly held OptInCallback. When a
 * listener is set and still alive, it is treated as an ActivityHolder and its activity's
 * shouldProcessAsSwipeEvent decides. If that returns false, interception stops so the child keeps
 * the gesture; if true, the normal pull-to-refresh check runs. With no listener, a collected one,
 * or an exception while asking, default interception runs. IllegalStateException during layout is
 * logged and swallowed.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.views;

import app.hero.ActivityHolder;

import callback.OptInCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import timber.log.Timber;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Weak, so this view does not keep the listener alive; it is set through setListener.
     */
    public WeakReference<OptInCallback> listenerRef;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void disableChildDrawingOrder() {
        this.setChildrenDrawingOrderEnabled(false);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean superResult;

        if (this.listenerRef == null) {
            Timber.i("Listener ref is null!");
            superResult = super.onInterceptTouchEvent(event);
        } else {
            OptInCallback listener = this.listenerRef.get();

            if (listener != null) {
                try {
                    Timber.i("Starting to process as swipe event now ... ");
                    // The cast requires the listener to be an ActivityHolder; otherwise the
                    // exception is caught below and default interception is used.
                    final boolean processAsSwipeEvent = ((ActivityHolder) listener).activity.shouldProcessAsSwipeEvent();
                    Timber.i("onProcessAsSwipeEvent: %s", processAsSwipeEvent);
                    Timber.i("Process as swipe event:%s", processAsSwipeEvent);

                    superResult = processAsSwipeEvent;

                    if (processAsSwipeEvent) {
                        // Only reached when the activity allowed swiping, so the result is the
                        // superclass's own decision.
                        superResult = processAsSwipeEvent && super.onInterceptTouchEvent(event);
                    }
                } catch (Exception ex) {
                    Timber.e(ex, "Exception when intercepting touch event in custom swipe refresh layout");

                    superResult = super.onInterceptTouchEvent(event);
                }
            } else {
                Timber.i("Listener is null, not processing as swipe event!");

                superResult = super.onInterceptTouchEvent(event);
            }
        }

        return superResult;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (IllegalStateException ex) {
            Timber.e(ex, "Illegal state when calling supper onLayout");
        }
    }

    public void setListener(OptInCallback listener) {
        this.listenerRef = new WeakReference<OptInCallback>(listener);
    }
}
