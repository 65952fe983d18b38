/*
 * Tests the app's reactions to pushes, geofence crossings, iBeacon sightings, location fixes and
 * permission prompts under Robolectric. AppHost.server records wallets and dwell-time reports, and
 * LocationServicesStandIn holds the device position and the registered fences. Events are fed in
 * at the points where the platform would deliver them: UAirship's push manager,
 * LocationServicesStandIn.cross, the shadow BLE scanner's callbacks, and
 * Activity.dispatchRequestPermissionsResult. The tests then poll with AppHost.idleUntil for
 * dialogs, notifications, preferences, fences or server reports. Nested application subclasses,
 * chosen per test with @Config, pre-grant permissions or force background location on. The server
 * outlives each test, so the @Before step resets location state and clears dwell reports.
 */
package com.vallera.branovan.android.client.whitelabel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.Offer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.geofence.GeofenceManager;
import stubs.host.AppHost;
import stubs.host.LocationServicesStandIn;

/**
 * Push, geofence, beacon, location and permission jobs, from the app's start against the backend
 * stand-in. Pushes arrive through the push provider stand-in; the device's location service is
 * LocationServicesStandIn and its Bluetooth radio Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppHost.StandInApplication.class, shadows = LocationServicesStandIn.class,
        instrumentedPackages = "com.google.android.gms.location")
public class PushJobsTest {

    /**
     * The UUID every iBeacon advertisement in the beacon test carries; the server report must echo
     * it back in its uuid field.
     */
    private static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * Coarse, fine and background location together; LocationAllowed grants them at startup, and
     * grant(LOCATION) grants them later in a test.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /** A flavour built with background location on (R.bool.location_background_enabled). */
    public static class BackgroundLocationFlavour extends AppHost.StandInApplication {
        /**
         * Built lazily on the first call where the base resources exist, then reused.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            // If super has no resources yet, no wrapper is made and base is returned as is.
            if (resources == null && base != null) {
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Reports true for R.bool.location_background_enabled whatever the base
                        // says, and delegates every other id to the base.
                        return id == R.bool.location_background_enabled || base.getBoolean(id);
                    }

                    @Override
                    public String getString(int id) {
                        // Strings are taken from the base object, not from the copy this wrapper
                        // was built on.
                        return base.getString(id);
                    }
                };
            }
            // resources stays null only while base is null, so this returns null rather than
            // failing then.
            return resources == null ? base : resources;
        }
    }

    /** A device where the user allowed notifications at an earlier run. */
    public static class NotificationsAllowed extends AppHost.StandInApplication {
        @Override
        public void onCreate() {
            // Granted before super.onCreate, so the app's startup already sees notifications as
            // allowed.
            shadowOf(this).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            super.onCreate();
        }
    }

    /** A device where the user allowed location, also in the background, at an earlier run. */
    public static class LocationAllowed extends AppHost.StandInApplication {
        @Override
        public void onCreate() {
            // Granted before startup runs, so the app's first location and fence work already has
            // permission.
            shadowOf(this).grantPermissions(LOCATION);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.server.close();
    }

    @Before
    public void device() {
        // LocationServicesStandIn keeps static state, so each test starts without a position or
        // fences from the test before.
        LocationServicesStandIn.reset();
        // Wallets are not cleared, only dwell reports, because tests assert on the exact number of
        // reports.
        AppHost.server.dwellTimes.clear();
    }

    @Test
    @Config(application = NotificationsAllowed.class)
    public void aPushIsADialogWhenOpenAndANotificationOpeningItsScreenInTheBackground() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        // Pushes are delivered only after the app has finished initializing push, so the receive
        // below reaches its handler.
        assertTrue(AppHost.idleUntil(() -> app().getPushInitialized()));

        // The extras set screen to home; the push is shown as a dialog while the activity is in
        // front.
        UAirship.shared().getPushManager().receive(app(), push("Coffee is on us today", "screen", "home"));
        assertTrue("no dialog while open", AppHost.idleUntil(() -> shows(main, "Coffee is on us today")));

        // Pausing the activity sends the app to the background, and idleUntil(() -> true) lets
        // pending looper work run once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AppHost.idleUntil(() -> true);
        UAirship.shared().getPushManager().receive(app(), push("Two for one at the market", "screen", "wallet"));
        List<Notification> posted = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification: the earlier foreground push was shown as a dialog, not posted.
        assertEquals(1, posted.size());
        assertEquals("Two for one at the market",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is what tapping the notification would start; it must target the main
        // activity.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(WhiteLabelMainActivity.class.getName(), opened.getComponent().getClassName());
        // Delivered as a new intent to the existing activity, then resumed, the way the system
        // does when the notification is tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, opened);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The second push's screen extra was wallet, so the container should end up with a
        // fragment whose class name starts with Wallet.
        assertTrue("the push's screen is not shown", AppHost.idleUntil(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName().startsWith("Wallet")));
    }

    @Test
    @Config(application = NotificationsAllowed.class)
    public void anOfferPushSyncsTheWalletAndCountsOnTheBadge() throws Exception {
        String userKey = AppHost.server.addConsumer("pushed@example.com", "Harbour-42");
        WhiteLabelMainActivity main = AppHost.launch();
        assertNotNull(main);
        // Signed in beforehand (the login screen is another job's).
        CountDownLatch signedIn = new CountDownLatch(1);
        // The callback counts the latch down, and the await blocks the test thread for up to 20
        // seconds until it does.
        app().sdk.loginConsumer(message -> signedIn.countDown(),
                new Consumer.Builder().setUserName("pushed@example.com").setPassword("Harbour-42").build());
        assertTrue(signedIn.await(20, TimeUnit.SECONDS));
        // Given after sign-in but before the push, so the wallet sync the push triggers finds the
        // offer on the server.
        AppHost.server.give(userKey, "offer-coffee");

        // Extras come in key, value pairs: the action NEW_OFFER, the offer key as resource, and a
        // badge count of 1.
        UAirship.shared().getPushManager().receive(app(),
                push("A coffee is waiting in your wallet", "action", "NEW_OFFER", "resource", "offer-coffee", "badgeCount", "1"));
        assertTrue("offer not in the wallet", AppHost.idleUntil(() -> walletHas("offer-coffee")));
        // The badge count is kept in shared preferences under UNREAD_WALLET_COUNT_PUSH_ENABLED.
        assertTrue(AppHost.idleUntil(() -> app().preferences.sharedPreferences
                .getInt(AppPreferences.UNREAD_WALLET_COUNT_PUSH_ENABLED, 0) == 1));
        // With the activity in front, an offer push posts no system notification.
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    @Config(application = LocationAllowed.class)
    public void enteringAndLeavingASiteFenceReportsDwellTime() throws Exception {
        // The position is set before launch, so the app's startup site search runs around it and
        // arms fences from the result.
        LocationServicesStandIn.position = at(50.3701, -4.1402);
        AppHost.launch();
        assertTrue("no fences after the search", AppHost.idleUntil(() ->
                LocationServicesStandIn.fences.containsKey("site-harbour")
                        && LocationServicesStandIn.fences.containsKey(GeofenceManager.refreshFenceId)));
        // The site fence is registered with a 150 m radius; the delta 0 requires an exact match.
        assertEquals(150f, LocationServicesStandIn.fences.get("site-harbour").getRadius(), 0f);

        // Transition 1 is a geofence entry and 2 an exit, as in the platform's Geofence constants;
        // the exit below must follow a reported entry.
        LocationServicesStandIn.cross(app(), 1, LocationServicesStandIn.position, "site-harbour");
        assertTrue(AppHost.idleUntil(() -> reported("site-harbour", "ENTRY") != null));
        LocationServicesStandIn.cross(app(), 2, LocationServicesStandIn.position, "site-harbour");
        assertTrue(AppHost.idleUntil(() -> reported("site-harbour", "EXIT") != null));
        // Entry and exit come moments apart, so the reported dwell is 0 minutes.
        assertEquals("0", reported("site-harbour", "EXIT").path("minutes").asText());
    }

    @Test
    @Config(application = LocationAllowed.class)
    public void leavingAFenceNeverEnteredReportsNothing() throws Exception {
        LocationServicesStandIn.position = at(50.3701, -4.1402);
        AppHost.launch();
        assertTrue(AppHost.idleUntil(() -> LocationServicesStandIn.fences.containsKey("site-market")));

        // An exit with no earlier entry for the site.
        LocationServicesStandIn.cross(app(), 2, LocationServicesStandIn.position, "site-market");
        long start = System.nanoTime();
        settle();
        // the receiver is done at once, without waiting out its 15 seconds on the main thread
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
        // With no entry to pair with, the exit produces no dwell report at all.
        assertTrue(AppHost.server.dwellTimes.isEmpty());
    }

    @Test
    @Config(application = LocationAllowed.class)
    public void leavingTheRefreshFenceReArmsTheFencesAroundTheNewPosition() throws Exception {
        LocationServicesStandIn.position = at(50.3701, -4.1402);
        AppHost.launch();
        assertTrue(AppHost.idleUntil(() -> LocationServicesStandIn.fences.containsKey(GeofenceManager.refreshFenceId)));

        // The new position is set before the crossing, so re-arming reads it.
        LocationServicesStandIn.position = at(50.4500, -4.2500);
        LocationServicesStandIn.cross(app(), 2, LocationServicesStandIn.position, GeofenceManager.refreshFenceId);
        // The refresh fence is re-registered centred on the new latitude, 50.45.
        assertTrue(AppHost.idleUntil(() -> LocationServicesStandIn.fences.get(GeofenceManager.refreshFenceId).getLatitude() == 50.45));
        // Crossing the refresh fence is not a site visit, so no dwell time is reported.
        assertTrue(AppHost.server.dwellTimes.isEmpty());
    }

    @Test
    @Config(application = BackgroundLocationFlavour.class)
    public void afterARebootTheBootReceiverRestoresTheFences() throws Exception {
        // No activity is launched; application startup alone runs the site search that the next
        // line waits for.
        LocationServicesStandIn.position = at(50.3701, -4.1402);
        assertTrue(AppHost.idleUntil(() -> app().getSearchCompleted()));
        // Location was not granted at startup, so the search armed no fences.
        assertTrue("fences without a permission", LocationServicesStandIn.fences.isEmpty());

        grant(LOCATION);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Every receiver the app registers for BOOT_COMPLETED gets the broadcast directly, after
        // location has been granted.
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(boot)) {
            receiver.onReceive(app(), boot);
        }
        // Both site fences come back with no activity started.
        assertTrue("fences not restored", AppHost.idleUntil(() ->
                LocationServicesStandIn.fences.containsKey("site-harbour")
                        && LocationServicesStandIn.fences.containsKey("site-market")));
    }

    @Test
    public void aBeaconSeenWhileOpenIsCheckedShownAndThenBlackedOut() throws Exception {
        // Bluetooth scan, notification and location permissions are granted before launch, and the
        // adapter is enabled, so the app can start a BLE scan as it starts.
        grant(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        grant(LOCATION);
        BluetoothManager bluetooth = app().getSystemService(BluetoothManager.class);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        WhiteLabelMainActivity main = AppHost.launch();
        // Scanning counts as started once the shadow scanner holds at least one callback.
        assertTrue("not scanning", AppHost.idleUntil(() -> bluetooth.getAdapter().getBluetoothLeScanner() != null
                && !shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()));

        // Major 1 and minor 17 identify the first beacon.
        ScanResult seen = iBeacon(bluetooth, BEACON_UUID, 1, 17);
        radio(bluetooth, seen);
        // The first sighting sends exactly one ENTRY report carrying the beacon's UUID.
        assertTrue("not reported", AppHost.idleUntil(() -> AppHost.server.dwellTimes.size() == 1));
        JsonNode report = AppHost.server.dwellTimes.get(0);
        assertEquals(BEACON_UUID, report.path("uuid").asText());
        assertEquals("ENTRY", report.path("eventType").asText());
        // The beacon's message is also shown in the open activity.
        assertTrue("no beacon message", AppHost.idleUntil(() -> shows(main, "Fancy a coffee?")));

        // The same beacon again, right away; settle gives the app time to react before the count
        // is checked.
        radio(bluetooth, seen);
        settle();
        assertEquals("reported again in the blackout", 1, AppHost.server.dwellTimes.size());

        // another beacon whose major and minor run together as the same digits (11, 7) is its own
        radio(bluetooth, iBeacon(bluetooth, BEACON_UUID, 11, 7));
        // The failure message describes the wrong outcome: the second beacon being treated as the
        // first and blacked out.
        assertTrue("blacked out with the first", AppHost.idleUntil(() -> AppHost.server.dwellTimes.size() == 2));
        assertEquals("11", AppHost.server.dwellTimes.get(1).path("major").asText());
    }

    @Test
    public void locationFallsBackToTheDefaultThenFollowsTheDevice() throws Exception {
        WhiteLabelMainActivity main = AppHost.launch();
        // Without location permission, the provider returns the default coordinates 50.3706,
        // -4.1413.
        Location fallback = app().locationProvider.getLocation();
        assertEquals(50.3706, fallback.getLatitude(), 1e-6);
        assertEquals(-4.1413, fallback.getLongitude(), 1e-6);

        // After the grant and a new device position, a pause and resume makes the app read the
        // location again.
        grant(LOCATION);
        LocationServicesStandIn.position = at(50.3800, -4.1500);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The latitude is stored as a float, so it is compared with 50.38f rather than the double.
        assertTrue(AppHost.idleUntil(() -> app().preferences.sharedPreferences
                .getFloat(AppPreferences.LAST_KNOWN_LOCATION_LAT, 0f) == 50.38f));
        // Later reads of the provider follow the device position, not the default.
        assertEquals(-4.15, app().locationProvider.getLocation().getLongitude(), 1e-6);
    }

    @Test
    public void thePermissionFlowAsksForLocationNotificationsAndBluetoothScansThenExplainsBackgroundLocation() throws Exception {
        BluetoothManager bluetooth = app().getSystemService(BluetoothManager.class);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        // Setting the rationale flag for background location makes the app explain before asking
        // for it.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
        WhiteLabelMainActivity main = AppHost.launch();
        // The app asks in this order: fine location, then notifications, then Bluetooth scanning.
        // answer fails if the expected request does not come.
        answer(main, Manifest.permission.ACCESS_FINE_LOCATION);
        answer(main, Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(app().preferences.hasNotificationPermission());
        // Before BLUETOOTH_SCAN is granted, either no scanner exists or it has no callbacks, so
        // scanning has not started.
        assertTrue(bluetooth.getAdapter().getBluetoothLeScanner() == null
                || shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        answer(main, Manifest.permission.BLUETOOTH_SCAN);
        assertTrue("not scanning", AppHost.idleUntil(() -> bluetooth.getAdapter().getBluetoothLeScanner() != null
                && !shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        String title = main.getString(R.string.background_location_rationale_title);
        // After the three grants, the background-location rationale dialog appears with its title.
        assertTrue("no rationale", AppHost.idleUntil(() -> shows(main, title)));
        // its button asks for background location, and the dialog goes
        main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container).requireView()
                .findViewById(R.id.single_button).performClick();
        // Pressing the dialog's button leads to a request for ACCESS_BACKGROUND_LOCATION, which is
        // then answered.
        answer(main, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The dialog's text and its fragment in R.id.modal_dialog_container must both be gone.
        assertTrue("the rationale stays", AppHost.idleUntil(() -> !shows(main, title)
                && main.getSupportFragmentManager().findFragmentById(R.id.modal_dialog_container) == null));
    }

    // --- the device and the user ---

    private static WhiteLabelApplication app() {
        // The Robolectric application of the current test, cast to the app's own class.
        return (WhiteLabelApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the app run for two seconds of looper time. */
    private static void settle() throws InterruptedException {
        // Twenty rounds, each letting pending looper work run and then sleeping 50 ms, so at least
        // one second of wall time passes.
        for (int i = 0; i < 20; i++) {
            AppHost.idleUntil(() -> true);
            Thread.sleep(50);
        }
    }

    private static void grant(String... permissions) {
        // Adds to the shadow application's granted set, so the app's later permission checks
        // report these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Waits for the app to ask for {@code permission}, then the user allows what it asked for. */
    private static void answer(WhiteLabelMainActivity main, String permission) throws InterruptedException {
        ShadowActivity activity = shadowOf(main);
        // Waits for a request whose permissions include the given one; on failure the message
        // lists what was asked instead.
        boolean asked = AppHost.idleUntil(() -> activity.getLastRequestedPermission() != null
                && List.of(activity.getLastRequestedPermission().requestedPermissions).contains(permission));
        assertTrue("not asked for " + permission + " but " + (activity.getLastRequestedPermission() == null ? null
                : List.of(activity.getLastRequestedPermission().requestedPermissions)), asked);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // Grants everything in the request, not only the awaited permission, and reports each one
        // as granted.
        grant(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Delivered as the system delivers a permission result, which also ends the pending request.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public API, so it is called reflectively with
        // the request code and the intent built above.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private static PushMessage push(String alert, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putString(PushMessage.EXTRA_ALERT, alert);
        // extras must have an even length, as key, value pairs; an odd count throws on extras[i +
        // 1]. For example, push("x", "screen", "home") gives a bundle with the alert x and screen
        // set to home.
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        return new PushMessage(bundle);
    }

    private static Location at(double latitude, double longitude) {
        // A fix from the "fused" provider with 20 m accuracy and only latitude and longitude set.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20f);
        return location;
    }

    /** The radio hands a scan result to the app's running scans. */
    private static void radio(BluetoothManager bluetooth, ScanResult result) {
        // Every registered scan callback receives the result as an all-matches callback, as if the
        // radio had heard it.
        for (ScanCallback scan : shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** An iBeacon advertisement, as the radio receives it. */
    private static ScanResult iBeacon(BluetoothManager bluetooth, String uuid, int major, int minor) {
        // Thirty bytes: the nine-byte head at 0..8, the UUID's 16 bytes at 9..24, major at 25..26,
        // minor at 27..28 (high byte first), and one fixed byte at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Byte i of the UUID comes from hex characters 2i and 2i+1 of the UUID string without
            // its dashes.
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major 11 becomes bytes 0 and 11, minor 7 becomes 0 and 7, so (11, 7) differs from (1,
        // 17) in bytes even though the decimal digits run together the same way.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xc5;
        // parseFromBytes is hidden from the public API, so it is called reflectively to turn the
        // raw bytes into a ScanRecord.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        BluetoothDevice device = bluetooth.getAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        // The same remote device every time, with RSSI -60 and the current time as timestamp.
        return new ScanResult(device, scanRecord, -60, System.nanoTime());
    }

    private static JsonNode reported(String siteKey, String eventType) {
        // Iterates over a copy, so reports the app adds meanwhile do not disturb the loop; returns
        // the first report with both a matching siteKey and a matching eventType.
        for (JsonNode report : new ArrayList<>(AppHost.server.dwellTimes)) {
            if (siteKey.equals(report.path("siteKey").asText()) && eventType.equals(report.path("eventType").asText())) {
                return report;
            }
        }
        return null;
    }

    private static boolean walletHas(String offerKey) {
        // Reads the app's local "list.mystuff" list, not the server wallet; only offer items are
        // compared by key.
        for (Object item : app().dataStore.getList("list.mystuff")) {
            Displayable displayable = (Displayable) item;
            if (displayable.isOffer() && offerKey.equals(((Offer) displayable.item).getOfferKey())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the main activity shows the text, in its window or in one of its fragments' views. */
    private static boolean shows(WhiteLabelMainActivity main, String text) {
        // The decor view plus the view of every fragment that has one; a match under any of these
        // roots counts.
        List<View> roots = new ArrayList<>();
        roots.add(main.getWindow().getDecorView());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) {
                roots.add(fragment.getView());
            }
        }
        for (View root : roots) {
            if (contains(root, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View view, String text) {
        // Substring match on the TextView's text, searched depth first; the first hit ends the
        // search.
        if (view instanceof TextView && ((TextView) view).getText() != null
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
