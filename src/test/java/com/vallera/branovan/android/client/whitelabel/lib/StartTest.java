package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.pritefen.HeroImageMenuItem;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
        // nothing covers it: no Play services dialog, no empty top card; the selected tab's label reads
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_top_card_container).getVisibility());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_fragment_container)).getChildAt(0);
        HeroImageMenuItem tab = (HeroImageMenuItem) tabs.getChildAt(0);
        assertNotEquals(((ColorDrawable) tab.getBackground()).getColor(), tab.getTextView().getCurrentTextColor());
        // an unselected tab shows its icon too
        HeroImageMenuItem home = (HeroImageMenuItem) tabs.getChildAt(1);
        assertTrue(AppHost.idleUntil(() -> home.imageIconUnselected.isShown() && home.imageIconUnselected.getDrawable() != null));
        // the map's buttons show a shape, not an empty square and circle
        assertNotNull(((ImageView) main.findViewById(R.id.map_back_button)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.map_location_button)).getDrawable());
    }
}
