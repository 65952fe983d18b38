package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.sdk.model.Consumer;

import app.hero.SiteDetailFragment;
import app.hero.SiteMapFragment;
import app.hero.SiteSearchFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.host.AppHost;
import stubs.maps.MapRendererStandIn;
import stubs.maps.MapRendererStandIn.StandInMap;

/**
 * The site jobs from the app's start: site search, the site map, site detail and the favourite
 * site, against the backend stand-in, with the maps renderer stand-in in place of Play services'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class SiteJobsTest {

    /**
     * One server serves every test in the class, so changes such as the consumer added by the
     * favourite test stay for later tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.server.close();
    }

    @Test
    public void siteSearchFindsTheSitesByText() throws Exception {
        SiteMapFragment map = openMap(AppHost.launch());
        SiteSearchFragment panel = openSearchPanel(map);
        // The catalogue holds two sites, and the panel lists both before any search.
        assertTrue("the panel lists no sites", AppHost.idleUntil(() -> rows(panel.getRecyclerView()).size() == 2));
        // The data store holds the full list, and the no-match test below checks that searching
        // leaves it at two.
        assertEquals(2, application().dataStore.getSites().size());

        // The second argument submits the query. "market" is expected to leave only the row
        // "Market Square" and to remove the Harbour Street marker from the map.
        map.searchView.setQuery("market", true);
        assertTrue("the text search found no single site", AppHost.idleUntil(() -> rows(panel.getRecyclerView()).size() == 1));
        assertEquals("Market Square", rows(panel.getRecyclerView()).get(0));
        assertTrue(AppHost.idleUntil(() -> MapRendererStandIn.lastMap().markersTitled("Harbour Street").isEmpty()));
        assertEquals(1, MapRendererStandIn.lastMap().markersTitled("Market Square").size());
    }

    @Test
    public void siteSearchWithNoMatchEmptiesTheList() throws Exception {
        SiteMapFragment map = openMap(AppHost.launch());
        SiteSearchFragment panel = openSearchPanel(map);
        assertTrue(AppHost.idleUntil(() -> rows(panel.getRecyclerView()).size() == 2));

        map.searchView.setQuery("no such cafe", true);
        // The fail message names the case being guarded: rows from the earlier search must not
        // stay on screen.
        assertTrue("sites of the earlier search stay listed", AppHost.idleUntil(() -> rows(panel.getRecyclerView()).isEmpty()));
        assertEquals(2, application().dataStore.getSites().size());
    }

    @Test
    public void siteMapClustersTheSitesSavesTheCameraAndOpensATappedSite() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        openMap(main);
        // The maps list was cleared in openMap, so lastMap() is this screen's map once a marker
        // appears.
        assertTrue("no site markers", AppHost.idleUntil(() -> MapRendererStandIn.lastMap().markersTitled("Market Square").size() == 1));
        StandInMap shown = MapRendererStandIn.lastMap();
        // The camera first opens at zoom 14.
        assertEquals(14f, shown.camera.zoom, 0f);

        // Moves the camera centre. The preference is stored as a float, so 50.3705 is compared as
        // 50.3705f, and the 0f default means nothing has been saved yet.
        shown.drag(new LatLng(50.3705, -4.1410));
        AppPreferences prefs = application().preferences;
        assertTrue("the camera position was not saved",
                AppHost.idleUntil(() -> prefs.sharedPreferences.getFloat(AppPreferences.MAP_LAST_LAT, 0f) == 50.3705f));

        assertTrue(shown.tap(shown.markersTitled("Market Square").get(0)));
        assertTrue("no site detail", AppHost.idleUntil(() -> shownFragment(main, SiteDetailFragment.class) != null));
        assertEquals("site-market", ((SiteDetailFragment) shownFragment(main, SiteDetailFragment.class)).site.getSiteKey());
        assertEquals("site-market", prefs.getMapLastSite());
        // After the tap, the marker's icon value is expected to read 120.0f.
        assertEquals(120.0f, shown.markersTitled("Market Square").get(0).icon);
    }

    @Test
    public void siteDetailShowsOpeningHoursAndStartsDirections() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        SiteSearchFragment panel = openSearchPanel(openMap(main));
        assertTrue(AppHost.idleUntil(() -> rows(panel.getRecyclerView()).contains("Harbour Street")));
        // rows returns rows in child order, so its index picks the matching child view to click.
        panel.getRecyclerView().getChildAt(rows(panel.getRecyclerView()).indexOf("Harbour Street")).performClick();
        assertTrue("no site detail", AppHost.idleUntil(() -> shownFragment(main, SiteDetailFragment.class) != null));
        SiteDetailFragment detail = (SiteDetailFragment) shownFragment(main, SiteDetailFragment.class);
        assertTrue(texts(laidOut(detail.getView())).contains("Harbour Street"));
        // Opening hours are in the second row of the detail list. Scrolling and then laying out
        // makes the list bind that row before its texts are read.
        detail.recyclerView.scrollToPosition(1);
        assertTrue("no opening hours", AppHost.idleUntil(() -> texts(laidOut(detail.getView())).stream().anyMatch(t -> t.contains("07:30-18:00"))));

        // Registers an activity that takes VIEW intents with the geo scheme and the default
        // category, so the directions intent has a target to resolve to.
        ComponentName mapsApp = new ComponentName("com.example.maps", "com.example.maps.Directions");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mapsApp);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mapsApp, geo);
        detail.primaryButton.performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertNotNull("no directions started", directions);
        // Expects the site's coordinates, 50.37,-4.14, as both the position and the query, with
        // the site name as the label.
        assertEquals("geo:50.37,-4.14?q=50.37,-4.14(Harbour Street)", directions.getDataString());
    }

    @Test
    public void favouriteSiteGoneFromTheNetworkIsChosenAgainAndSaved() throws Exception {
        // The new consumer's saved favourite is set to "site-closed", which the test expects the
        // app to treat as a site that must be chosen again.
        String userKey = AppHost.server.addConsumer("fav@example.com", "secret-1");
        ((ObjectNode) AppHost.server.consumers.get(userKey)).putObject("attributes")
                .put("site", "site-closed").put("siteName", "Old Quay");
        // Signs in through the SDK before launch, so the app starts with this consumer and checks
        // the favourite.
        signIn("fav@example.com", "secret-1");
        WhiteLabelMainActivity main = AppHost.launch();
        FragmentManager manager = main.getSupportFragmentManager();
        assertTrue("no favourite site dialog", AppHost.idleUntil(() -> manager.findFragmentByTag("CHOOSE_FAVORITE_SITE") != null));
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("CHOOSE_FAVORITE_SITE");
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview);
        View save = dialog.getView().findViewById(R.id.primaryActionButton);
        assertTrue(AppHost.idleUntil(() -> rows(list).contains("Market Square")));
        // Save stays disabled until a row has been chosen.
        assertFalse("save is offered before a site is chosen", save.isEnabled());

        // A real touch down and up sent through the list, rather than performClick, is the input
        // the list expects for selecting a row.
        tap(list, list.getChildAt(rows(list).indexOf("Market Square")));
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue("the favourite site was not saved", AppHost.idleUntil(() ->
                "site-market".equals(AppHost.server.consumers.get(userKey).path("attributes").path("site").asText())));
        assertEquals("Market Square", AppHost.server.consumers.get(userKey).path("attributes").path("siteName").asText());
        // Also waits for the dialog to close and for the SDK's local consumer to hold the new
        // site.
        assertTrue("the dialog stays", AppHost.idleUntilAnswered(() -> manager.findFragmentByTag("CHOOSE_FAVORITE_SITE") == null
                && "site-market".equals(application().sdk.getConsumer().getAttributes().get("site"))));
    }

    private static WhiteLabelApplication application() {
        return (WhiteLabelApplication) RuntimeEnvironment.getApplication();
    }

    private static void signIn(String username, String password) throws InterruptedException {
        // A one-element array lets the callback store the consumer; the message passed to the
        // callback is ignored.
        Consumer[] signedIn = new Consumer[1];
        application().sdk.loginConsumer(message -> signedIn[0] = application().sdk.getConsumer(),
                new Consumer.Builder().setUserName(username).setPassword(password).build());
        // Passes once the callback has run and the SDK has a consumer.
        assertTrue("sign-in failed", AppHost.idleUntil(() -> signedIn[0] != null));
    }

    /** Taps the bottom menu's map item. */
    private static SiteMapFragment openMap(WhiteLabelMainActivity main) throws InterruptedException {
        assertNotNull(main);
        // Clearing the recorded maps makes lastMap() null until this screen creates its own map.
        MapRendererStandIn.maps.clear();
        // The menu item is found by its label "Our cafes". The loop climbs from the label's
        // TextView to the nearest clickable ancestor, which is the view that handles the click.
        View item = find(main.getWindow().getDecorView(), "Our cafes");
        assertNotNull("no map item in the menu", item);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Waits for both the resumed map fragment and its map, because later steps read markers
        // through lastMap().
        assertTrue("no map screen", AppHost.idleUntil(() -> shownFragment(main, SiteMapFragment.class) != null
                && MapRendererStandIn.lastMap() != null));
        return (SiteMapFragment) shownFragment(main, SiteMapFragment.class);
    }

    /** Taps the map's search field, which opens the search panel. */
    private static SiteSearchFragment openSearchPanel(SiteMapFragment map) throws InterruptedException {
        // Focusing the search view's inner text field, not the SearchView itself, is what opens
        // the panel as a child fragment of the map.
        View field = map.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.requestFocus();
        assertTrue("no search panel", AppHost.idleUntil(() ->
                map.getChildFragmentManager().findFragmentByTag(SiteMapFragment.SEARCH_PANEL_FRAGMENT_TAG) != null));
        return (SiteSearchFragment) map.getChildFragmentManager().findFragmentByTag(SiteMapFragment.SEARCH_PANEL_FRAGMENT_TAG);
    }

    private static Fragment shownFragment(WhiteLabelMainActivity main, Class<? extends Fragment> type) {
        // Fragments are looked up by a tag equal to their simple class name. Only a resumed
        // fragment that has a view counts, so one still starting or already leaving reads as null.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }

    /** The view laid out on a whole screen, so that its lists bind their rows. */
    private static View laidOut(View view) {
        // Measures at exactly 1080×1920 and lays the view out from its current left and top, so a
        // RecyclerView creates and binds the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + 1080, view.getTop() + 1920);
        return view;
    }

    /** The first text of each row the list shows. */
    private static java.util.List<String> rows(RecyclerView list) {
        // Each child row gives its first visible, non-empty text, or "" when it has none, in the
        // order of the list's children.
        java.util.List<String> rows = new java.util.ArrayList<>();
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            java.util.List<String> texts = texts(list.getChildAt(i));
            rows.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return rows;
    }

    /**
     * Collects visible, non-empty TextView texts depth-first. Hidden or empty TextViews add
     * nothing, and they are not searched further because they are not groups.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the first view, depth-first, whose text equals the given string exactly;
     * contentEquals compares the CharSequence without converting it.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the row, as the list receives it. */
    private static void tap(RecyclerView list, View row) {
        // Touches the row's centre in list coordinates; for a row at top 200 with height 100, y is
        // 250. The up event comes 50 ms after the down.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper, so the click the list posts on ACTION_UP runs before the caller
        // checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
