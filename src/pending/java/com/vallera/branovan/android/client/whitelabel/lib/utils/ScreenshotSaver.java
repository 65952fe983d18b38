package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

// Renders the view to a PNG and stores it in the cache directory under a name derived from the URL.
public final class ScreenshotSaver extends Za.i_2 implements gb.n_2 {
    public final SmartTileWebViewClient loader;
    public final View view;

    public ScreenshotSaver(SmartTileWebViewClient smartTileWebViewClient, View view, Xa.e_2 continuation) {
        super(2, continuation);
        this.loader = smartTileWebViewClient;
        this.view = view;
    }

    @Override
    public final Xa.e_2 create(Object value, Xa.e_2 continuation) {
        return new ScreenshotSaver(this.loader, this.view, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the body straight away on the new instance and returns unit without suspending.
        ScreenshotSaver screenshotSaver = (ScreenshotSaver) create((yc.y_2) scope, (Xa.e_2) continuation);
        Ta.v_2 unit = Ta.v_2.a;
        screenshotSaver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Ya.a_2 suspended = Ya.a_2.COROUTINE_SUSPENDED;
        w4.a_2.s(result);
        SmartTileWebViewClient smartTileWebViewClient = this.loader;
        smartTileWebViewClient.getClass();
        View view = this.view;
        // The bitmap takes the view's current size. Bitmap.createBitmap throws when the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out to its layout-param size only after the bitmap is sized, so
        // anything beyond the bitmap is clipped.
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(canvas);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String fileName = smartTileWebViewClient.url.replace("/", "_").replace(".", "_").replace(":", "_");
        // A write failure is only logged, and the result is unit either way.
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(smartTileWebViewClient.context.getCacheDir(), fileName))) {
            fileOutputStream.write(bytes);
        } catch (Exception e) {
            Object[] args = new Object[0];
            xd.d_2.a.d(e, "Failed to save screen", args);
        }
        return Ta.v_2.a;
    }
}
