package app.heroviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around each tile of a hero image list. The margin is in dp; the configured border is
 * -1 when unset, and a negative margin gives no spacing.
 */
public final class HeroItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The margin in pixels, applied to every side of every item.
     */
    public final int marginPx;

    public HeroItemDecoration(final Context context, final double margin) {
        final float density = context.getResources().getDisplayMetrics().density;
        this.marginPx = margin > 0.0 ? (int) (margin * density) : 0;
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent,
                               @NonNull final RecyclerView.State state) {
        outRect.set(marginPx, marginPx, marginPx, marginPx);
    }
}
