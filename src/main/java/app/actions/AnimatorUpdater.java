/*
 * Animator listener that, in mode 0, resizes the main activity's top card container to each
 * animated value; any other mode ignores updates.
 */
package app.actions;

import android.animation.ValueAnimator;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;


public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int mode;

    public AnimatorUpdater(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        switch (mode) {
            case 0:
                // The animator must yield Integer values, such as one built with ofInt; float
                // values would throw ClassCastException here.
                final int animatedValue = (Integer)animator.getAnimatedValue();
                final var activity = ((WhiteLabelMainActivity)target);
                final var layoutParams = activity.topCardContainer.getLayoutParams();
                layoutParams.height = animatedValue;
                // Setting the params again is what requests a new layout, so the height change
                // shows on this frame.
                activity.topCardContainer.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }
}
