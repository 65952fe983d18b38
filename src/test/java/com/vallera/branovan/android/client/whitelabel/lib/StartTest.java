package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.SplashScreenActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendStandIn;

/**
 * The app's start, from the launcher activity to the main activity's first screen, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.StandInApplication.class)
public class StartTest {

    private static BackendStandIn server;

    /** The manifest's application, with its server address pointed at the stand-in. */
    public static class StandInApplication extends WhiteLabelApplication {
        private Resources resources;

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

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendStandIn(Paths.get("stubs/server/catalogue.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void launcherLeadsToTheMainActivitysFirstScreen() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("the splash screen started no activity", next);
        assertEquals(WhiteLabelMainActivity.class.getName(), next.getComponent().getClassName());

        // As Android does, a bound service is created and hands its binder to the connection.
        BeaconScanningService beacons = Robolectric.buildService(BeaconScanningService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BeaconScanningService.class),
                beacons.onBind(new Intent(RuntimeEnvironment.getApplication(), BeaconScanningService.class)));
        WhiteLabelMainActivity main = Robolectric.buildActivity(WhiteLabelMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull("the main activity shows no first screen", first);
        assertNotNull(first.getView());
    }
}
