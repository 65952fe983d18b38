/*
 * Static one-line wrappers that forward to newer Android platform settings on job, keystore, image
 * decoder, text layout, WebView and window objects; the caller passes in the object and the
 * wrapper applies one fixed or given value to it.
 */
package app.hero;

import android.app.job.JobInfo;
import android.graphics.ImageDecoder;
import android.net.NetworkRequest;
import android.security.keystore.KeyGenParameterSpec;
import android.text.StaticLayout;
import android.view.WindowManager;
import android.webkit.TracingConfig;
import android.webkit.WebView;

public abstract class ApiCompat {
    public static KeyGenParameterSpec.Builder setStrongBoxBacked(final KeyGenParameterSpec.Builder builder) {
        // Asks for the generated key to be held in StrongBox hardware, and returns the same
        // builder so the caller can keep chaining.
        return builder.setIsStrongBoxBacked(true);
    }

    public static void newTracingBuilder() {
        new TracingConfig.Builder();
    }

    public static void setImportantForeground(final JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(final JobInfo.Builder builder, final NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void setSoftwareAllocator(final ImageDecoder imageDecoder) {
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void setFallbackLineSpacing(final StaticLayout.Builder builder, final boolean b) {
        builder.setUseLineSpacingFromFallbacks(b);
    }

    public static void setAuthDataSuffix() {
        // The platform requires this suffix to be set before any WebView is created in the
        // process, so it must be called early.
        WebView.setDataDirectorySuffix("auth");
    }

    public static void setCutoutAlways(final WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 1;
    }

    public static void setCutoutNever(final WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
    }
}
