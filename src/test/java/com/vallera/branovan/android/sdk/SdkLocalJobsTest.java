/*
 * Runs the SDK jobs that work from the local store alone: collecting a loyalty reward, handling
 * pushes, building the hero image payload, reading the current consumer, and upgrading an older
 * database on start. Each test writes its data straight through a CachingDatabaseHandler built on
 * the same application context the SDK is given. It then calls the SDK and waits for the reply
 * message. One listener serves both as the SDK-wide listener and as the per-call listener, so
 * every message the SDK posts arrives in one queue.
 */
package com.vallera.branovan.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.fortifi.RewardTierResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.lib.resource.util.WalletResource;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.branovan.android.sdk.message.HandlePushMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import branovan.client.CollectionAdapter;

/**
 * The SDK's local jobs, each started through BranovanSdkFactory.get as the app starts it. No
 * backend answers (the server address is a closed port), so the start-up sync fails quietly.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLocalJobsTest {

    /**
     * Receives every message the SDK posts, from the start-up sync as well as from each job; await
     * is the only reader.
     */
    private final LinkedBlockingQueue<Object> messages = new LinkedBlockingQueue<>();
    /**
     * The raw type lets one method reference serve as the listener for every message class, both
     * in BranovanSdkFactory.get and in each job call.
     */
    @SuppressWarnings("rawtypes")
    private final MessageListener listener = messages::add;
    private Context context;
    private CachingDatabaseHandler store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new handler for each test, on the application Robolectric provides, so the test reads
        // and writes the same database the SDK opens.
        store = new CachingDatabaseHandler(context);
    }

    /**
     * Returns only after the start-up sync has reported. Data written afterwards is therefore
     * written after that sync has run.
     */
    private BranovanSdk startSdk() throws InterruptedException {
        BranovanSdkConfiguration configuration = new BranovanSdkConfiguration.Builder()
                .setServerUrl("http://127.0.0.1:9").setChannelKey("channel-1").build();
        BranovanSdk sdk = BranovanSdkFactory.get(context, configuration, listener, () -> null);
        await(SyncWithServerMessage.class);
        return sdk;
    }

    /**
     * Waits up to 20 seconds for each next message and discards any message of another type. It
     * throws once a poll times out. Discarded messages are gone, so awaiting one type consumes
     * every earlier message of other types.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        for (Object message; (message = messages.poll(20, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Saves the consumer directly in the store, which the SDK then reports as signed in, as
     * currentConsumerIsTheSavedOne shows. The assertion makes a failed save stop the test here.
     */
    private void signIn() {
        ConsumerResource consumer = new ConsumerResource();
        consumer.setUserName("ann");
        consumer.setPassword("secret");
        consumer.setUserKey("user-1");
        assertTrue(store.saveConsumer(consumer));
    }

    /**
     * Stores an offer delivery whose transaction id is the given item id and whose offer key is
     * derived from it. For example, "tx-1" gives offer key "offer-tx-1".
     */
    private OfferDeliveryResource storeOffer(String itemId, String name) {
        OfferResource offer = new OfferResource();
        offer.setOfferKey("offer-" + itemId);
        offer.setName(name);
        offer.setType("MONETARY");
        WalletResource entry = new WalletResource();
        entry.setItemId(itemId);
        entry.setOffer(offer);
        OfferDeliveryResource delivery = new OfferDeliveryResource(entry);
        store.updateWalletItem(delivery);
        return delivery;
    }

    /**
     * Stores a STAMP balance under item id "balance-" plus the scheme key. For example,
     * ("scheme-1", 3) stores item "balance-scheme-1" holding 3 card points. The scheme is returned
     * so that a test can pass it to collectLoyaltyReward.
     */
    private LoyaltySchemeResource storeBalance(String schemeKey, int points) {
        LoyaltySchemeResource scheme = new LoyaltySchemeResource();
        scheme.setLoyaltySchemeKey(schemeKey);
        scheme.setType(LoyaltyScheme.Type.STAMP);
        WalletResource entry = new WalletResource();
        entry.setItemId("balance-" + schemeKey);
        entry.setCardPoints(points);
        entry.setLoyaltyScheme(scheme);
        store.updateWalletItem(new LoyaltySchemeBalanceResource(entry));
        return scheme;
    }

    /**
     * Builds the push data Bundle with the "action" and "resource" keys that PushMessage.get
     * receives here.
     */
    private static Bundle push(String action, String resource) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("resource", resource);
        return bundle;
    }

    @Test
    public void collectedRewardIsStoredAsOfflineEventForTheNextSync() throws Exception {
        BranovanSdk sdk = startSdk();
        signIn();
        LoyaltySchemeResource scheme = storeBalance("scheme-1", 3);
        RewardTierResource tier = new RewardTierResource();
        tier.setPointValue(5);

        // With no server answering, the collection is saved as a loyalty event. The event records
        // the tier's 5 points and the scheme key, not the stored balance of 3.
        sdk.collectLoyaltyReward(listener, scheme, tier);

        assertEquals(CollectLoyaltyRewardMessage.Type.SUCCESS, await(CollectLoyaltyRewardMessage.class).getType());
        List<LoyaltyEventResource> events = store.loadLoyaltyEvents();
        assertEquals(1, events.size());
        assertEquals("scheme-1", events.get(0).getLoyaltySchemeKey());
        assertEquals(5, events.get(0).getPoints());
    }

    @Test
    public void rewardOfASchemeNotInTheWalletFailsAndStoresNothing() throws Exception {
        BranovanSdk sdk = startSdk();
        signIn();
        LoyaltySchemeResource unknown = new LoyaltySchemeResource();
        unknown.setLoyaltySchemeKey("not-joined");

        // The scheme key matches no balance in the wallet, so the reply is FAILED and no event is
        // saved.
        sdk.collectLoyaltyReward(listener, unknown, new RewardTierResource());

        assertEquals(CollectLoyaltyRewardMessage.Type.FAILED, await(CollectLoyaltyRewardMessage.class).getType());
        assertTrue(store.loadLoyaltyEvents().isEmpty());
    }

    @Test
    public void pushesRemoveUsedOfferAndUpdateStampBalance() throws Exception {
        BranovanSdk sdk = startSdk();
        signIn();
        storeOffer("tx-1", "Free coffee");
        storeOffer("tx-2", "Free tea");
        storeBalance("scheme-1", 3);

        // OFFER_USED names a transaction id. STAMP_COLLECTED names a scheme key and carries the
        // new total as the string "4". Each push is awaited before the next one is sent.
        sdk.handlePush(listener, PushMessage.get("Enjoy", push("OFFER_USED", "tx-1")));
        assertEquals(HandlePushMessage.Type.SUCCESS, await(HandlePushMessage.class).getType());
        Bundle stamp = push("STAMP_COLLECTED", "scheme-1");
        stamp.putString("pointsTotal", "4");
        sdk.handlePush(listener, PushMessage.get("Stamp!", stamp));
        assertEquals(HandlePushMessage.Type.SUCCESS, await(HandlePushMessage.class).getType());

        List<String> offers = new ArrayList<>();
        // -1 stays only if no balance is found. Every item that is not an offer is cast to a
        // balance, because this wallet holds only those two kinds.
        int points = -1;
        for (Object item : store.getWallet()) {
            if (item instanceof OfferDeliveryResource) {
                offers.add(((OfferDeliveryResource) item).getTransactionId());
            } else {
                points = ((LoyaltySchemeBalanceResource) item).getPointsTotal();
            }
        }
        // tx-1 is gone after its OFFER_USED push, leaving tx-2, and the balance moved from the
        // stored 3 to the pushed total of 4.
        assertEquals(Collections.singletonList("tx-2"), offers);
        assertEquals(4, points);
    }

    @Test
    public void heroImagePayloadCarriesStoredOffersAndSites() throws Exception {
        BranovanSdk sdk = startSdk();
        signIn();
        storeOffer("tx-1", "Free coffee");
        SiteResource site = new SiteResource();
        site.setSiteKey("site-1");
        site.setName("Harbour Street");
        // Sites are saved as a list under the "sites" id, next to the offer already in the wallet.
        store.saveList(new CollectionAdapter(Collections.singletonList(site)), "sites");

        sdk.getHeroImagePayload(listener, null, 1);

        GetHeroImagePayloadMessage message = await(GetHeroImagePayloadMessage.class);
        assertEquals(GetHeroImagePayloadMessage.Type.SUCCESS, message.getType());
        // The payload bytes are decoded with the platform's default charset, and the result is
        // searched for the stored offer's name and the site's name.
        String payload = new String(message.getPayload());
        assertTrue(payload, payload.contains("Free coffee") && payload.contains("Harbour Street"));
    }

    @Test
    public void currentConsumerIsTheSavedOne() throws Exception {
        BranovanSdk sdk = startSdk();
        // Nothing has been saved yet, so there is no consumer until signIn writes one.
        assertNull(sdk.getConsumer());
        signIn();
        assertEquals("user-1", ((ConsumerResource) sdk.getConsumer()).getUserKey());
    }

    @Test
    public void schemaUpgradeClearsTheCachedCatalogueButKeepsTheWallet() throws Exception {
        // Creates an older database in the SDK's file before the SDK starts: a single table with
        // an id, attrs and data column, marked as version 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("branovan.db"), null);
        old.execSQL("create table branovan (id TEXT PRIMARY KEY, attrs TEXT, data BLOB)");
        for (String id : new String[] {"wallet", "sites", "tags", "loyschemes.etag"}) {
            // Each row gets an id and "[]" as its data bytes; attrs is left null.
            old.execSQL("insert into branovan (id, data) values (?, ?)", new Object[] {id, "[]".getBytes()});
        }
        old.setVersion(2);
        old.close();

        startSdk();

        // After the start-up upgrade, the wallet row still returns a result, while the site, tag
        // and loyalty-scheme etag rows have been removed.
        assertNotNull(store.database.queryData("wallet").peek());
        assertTrue(store.database.queryData("sites").isEmpty());
        assertTrue(store.database.queryData("tags").isEmpty());
        assertTrue(store.database.queryData("loyschemes.etag").isEmpty());
    }
}
