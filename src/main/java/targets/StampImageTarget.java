package targets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import timber.log.Timber;

/**
 * Glide target that shows a loaded image as the background of a plain view (the membership card).
 */
public final class StampImageTarget extends CustomTarget<Bitmap> {
    public final View view;
    public final String url;

    public StampImageTarget(View view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        view.setBackground(new BitmapDrawable(view.getResources(), resource));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        Timber.w("Could not load image %s", url);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setBackground(placeholder);
    }
}
