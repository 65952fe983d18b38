/*
 * Checks loyalty schemes from the app's start: joining, the points balance, collecting a reward
 * tier, the trail map and a refused join. Each test signs a user in with OfferJobsTest.signedIn,
 * seeds the server's wallet with enrol where needed, launches the app and reaches the scheme
 * through the navigator. It then waits with idleUntil for the UI and for the server's records.
 * Scheme detail is a page inside an OfferDetailFragment pager, so page finds the current child
 * fragment by its item tag and schemePage waits until that page shows the named scheme.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static com.vallera.branovan.android.client.whitelabel.lib.OfferJobsTest.card;
import static com.vallera.branovan.android.client.whitelabel.lib.OfferJobsTest.listShown;
import static com.vallera.branovan.android.client.whitelabel.lib.OfferJobsTest.shown;
import static com.vallera.branovan.android.client.whitelabel.lib.OfferJobsTest.signedIn;
import static com.vallera.branovan.android.client.whitelabel.lib.OfferJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.hero.LoyaltyDetailFragment;
import app.hero.OfferDetailFragment;
import app.hero.OfferListFragment;
import app.hero.SiteDetailFragment;
import app.hero.WalletListFragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;
import stubs.maps.MapRendererStandIn;
import stubs.maps.MapRendererStandIn.StandInMap;

/** Loyalty scheme jobs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class LoyaltyJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
        // Installed once for the class so the scheme's map is recorded in MapRendererStandIn.maps
        // for the map test.
        MapRendererStandIn.install();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.server.close();
    }

    private static ObjectNode membership(String userKey, String schemeKey) {
        // Scans the user's wallet entries on the server for loyaltyScheme.loyaltySchemeKey; path
        // never yields null, so an entry without those fields reads as empty text and does not
        // match.
        for (ObjectNode entry : AppHost.server.wallets.get(userKey)) {
            if (schemeKey.equals(entry.path("loyaltyScheme").path("loyaltySchemeKey").asText())) return entry;
        }
        // Null means the user has not joined, which the waits use to keep polling.
        return null;
    }

    /** The loyalty page the detail pager shows, once its view is made. */
    private static LoyaltyDetailFragment schemePage(WhiteLabelMainActivity main, String name) throws Exception {
        // Waits until the current pager page is a loyalty detail with a view and a displayable
        // named name.
        assertTrue(AppHost.idleUntil(() -> page(main) instanceof LoyaltyDetailFragment && page(main).getView() != null
                && name.equals(((LoyaltyDetailFragment) page(main)).displayable.getName())));
        return (LoyaltyDetailFragment) page(main);
    }

    private static Fragment page(WhiteLabelMainActivity main) {
        // Returns null while the shown screen is not the pager or its viewPager is not set, so
        // callers' wait conditions keep polling.
        if (!(shown(main) instanceof OfferDetailFragment) || ((OfferDetailFragment) shown(main)).viewPager == null) {
            return null;
        }
        OfferDetailFragment pager = (OfferDetailFragment) shown(main);
        // Pages are looked up by the tag "f" plus the current item index, for example "f0" for the
        // first page.
        return pager.getChildFragmentManager().findFragmentByTag("f" + pager.viewPager.getCurrentItem());
    }

    /** Opens the wallet and the detail of the named scheme in it. */
    private static LoyaltyDetailFragment openFromWallet(WhiteLabelMainActivity main, String name) throws Exception {
        main.navigator.showWalletScreen(DisplayAttributes.emptyAttributes());
        // The wallet list card whose name matches is clicked, opening the pager on that scheme.
        card(listShown(main, WalletListFragment.class), name).itemView.performClick();
        return schemePage(main, name);
    }

    @Test
    public void joinALoyaltySchemeFromItsCard() throws Exception {
        String userKey = signedIn("anna");
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        // The card's fab is the join action for the scheme.
        card(listShown(main, OfferListFragment.class), "Coffee card").fab.performClick();
        // Success is shown twice: the server holds a membership, and the success toast appears.
        assertTrue(AppHost.idleUntil(() -> membership(userKey, "scheme-coffee") != null));
        assertTrue(AppHost.idleUntil(() -> app.getString(R.string.issuable_item_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void schemeDetailShowsThePointsBalance() throws Exception {
        String userKey = signedIn("bruno");
        // Enrols with 120 points before launch so the detail reads that balance.
        AppHost.server.enrol(userKey, "scheme-points", 120);
        WhiteLabelMainActivity main = AppHost.launch();
        LoyaltyDetailFragment detail = openFromWallet(main, "Bakery points");
        // The detail's texts must include the balance 120 followed by "points", and the "Use
        // points" action.
        assertTrue(AppHost.idleUntil(() -> texts(detail.getView()).contains("[120][points]")));
        assertTrue(texts(detail.getView()), texts(detail.getView()).contains("[Use points]"));
    }

    @Test
    public void collectARewardTierFromTheStampCard() throws Exception {
        String userKey = signedIn("clara");
        // Enrols with 12 points; the tier on the tenth stamp costs 10, leaving 12 - 10 = 2 after
        // collection.
        ObjectNode card = AppHost.server.enrol(userKey, "scheme-coffee", 12);
        WhiteLabelMainActivity main = AppHost.launch();
        LoyaltyDetailFragment detail = openFromWallet(main, "Coffee card");
        // the catalogue's stamp image loaded, the card shows its grid: ten stamps, the tenth a reward tier
        assertTrue(AppHost.idleUntil(() -> stampGrid(detail) != null && stampGrid(detail).getChildCount() == 10));
        // Index 9 is the tenth stamp, the reward tier, described by its reward's name.
        ImageView tierStamp = stampGrid(detail).getChildAt(9).findViewById(R.id.image_view_stamp);
        assertTrue(tierStamp.getContentDescription().toString(), tierStamp.getContentDescription().toString().contains("Free coffee"));
        tierStamp.performClick();
        // collected offline: the card shows the points left
        assertTrue(AppHost.idleUntil(() -> ((LoyaltyScheme) detail.displayable.item).getLoyaltyPoints().getPointsTotal() == 2));
        // and the sync the collection starts uploads the reward event
        assertTrue(AppHost.idleUntil(() -> !AppHost.server.loyaltyEvents.isEmpty()));
        // The first uploaded event must name the scheme, be of type REWARD and carry the tier's 10
        // points.
        JsonNode event = AppHost.server.loyaltyEvents.get(0);
        assertEquals("scheme-coffee", event.path("loyaltySchemeKey").asText());
        assertEquals("REWARD", event.path("type").asText());
        assertEquals(10, event.path("points").asInt());
        // the server takes the reward off the balance, as the card showed it and shows it after the sync
        assertEquals(2, card.path("cardPoints").asInt());
        // The displayed total stays 2 after the sync.
        assertTrue(AppHost.idleUntilAnswered(() -> ((LoyaltyScheme) detail.displayable.item).getLoyaltyPoints().getPointsTotal() == 2));
    }

    /** A points scheme collected at its sites in any order maps them; a site's info window opens that site. */
    @Test
    public void aTrailSiteOpensFromTheSchemeMap() throws Exception {
        String userKey = signedIn("elena");
        ObjectNode card = AppHost.server.enrol(userKey, "scheme-points", 1);
        // A UNIQUE collection type with a stamp tied to a site leads the detail to show a map of
        // its sites.
        card.with("loyaltyScheme").put("collectionType", "UNIQUE");
        // Reads the second site of the catalogue file, resolved against the working directory, as
        // the stamp's site.
        JsonNode market = new ObjectMapper().readTree(new File("stubs/server/catalogue.json")).path("sites").get(1);
        // One uncollected stamp at that site puts a single "Market Square" marker on the map.
        card.putArray("stampCollection").addObject().put("stamp", 1).put("collected", false).set("site", market);
        WhiteLabelMainActivity main = AppHost.launch();
        // Cleared so that lastMap is the map this test opens.
        MapRendererStandIn.maps.clear();
        openFromWallet(main, "Bakery points");
        assertTrue("no trail map", AppHost.idleUntil(() -> MapRendererStandIn.lastMap() != null
                && MapRendererStandIn.lastMap().markersTitled("Market Square").size() == 1));
        StandInMap trail = MapRendererStandIn.lastMap();
        // Tapping the marker's info window must open that site's detail, checked by its key.
        trail.tapInfoWindow(trail.markersTitled("Market Square").get(0));
        assertTrue("no site detail", AppHost.idleUntil(() -> shown(main) instanceof SiteDetailFragment && shown(main).isResumed()));
        assertEquals("site-market", ((SiteDetailFragment) shown(main)).site.getSiteKey());
    }

    private static GridView stampGrid(LoyaltyDetailFragment detail) {
        // Null before the detail's view exists.
        return detail.getView() != null ? detail.getView().findViewById(R.id.grid_view) : null;
    }

    @Test
    public void joiningASchemeJoinedElsewhereIsRefused() throws Exception {
        String userKey = signedIn("dmitri");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        OfferListFragment list = listShown(main, OfferListFragment.class);
        // joined on another device since the app last synced
        AppHost.server.enrol(userKey, "scheme-coffee", 0);
        card(list, "Coffee card").fab.performClick();
        // the server's reason is shown
        assertTrue(AppHost.idleUntil(() -> "Already a member of this scheme".equals(ShadowToast.getTextOfLatestToast())));
        // The server's wallet still holds a single entry, so the refused join added none.
        assertEquals(1, AppHost.server.wallets.get(userKey).size());
    }
}
