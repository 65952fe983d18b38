/*
 * Coroutine body that captures a bitmap and a SmartTileWebViewClient. create makes a new instance
 * with a fresh continuation, and invoke runs the body straight away. The body has no suspension
 * points, so it always finishes in one call. Because it touches views, it must run on the thread
 * that owns those views.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Shows the placeholder bitmap on the client's image view, or hides the view when there is none.
public final class PlaceholderImageSetter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Bitmap $bitmap;
    public final SmartTileWebViewClient holder;

    public PlaceholderImageSetter(Bitmap bitmap, SmartTileWebViewClient smartTileWebViewClient, Continuation continuation) {
        super(2, continuation);
        this.$bitmap = bitmap;
        this.holder = smartTileWebViewClient;
    }

    /**
     * Each launch gets its own instance, but the bitmap and client it captures are shared.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PlaceholderImageSetter(this.$bitmap, this.holder, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        PlaceholderImageSetter placeholderImageSetter = (PlaceholderImageSetter) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        placeholderImageSetter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the incoming result carries a failure, it is rethrown here before any view is
        // touched.
        ResultKt.throwOnFailure(result);
        SmartTileWebViewClient smartTileWebViewClient = this.holder;
        Bitmap bitmap = this.$bitmap;
        if (bitmap != null) {
            ImageView imageView = smartTileWebViewClient.imageView;
            if (imageView != null) {
                // Errors from showing the bitmap are logged rather than rethrown, so the coroutine
                // still completes normally.
                try {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Timber.e(e, "Failed to show placeholder image");
                }
            }
        } else {
            ImageView imageView2 = smartTileWebViewClient.imageView;
            if (imageView2 != null) {
                // GONE also removes the view from layout, so it takes up no space while no
                // placeholder exists.
                imageView2.setVisibility(View.GONE);
            }
        }
        return Unit.INSTANCE;
    }
}
