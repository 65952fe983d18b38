/*
 * Coroutine body that draws a view into an ARGB_8888 bitmap, compresses it to PNG in memory, and
 * writes the bytes to the client's cache directory. The body has no suspension points, so invoke
 * runs it to completion in one call. Only the file write is guarded; failures before it propagate
 * to the caller.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Renders the view to a PNG and stores it in the cache directory under a name derived from the URL.
public final class ScreenshotSaver extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SmartTileWebViewClient loader;
    public final View view;

    public ScreenshotSaver(SmartTileWebViewClient smartTileWebViewClient, View view, Continuation continuation) {
        super(2, continuation);
        this.loader = smartTileWebViewClient;
        this.view = view;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ScreenshotSaver(this.loader, this.view, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ScreenshotSaver screenshotSaver = (ScreenshotSaver) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        screenshotSaver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        SmartTileWebViewClient smartTileWebViewClient = this.loader;
        // Throws NullPointerException here when the client is null, before any bitmap is made.
        smartTileWebViewClient.getClass();
        View view = this.view;
        // Bitmap.createBitmap throws IllegalArgumentException when width or height is 0, for
        // example for a view not yet laid out; this happens outside the try block.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out to its current size, which matches the bitmap.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String fileName = smartTileWebViewClient.url.replace("/", "_").replace(".", "_").replace(":", "_");
        // An existing file with this name is overwritten; try-with-resources closes the stream
        // even when the write fails.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(smartTileWebViewClient.context.getCacheDir(), fileName))) {
            fileOutputStream.write(bytes);
        } catch (Exception e) {
            Timber.e(e, "Failed to save screen");
        }
        return Unit.INSTANCE;
    }
}
