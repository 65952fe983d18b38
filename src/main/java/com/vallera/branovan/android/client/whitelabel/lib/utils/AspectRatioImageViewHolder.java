/*
 * Keeps the image view found by id in a recycler item's layout, so binding code reads it from this
 * holder instead of searching the item again.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.R;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;

public final class AspectRatioImageViewHolder extends RecyclerView.ViewHolder {
    public final AspectRatioPointedImageView image;

    public AspectRatioImageViewHolder(View view) {
        super(view);
        // findViewById returns null when the layout has no view with this id; a view of another
        // type fails the cast with ClassCastException.
        this.image = (AspectRatioPointedImageView) view.findViewById(R.id.image);
    }
}
