/*
 * Shows a loaded bitmap as a circle. Glide calls setResource with the decoded bitmap, which is
 * wrapped in a circular RoundedBitmapDrawable and set on imageView. The superclass keeps the view
 * passed first as Glide's target, while the drawable always goes to imageView.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded bitmap as a circle in the image view.
 */
public final class CircularImageTarget extends BitmapImageViewTarget {
    public final ImageView imageView;

    public CircularImageTarget(ImageView view, ImageView imageView) {
        super(view);
        this.imageView = imageView;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // A null bitmap clears imageView rather than building a drawable from nothing.
        if (resource == null) {
            imageView.setImageDrawable(null);
            return;
        }
        final RoundedBitmapDrawable circular =
                RoundedBitmapDrawableFactory.create(imageView.getContext().getResources(), resource);
        // The drawable is clipped to a circle whose diameter is the bitmap's shorter side.
        circular.setCircular(true);
        imageView.setImageDrawable(circular);
    }
}
