package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.AppHost;

/**
 * The app's start, from the launcher activity to the main activity's first screen, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.server.close();
    }

    @Test
    public void launcherLeadsToTheMainActivitysFirstScreen() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        assertNotNull("the splash screen started no main activity", main);
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull("the main activity shows no first screen", first);
        assertNotNull(first.getView());
    }
}
