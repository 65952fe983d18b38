package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * ViewHolder for a list item view describing a Displayable.
 */
public final class DisplayableViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views matching the presented Displayable.
     */

    public TextView nameText;
    public TextView subtitleText;
    public TextView descriptionText;

    /**
     * Hides the given view.
     *
     * @param v
     */
    public static void hide(View v) {
        // GONE rather than INVISIBLE, so the view takes no layout space. v must not be null.
        v.setVisibility(View.GONE);
    }

    public TextView locationText;
    public CardView cardView;
    public ImageView logoImage;
    /**
     * Views relating to points, stamps and opt-in.
     */

    public View pointsView;
    public ViewGroup pointsContainer;
    public TextView pointsText;
    public View accentView;
    public View overlayView;

    public FloatingActionButton fab;
    public ViewGroup stampContainer;
    public ViewGroup infoContainer;
    public TextView stampTotalText;
    public TextView stampCurrentText;
    public TextView expiryText;
    public TextView detailText;
    public TextView titleText;

    public View dividerView;

    /**
     * Constructs a new view holder for list items.
     * @param itemView
     */
    public DisplayableViewHolder(View itemView) {
        // All view fields start null, because only itemView goes to the superclass. Each view must
        // be assigned before a binder such as OptInBinder dereferences it.
        super(itemView);

    }
}
