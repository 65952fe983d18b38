/*
 * Gives every RecyclerView item the same left and right offsets; bottom and top come from
 * overridable methods, so a subclass can vary the spacing, and top also receives the adapter
 * position.
 */
package app.optin.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public ItemSpacingDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getBottomSpacing() {
        return this.bottom;
    }

    public int getTopSpacing(int position) {
        return this.top;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The position can be RecyclerView.NO_POSITION (-1) for a view that is no longer bound, so
        // getTopSpacing overrides must accept it.
        int position = recyclerView.getChildAdapterPosition(view);
        recyclerView.getAdapter().getItemCount();
        rect.left = this.left;
        rect.right = this.right;
        rect.bottom = getBottomSpacing();
        rect.top = getTopSpacing(position);
    }
}
