package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import progress.ProgressDrawable;
import progress.ProgressRing;

/**
 * Listener to handle animation updates.
 */
public final class ValueAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  /**
   * Mode 0 animates a swiped view's height: target is a SwipeDismissTouchListener and value its
   * LayoutParams. Any other mode drives a ProgressDrawable and its ProgressRing. The animator must
   * emit an Integer for mode 0 and a Float otherwise, or the casts throw.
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
        // target is the progress drawable, value is its ring
        float value2 = (float) valueAnimator.getAnimatedValue();
        ProgressDrawable dialog = (ProgressDrawable) target;
        ProgressRing state = (ProgressRing) value;
        // The ring is updated first so applyProgress works with the new value. invalidateSelf then
        // schedules the redraw.
        ProgressDrawable.updateRing(value2, state);
        dialog.applyProgress(value2, state, false);
        dialog.invalidateSelf();
        break;
    }
  }
}
