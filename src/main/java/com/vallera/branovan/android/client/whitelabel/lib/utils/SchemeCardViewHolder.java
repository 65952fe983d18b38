/*
 * Holds references to a scheme card's views. The constructor assigns none of them, so each field
 * stays null until the code that creates the holder sets it.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedTextView;

public final class SchemeCardViewHolder extends RecyclerView.ViewHolder {
    public View footer;
    public ImageView logoImage;
    public RelativeLayout container;
    public ThemedTextView titleText;
    public ThemedTextView subtitleText;
    public ThemedTextView detailText;
    public View separator;

    public SchemeCardViewHolder(View view) {
        super(view);
    }
}
