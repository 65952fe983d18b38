package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.vallera.branovan.android.client.whitelabel.lib.utils.CollapseAnimatorListener;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SwipeDismissTouchListener;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ValueAnimatorUpdateListener;

/**
 * Animator listener shared by several owners; the mode picks the role.
 * 8: a view of a SwipeDismissTouchListener has been swiped out of sight: its height now shrinks
 *    to nothing, and once it has, the dismissal is reported and the view is restored for reuse.
 */
public final class SwitchingAnimatorListener extends AnimatorListenerAdapter {
    public final Object owner;
    public final int mode;

    public SwitchingAnimatorListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 8: {
                final SwipeDismissTouchListener swipeListener = (SwipeDismissTouchListener) owner;
                final ViewGroup.LayoutParams layoutParams = swipeListener.view.getLayoutParams();
                final int originalHeight = swipeListener.view.getHeight();
                final ValueAnimator collapse = ValueAnimator.ofInt(originalHeight, 1).setDuration(swipeListener.animDuration);
                collapse.addListener(new CollapseAnimatorListener(swipeListener, layoutParams, originalHeight));
                collapse.addUpdateListener(new ValueAnimatorUpdateListener(0, swipeListener, layoutParams));
                collapse.start();
                break;
            }
            default:
                break;
        }
    }
}
