/*
 * Animator update listener that paints a view's background with each animated value, so a color
 * ValueAnimator changes the background frame by frame.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.animation.ValueAnimator;
import android.view.View;

public final class BackgroundColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public BackgroundColorUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must yield Integer values, such as ARGB colors, or this cast throws.
        final int color = (int) valueAnimator.getAnimatedValue();
        view.setBackgroundColor(color);
    }
}
