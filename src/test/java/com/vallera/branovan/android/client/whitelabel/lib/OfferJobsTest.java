/*
 * Drives the offer, wallet and promotion-code screens of WhiteLabelMainActivity under Robolectric,
 * and checks both what the screens show and what AppHost.server has stored. Each test first signs
 * a consumer in through the app's sdk, may seed that consumer's server wallet with give, then
 * launches the activity. It moves between screens with main.navigator and polls with
 * AppHost.idleUntil until fragments, cards, toasts or server records appear. The helpers find the
 * fragment in R.id.fragment_container, the page the detail pager currently shows, and a list
 * card's view holder by item name. They also flatten the visible TextViews into "[text]" strings
 * for assertions. Every test signs in a different username, and server wallets are looked up by
 * the user key that addConsumer returns.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.hero.OfferDetailFragment;
import app.hero.OfferDetailFragment2;
import app.hero.OfferListFragment;
import app.hero.PromotionFragment;
import app.hero.RewardListFragment;
import app.hero.WalletListFragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayableViewHolder;
import com.vallera.branovan.android.sdk.model.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.host.AppHost;

/** Offer and wallet jobs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class OfferJobsTest {

    /**
     * Runs once before any test, so every helper and test in the class reads the same
     * AppHost.server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Closes the shared server only after the last test of the class has run.
        AppHost.server.close();
    }

    /** A consumer who signed in during an earlier session, so the app starts with the session. */
    static String signedIn(String username) throws Exception {
        // The returned key is what give and walletKeys use to reach this consumer's wallet on the
        // server.
        String userKey = AppHost.server.addConsumer(username, "secret");
        // No activity exists yet, so the sdk is reached through the Robolectric application
        // instance.
        WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        // The login callback is ignored; completion is detected instead by polling getConsumer on
        // the next line.
        app.sdk.loginConsumer(message -> { }, new Consumer.Builder().setUserName(username).setPassword("secret").build());
        // idleUntil returns false if the condition never holds, and assertTrue turns that into a
        // test failure.
        assertTrue(AppHost.idleUntil(() -> app.sdk.getConsumer() != null));
        return userKey;
    }

    static Fragment shown(WhiteLabelMainActivity main) {
        // Returns null while nothing has been added to the container yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits for a list screen of the given class showing at least one card. */
    static <T extends RewardListFragment> T listShown(WhiteLabelMainActivity main, Class<T> type) throws Exception {
        // The casts are reached only after isInstance has passed, because && short-circuits.
        // recyclerView is null until the fragment's view exists, and getChildCount counts laid-out
        // cards, not adapter items.
        assertTrue(AppHost.idleUntil(() -> type.isInstance(shown(main)) && ((T) shown(main)).recyclerView != null
                && ((T) shown(main)).recyclerView.getChildCount() > 0));
        return type.cast(shown(main));
    }

    /** The card of the list showing the named item, scrolled into view. */
    static DisplayableViewHolder card(RewardListFragment list, String name) throws InterruptedException {
        // Linear search by getName over the adapter's data; with duplicate names the first match
        // wins.
        for (int i = 0; i < list.adapter.displayables.size(); i++) {
            if (name.equals(list.adapter.displayables.get(i).getName())) {
                final int position = i;
                // Scrolling alone does not bind a holder at once, so the next line waits for the
                // layout pass that creates one at that position.
                list.recyclerView.scrollToPosition(position);
                AppHost.idleUntil(() -> list.recyclerView.findViewHolderForAdapterPosition(position) != null);
                // i equals position here, so this is the holder the wait above looked for.
                return (DisplayableViewHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        // Reached only when no adapter item has that name, so the failure message names the
        // missing item.
        throw new AssertionError(name + " is not in the list");
    }

    /** The offer page the detail pager shows, once its view is made. */
    static OfferDetailFragment2 detailPage(WhiteLabelMainActivity main, String name) throws Exception {
        // A page only counts once its view exists and its displayable has the requested name, so a
        // page showing a different offer is not returned.
        assertTrue(AppHost.idleUntil(() -> page(main) instanceof OfferDetailFragment2 && page(main).getView() != null
                && name.equals(((OfferDetailFragment2) page(main)).displayable.getName())));
        return (OfferDetailFragment2) page(main);
    }

    private static Fragment page(WhiteLabelMainActivity main) {
        // Returns null while the shown fragment is not the pager or its viewPager is not built;
        // the caller's instanceof check is false for null.
        if (!(shown(main) instanceof OfferDetailFragment) || ((OfferDetailFragment) shown(main)).viewPager == null) {
            return null;
        }
        OfferDetailFragment pager = (OfferDetailFragment) shown(main);
        // The page is looked up in the pager's child fragment manager by the tag "f" plus the
        // current item index, e.g. "f0" for the first page.
        return pager.getChildFragmentManager().findFragmentByTag("f" + pager.viewPager.getCurrentItem());
    }

    /**
     * Collects the text of every shown TextView under v, depth first. Each text is wrapped in
     * brackets, so two TextViews reading A and B give "[A][B]", and a search for "[A]" matches a
     * whole text rather than part of one.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // isShown is false when the view or any ancestor is hidden, so text on hidden views is
        // left out.
        if (v instanceof TextView && v.isShown()) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    static List<String> names(List<?> displayables) {
        List<String> names = new ArrayList<>();
        // Throws ClassCastException if the list holds anything that is not a Displayable.
        for (Object d : displayables) names.add(((Displayable) d).getName());
        return names;
    }

    static List<String> walletKeys(String userKey) {
        List<String> keys = new ArrayList<>();
        // asText(null) yields null rather than throwing when an entry has no offer.offerKey.
        for (ObjectNode entry : AppHost.server.wallets.get(userKey)) keys.add(entry.path("offer").path("offerKey").asText(null));
        return keys;
    }

    @Test
    public void offerListShowsSearchResultsMergedWithTheWallet() throws Exception {
        // The wallet is seeded before launch, so the app's first load already contains this offer.
        AppHost.server.give(signedIn("olivia"), "offer-coffee");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        OfferListFragment list = listShown(main, OfferListFragment.class);
        // the offer already in the wallet is left out of the browse list
        assertEquals(List.of("Half-price cake", "Welcome drink", "Coffee card", "Bakery points"), names(list.adapter.displayables));
        // The dump of visible texts is the failure message, so a failing run shows what the list
        // actually displayed.
        assertTrue(texts(list.recyclerView), texts(list.recyclerView).contains("[Half-price cake]"));
        // its card shows the offer's picture
        DisplayableViewHolder cake = card(list, "Half-price cake");
        // The logo is set asynchronously after the card binds, so the test waits for a drawable
        // rather than checking once.
        assertTrue(AppHost.idleUntil(() -> cake.logoImage.getDrawable() != null));
    }

    @Test
    public void offerDetailPagerShowsTheTappedOffer() throws Exception {
        signedIn("peter");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        OfferListFragment list = listShown(main, OfferListFragment.class);
        // Tapping the card itself, not its fab, opens the detail pager on that offer.
        card(list, "Half-price cake").itemView.performClick();
        OfferDetailFragment2 page = detailPage(main, "Half-price cake");
        assertEquals("Half-price cake", page.displayable.getName());
        // The description text comes from the offer data on the server, not from the list card.
        assertTrue(texts(page.getView()), texts(page.getView()).contains("[Half price on any cake after 3pm]"));
    }

    @Test
    public void saveAnOfferFromItsDetail() throws Exception {
        String userKey = signedIn("quentin");
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        card(listShown(main, OfferListFragment.class), "Welcome drink").itemView.performClick();
        // The detail footer is the save control here; the next two waits check the server wallet
        // first and then the local "list.mystuff" list.
        detailPage(main, "Welcome drink").footer.performClick();
        assertTrue(AppHost.idleUntil(() -> walletKeys(userKey).contains("offer-welcome")));
        assertTrue(AppHost.idleUntil(() -> names(app.dataStore.getList("list.mystuff")).contains("Welcome drink")));
        // Checked without waiting, because both waits above have already seen the save complete.
        assertEquals(app.getString(R.string.issuable_item_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardListCardSavesItsOfferInOnePress() throws Exception {
        String userKey = signedIn("rachel");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        DisplayableViewHolder cake = card(listShown(main, OfferListFragment.class), "Half-price cake");
        assertEquals("Half-price cake", cake.nameText.getText().toString());
        // The fab must be visible for a one-press save from the list.
        assertEquals(View.VISIBLE, cake.fab.getVisibility());
        cake.fab.performClick();
        assertTrue(AppHost.idleUntil(() -> walletKeys(userKey).contains("offer-cake")));
        assertTrue(AppHost.idleUntilAnswered(() -> main.getString(R.string.issuable_item_success).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The list screens browsed before keep their listeners; they are left alone when one saves. */
    @Test
    public void aListCardSavesAfterBrowsingOtherScreens() throws Exception {
        String userKey = signedIn("sam");
        AppHost.server.give(userKey, "offer-coffee");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        // Browse, wallet and browse again, so that earlier list fragments have existed before the
        // save on the third screen.
        listShown(main, OfferListFragment.class);
        main.navigator.showWalletScreen(DisplayAttributes.emptyAttributes());
        listShown(main, WalletListFragment.class);
        main.navigator.showBrowseScreen(DisplayAttributes.emptyAttributes());
        OfferListFragment list = listShown(main, OfferListFragment.class);
        card(list, "Half-price cake").fab.performClick();
        assertTrue(AppHost.idleUntil(() -> walletKeys(userKey).contains("offer-cake")));
        assertTrue(AppHost.idleUntil(() -> main.getString(R.string.issuable_item_success).equals(ShadowToast.getTextOfLatestToast())));
        // After the save, the item also leaves the current browse list, in line with wallet items
        // being excluded from it.
        assertFalse(names(list.adapter.displayables).contains("Half-price cake"));
    }

    @Test
    public void removeAnOfferFromTheWallet() throws Exception {
        String userKey = signedIn("simon");
        AppHost.server.give(userKey, "offer-coffee");
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        main.navigator.showWalletScreen(DisplayAttributes.emptyAttributes());
        // On a wallet card the fab removes the offer rather than saving it.
        card(listShown(main, WalletListFragment.class), "Free coffee").fab.performClick();
        // offer-coffee was the only item given, so an empty wallet means it was removed.
        assertTrue(AppHost.idleUntil(() -> walletKeys(userKey).isEmpty()));
        assertTrue(AppHost.idleUntil(() -> app.dataStore.getList("list.mystuff").isEmpty()));
        assertEquals(app.getString(R.string.offer_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletPullToRefreshShowsANewItem() throws Exception {
        String userKey = signedIn("tina");
        AppHost.server.give(userKey, "offer-cake");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showWalletScreen(DisplayAttributes.emptyAttributes());
        WalletListFragment wallet = listShown(main, WalletListFragment.class);
        assertEquals(List.of("Half-price cake"), names(wallet.adapter.displayables));
        AppHost.server.give(userKey, "offer-coffee");
        // the user pulls the list down from its top
        long now = SystemClock.uptimeMillis();
        wallet.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 560; y += 50) {
            wallet.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        wallet.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 100, 560, 0));
        // Confirms the gesture alone started the refresh spinner before the listener is invoked by
        // hand.
        assertTrue("no refresh spinner", wallet.swipeRefresh.isRefreshing());
        // the spinner hands over to the refresh listener from a drawn frame, which the test window never draws
        wallet.getSwipeRefreshListener().onRefresh();
        // The item given after launch only shows up once the refresh has fetched the wallet again.
        assertTrue(AppHost.idleUntil(() -> names(wallet.adapter.displayables).contains("Free coffee")));
        assertTrue("the refresh spinner keeps turning", AppHost.idleUntil(() -> !wallet.swipeRefresh.isRefreshing()));
    }

    @Test
    public void walletItemLoadToggle() throws Exception {
        String userKey = signedIn("ursula");
        AppHost.server.give(userKey, "offer-coffee");
        // The server's stored entry is changed in place before launch, so the app first sees the
        // offer UNLOADED; the same node is polled later for the new state.
        ObjectNode item = AppHost.server.wallets.get(userKey).get(0);
        item.put("state", "UNLOADED");
        WhiteLabelMainActivity main = AppHost.launch();
        main.navigator.showWalletScreen(DisplayAttributes.emptyAttributes());
        card(listShown(main, WalletListFragment.class), "Free coffee").itemView.performClick();
        OfferDetailFragment2 page = detailPage(main, "Free coffee");
        // An unloaded item's primary button offers Load.
        assertEquals(main.getString(R.string.load), page.primaryButton.getText().toString());
        // The footer toggles the load state; the next lines check the server entry, the toast, and
        // the button label flipping to Unload.
        page.footer.performClick();
        assertTrue(AppHost.idleUntil(() -> "LOADED".equals(item.path("state").asText())));
        assertTrue(AppHost.idleUntil(() -> main.getString(R.string.success_saving_offer_message).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(main.getString(R.string.unload), page.primaryButton.getText().toString());
    }

    @Test
    public void promotionCodeAddsItsOffer() throws Exception {
        String userKey = signedIn("victor");
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        // Showing this message through the navigator brings up PromotionFragment, which the next
        // line waits for.
        main.navigator.showMessage("Your promotion code", DisplayAttributes.emptyAttributes());
        assertTrue(AppHost.idleUntil(() -> shown(main) instanceof PromotionFragment && shown(main).getView() != null));
        View screen = shown(main).getView();
        ((EditText) screen.findViewById(R.id.text_entry_input)).setText("WELCOME");
        ((Button) screen.findViewById(R.id.text_entry_button)).performClick();
        // A valid code adds its offer to the server wallet, followed by a points-awarded toast.
        assertTrue(AppHost.idleUntil(() -> walletKeys(userKey).contains("offer-welcome")));
        assertTrue(AppHost.idleUntil(() -> app.getString(R.string.you_have_been_awarded_points).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void unknownPromotionCodeIsRefused() throws Exception {
        String userKey = signedIn("wendy");
        WhiteLabelMainActivity main = AppHost.launch();
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        main.navigator.showMessage("Your promotion code", DisplayAttributes.emptyAttributes());
        assertTrue(AppHost.idleUntil(() -> shown(main) instanceof PromotionFragment && shown(main).getView() != null));
        View screen = shown(main).getView();
        ((EditText) screen.findViewById(R.id.text_entry_input)).setText("NO-SUCH-CODE");
        ((Button) screen.findViewById(R.id.text_entry_button)).performClick();
        // A refused code shows the failure toast instead.
        assertTrue(AppHost.idleUntil(() -> app.getString(R.string.dialog_promo_code_failed_message).equals(ShadowToast.getTextOfLatestToast())));
        // Checked right after the toast, and nothing had been given to this consumer, so an empty
        // wallet shows the code added nothing.
        assertTrue(walletKeys(userKey).isEmpty());
    }
}
