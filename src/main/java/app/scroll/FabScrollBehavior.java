package app.scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides a screen's floating button while its list scrolls down and shows it again on the way up.
 */
public final class FabScrollBehavior extends RecyclerView.OnScrollListener {
    public final View fab;
    /**
     * Pixels a single scroll step must move before the button changes.
     */
    public final int threshold;

    public FabScrollBehavior(final View fab, final int threshold) {
        this.fab = fab;
        this.threshold = threshold;
    }

    /**
     * Ties the button to the list's scrolling.
     */
    public static void attach(final RecyclerView recyclerView, final View fab, final int threshold) {
        recyclerView.addOnScrollListener(new FabScrollBehavior(fab, threshold));
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // A button the screen keeps gone stays gone.
        if (fab.getVisibility() == View.GONE) {
            return;
        }
        if (dy > threshold) {
            fab.setVisibility(View.INVISIBLE);
        } else if (dy < -threshold) {
            fab.setVisibility(View.VISIBLE);
        }
    }
}
