/*
 * Runs each SDK network job against a BackendStandIn loaded from stubs/server/catalogue.json. Each
 * test checks the reply message and then what reached the server's maps and the local SQLite
 * store. Replies to the listener passed with each call go to `replies`. The listener given to
 * BranovanSdkFactory.get fills `global`, where the SDK's own syncs and the logout that follows an
 * account deletion arrive. start must run before any sdk call, and most tests then call register
 * to get a signed-in consumer whose key indexes the server's maps.
 */
package com.vallera.branovan.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.BeaconResource;
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.fortifi.RewardTierResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.sdk.message.*;
import com.vallera.branovan.android.sdk.model.AccessToken;
import com.vallera.branovan.android.sdk.model.AccessTokenType;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;
import com.vallera.branovan.android.sdk.model.DwellTime;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Redemption;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;
import com.vallera.branovan.android.sdk.model.WalletItem;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import branovan.support.OfferResourceWrapper;
import stubs.backend.BackendStandIn;

/**
 * The SDK's network jobs, each through BranovanSdkFactory.get as the app calls it, against the
 * backend stand-in on a free local port.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class SdkNetworkJobsTest {

    // Read by reply; receives only what the SDK sends to the listener passed with a call.
    private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    // Read by synced and by the account deletion test. Keeping it apart means a sync the SDK runs
    // on its own never hides a job's reply.
    private final LinkedBlockingQueue<Object> global = new LinkedBlockingQueue<>();
    private final MessageListener listener = replies::add;
    private BackendStandIn server;
    private Context context;
    private CachingDatabaseHandler store;
    private BranovanSdk sdk;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so consumers, wallets and events added in one test are not
        // in the next test's server.
        server = new BackendStandIn(Paths.get("stubs/server/catalogue.json"));
        context = RuntimeEnvironment.getApplication();
        store = new CachingDatabaseHandler(context);
    }

    @After
    public void tearDown() {
        // Closes the server after every test, including a failed one.
        server.close();
    }

    private void start() throws InterruptedException {
        BranovanSdkConfiguration configuration = new BranovanSdkConfiguration.Builder()
                .setServerUrl(server.url()).setChannelKey("channel-1").setWhitelabelVersion("1.0").build();
        // Waiting for the start-up sync here means each test acts only once that sync has
        // reported, so its data cannot be overwritten by that first sync.
        sdk = BranovanSdkFactory.get(context, configuration, global::add, () -> null);
        synced();
    }

    // Polls up to 20 seconds for each message and drops messages of other types. It fails once a
    // poll times out. For example, a queue holding a sync message and then a login message, read
    // for the login type, loses the sync message.
    private static <T> T next(LinkedBlockingQueue<Object> queue, Class<T> type) throws InterruptedException {
        for (Object message; (message = queue.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private <T> T reply(Class<T> type) throws InterruptedException {
        return next(replies, type);
    }

    /** Waits for the next sync the SDK runs on its own, reporting to the global listener. */
    private SyncWithServerMessage synced() throws InterruptedException {
        return next(global, SyncWithServerMessage.class);
    }

    // Checks up to 200 times at 50 ms intervals, about 10 seconds, then asserts the condition once
    // more, so a condition that turns true on the last pause still passes.
    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    // The user name "ann" and password "pw-1" match what tests give addConsumer, so logging in
    // with this consumer succeeds against those records.
    private Consumer ann(Bitmap image) {
        return new Consumer.Builder().setUserName("ann").setPassword("pw-1").setEmail("ann@mail.example")
                .setImage(image).build();
    }

    // Waits for the reply and then for the sync that follows registration on the global queue. The
    // user key is read from the SDK's signed-in consumer afterwards.
    private String register() throws InterruptedException {
        sdk.registerConsumer(listener, ann(null));
        assertEquals(RegisterConsumerMessage.Type.SUCCESS, reply(RegisterConsumerMessage.class).getType());
        synced();
        return ((ConsumerResource) sdk.getConsumer()).getUserKey();
    }

    // Only the key is set. The server answers with the full offer, which is why
    // issueOfferThenIssueItAgain can check its name.
    private static Offer offer(String key) {
        OfferResource offer = new OfferResource();
        offer.setOfferKey(key);
        return new OfferResourceWrapper(offer);
    }

    private static LoyaltySchemeResource scheme(String key) {
        LoyaltySchemeResource scheme = new LoyaltySchemeResource();
        scheme.setLoyaltySchemeKey(key);
        return scheme;
    }

    // Keeps only offer deliveries in the stored order and skips loyalty balances. The result is
    // compared with List.of, so order and duplicates count.
    private List<String> storedOfferKeys() {
        List<String> keys = new ArrayList<>();
        for (Object item : store.getWallet()) {
            if (item instanceof OfferDeliveryResource) {
                keys.add(((OfferDeliveryResource) item).getOffer().getOfferKey());
            }
        }
        return keys;
    }

    @Test
    public void startSyncStoresCatalogueAndWallet() throws Exception {
        // The consumer exists on the server and is saved locally before start, so the start-up
        // sync runs signed in and downloads the wallet holding the given offer.
        String userKey = server.addConsumer("ann", "pw-1");
        server.give(userKey, "offer-coffee");
        ConsumerResource signedIn = new ConsumerResource();
        signedIn.setUserName("ann");
        signedIn.setPassword("pw-1");
        signedIn.setUserKey(userKey);
        store.saveConsumer(signedIn);

        start();

        ConfigurationResource configuration = (ConfigurationResource) store.loadObject(ConfigurationResource.class, "configuration");
        // The 2500.0 search radius and the two sites are read back from the store, where the
        // start-up sync put the catalogue file's data.
        assertEquals(2500.0, configuration.getDouble("searchRadius", 0.0), 0.0);
        assertEquals(2, store.loadList(SiteResource.class, "sites").size());
        assertEquals(List.of("offer-coffee"), storedOfferKeys());
    }

    @Test
    public void walletRefreshStoresNewOffers() throws Exception {
        start();
        String userKey = register();
        // The offer is added after registration and after its sync, so only the explicit
        // syncWithServer below can bring it into the store.
        server.give(userKey, "offer-cake");

        sdk.syncWithServer(listener);

        assertEquals(SyncWithServerMessage.Type.SUCCESS, reply(SyncWithServerMessage.class).getType());
        assertEquals(List.of("offer-cake"), storedOfferKeys());
    }

    @Test
    public void loginWithPasswordAndWithWrongPassword() throws Exception {
        String userKey = server.addConsumer("ann", "pw-1");
        start();

        // The wrong password is tried first. The reply type and the server's error text must both
        // match before the correct password signs in as the server's consumer.
        sdk.loginConsumer(listener, new Consumer.Builder().setUserName("ann").setPassword("wrong").build());
        LoginConsumerMessage refused = reply(LoginConsumerMessage.class);
        assertEquals(LoginConsumerMessage.Type.FAILED_INVALID_CREDENTIALS, refused.getType());
        assertEquals("Wrong username or password", refused.errorMessage);

        sdk.loginConsumer(listener, ann(null));
        assertEquals(LoginConsumerMessage.Type.SUCCESS, reply(LoginConsumerMessage.class).getType());
        assertEquals(userKey, ((ConsumerResource) sdk.getConsumer()).getUserKey());
    }

    @Test
    public void loginWithAccessToken() throws Exception {
        start();
        AccessToken token = new AccessToken.Builder().setType(AccessTokenType.GOOGLE).setAccessToken("token-1").build();

        // No consumer is registered first. The server's user name joins the token type and the
        // token value, for example "google:token-1".
        sdk.loginConsumer(listener, token);

        LoginConsumerMessage message = reply(LoginConsumerMessage.class);
        assertEquals(LoginConsumerMessage.Type.SUCCESS, message.getType());
        assertEquals("google:token-1", sdk.getConsumer().getUserName());
    }

    @Test
    public void registerUploadsTheProfileImage() throws Exception {
        start();

        // The image upload completes after the register reply, so eventually polls the server's
        // images. The stored body must contain a multipart part named "file".
        sdk.registerConsumer(listener, ann(Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888)));

        assertEquals(RegisterConsumerMessage.Type.SUCCESS, reply(RegisterConsumerMessage.class).getType());
        String userKey = ((ConsumerResource) sdk.getConsumer()).getUserKey();
        eventually(() -> server.images.containsKey(userKey));
        assertTrue(new String(server.images.get(userKey)).contains("name=\"file\""));
    }

    @Test
    public void updateProfile() throws Exception {
        start();
        String userKey = register();

        // Only the first name is set. The test checks that the change reached both the server's
        // record and the SDK's current consumer.
        sdk.updateConsumer(listener, new Consumer.Builder().setFirstName("Ann").build());

        assertEquals(UpdateConsumerMessage.Type.SUCCESS, reply(UpdateConsumerMessage.class).getType());
        assertEquals("Ann", server.consumers.get(userKey).get("firstName").asText());
        assertEquals("Ann", sdk.getConsumer().getFirstName());
    }

    @Test
    public void logout() throws Exception {
        start();
        register();

        sdk.logoutConsumer(listener);

        assertEquals(LogoutConsumerMessage.Type.SUCCESS, reply(LogoutConsumerMessage.class).getType());
        assertNull(sdk.getConsumer());
    }

    @Test
    public void deleteAccountForgetsAndLogsOut() throws Exception {
        start();
        String userKey = register();

        sdk.deleteConsumer(listener);

        // The confirmation code is "RTBF-" followed by the user key, as the server forms it. The
        // logout that follows arrives on the global queue, not on replies.
        DeleteConsumerMessage message = reply(DeleteConsumerMessage.class);
        assertEquals(DeleteConsumerMessage.Type.SUCCESS, message.getType());
        assertEquals("RTBF-" + userKey, message.getDeleteConsumerResult().getConfirmationCode());
        assertTrue(server.consumers.isEmpty());
        assertEquals(LogoutConsumerMessage.Type.SUCCESS, next(global, LogoutConsumerMessage.class).getType());
        assertNull(sdk.getConsumer());
    }

    @Test
    public void passwordResetRequestAndComplete() throws Exception {
        server.addConsumer("ann", "forgotten");
        start();

        sdk.resetConsumerPassword(listener, ConsumerPasswordReset.reset("ann"));
        assertEquals(PasswordChangeMessage.Type.SUCCESS, reply(PasswordChangeMessage.class).getType());
        // The completion uses the token the server recorded for "ann" in the first step. Logging
        // in with "pw-1" afterwards shows that the password "forgotten" was replaced.
        sdk.resetConsumerPassword(listener, ConsumerPasswordReset.complete("ann", "pw-1", server.resetTokens.get("ann")));
        assertEquals(PasswordChangeMessage.Type.SUCCESS, reply(PasswordChangeMessage.class).getType());

        sdk.loginConsumer(listener, ann(null));
        assertEquals(LoginConsumerMessage.Type.SUCCESS, reply(LoginConsumerMessage.class).getType());
    }

    @Test
    public void verifyEmailAndPhone() throws Exception {
        start();
        String userKey = register();

        sdk.verifyConsumer(listener, ConsumerVerification.usingEmail("ann@mail.example"));
        assertEquals(VerifyConsumerMessage.Type.SUCCESS, reply(VerifyConsumerMessage.class).getType());
        // The completion uses the code the server recorded for this user after the email request.
        // The phone step is sent once the email has been verified.
        sdk.verifyConsumer(listener, ConsumerVerification.complete(server.verificationCodes.get(userKey)));
        assertEquals(VerifyConsumerMessage.Type.SUCCESS, reply(VerifyConsumerMessage.class).getType());
        sdk.verifyConsumer(listener, ConsumerVerification.usingPhoneNumber("7700900123", "gb"));
        assertEquals(VerifyConsumerMessage.Type.SUCCESS, reply(VerifyConsumerMessage.class).getType());

        // Both verifications are checked on the server's record, not in the local store.
        assertTrue(server.consumers.get(userKey).get("emailVerified").asBoolean());
        assertEquals("7700900123", server.consumers.get(userKey).get("phoneNumber").asText());
    }

    @Test
    public void search() throws Exception {
        start();

        // Only the site and tag types are requested. The catalogue file gives two sites, and
        // "Drinks" as the first tag.
        sdk.search(listener, new Search.Builder().addType(SearchResourceTypes.siteType())
                .addType(SearchResourceTypes.tagType()).build());

        SearchResultMessage message = reply(SearchResultMessage.class);
        assertEquals(SearchResultMessage.Type.SUCCESS, message.getType());
        assertEquals(2, message.getResult().getSites().size());
        assertEquals("Drinks", message.getResult().getTags().get(0).getName());
    }

    @Test
    public void issueOfferThenIssueItAgain() throws Exception {
        start();
        register();

        sdk.issueOffer(listener, offer("offer-coffee"));
        IssueOfferMessage issued = reply(IssueOfferMessage.class);
        assertEquals(IssueOfferMessage.Type.SUCCESS, issued.getType());
        assertEquals("Free coffee", issued.getOffer().getName());
        // The second issue of the same key is refused with FAILED_ALREADY_ISSUED, and the store
        // still holds one copy, not two.
        sdk.issueOffer(listener, offer("offer-coffee"));
        assertEquals(IssueOfferMessage.Type.FAILED_ALREADY_ISSUED, reply(IssueOfferMessage.class).getType());

        assertEquals(List.of("offer-coffee"), storedOfferKeys());
    }

    @Test
    public void joinLoyaltyScheme() throws Exception {
        start();
        register();

        sdk.issueLoyaltyScheme(listener, scheme("scheme-coffee"));

        IssueLoyaltySchemeMessage message = reply(IssueLoyaltySchemeMessage.class);
        assertEquals(IssueLoyaltySchemeMessage.Type.SUCCESS, message.getType());
        assertEquals("Coffee card", message.getLoyaltyScheme().getName());
        // The wallet of a freshly registered consumer holds nothing else, so the new scheme
        // balance is item 0.
        assertTrue(store.getWallet().get(0) instanceof LoyaltySchemeBalanceResource);
    }

    @Test
    public void deleteOffer() throws Exception {
        start();
        String userKey = register();
        sdk.issueOffer(listener, offer("offer-coffee"));
        Offer issued = reply(IssueOfferMessage.class).getOffer();

        // The Offer passed is the one the issue reply returned, not the key-only offer built by
        // offer().
        sdk.deleteOffer(listener, issued);

        assertEquals(DeleteOfferMessage.Type.SUCCESS, reply(DeleteOfferMessage.class).getType());
        assertTrue(server.wallets.get(userKey).isEmpty());
        assertTrue(storedOfferKeys().isEmpty());
    }

    @Test
    public void walletItemState() throws Exception {
        start();
        String userKey = register();
        sdk.issueOffer(listener, offer("offer-coffee"));
        Offer issued = reply(IssueOfferMessage.class).getOffer();

        sdk.setWalletItemState(listener, issued, WalletItem.State.LOADED);

        assertEquals(SetWalletItemStateMessage.Type.SUCCESS, reply(SetWalletItemStateMessage.class).getType());
        // The state reaches the server as the text "LOADED" and is also saved on the stored
        // delivery.
        assertEquals("LOADED", server.wallets.get(userKey).get(0).get("state").asText());
        assertEquals(WalletItem.State.LOADED, ((OfferDeliveryResource) store.getWallet().get(0)).getWalletState());
    }

    @Test
    public void redeemVoucher() throws Exception {
        start();
        register();

        // The voucher code does not name an offer; the server adds "offer-cake" to the wallet, and
        // the store holds it once the job ends.
        sdk.redeem(listener, new Redemption("VOUCHER-CAKE"));

        RedemptionResultMessage message = reply(RedemptionResultMessage.class);
        assertEquals(RedemptionResultMessage.Type.SUCCESS, message.getType());
        assertEquals("Voucher redeemed", message.getRedemptionResult().getAction().getMessage());
        assertEquals(List.of("offer-cake"), storedOfferKeys());
    }

    @Test
    public void promotionCodeAndUnknownCode() throws Exception {
        start();
        String userKey = register();

        // The unknown code is tried first: FAILED_INVALID_PROMO_CODE with the server's
        // description. "WELCOME" then adds offer-welcome to the server's wallet.
        sdk.postPromotionCode(listener, "NOPE");
        PromotionCodeResultMessage refused = reply(PromotionCodeResultMessage.class);
        assertEquals(PromotionCodeResultMessage.Type.FAILED_INVALID_PROMO_CODE, refused.getType());
        assertEquals("Unknown promotion code", refused.getDescription());

        sdk.postPromotionCode(listener, "WELCOME");
        assertEquals(PromotionCodeResultMessage.Type.SUCCESS, reply(PromotionCodeResultMessage.class).getType());
        assertEquals("offer-welcome", server.wallets.get(userKey).get(0).get("offer").get("offerKey").asText());
    }

    @Test
    public void createAndDeleteInvite() throws Exception {
        start();
        String userKey = register();

        sdk.createInvite(listener, "Bob");
        CreateInviteMessage created = reply(CreateInviteMessage.class);
        assertEquals(CreateInviteMessage.Type.SUCCESS, created.getType());
        // The invite deleted is the one from the create reply. The server's invite list for the
        // user ends up empty.
        sdk.deleteInvite(listener, created.getInvite());

        assertEquals(DeleteInviteMessage.Type.SUCCESS, reply(DeleteInviteMessage.class).getType());
        assertTrue(server.invites.get(userKey).isEmpty());
    }

    @Test
    public void rewardsCollectedBackToBackAreAllUploadedByTheNextSync() throws Exception {
        start();
        String userKey = register();
        // The cards are enrolled on the server with 22 and 60 points. The sync below loads them
        // into the store before any reward is collected.
        ObjectNode coffeeCard = server.enrol(userKey, "scheme-coffee", 22);
        ObjectNode pointsCard = server.enrol(userKey, "scheme-points", 60);
        sdk.syncWithServer(listener);
        reply(SyncWithServerMessage.class);
        RewardTierResource coffee = new RewardTierResource();
        coffee.setPointValue(10);
        RewardTierResource bread = new RewardTierResource();
        bread.setPointValue(50);

        // Three collections are queued back to back without waiting between them. Coffee is taken
        // twice at 10 points and bread once at 50 points.
        sdk.collectLoyaltyReward(listener, scheme("scheme-coffee"), coffee);
        sdk.collectLoyaltyReward(listener, scheme("scheme-points"), bread);
        sdk.collectLoyaltyReward(listener, scheme("scheme-coffee"), coffee);

        for (int i = 0; i < 3; i++) {
            assertEquals(CollectLoyaltyRewardMessage.Type.SUCCESS, reply(CollectLoyaltyRewardMessage.class).getType());
        }
        // each collection then starts a sync of the stored events; the last one runs after every save
        for (int i = 0; i < 3; i++) {
            assertEquals(SyncWithServerMessage.Type.SUCCESS, synced().getType());
        }
        // All three events reach the server and none stay in the store. The coffee card ends at 22
        // - 10 - 10 = 2, and the points card at 60 - 50 = 10.
        assertEquals(server.loyaltyEvents.toString(), 3, server.loyaltyEvents.size());
        assertTrue(store.loadLoyaltyEvents().isEmpty());
        assertEquals(2, coffeeCard.get("cardPoints").asInt());
        assertEquals(10, pointsCard.get("cardPoints").asInt());
    }

    @Test
    public void beaconCheckAndDwellTime() throws Exception {
        start();
        BeaconResource seen = new BeaconResource();
        seen.setUuid("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        seen.setMajor("1");
        seen.setMinor("17");

        // The beacon's uuid, major and minor must match a beacon the server knows, whose message
        // is then returned.
        sdk.checkBeacon(listener, seen);
        CheckBeaconMessage check = reply(CheckBeaconMessage.class);
        assertEquals(CheckBeaconMessage.Type.SUCCESS, check.getType());
        assertEquals("Fancy a coffee?", check.getBeacon().getMessage());
        // Minutes are passed as the string "12". The dwell reply names the reported site, and the
        // server records the minutes as text.
        sdk.reportDwellTime(listener, new DwellTime.Builder().setSiteKey("site-market").setEventType("EXIT").setMinutes("12").build());
        DwellTimeMessage dwell = reply(DwellTimeMessage.class);

        assertEquals(DwellTimeMessage.Type.SUCCESS, dwell.getType());
        assertEquals("site-market", dwell.getBeacon().getSiteKey());
        assertEquals("12", server.dwellTimes.get(0).get("minutes").asText());
    }
}
