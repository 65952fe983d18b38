/*
 * A plain ViewHolder that keeps a direct reference to the item's root view.
 */
package app.hero;

import android.view.View;

public final class HeroImageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final View rootView;

    public HeroImageViewHolder(View view) {
        super(view);
        this.rootView = view;
    }
}
