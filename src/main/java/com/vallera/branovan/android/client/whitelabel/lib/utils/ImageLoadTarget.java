package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import timber.log.Timber;

/**
 * Glide target of the push dialog's image. Once the image is loaded it is shown and the anchor
 * view, hidden while loading, is made visible. Mode 0 takes a GIF and starts its animation; mode 1
 * any other drawable.
 */
public final class ImageLoadTarget extends CustomTarget<Drawable> {
    public final String url;
    public final View anchor;
    public final View parent;
    public final ImageView image;
    public final int mode;

    public ImageLoadTarget(String url, View anchor, View parent, ImageView image, int mode) {
        this.url = url;
        this.anchor = anchor;
        this.parent = parent;
        this.image = image;
        this.mode = mode;
    }

    @Override
    public final void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        image.setImageDrawable(resource);
        if (mode == 0 && resource instanceof GifDrawable) {
            ((GifDrawable) resource).start();
        }
        anchor.setVisibility(View.VISIBLE);
        parent.requestLayout();
    }

    @Override
    public final void onLoadCleared(@Nullable Drawable placeholder) {
        image.setImageDrawable(placeholder);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
        Timber.w("Could not load push image %s", url);
    }
}
