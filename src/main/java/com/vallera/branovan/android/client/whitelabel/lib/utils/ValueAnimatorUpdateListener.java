package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Listener to handle animation updates.
 */
public final class ValueAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Mode 0 animates a swiped view's height: target is a SwipeDismissTouchListener and value its
   * LayoutParams. The animator must emit an Integer, or the cast throws. No other mode is used.
   */
  public final int mode;
  public final Object target;
  public final Object value;

  public ValueAnimatorUpdateListener(int mode, Object target, Object value) {
    this.mode = mode;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
    switch (mode) {
      case 0: {
        // value is the LayoutParams of the swiped view we need to update
        final int val = (Integer) valueAnimator.getAnimatedValue();
        ((ViewGroup.LayoutParams) value).height = val;
        ((SwipeDismissTouchListener) target).view.setLayoutParams((ViewGroup.LayoutParams) value);
        break;
      }
      default:
        break;
    }
  }
}
