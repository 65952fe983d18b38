/*
 * Drives the app end to end under Robolectric. Each test starts the main activity with
 * AppHost.launch and waits with AppHost.idleUntil for an expected fragment, either the one in the
 * main container or one added by tag. It then taps tiles and tabs, follows links or presses back,
 * and checks the screen, the WebView shadow or the server's records. The helpers home and tile
 * measure and lay out the home RecyclerView by hand so that tiles are bound and can be found by
 * the HeroImage set as their tag. One server is started before the class's tests and closed after
 * them, and PostingWebView keeps posted requests in a static list.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.FragmentWebViewClient;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import app.hero.HeroImageFragment2;
import app.hero.InvitesFragment;
import app.hero.LoyaltyDetailFragment;
import app.hero.OfferDetailFragment2;
import app.hero.OfferListFragment;
import app.hero.PromotionFragment;
import app.hero.RegistrationFormFragment;
import app.hero.SiteDetailFragment;
import app.hero.SiteMapFragment;
import app.hero.WalletFragment;
import app.hero.WebPageFragment;
import app.hero.WelcomeFragment;
import app.pritefen.HeroImageMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.host.AppHost;

/**
 * Home, web and deep-link jobs, each from the app's start (AppHost.launch) against the backend
 * stand-in: hero tiles in each layout, tab bar and wallet badge, web page screen, hero web tiles,
 * deep links and menu images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class, shadows = HomeJobsTest.PostingWebView.class)
public class HomeJobsTest {

    /** Robolectric's WebView has no engine and keeps no POST; this one records what is posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Every postUrl call on any WebView appends here, and the list is static, so it outlives
         * each test; heroWebTilePostsItsPayload clears it before launching.
         */
        public static final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Joins the URL and the body with one space and decodes the body as UTF-8, so a reader
            // splits on the first space only, as split(" ", 2) does.
            posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class; every test reaches the backend through this one
        // server.
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Closes the shared server once every test in the class has run.
        AppHost.server.close();
    }

    private static Fragment screen(WhiteLabelMainActivity main) {
        // Returns null while the container holds no fragment, which await treats as nothing shown
        // yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T> T await(WhiteLabelMainActivity main, Class<T> type) throws InterruptedException {
        // Polls until the container holds an instance of type whose view exists; on failure the
        // message names whichever fragment was shown instead.
        assertTrue("no " + type.getSimpleName() + " shown, but " + screen(main),
                AppHost.idleUntil(() -> type.isInstance(screen(main)) && screen(main).getView() != null));
        // The cast happens only after the wait has proved the type.
        return type.cast(screen(main));
    }

    /** A screen added over the current one (a page that is not full screen), by its tag. */
    private static <T extends Fragment> T awaitAdded(WhiteLabelMainActivity main, Class<T> type) throws InterruptedException {
        // The tag is the class's simple name, and the fragment counts only once isVisible, that is
        // added, not hidden and with its view attached and visible.
        assertTrue("no " + type.getSimpleName() + " added", AppHost.idleUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
            return f != null && f.isVisible();
        }));
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** The tab bar item with this title. */
    private static HeroImageMenuItem tab(WhiteLabelMainActivity main, String title) {
        // The tab items are the children of the first child of the bottom container, and each is
        // matched by the title stored as its tag, for example "Wallet".
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.bottom_fragment_container);
        ViewGroup items = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(items.getChildAt(i).getTag())) {
                return (HeroImageMenuItem) items.getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so callers can chain on the result.
        throw new AssertionError("no tab " + title);
    }

    /** The wallet tab's badge as shown: its count, or "" while hidden. */
    private static String badge(WhiteLabelMainActivity main) {
        TextView counter = tab(main, "Wallet").getBadgeCounter();
        // A hidden or gone counter reads as "", so badge is "2" after adjustUnreadCount(2) and ""
        // once the counter is hidden again.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    /** The bound tile (view tagged with its hero image) of this key on the home screen. */
    static View tile(HeroImageFragment2 home, String key) {
        // Searches the whole RecyclerView tree and keeps the first view whose tag is a HeroImage
        // with this key; it returns null until that tile is bound, which the idleUntil loops use
        // as their stop test.
        List<View> found = new ArrayList<>();
        collect(home.recyclerView, v -> v.getTag() instanceof HeroImage
                && key.equals(((HeroImage) v.getTag()).getHeroImageKey()), found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Pre-order recursion adds a matching parent before its children, so found.get(0) is the
     * outermost match.
     */
    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    static HeroImageFragment2 home(WhiteLabelMainActivity main) throws InterruptedException {
        // Goes through the tab bar on every call, so calling home again from another screen brings
        // the home fragment back.
        tab(main, "Home").performClick();
        HeroImageFragment2 home = await(main, HeroImageFragment2.class);
        // The list is measured and laid out by hand at 1080 wide and up to 20000 high, so the
        // adapter binds tiles into a tall area rather than a single screenful.
        home.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        home.recyclerView.layout(0, 0, 1080, 20000);
        assertTrue("no hero tiles", AppHost.idleUntil(() -> {
            // Layout is repeated on each poll because tiles whose data arrives later are bound
            // only on a new layout pass; hero-coffee appearing is taken as proof that the list is
            // filled.
            home.recyclerView.layout(0, 0, 1080, 20000);
            return tile(home, "hero-coffee") != null;
        }));
        return home;
    }

    private static WhiteLabelApplication signIn(String username) throws InterruptedException {
        WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        // Adds a consumer with a fixed password and gives it offer-coffee on the server before
        // logging in, so the user's wallet holds that offer.
        String userKey = AppHost.server.addConsumer(username, "secret-1");
        AppHost.server.give(userKey, "offer-coffee");
        // The login callback is ignored; the wait below checks getConsumer instead.
        app.sdk.loginConsumer(message -> { }, new Consumer.Builder().setUserName(username).setPassword("secret-1").build());
        // Returns only once the SDK holds the consumer.
        assertTrue(AppHost.idleUntil(() -> app.sdk.getConsumer() != null));
        return app;
    }

    @Test
    public void heroTilesInEachLayoutTheConfigurationNames() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        HeroImageFragment2 home = home(main);
        WhiteLabelApplication app = home.getWhiteLabelApplication();
        // layout name -> tile layout code of the binder (HeroImageBinder.Default), and the height of
        // the second tile (hero-card) in full tile heights
        String[] layouts = {"1fullsize", "1fullsizesquare", "grid", "1plus2", "list"};
        // codes[i] and secondTileHalves[i] belong to layouts[i]. The expected hero-card image
        // height is full * halves / 2 in integer arithmetic, so with an itemHeight of 600, "grid"
        // (2 halves) expects 600 and "1plus2" (1 half) expects 300.
        int[] codes = {0, 1, 4, 2, 5};
        int[] secondTileHalves = {1, 2, 2, 1, 2};
        try {
            for (int i = 0; i < layouts.length; i++) {
                // Changes the configuration the server returns; the finally block removes it so
                // later tests see the default layout.
                AppHost.server.configuration().put("homeScreenLayout", layouts[i]);
                // the app's main search, as on a better location fix: the new configuration restyles home
                app.sdk.search((MessageListener<SearchResultMessage>) (MessageListener) app.getLocationSearchCallback(), app.buildMainSearch());
                // Copied into a final local so the lambda below can read it.
                int code = codes[i];
                // The search answer arrives asynchronously, so heights are checked only after the
                // adapter's style has switched to this layout's code.
                assertTrue(layouts[i], AppHost.idleUntil(() -> home.adapter.currentStyle.Default == code));
                // Laid out again so the restyled tiles are bound before they are looked up.
                home.recyclerView.layout(0, 0, 1080, 20000);
                AppHost.idleUntil(() -> tile(home, "hero-card") != null);
                assertNotNull(layouts[i] + ": no wallet tile", tile(home, "hero-card"));
                int full = home.adapter.currentStyle.itemHeight;
                assertTrue(full > 0);
                assertEquals(layouts[i], full * secondTileHalves[i] / 2,
                        tile(home, "hero-card").findViewById(R.id.hero_image).getLayoutParams().height);
            }
        } finally {
            AppHost.server.configuration().remove("homeScreenLayout");
        }
        // pull to refresh: the hero images are searched again and stay shown
        home.getSwipeRefreshListener().onRefresh();
        // Refresh passes only when the fragment again holds 11 hero images from the repeated
        // search.
        assertTrue(AppHost.idleUntil(() -> home.heroImages.size() == 11));

        // tap routing: a tile opens its screen (hero-card: the wallet, signed out: its sign-in prompt)
        tile(home, "hero-card").performClick();
        await(main, WalletFragment.class);
    }

    @Test
    public void verificationGateAsksAnUnverifiedMemberForTheirEmail() throws Exception {
        // Signs in before launch so the home screen opens for this member.
        signIn("vera");
        WhiteLabelMainActivity main = AppHost.launch();
        HeroImageFragment2 home = home(main);
        // hero-members needs a verified e-mail: the tile asks for it instead of opening the offer
        tile(home, "hero-members").performClick();
        // The dialog is identified by the dialog_phone_number_field view it contains, and the
        // screen remaining HeroImageFragment2 shows the offer did not open.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_phone_number_field));
        assertTrue(screen(main) instanceof HeroImageFragment2);
    }

    @Test
    public void tabBarSwitchesScreensAndClearsTheWalletBadge() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        // With no navigation, the app is expected to start on the site map, whose tab is "Our
        // cafes".
        await(main, SiteMapFragment.class);
        assertTrue(tab(main, "Our cafes").isSelected());
        assertEquals("", badge(main));

        // Grants the notification permission before the unread count changes, and the badge is
        // read only after that.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        app.adjustUnreadCount(2);
        // The idleUntil result is ignored here; the assertEquals that follows reports a failure
        // with the actual badge text.
        AppHost.idleUntil(() -> "2".equals(badge(main)));
        assertEquals("2", badge(main));

        tab(main, "Home").performClick();
        await(main, HeroImageFragment2.class);
        assertTrue(tab(main, "Home").isSelected());

        tab(main, "Wallet").performClick();
        await(main, WalletFragment.class);
        assertTrue(tab(main, "Wallet").isSelected());
        // Opening the wallet is expected to hide the badge, so the wait ends on "".
        AppHost.idleUntil(() -> "".equals(badge(main)));
        assertEquals("", badge(main));
    }

    @Test
    public void webPageLoadsShowsTheErrorPageGoesBackAndSavesAnImage() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        HeroImageFragment2 home = home(main);
        tile(home, "hero-news").performClick();
        WebPageFragment page = awaitAdded(main, WebPageFragment.class);
        ShadowWebView web = shadowOf(page.webView);
        // The hero-news tile is expected to load this URL in the added page's WebView.
        assertEquals("https://web.backend.example/news", web.getLastLoadedUrl());
        // its title reads on its bar
        TextView title = page.requireView().findViewById(R.id.actionBarTitle);
        assertEquals("News", title.getText().toString());
        // Checks only that the title colour differs from the bar's colour, which needs the bar
        // background to be a ColorDrawable.
        assertNotEquals(((ColorDrawable) page.requireView().findViewById(R.id.webTopBar).getBackground()).getColor(),
                title.getCurrentTextColor());

        // the page fails to load (Robolectric's WebView has no engine: the test reports it as the engine does)
        FragmentWebViewClient client = (FragmentWebViewClient) web.getWebViewClient();
        // errorFor builds a main-frame GET request for the failed URL, so the client treats the
        // failure as one of the page itself.
        client.onReceivedError(page.webView, errorFor(web.getLastLoadedUrl()), new android.webkit.WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The client answers the error by loading the bundled error page; the asset check below
        // shows that page exists and its first byte is not zero.
        assertEquals("file:///android_asset/error.htm", web.getLastLoadedUrl());
        assertTrue(main.getAssets().open("error.htm").read() > 0);
        // Calls onPageFinished by hand for the error page, since nothing finishes the load; only
        // then does the error container show, with the description passed above.
        client.onPageFinished(page.webView, "file:///android_asset/error.htm");
        assertEquals(View.VISIBLE, page.errorContainer.getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", page.errorText.getText().toString());

        // image menu: save the pressed image to Downloads
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "https://img.backend.example/card.png"));
        // The menu is filled through the WebView's context-menu path against the image hit test
        // set above.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        page.webView.createContextMenu(menu);
        // performIdentifierAction returns true only when an item with this id exists and handles
        // the action.
        assertTrue(menu.performIdentifierAction(142133, 0));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The save action is expected to enqueue a DownloadManager request for the pressed image
        // URL; only the first recorded request is checked.
        assertEquals(Uri.parse("https://img.backend.example/card.png"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // back walks the page's history first, then leaves the page
        web.setCanGoBack(true);
        // While history remains, back calls goBack once and the page stays; with none left, the
        // next back removes the page and home shows again.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(page.isVisible());
        web.setCanGoBack(false);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(AppHost.idleUntil(() -> !page.isAdded()));
        assertTrue(screen(main) instanceof HeroImageFragment2);

        // opened again, the page reuses its cached WebView, and a pressed image still gets its menu
        tile((HeroImageFragment2) screen(main), "hero-news").performClick();
        WebPageFragment again = awaitAdded(main, WebPageFragment.class);
        ContextMenuBuilder againMenu = new ContextMenuBuilder(main);
        again.webView.createContextMenu(againMenu);
        // Only the item's presence is checked on the reused page, through findItem, not by running
        // it.
        assertNotNull("no image menu on the reused page", againMenu.findItem(142133));
    }

    /**
     * A minimal request for the onReceivedError overload that takes request and error objects;
     * isForMainFrame true marks it as the page's own request rather than a sub-resource.
     */
    private static android.webkit.WebResourceRequest errorFor(String url) {
        return new android.webkit.WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            // No headers are needed for the error path.
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        };
    }

    @Test
    public void heroWebTilePostsItsPayload() throws Exception {
        // Clears posts left by earlier tests before the launch, because the list is static.
        PostingWebView.posts.clear();
        WhiteLabelMainActivity main = AppHost.launch();
        HeroImageFragment2 home = home(main);
        // The hero web tile posts its payload when home binds it.
        assertTrue(AppHost.idleUntil(() -> !PostingWebView.posts.isEmpty()));
        String[] post = PostingWebView.posts.get(0).split(" ", 2);
        assertEquals("https://tiles.backend.example/tile", post[0]);
        // The text after the URL is Base64 of a gzip stream; decoding both layers yields UTF-8
        // text, and a leading '{' marks a JSON object.
        byte[] gzip = Base64.decode(post[1], Base64.DEFAULT);
        String payload = new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(payload, payload.startsWith("{"));

        // the tile's page fails: it shows the app's error page in its place
        WebView tilePage = tile(home, "hero-tile").findViewById(R.id.hero_web_view);
        WebViewClient client = shadowOf(tilePage).getWebViewClient();
        // Uses the older onReceivedError overload, which takes a code, a description and the
        // failing URL.
        client.onReceivedError(tilePage, -2, "net::ERR_NAME_NOT_RESOLVED", "https://tiles.backend.example/tile");
        assertEquals("file:///android_asset/error.htm", shadowOf(tilePage).getLastLoadedUrl());
        // Start and finish are fired by hand for the error page, after which the tile's WebView
        // must be visible.
        client.onPageStarted(tilePage, "file:///android_asset/error.htm", null);
        client.onPageFinished(tilePage, "file:///android_asset/error.htm");
        assertEquals(View.VISIBLE, tilePage.getVisibility());
    }

    @Test
    public void webTileUrlCarriesTheWallet() throws Exception {
        // walt is given offer-coffee by signIn, so the wallet carried in the URL holds it.
        signIn("walt");
        WhiteLabelMainActivity main = AppHost.launch();
        HeroImageFragment2 home = home(main);
        tile(home, "hero-web").performClick();
        WebPageFragment page = awaitAdded(main, WebPageFragment.class);
        ShadowWebView web = shadowOf(page.webView);
        // The URL is loaded asynchronously once the page has the wallet, so the test waits for any
        // load.
        assertTrue(AppHost.idleUntil(() -> web.getLastLoadedUrl() != null));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://web.backend.example/card?wallet="));
        // Everything after the first '=' is URL-decoded so that the wallet JSON can be searched
        // for the offer's name.
        String wallet = URLDecoder.decode(url.substring(url.indexOf('=') + 1), StandardCharsets.UTF_8);
        assertTrue(wallet, wallet.contains("\"name\":\"Free coffee\""));
    }

    /** A link through the manifest's forwarding activity into the running main activity. */
    private static void follow(WhiteLabelMainActivity main, String link) {
        // The browsable category makes the intent one that a browsable intent filter in the
        // manifest can match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // setup runs the forwarding activity's lifecycle, during which it is expected to start the
        // main activity with the same data.
        Robolectric.buildActivity(IntentForwardingActivity.class, view).setup();
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WhiteLabelMainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(link, forwarded.getDataString());
        // The forwarded intent is handed to the running main activity by hand, because Robolectric
        // records started activities without starting them.
        main.onNewIntent(forwarded);
    }

    @Test
    public void deepLinksOpenOfferLoyaltySiteAndHeroScreens() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        // Both the custom scheme and the https form of the link must resolve to the forwarding
        // activity.
        ResolveInfo handler = main.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("whitelabel://example.com/x/offer/offer-coffee"))
                        .addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(IntentForwardingActivity.class.getName(), handler.activityInfo.name);
        handler = main.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.com/x/offer/offer-coffee")).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(IntentForwardingActivity.class.getName(), handler.activityInfo.name);
        await(main, SiteMapFragment.class);

        // The segment after /x/ picks the kind of screen and the last segment the key; for offers
        // and loyalty schemes the key is checked on the fragment's displayable.
        follow(main, "whitelabel://example.com/x/offer/offer-coffee");
        assertEquals("offer-coffee", await(main, OfferDetailFragment2.class).displayable.getKey());
        follow(main, "whitelabel://example.com/x/loyalty/scheme-points");
        assertEquals("scheme-points", await(main, LoyaltyDetailFragment.class).displayable.getKey());
        follow(main, "whitelabel://example.com/x/location/site-market");
        await(main, SiteDetailFragment.class);
        follow(main, "whitelabel://example.com/x/hero/hero-coffee");
        await(main, OfferListFragment.class);
        // a hero whose screen has a menu image opens through the tab bar
        follow(main, "whitelabel://example.com/x/hero/hero-card");
        // hero-card leads to the wallet and also selects the Wallet tab.
        await(main, WalletFragment.class);
        assertTrue(tab(main, "Wallet").isSelected());
        // After that tab screen, a link to hero-coffee still opens its offer list.
        follow(main, "whitelabel://example.com/x/hero/hero-coffee");
        await(main, OfferListFragment.class);

        // a link naming no screen of the app changes nothing
        follow(main, "whitelabel://example.com/x/nosuchscreen/1");
        // There is no screen to wait for, so the main looper runs for two seconds before the test
        // checks that the offer list is still shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(screen(main) instanceof OfferListFragment);
    }

    /** A web hero opened by a link fills the screen; back shows the screen it was opened over. */
    @Test
    public void backFromALinkedHeroPageShowsTheScreenBefore() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        await(main, SiteMapFragment.class);
        // Followed from the site map so that back can be checked to return there.
        follow(main, "whitelabel://example.com/d/hero/hero-news");
        await(main, WebPageFragment.class);
        // Back from the full-screen page must bring back the site map it was opened over.
        main.getOnBackPressedDispatcher().onBackPressed();
        await(main, SiteMapFragment.class);
    }

    @Test
    public void menuImagesFillTheTabBarAndDescribeTheTiles() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_fragment_container)).getChildAt(0);
        // The bar holds three items in the order Our cafes, Home and Wallet, each tagged with its
        // title.
        assertEquals(3, items.getChildCount());
        assertEquals("Our cafes", items.getChildAt(0).getTag());
        assertEquals("Home", items.getChildAt(1).getTag());
        assertEquals("Wallet", items.getChildAt(2).getTag());
        HeroImageFragment2 home = home(main);
        View walletTile = tile(home, "hero-card");
        // The tile's image loads after binding, so the test waits for its drawable.
        assertTrue("the wallet tile shows no image", AppHost.idleUntil(
                () -> ((ImageView) walletTile.findViewById(R.id.hero_image)).getDrawable() != null));
        // A tile with children takes its text from the first described view in its tree, otherwise
        // from its own description; either must equal the wallet tile title string.
        assertEquals(main.getString(R.string.smart_tile_wallet_title), String.valueOf(
                ((ViewGroup) walletTile).getChildCount() > 0 ? descriptionIn(walletTile) : walletTile.getContentDescription()));
    }

    @Test
    public void tilesOpenTheAccountCardInvitesPromotionAndLoyaltyScreens() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        // Each step calls home(main) again, returning to home through the tab bar and laying the
        // list out afresh before the tap.
        tile(home(main), "hero-account").performClick();
        await(main, WelcomeFragment.class);
        // Signed out, the account tile led to the welcome screen; after signIn the same tile must
        // open the registration form.
        signIn("tiles");
        tile(home(main), "hero-account").performClick();
        await(main, RegistrationFormFragment.class);

        tile(home(main), "hero-invite").performClick();
        await(main, InvitesFragment.class);
        tile(home(main), "hero-promotion").performClick();
        assertEquals("Promotion code", ((EditText) await(main, PromotionFragment.class).getView()
                .findViewById(R.id.text_entry_input)).getHint().toString());
        tile(home(main), "hero-loyalty").performClick();
        assertEquals("scheme-coffee", await(main, LoyaltyDetailFragment.class).displayable.getKey());
        tile(home(main), "hero-membership").performClick();
        assertTrue("no membership card", AppHost.idleUntil(() -> {
            // The membership card is a separate activity, and each getNextStartedActivity call
            // consumes one recorded start, so the loop polls until the membership start appears.
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && MembershipCardActivity.class.getName().equals(started.getComponent().getClassName());
        }));
    }

    private static CharSequence descriptionIn(View view) {
        List<View> described = new ArrayList<>();
        // Pre-order search, so the outermost described view wins, possibly the tile itself; the
        // result is null when no view has a description.
        collect(view, v -> v.getContentDescription() != null, described);
        return described.isEmpty() ? null : described.get(0).getContentDescription();
    }
}
