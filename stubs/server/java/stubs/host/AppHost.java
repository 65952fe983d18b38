package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import concurrent.ExecutorHolder;

import stubs.backend.BackendStandIn;
import stubs.maps.MapRendererStandIn;

/**
 * Stand-in for the device's part of the app's start under Robolectric (not the app): starts the
 * backend stand-in on a free local port, points the manifest's application at it, and starts the
 * launcher activity and the activity it hands on to, binding the beacon service as Android does.
 * The device has Google Play services: {@link PlayServices} answers the app's check for them, and
 * the maps renderer stand-in draws its maps.
 */
public final class AppHost {

    public static BackendStandIn server;

    /** The manifest's application, with its server address pointed at the stand-in on this machine. */
    public static class StandInApplication extends WhiteLabelApplication {
        private Resources resources;

        /** Android creates the manifest's content providers before the application's onCreate; Robolectric does not. */
        @Override
        public void onCreate() {
            try {
                for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            if (resources == null && base != null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.server_addr ? server.url() : super.getString(id);
                    }
                };
            }
            return resources == null ? base : resources;
        }
    }

    /**
     * The device's Google Play services, where the app asks whether they are there: a Robolectric
     * shadow of GoogleApiAvailability (named, with its package, in src/test/resources/robolectric.properties)
     * that reports them present, so the main activity shows no "won't run without Google Play services" dialog.
     */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The device's clock where a background thread of the app sleeps: SystemClock.sleep blocks that
     * thread, as on a device (Robolectric's paused clock only moves its time on, so the main
     * activity's push hand-off, which retries every 500 ms until the activity has resumed, gave up
     * before onResume had ended). On the main thread it stays Robolectric's. Named in
     * src/test/resources/robolectric.properties.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private AppHost() {
    }

    public static BackendStandIn startServer() throws IOException {
        server = new BackendStandIn(Paths.get("stubs/server/catalogue.json"));
        return server;
    }

    /** Runs the main looper and waits for background work until the condition holds, for up to 30 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Waits until the app has answered all it asked and the user sees it: the SDK runs no command
     * and has none waiting (syncs included), the main looper has run what they posted, and the
     * condition holds, on two looks in a row (a command may be between its queue and its thread at
     * one look); for up to 30 s. The commands running now end before the looper runs, as an answer
     * may change a list's data on its own thread before it posts the list's refresh.
     */
    public static boolean idleUntilAnswered(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 300 && !sdkIdle(); i++) {
            Thread.sleep(50);
        }
        final int[] looks = {0};
        return idleUntil(() -> (looks[0] = sdkIdle() && shadowOf(Looper.getMainLooper()).isIdle()
                && shown.getAsBoolean() ? looks[0] + 1 : 0) == 2);
    }

    private static boolean sdkIdle() {
        final ExecutorHolder executors = ReflectionHelpers.getField(
                ((WhiteLabelApplication) RuntimeEnvironment.getApplication()).sdk, "executor");
        final List<ThreadPoolExecutor> all = new ArrayList<>();
        synchronized (executors) {
            all.add((ThreadPoolExecutor) executors.executorService);
            all.addAll(executors.serialExecutors.values());
        }
        for (ThreadPoolExecutor executor : all) {
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Starts the launcher activity and the main activity it starts; null if it starts none. */
    public static WhiteLabelMainActivity launch() throws InterruptedException {
        MapRendererStandIn.install();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        if (!idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            return null;
        }
        if (!WhiteLabelMainActivity.class.getName().equals(next[0].getComponent().getClassName())) {
            return null;
        }
        BeaconScanningService beacons = Robolectric.buildService(BeaconScanningService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BeaconScanningService.class),
                beacons.onBind(new Intent(RuntimeEnvironment.getApplication(), BeaconScanningService.class)));
        WhiteLabelMainActivity main = Robolectric.buildActivity(WhiteLabelMainActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }
}
