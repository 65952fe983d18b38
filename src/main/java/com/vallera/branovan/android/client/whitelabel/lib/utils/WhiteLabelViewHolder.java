/*
 * A RecyclerView row holder with public, mutable slots for the row's child views. The constructor
 * only passes the root view to the superclass, so every slot stays null until the creating code
 * assigns it. hide sets a view to GONE.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;

import androidx.recyclerview.widget.RecyclerView;

public final class WhiteLabelViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public ViewGroup headerContainer;
    public TextView descriptionView;
    public TextView detailView;
    public TextView labelView;
    public TextView infoView;
    public TextView statusView;
    public TextView captionView;
    public TextView footerView;
    public ComposeView itemContent;
    public ViewGroup actionContainer;
    public Button actionButton;
    public View dividerView;
    public TextView badgeView;
    public RelativeLayout badgeLayout;
    public View overlayView;
    public View backgroundView;
    public CardView cardView;
    public View highlightView;
    public View dragHandle;

    public WhiteLabelViewHolder(View view) {
        super(view);
    }

    public static void hide(View view) {
        // GONE also removes the view from layout, unlike INVISIBLE; a null view throws
        // NullPointerException.
        view.setVisibility(View.GONE);
    }
}
