/*
 * Animator update listener that recolors a GradientDrawable's stroke with each animated value
 * while keeping the stroke width, then invalidates the image view so the new stroke is drawn.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class StrokeColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final GradientDrawable drawable;
    public final ImageView imageView;
    public final float strokeWidth;

    public StrokeColorUpdateListener(GradientDrawable drawable,
                                     float strokeWidth,
                                     ImageView imageView) {
        this.drawable = drawable;
        this.strokeWidth = strokeWidth;
        this.imageView = imageView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The width is truncated to whole pixels, so 2.7 becomes 2. The animated value must be an
        // Integer color, or the cast throws.
        drawable.setStroke((int) strokeWidth, (int) valueAnimator.getAnimatedValue());
        imageView.invalidate();
    }
}
