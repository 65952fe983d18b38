package app.actions;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import scrim.ScrimHost;
import widgets.DualViewHolder;

/**
 * One listener shared by several targets. Mode decides how target and the animated value are cast,
 * so the two must match or a ClassCastException is thrown.
 */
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
                // Mode 0 expects Integer values and writes them straight into the content view's
                // layout height.
                final int animatedValue = (Integer)animator.getAnimatedValue();
                final var activity = ((WhiteLabelMainActivity)target);
                final var layoutParams = activity.contentView.getLayoutParams();
                layoutParams.height = animatedValue;
                activity.contentView.setLayoutParams(layoutParams);
                break;
            case 1:
                final int value = (Integer)animator.getAnimatedValue();
                ((ScrimHost)target).setScrimAlpha(value);
                break;
            case 2:
                final var shapeDrawable = ((BottomSheetBehavior<?>)target).i;
                // Without a drawable there is nothing to scale, so the update is dropped.
                if (shapeDrawable == null) break;
                final var alpha = (Float)animator.getAnimatedValue();
                final var shapeState = shapeDrawable.state;
                // An unchanged scale skips marking the drawable dirty and redrawing it.
                if (shapeState.scale == alpha) break;
                shapeState.scale = alpha;
                shapeDrawable.dirty = true;
                shapeDrawable.invalidateSelf();
                break;
            case 3:
                ((TabLayout)target).scrollTo((Integer)animator.getAnimatedValue(), 0);
                break;
            case 4:
                ((TextInputLayout)target).L0.p((Float)animator.getAnimatedValue());
                break;
            default:
                final var holder = (DualViewHolder)target;
                // Maps a 0..1 float to a 0..255 alpha, truncating: 0.5 gives 127.5, which becomes
                // 127.
                final int alphaValue = (int) ((float)animator.getAnimatedValue() * 255.0f);
                holder.primary.setAlpha(alphaValue);
                holder.secondary.setAlpha(alphaValue);
                holder.container.invalidate();
                break;
        }
    }
}
