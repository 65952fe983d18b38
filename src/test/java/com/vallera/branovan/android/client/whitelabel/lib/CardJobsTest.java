/*
 * Drives the membership card, invites, web-page image menu, membership photo and selection dialog
 * flows end to end under Robolectric; every test first signs in a newly seeded member against the
 * server AppHost starts once for the class. Each step follows one pattern: perform a UI action,
 * then poll with AppHost.idleUntil until a fragment, a started intent, a list row or a server
 * record appears. Started activities are found by draining both the activity's and the
 * application's started-intent queues. List rows are read by forcing a fixed measure and layout on
 * the RecyclerView and searching TextViews recursively. Server state such as consumers and invites
 * is seeded and checked directly through AppHost.server's maps.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.lib.resource.core.HeroImageResource;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.camera.MainNavigator;
import app.hero.InvitesFragment;
import app.hero.InviteSectionAdapter;
import app.hero.MessageDialogFragment;
import app.hero.RegistrationFormFragment;
import app.hero.SelectionDialogFragment;
import app.hero.WebPageFragment;
import kotlin.Unit;
import stubs.host.AppHost;

/**
 * The membership card, membership photo, invites, share/download and dialog jobs, each from the
 * app's start (launcher, main activity) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class)
public class CardJobsTest {

    /**
     * Runs once before any test, so all tests share one server; each test seeds a consumer with
     * its own username, which keeps their records apart.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test has finished.
        AppHost.server.close();
    }

    /** Each test is a fresh device: FileProvider's and Glide's statics would keep the last test's folders. */
    @org.junit.Before
    public void freshFileRoots() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Clears Glide's singleton so that its next use builds it again for this test's
        // application.
        com.bumptech.glide.Glide.tearDown();
    }

    /** Starts the app and signs a seeded member in; returns the main activity. */
    private static WhiteLabelMainActivity startSignedIn(String username) throws Exception {
        // The returned user key is also the key of the consumer's record in
        // AppHost.server.consumers. The password here must match the one used for the login below.
        String userKey = AppHost.server.addConsumer(username, "pw-1");
        ObjectNode member = AppHost.server.consumers.get(userKey);
        // The passbook URL and the membership number both end in the user key, so the card test
        // can rebuild the expected number from the server's map.
        member.put("firstName", "Cara").put("lastName", "Quinn").put("passbookUrl", "https://pass.backend.example/" + userKey);
        member.putObject("attributes").put("membershipNo", "M-" + userKey);
        WhiteLabelMainActivity main = AppHost.launch();
        assertNotNull(main);
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        // The login callback's message is ignored; success is judged only by polling for a
        // signed-in consumer on the next line.
        app.getSdk().loginConsumer(message -> { }, new Consumer.Builder().setUserName(username).setPassword("pw-1").build());
        // Fails the test here if the SDK never reports a consumer, so callers can rely on being
        // signed in.
        assertTrue(AppHost.idleUntil(() -> app.getSdk().getConsumer() != null));
        return main;
    }

    /**
     * Builds the smallest active menu entry that navigator.onHeroImageClick needs. For INVITE the
     * key becomes "menu-invite" and the title becomes "INVITE".
     */
    private static HeroImageResource menuItem(HeroImageScreen screen) {
        HeroImageResource item = new HeroImageResource();
        item.setHeroImageKey("menu-" + screen.name().toLowerCase());
        item.setScreen(screen);
        item.setScreenTitle(screen.name());
        item.setActive(true);
        return item;
    }

    private static <T extends Fragment> T shown(WhiteLabelMainActivity main, Class<T> type) throws Exception {
        // A fragment without a view is not accepted, because callers go on to call findViewById on
        // getView() straight away.
        assertTrue(type.getSimpleName() + " not shown", AppHost.idleUntil(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) && f.getView() != null;
        }));
        // Reads the container again after idling has finished; the polling lambda cannot hand its
        // local value out.
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    private static Intent nextStarted(Activity activity, Predicate<Intent> wanted) throws Exception {
        // A one-element array, because the lambda cannot assign to a local variable.
        final Intent[] found = new Intent[1];
        assertTrue("no such activity started", AppHost.idleUntil(() -> {
            // Each intent is taken off the queue whether or not it matches. Unwanted starts are
            // discarded, so a later call cannot find them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            // Starts made through the application context are recorded on the application's queue
            // rather than the activity's, so both queues are searched.
            for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        try {
            // An exact 1080 by 1920 measure and layout makes the list create views for the rows
            // that fit. Rows beyond that height are not children, so they are not returned.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        } catch (IndexOutOfBoundsException changing) {
            // The list's data changed and its refresh is still posted: no rows to read yet.
            return rows;
        }
        // Children are the laid-out rows in on-screen order, and the list may be empty if nothing
        // is bound yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Lays the list out again on every call and returns the first row holding a TextView whose
     * text equals the given text, or null if none does.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search. A match needs the exact whole text, so "Eli" does not match a view
     * reading "Eli K".
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static InvitesFragment openInvites(WhiteLabelMainActivity main) throws Exception {
        // Opens the invites screen through the navigator's menu path. One test opens it from a
        // home tile instead.
        main.navigator.onHeroImageClick(menuItem(HeroImageScreen.INVITE));
        return shown(main, InvitesFragment.class);
    }

    @Test
    public void membershipCardFromTheMenuShowsNumberBarcodeBrightnessAndPassbook() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("card");
        main.navigator.onHeroImageClick(menuItem(HeroImageScreen.MEMBERSHIP));
        // Matches only an explicit start of the card activity; intents without a component are
        // skipped.
        Intent intent = nextStarted(main, i -> i.getComponent() != null
                && MembershipCardActivity.class.getName().equals(i.getComponent().getClassName()));
        // Robolectric records the start but does not run it, so the card activity is built here
        // from the captured intent.
        MembershipCardActivity card = Robolectric.buildActivity(MembershipCardActivity.class, intent).setup().get();
        // The condition is already true, so the call is used only for the idling AppHost does.
        AppHost.idleUntil(() -> true);
        // Finds the user key of the consumer named "card" and prefixes "M-", matching the
        // membership number that startSignedIn seeded.
        String number = "M-" + AppHost.server.consumers.keySet().stream().filter(
                k -> AppHost.server.consumers.get(k).path("username").asText().equals("card")).findFirst().get();
        assertEquals(number, ((TextView) card.findViewById(R.id.card_membership_no)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.card_consumer_name)).getText().toString().contains("Cara"));
        assertNotNull(((ImageView) card.findViewById(R.id.card_barcode)).getDrawable());
        // The card raises the window to full brightness, 1.0, with no tolerance allowed.
        assertEquals(1.0f, card.getWindow().getAttributes().screenBrightness, 0f);
        View passbook = card.findViewById(R.id.card_passbook);
        assertEquals(View.VISIBLE, passbook.getVisibility());
        passbook.performClick();
        // Pressing the passbook button must start a VIEW intent on the passbook URL seeded for
        // this member.
        Intent view = nextStarted(card, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(view.getDataString().startsWith("https://pass.backend.example/"));
    }

    @Test
    public void turningToLandscapeOpensTheMembershipCard() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("turner");
        // A screen shown to the signed-in member lets the phone turn (BaseFragment.onResume).
        main.navigator.onHeroImageClick(menuItem(HeroImageScreen.INVITE));
        shown(main, InvitesFragment.class);
        // While a signed-in screen is shown, the activity asks for sensor-driven orientation,
        // which is what lets it react to turning.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        // The user turns the phone: the activity handles the change itself (manifest configChanges).
        RuntimeEnvironment.setQualifiers("+land");
        // No activity is recreated here, so the test calls onConfigurationChanged itself with the
        // landscape configuration.
        main.onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Only the start of the card activity is checked; the intent itself is not examined.
        nextStarted(main, i -> i.getComponent() != null
                && MembershipCardActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void invitesListCreateAndShare() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("inviter");
        // The signed-in consumer's user key is the key of this member's list in
        // AppHost.server.invites.
        String userKey = ((com.vallera.branovan.android.lib.resource.core.ConsumerResource)
                ((WhiteLabelApplication) main.getApplication()).getSdk().getConsumer()).getUserKey();
        InvitesFragment invites = openInvites(main);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerList);
        // The "+" row is the entry that opens the name dialog for a new invite.
        assertTrue(AppHost.idleUntil(() -> rowWithText(list, "+") != null));
        rowWithText(list, "+").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Dana");
        // Confirming the dialog makes the app create the invite on the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server holds at least one invite for this member; getOrDefault covers
        // the time before the list exists.
        assertTrue(AppHost.idleUntil(() -> !AppHost.server.invites.getOrDefault(userKey, List.of()).isEmpty()));
        String token = AppHost.server.invites.get(userKey).get(0).path("inviteToken").asText();
        assertEquals("Dana", AppHost.server.invites.get(userKey).get(0).path("name").asText());
        // After creating an invite, the app offers it through a share chooser. The wrapped SEND
        // intent's text must carry the new invite token.
        Intent chooser = nextStarted(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(token));
    }

    /**
     * One opening of the invites screen searches twice (its resume, then the back stack's re-sync of
     * it); the two results, replacing the list's rows at once, still list each row once.
     */
    @Test
    public void invitesOpenedOnceListEachRowOnce() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("twice");
        // Counts the addAll calls, which is the number of search results that reached the adapter.
        AtomicInteger results = new AtomicInteger();
        // Each result waits (up to 5 s) for the other before it adds its rows, as two results on
        // two threads may; rows replaced one result at a time keep the second waiting instead.
        CyclicBarrier together = new CyclicBarrier(2);
        // Registered before the screen opens, so the items list is swapped before either search
        // result arrives. false leaves child fragments out.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment screen, View view, Bundle state) {
                if (screen instanceof InvitesFragment) {
                    try {
                        // Replaces the adapter's items list through reflection with a list whose
                        // addAll holds each result at the barrier.
                        Field items = InviteSectionAdapter.class.getField("items");
                        items.setAccessible(true);
                        items.set(((InvitesFragment) screen).adapter, new CopyOnWriteArrayList<Object>() {
                            @Override
                            public boolean addAll(Collection<?> rows) {
                                try {
                                    // If the second result never comes within 5 seconds, the wait
                                    // ends with an exception and this result adds its rows alone.
                                    together.await(5, TimeUnit.SECONDS);
                                } catch (Exception alone) {
                                    // the other result waits for this one's rows
                                }
                                boolean added = super.addAll(rows);
                                // Counted only after the rows are in, so results reaching 2 means
                                // both results have been applied.
                                results.incrementAndGet();
                                return added;
                            }
                        });
                    } catch (ReflectiveOperationException e) {
                        // A missing or unsettable field fails the test instead of letting it run
                        // on the unmodified list.
                        throw new AssertionError(e);
                    }
                }
            }
        }, false);
        // Opens the screen from the home tile, the same way a user does, using HomeJobsTest's
        // helpers.
        HomeJobsTest.tile(HomeJobsTest.home(main), "hero-invite").performClick();
        InvitesFragment invites = shown(main, InvitesFragment.class);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerList);
        assertTrue(AppHost.idleUntil(() -> results.get() == 2));
        // With no invites seeded, the adapter must hold three items after both results; any row
        // listed twice would raise the count.
        assertEquals(3, invites.adapter.getItemCount());
        // The laid-out list must agree with the adapter: three rows, including the "+" row.
        assertTrue(AppHost.idleUntil(() -> rows(list).size() == 3 && rowWithText(list, "+") != null));
        assertNotNull(rowWithText(list, "Invite a friend"));
    }

    @Test
    public void inviteDeletedThroughTheMessageDialog() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("pruner");
        String userKey = ((com.vallera.branovan.android.lib.resource.core.ConsumerResource)
                ((WhiteLabelApplication) main.getApplication()).getSdk().getConsumer()).getUserKey();
        // Seeds a pending invite named Eli on the server before the screen opens, so the first
        // search lists it.
        AppHost.server.invites.computeIfAbsent(userKey, k -> new ArrayList<>()).add(
                new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode()
                        .put("name", "Eli").put("inviteToken", "invite-eli").put("status", "Pending"));
        InvitesFragment invites = openInvites(main);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerList);
        assertTrue("the invite is not listed", AppHost.idleUntil(() -> rowWithText(list, "Eli") != null));
        // Tapping an invite row opens a MessageDialogFragment in the modal container instead of a
        // system dialog.
        rowWithText(list, "Eli").performClick();
        assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container)
                instanceof MessageDialogFragment));
        MessageDialogFragment dialog = (MessageDialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.message)).getText().toString().contains("Eli"));
        TextView delete = dialog.getView().findViewById(R.id.right_button);
        // The dialog's right button is the one that deletes the invite.
        assertEquals("Delete", delete.getText().toString());
        // The server answers once the dialog has gone: SDK replies change the list's data off the
        // main thread and post its refresh, so no layout may run in between (see the report).
        synchronized (AppHost.server) {
            // The click and the dialog's closing both happen while this thread holds the server's
            // monitor.
            delete.performClick();
            assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container) == null));
        }
        // Polls the server for up to 400 × 50 ms, which is 20 seconds, outside idleUntil, because
        // the deletion is checked on the server's side.
        for (int i = 0; i < 400 && !AppHost.server.invites.get(userKey).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the invite is not deleted", AppHost.server.invites.get(userKey).isEmpty());
        // the app's answers, to the delete and to the search the dialog's closing started, show no error
        assertTrue(AppHost.idleUntilAnswered(() -> true));
        // The latest toast must not be the invite-deletion error message.
        assertNotEquals(main.getString(R.string.error_deleting_invite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteWithoutANameCannotBeSent() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("nameless");
        InvitesFragment invites = openInvites(main);
        RecyclerView list = invites.getView().findViewById(R.id.recyclerList);
        assertTrue(AppHost.idleUntil(() -> rowWithText(list, "+") != null));
        rowWithText(list, "+").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("");
        // The condition is already true, so the call is used only for the idling AppHost does
        // after the text change.
        AppHost.idleUntil(() -> true);
        // With an empty name, the dialog's positive button stays disabled, so nothing can be sent.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    private static WebPageFragment imagePage(WhiteLabelMainActivity main, String imageUrl) throws Exception {
        // Opens the server's gallery page in a WebPageFragment.
        main.navigator.openWebPage("Gallery", AppHost.server.url() + "gallery.html", true, false,
                com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes.emptyAttributes());
        WebPageFragment page = shown(main, WebPageFragment.class);
        // Every later context-menu request on this web view sees an image hit carrying the given
        // URL.
        shadowOf(page.webView).setHitTestResult(hitTest(imageUrl));
        return page;
    }

    private static WebView.HitTestResult hitTest(String url) {
        // The instance is created through Robolectric's Shadow rather than a constructor. It is
        // then marked as an image hit with the URL as its extra.
        WebView.HitTestResult result = org.robolectric.shadow.api.Shadow.newInstanceOf(WebView.HitTestResult.class);
        result.setType(WebView.HitTestResult.IMAGE_TYPE);
        result.setExtra(url);
        return result;
    }

    /** Long-press on the page's image: Android builds the context menu; the user taps an item. */
    private static void tapImageMenu(WhiteLabelMainActivity main, WebPageFragment page, int itemId) {
        // createContextMenu fills the builder from the web view's context-menu listeners.
        // performIdentifierAction returns true only if an item with that id exists and runs.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        page.webView.createContextMenu(menu);
        assertTrue(menu.performIdentifierAction(itemId, 0));
    }

    @Test
    public void imageDownloadedFromAWebPageReportsCompletion() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("saver");
        String url = AppHost.server.url() + "images/cake.png";
        WebPageFragment page = imagePage(main, url);
        tapImageMenu(main, page, 142133);
        DownloadManager downloads = (DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one download must have been enqueued by the menu action.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Uses id 0 if the shadow stored the request under 0, and otherwise 1; this id is then
        // used for both the lookup and the broadcast.
        long id = shadowOf(downloads).getRequest(0) != null ? 0 : 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The download manager fetches the file and reports its end to the app.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // setPackage limits the broadcast to this app's receivers, and the extra names the request
        // id chosen above.
        main.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(main.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertTrue(AppHost.idleUntil(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void imageSharedFromAWebPage() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("sharer");
        // Writes a real 8 × 8 PNG into the cache folder, so the shared path points at an existing
        // file.
        File image = new File(main.getCacheDir(), "share-me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebPageFragment page = imagePage(main, Uri.fromFile(image).toString());
        tapImageMenu(main, page, 142134);
        Intent chooser = nextStarted(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    /** The Compose roots created while running the action (the photo-source sheet's window). */
    private static SemanticsNode composeNodeWithText(List<ViewRootForTest> roots, String text) {
        // Checks the roots in creation order and returns the first clickable node found.
        for (ViewRootForTest root : roots) {
            SemanticsNode found = find(root.getSemanticsOwner().getRootSemanticsNode(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        // A node matches only if it is clickable and has text containing the given string. The
        // children are then searched depth-first.
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())
                && node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void membershipPhotoTakenWithTheCameraIsShownOnTheProfile() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("photo");
        WhiteLabelApplication app = (WhiteLabelApplication) main.getApplication();
        // Camera permission is granted up front, so the flow does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the app finds something to handle the
        // capture intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        main.navigator.onHeroImageClick(menuItem(HeroImageScreen.ACCOUNT));
        RegistrationFormFragment form = shown(main, RegistrationFormFragment.class);
        List<ViewRootForTest> roots = new ArrayList<>();
        // Collects every Compose root created from now on; the photo-source sheet opens in its own
        // window and is found among these roots.
        ViewRootForTest.Companion.setOnViewCreatedCallback(root -> {
            roots.add(root);
            return Unit.INSTANCE;
        });
        try {
            form.getView().findViewById(R.id.addPhotoView).performClick();
            // The camera option's label is read from a resource by its numeric id, and the sheet
            // is searched for a clickable node with that text.
            String cameraLabel = main.getString(2131886268);
            assertTrue("no photo-source sheet", AppHost.idleUntil(() -> composeNodeWithText(roots, cameraLabel) != null));
            // Runs the node's click action directly rather than simulating a touch on the sheet.
            composeNodeWithText(roots, cameraLabel).getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        } finally {
            // Clears the callback even on failure, so later Compose roots are not collected into
            // this test's list.
            ViewRootForTest.Companion.setOnViewCreatedCallback(null);
        }
        Intent chooser = nextStarted(main, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The capture intent's EXTRA_OUTPUT URI is where the app expects the picture to be
        // written.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes its picture into the file it was given, and returns RESULT_OK.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // Writes a real 16 × 16 JPEG through the content resolver, into the file the app
            // provided.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK as the answer to the chooser request, which is the request the app
        // made.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertTrue("the photo is not shown", AppHost.idleUntil(() -> form.membershipPhotoBitmap != null));
    }

    @Test
    public void selectionDialogSetsTheChosenValueOnTheProfile() throws Exception {
        WhiteLabelMainActivity main = startSignedIn("chooser");
        main.navigator.onHeroImageClick(menuItem(HeroImageScreen.ACCOUNT));
        RegistrationFormFragment form = shown(main, RegistrationFormFragment.class);
        // Tapping the first select field opens a SelectionDialogFragment tagged
        // "DialogListFragment".
        form.getView().findViewById(R.id.select1Container).performClick();
        assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DialogListFragment") != null));
        SelectionDialogFragment dialog = (SelectionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogListFragment");
        // The dialog's list only exists once its view has been created.
        AppHost.idleUntil(() -> dialog.getView() != null);
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerview);
        // rowWithText lays the list out, so the row has real bounds for the touch position below.
        View coffee = rowWithText(list, "Coffee");
        assertNotNull("the value is not listed", coffee);
        // Aims at the row's centre in the list's coordinates.
        float x = coffee.getLeft() + coffee.getWidth() / 2f;
        float y = coffee.getTop() + coffee.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A real down and up touch, 50 ms apart, reaches the list's touch handling, which
        // performClick on the row would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The chosen value must appear in the profile form's first select field.
        assertTrue("the choice is not on the profile", AppHost.idleUntil(() ->
                "Coffee".equals(((TextView) form.getView().findViewById(R.id.select1Field)).getText().toString())));
    }
}
