package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Shows the placeholder bitmap on the client's image view, or hides the view when there is none.
public final class PlaceholderImageSetter extends Za.i_2 implements gb.n_2 {
    public final Bitmap $bitmap;
    public final SmartTileWebViewClient holder;

    public PlaceholderImageSetter(Bitmap bitmap, SmartTileWebViewClient smartTileWebViewClient, Xa.e_2 continuation) {
        super(2, continuation);
        this.$bitmap = bitmap;
        this.holder = smartTileWebViewClient;
    }

    @Override
    public final Xa.e_2 create(Object value, Xa.e_2 continuation) {
        return new PlaceholderImageSetter(this.$bitmap, this.holder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the body at once on the new instance and returns unit.
        PlaceholderImageSetter placeholderImageSetter = (PlaceholderImageSetter) create((yc.y_2) scope, (Xa.e_2) continuation);
        Ta.v_2 unit = Ta.v_2.a;
        placeholderImageSetter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Ya.a_2 suspended = Ya.a_2.COROUTINE_SUSPENDED;
        w4.a_2.s(result);
        SmartTileWebViewClient smartTileWebViewClient = this.holder;
        Bitmap bitmap = this.$bitmap;
        // A null bitmap hides the image view (GONE); a non-null bitmap shows it (VISIBLE). Both
        // cases do nothing when the client has no image view.
        if (bitmap != null) {
            ImageView imageView = smartTileWebViewClient.imageView;
            if (imageView != null) {
                // If setImageBitmap throws, the error is logged and the visibility is left as it
                // was.
                try {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(0);
                } catch (Exception e) {
                    Object[] args = new Object[0];
                    xd.d_2.a.d(e, "Failed to show placeholder image", args);
                }
            }
        } else {
            ImageView imageView2 = smartTileWebViewClient.imageView;
            if (imageView2 != null) {
                imageView2.setVisibility(8);
            }
        }
        return Ta.v_2.a;
    }
}
