/*
 * Does one-time layout work for a BaseDetailFragment after a global layout pass. Both modes resize
 * the fragment's spacer. Mode 0 also pads the card container above a visible footer. Each then
 * unregisters itself from the recycler view's tree observer.
 */
package app.hero;

import android.view.View;
import android.view.ViewTreeObserver;

import com.vallera.branovan.android.client.whitelabel.lib.R;

public final class DetailLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseDetailFragment fragment;
    /**
     * Picks the branch in onGlobalLayout: 0 adds footer padding, and every other value only
     * resizes the spacer.
     */
    public final int mode;

    public DetailLayoutListener(BaseDetailFragment detailFragment, int mode) {
        this.mode = mode;
        this.fragment = detailFragment;
    }

    @Override
    public final void onGlobalLayout() {
        switch(this.mode) {
            case 0: {
                BaseDetailFragment fragment = this.fragment;
                fragment.adjustSpacerHeight();
                // 0 is View.VISIBLE, so a hidden or absent footer leaves the card container
                // padding untouched.
                if(fragment.footer != null && fragment.footer.getVisibility() == 0) {
                    View view3 = fragment.getView();
                    if(view3 != null) {
                        view3.findViewById(R.id.cardContainer).setPadding(0, 0, 0, fragment.footer.getHeight());
                    }
                }

                if(fragment.recyclerView != null) {
                    // Without this removal the spacer and padding work would repeat on every later
                    // layout pass. When recyclerView is null the listener is not removed here.
                    fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                break;
            }
            default: {
                BaseDetailFragment fragment = this.fragment;
                fragment.adjustSpacerHeight();
                if(fragment.recyclerView != null) {
                    ViewTreeObserver viewTreeObserver = fragment.recyclerView.getViewTreeObserver();
                    if(viewTreeObserver != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                }
                break;
            }
        }
    }
}
