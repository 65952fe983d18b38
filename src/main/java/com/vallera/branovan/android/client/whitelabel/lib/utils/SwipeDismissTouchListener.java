/*
 * Turns horizontal drags on one view into a swipe-to-dismiss gesture. DOWN records the start
 * position and opens a VelocityTracker; MOVE decides, once movement passes the touch slop and is
 * mostly horizontal, that a swipe has begun, then translates and fades the view; UP picks between
 * dismissing, by distance or by fling, and snapping back, while CANCEL snaps back. Gesture state
 * lives in public fields shared across events and is reset after each UP or CANCEL, and the
 * collapse listeners in this package read view and dismissCallback from here.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import animation.SwitchingAnimatorListener;
import logging.Log2;
import swipe.DismissCallback;

/**
 * A {@link View.OnTouchListener} that lets a view be swiped away to dismiss it.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final long animDuration;

    public final View view;
    /**
     * Starts at 1 and is re-read from the view on each touch while below 2, so a width of 0 or 1
     * taken before layout is refreshed once the view has been measured.
     */
    public int viewWidth = 1;
    public final DismissCallback dismissCallback;

    // Gesture state
    public VelocityTracker velocityTracker;
    /**
     * Horizontal drag applied to the view; 0 between gestures.
     */
    public float dragX;
    public float downRawX;
    public float downRawY;
    /**
     * Plus or minus touchSlop, subtracted from the translation so the view starts moving from
     * where the slop was crossed instead of jumping: with slop 8 and deltaX 20 the view moves 12.
     */
    public int dragOffset;
    /**
     * Once set it stays true until UP or CANCEL, so a later vertical wobble does not end the
     * swipe.
     */
    public boolean swiping;

    public SwipeDismissTouchListener(final View view, final
    DismissCallback dismissCallback) {
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext()
        );
        touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a much faster fling counts as a dismiss.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration =
                view.getContext().getResources().getInteger
                        (android.R.integer.config_shortAnimTime);
        this.view = view;
        this.dismissCallback = dismissCallback;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        Log2.logger.debug("onTouch()");
        // offset because the view is translated during swipe
        event.offsetLocation(dragX, 0);

        if (viewWidth < 2) {
            viewWidth = this.view.getWidth();
        }
        boolean dismiss;
        boolean dismissRight = false;
        float deltaX;
        float deltaY;
        float velocityX;
        float velocityY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log2.logger.debug("DOWN");
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                Log2.logger.debug("CanDismiss()");
                // Returning true on DOWN is what keeps the rest of the gesture coming to this
                // listener.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return true;
            case MotionEvent.ACTION_UP: {
                // An UP with no tracker, as after a CANCEL or without a DOWN, is ignored.
                if (velocityTracker == null) {
                    break;
                }
                deltaX = event.getRawX() - downRawX;
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same units as the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();
                dismiss = false;
                // Distance rule: dragged more than half the width, e.g. width 1080 needs an
                // absolute deltaX above 540; the integer division rounds the half down.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= Math.abs(velocityX) && Math.abs(velocityX) <=
                        maxFlingVelocity && Math.abs(velocityY) < Math.abs(velocityX) && swiping) {
                    // Fling rule: horizontal speed within the limits and greater than vertical
                    // speed, and it dismisses only when the fling points the same way as the drag,
                    // so flinging back toward the start keeps the view.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                Log2.logger.debug("Dismiss is true!");
                // Dismiss slides the view a full width off the chosen side while fading it, with
                // SwitchingAnimatorListener receiving the animation's callbacks; a touch that
                // never crossed the slop gets no animation at all.
                if (dismiss) {
                    // dismiss
                    this.view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0)
                            .setDuration(animDuration)
                            .setListener(new SwitchingAnimatorListener(this, 8));
                } else if (swiping) {
                    // cancel
                    this.view.animate().translationX(0).alpha(1).setDuration(animDuration).setListener
                            (null);
                }
                // Reset so the next DOWN starts clean; the event offset at the top of onTouch
                // relies on dragX being 0 between gestures.
                velocityTracker.recycle();
                velocityTracker = null;
                dragX = 0;
                downRawY = 0;
                downRawX = 0;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // Cancel always animates back, whether or not a swipe had started.
                this.view.animate().translationX(0).alpha(1).setDuration(animDuration).setListener
                        (null);
                velocityTracker.recycle();
                velocityTracker = null;
                dragX = 0;
                downRawY = 0;
                downRawX = 0;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log2.logger.debug("MOVE");
                if (velocityTracker == null) {
                    Log2.logger.debug("No velocity tracker");
                    break;
                }
                velocityTracker.addMovement(event);
                deltaX = event.getRawX() - downRawX;
                deltaY = event.getRawY() - downRawY;
                // A swipe starts when horizontal movement passes the slop and vertical movement is
                // under half of it: slop 8 and deltaX 30 need an absolute deltaY below 15.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    dragOffset = deltaX > 0 ? touchSlop : -touchSlop;
                    // Keeps parent containers from intercepting and taking over the gesture.
                    this.view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancel the view's own touch handling
                    final MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // Sent as CANCEL carrying the pointer index bits so the view drops any press
                    // or click state it began.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | event
                            .getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    this.view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                Log2.logger.debug("Swiping is:" + swiping);
                if (swiping) {
                    dragX = deltaX;
                    this.view.setTranslationX(dragX - dragOffset);
                    // Alpha falls linearly to 0 at half the width and is clamped to 0..1: width
                    // 1000 and dragX 250 give 1 - 0.5 = 0.5.
                    this.view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs
                            (dragX) / viewWidth)));
                    // MOVE is consumed only while swiping; otherwise false is returned and the
                    // view still handles it.
                    return true;
                }
                break;
            }
        }
        return false;
    }
}
