/*
 * Finishes a swipe-dismiss collapse: when the animation ends it hides the host activity's top card
 * container and restores the swiped view to full opacity, zero horizontal offset and the stored
 * target height.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import logging.Log2;

/**
 * Hides the activity's dismissible view and restores the swiped view when the collapse
 * animation ends.
 */
public final class CollapseAnimatorListener extends AnimatorListenerAdapter {
  public final SwipeDismissTouchListener swipeListener;

  public final ViewGroup.LayoutParams layoutParams;

  public final int targetHeight;

  public CollapseAnimatorListener(
      final SwipeDismissTouchListener swipeListener,
      final ViewGroup.LayoutParams layoutParams,
      final int targetHeight) {
    this.swipeListener = swipeListener;
    this.layoutParams = layoutParams;
    this.targetHeight = targetHeight;
  }

  @Override
  public final void onAnimationEnd(final Animator animation) {
    Log2.logger.debug("OnDismiss()");
    // The callback's host is cast to WhiteLabelMainActivity, so the swipe must have been set up
    // from that activity; a null container is just skipped.
    final View dismissibleView =
        ((WhiteLabelMainActivity) swipeListener.dismissCallback.host).topCardContainer;
    if (dismissibleView != null) {
      dismissibleView.setVisibility(View.GONE);
    }
    swipeListener.view.setAlpha(1f);
    swipeListener.view.setTranslationX(0);
    layoutParams.height = targetHeight;
    // Reassigning the LayoutParams makes the new height take effect, since changing the height
    // field alone does not request a new layout.
    swipeListener.view.setLayoutParams(layoutParams);
  }
}
