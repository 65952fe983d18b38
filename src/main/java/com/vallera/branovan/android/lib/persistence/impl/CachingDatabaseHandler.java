/*
 * Persists client data on the device in two stores. The consumer profile is kept as a JSON string
 * in encrypted shared preferences. Cached lists and objects are JSON blobs in SqliteStorageHelper
 * rows, keyed by names such as "wallet" and "tags", or by "loyevents" plus a timestamp. Reads go
 * through the Jackson mapper from BranovanUtils and return an empty list or null when a key has no
 * row, and most failures are logged rather than thrown. getSearchResult builds one result by
 * sending each requested type to its loader. Wallet edits rewrite the whole "wallet" blob, and
 * getConsumer moves a consumer still held in the legacy "user" row into preferences.
 */
package com.vallera.branovan.android.lib.persistence.impl;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.fasterxml.jackson.databind.ObjectMapper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonParser;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import com.fasterxml.jackson.core.type.TypeReference;
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.HeroImageResource;
import com.vallera.branovan.android.lib.resource.core.InviteResource;
import com.vallera.branovan.android.lib.resource.core.SearchResultResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventResource;
import com.vallera.branovan.android.lib.resource.incentifi.TagResource;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceType;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;
import com.vallera.branovan.android.sdk.model.WalletItem;

import storage.ConsumerStorage;

import branovan.client.CollectionAdapter;

import branovan.support.BranovanResource;
import branovan.support.BranovanUtils;


import logging.Log2;
import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class CachingDatabaseHandler implements ConsumerStorage {
    /**
     * Its output is the suffix of loyalty-event keys, so removeLoyaltyEvent only reaches a row
     * whose key was built with this same pattern from the same validatedOn value.
     */
    public final SimpleDateFormat dateFormat;
    public final SqliteStorageHelper database;
    /**
     * In this class only the "consumer" entry is read or written here, holding the consumer as a
     * JSON string.
     */
    public final SharedPreferences encryptedPrefs;
    private static final String PREF_USER = "consumer";
    private static final String PREFS_FILE = "branovan_consumer";
    /**
     * Starts false in every instance and is never persisted. getConsumer therefore checks the
     * legacy "user" row on each call until saveConsumer succeeds once.
     */
    public boolean userMigrated;
    private final SchemaUpgrader upgrader;

    public CachingDatabaseHandler(Context applicationContext) {
        // Builds loyalty-event keys: "loyevents" plus 14 digits from year down to second (the
        // stored event keeps its time to the second); a second event of that second takes the next.
        // A SimpleDateFormat is not thread-safe, and collection and sync run on their own threads,
        // so each formats under its lock.
        this.dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The helper holds this upgrader only through a WeakReference; the field keeps it for onUpgrade.
        SchemaUpgrader sqliteUpgrade = new SchemaUpgrader(this);
        this.upgrader = sqliteUpgrade;
        this.database = new SqliteStorageHelper(applicationContext, sqliteUpgrade);

        // Where the key or the encrypted preferences cannot be built (no Android keystore, as under
        // Robolectric), plain preferences of the same name stand in behind the same calls.
        SharedPreferences preferences = null;
        try {
            MasterKey.Builder builder = new MasterKey.Builder(applicationContext);
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            preferences = EncryptedSharedPreferences.create(applicationContext, PREFS_FILE, builder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            Log2.logger.error(e, "Could not create encrypted shared preferences:", new Object[0]);
            preferences = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        }
        this.encryptedPrefs = preferences;
    }

    /**
     * Wipes both stores: delete(null) drops every row of the table, and putting a null string
     * removes the consumer entry. Each step has its own try, so a database failure still lets the
     * preferences be cleared, and errors are only logged.
     */
    public final void clearAll() {
        Log2.logger.debug("Removing all rows");

        try {
            this.database.delete((String) null);
        } catch (Exception e) {
            Log2.logger.error(e, "Exception when clearing database");
        }

        try {
            SharedPreferences.Editor editor = this.encryptedPrefs.edit();
            editor.putString(PREF_USER, null);
            editor.apply();
        } catch (Exception e) {
            Log2.logger.error(e, "Exception when clearing shared preferences", new Object[0]);
        }

        Log2.logger.debug("Cleared all", new Object[0]);
    }

    /**
     * key is a LIKE pattern, so every matching row is read. Each row must hold a JSON array of
     * type, and the arrays are concatenated in row order. The method returns an empty list rather
     * than null when nothing matches.
     */
    public final ArrayList loadList(Class type, String key) {
        Log2.logger.debug("Loading as list, looking for:".concat(key));

        // A database failure surfaces here as a StorageException that this method does not catch;
        // only per-blob parse errors are swallowed below.
        List listData = this.database.queryData(key);
        ArrayList resultList = new ArrayList<>();
        if (!listData.isEmpty()) {
            for (byte[] element : (List<byte[]>) listData) {
                ObjectMapper mapper = BranovanUtils.getObjectMapper();
                long start = System.nanoTime();
                List items = null;

                try {
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    CollectionType listType = typeFactory.constructCollectionType(
                            ArrayList.class, typeFactory.constructType(type));
                    Objects.requireNonNull(element, "src");
                    items = (List) mapper.readValue(mapper.getFactory().createParser(element), listType);
                    Log2.logger.debug("Deserialize success", new Object[0]);
                } catch (Exception e) {
                    Log2.logger.error(e, "Could not deserialize", new Object[0]);
                }

                // Integer division truncates, so 2,500,000 ns is logged as 2 ms.
                String timeMsg = "Deserialization time:" + (System.nanoTime() - start) / 1000000L + " ms";
                Log2.logger.debug(timeMsg, new Object[0]);
                // A blob that failed to deserialize contributes nothing
                if (items != null) {
                    resultList.addAll(items);
                }
            }
        } else {
            Log2.logger.debug("Could not find any entries");
        }
        return resultList;
    }

    /**
     * Deserializes only the first matching row as type and ignores any further matches; returns
     * null when the key matches no row.
     */
    public final Object loadObject(Class type, String key) {
        LinkedList rows = this.database.queryData(key);
        return !rows.isEmpty() ? BranovanUtils.deserialize((byte[]) rows.get(0), type) : null;
    }

    public final ConsumerResource getConsumer() {
        boolean migrated = this.userMigrated;
        // Until a save succeeds, each call looks for a consumer left in the SQLite "user" row and
        // passes it to saveConsumer, which also deletes that row. Failures are logged and the
        // preference read below still runs.
        if (!migrated) {
            try {
                LinkedList rows = this.database.queryData("user");
                if (!rows.isEmpty()) {
                    Object payload = rows.get(0);
                    Consumer user = (Consumer) BranovanUtils.deserialize((byte[]) payload, ConsumerResource.class);
                    this.saveConsumer(user);
                }
            } catch (Exception e) {
                Log2.logger.warn(e, "Could not migrate user");
            }
        }

        try {
            // Same key as PREF_USER. getBytes uses the default charset, as new String in
            // saveConsumer does, so the round trip matches. Any failure returns null, the same as
            // having no stored consumer.
            String string = this.encryptedPrefs.getString("consumer", (String) null);
            return string != null ? (ConsumerResource) BranovanUtils.deserialize(string.getBytes(), ConsumerResource.class) : null;
        } catch (Exception e) {
            Log2.logger.error(e, "Could not get user", new Object[0]);
            return null;
        }
    }

    /**
     * Reads every row whose key starts with "loyevents" ('%' is the LIKE wildcard) and parses each
     * blob as a single LoyaltyEventResource.
     */
    public final ArrayList loadLoyaltyEvents() {
        TypeReference<LoyaltyEventResource> reference = new TypeReference<LoyaltyEventResource>() {
        };

        Log2.logger.debug("Loading as list, looking for:" + "loyevents" + '%');

        List listData = this.database.queryData("loyevents" + '%');
        ArrayList resultList = new ArrayList<>();
        if (!listData.isEmpty()) {
            for (byte[] element : (List<byte[]>) listData) {
                ObjectMapper mapper = BranovanUtils.getObjectMapper();
                long start = System.nanoTime();
                Object event = null;

                try {
                    Objects.requireNonNull(element, "src");
                    JsonParser parser = mapper.getFactory().createParser(element);
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    event = mapper.readValue(parser,
                            typeFactory.constructType(reference.getType()));
                    Log2.logger.debug("Deserialize success", new Object[0]);
                } catch (Exception e) {
                    Log2.logger.error(e, "Could not deserialize", new Object[0]);
                }

                String timeMsg = "Deserialization time:" + (System.nanoTime() - start) / 1000000L + " ms";
                Log2.logger.debug(timeMsg, new Object[0]);
                // Unlike loadList, a blob that fails to parse still adds an entry (null), so the
                // list has one element per matching row.
                resultList.add(event);
            }
        } else {
            Log2.logger.debug("Could not find any entries");
        }
        return resultList;
    }

    /**
     * Each type in the search fills its own field of a fresh result. Types with no branch are
     * skipped, and fields for types that were not requested are not set here.
     */
    public final SearchResultResource getSearchResult(Search search) {
        SearchResultResource result = new SearchResultResource();
        Log2.logger.debug("Getting search result for types: %s", search.getTypes());

        Iterator iterator = search.getTypes().iterator();
        while (iterator.hasNext()) {
            SearchResourceType type = (SearchResourceType) iterator.next();
            // Each branch reads storage again, so a type that appears twice is loaded twice and
            // the later value is kept.
            if (type.equals(SearchResourceTypes.heroImageType())) {
                result.setHeroImages(this.loadList(HeroImageResource.class, "heroimages"));
            } else if (type.equals(SearchResourceTypes.welcomeImageType())) {
                result.setWelcomeImages(this.loadList(HeroImageResource.class, "welcomeimages"));
            } else if (type.equals(SearchResourceTypes.menuImageType())) {
                result.setMenuImages(this.loadList(HeroImageResource.class, "menuimages"));
            } else if (type.equals(SearchResourceTypes.tagType())) {
                result.setTags(this.loadList(TagResource.class, "tags"));
            } else if (type.equals(SearchResourceTypes.configurationType())) {
                ConfigurationResource configurationResource = (ConfigurationResource) this.loadObject(ConfigurationResource.class, "configuration");
                Log2.logger.debug("Got configuration: %s", configurationResource);
                // A missing configuration row leaves the map unset instead of setting an empty
                // one.
                if (configurationResource != null) {
                    Log2.logger.debug("Got configuration size: %s", configurationResource.asMap().size());
                    result.setConfigurationMap(configurationResource.asMap());
                }
            } else if (type.equals(SearchResourceTypes.inviteType())) {
                result.setInvites(this.loadList(InviteResource.class, "invites"));
            } else if (type.equals(SearchResourceTypes.nearbyType())) {
                NearbyWrapper nearbyWrapper = (NearbyWrapper) this.loadObject(NearbyWrapper.class, "nearby");
                // A missing "nearby" row gives an empty list rather than null.
                result.setNearby(nearbyWrapper != null ? nearbyWrapper.getNearby() : Collections.emptyList());
            } else if (type.equals(SearchResourceTypes.walletType())) {
                result.setWallet(this.getWallet());
            } else if (type.equals(SearchResourceTypes.siteType())) {
                result.setSites(this.loadList(SiteResource.class, "sites"));
            }
        }
        return result;
    }

    /**
     * With no "wallet" row the result is Collections.emptyList(), which is immutable.
     */
    public final List getWallet() {
        WalletWrapper walletWrapper = (WalletWrapper) this.loadObject(WalletWrapper.class, "wallet");
        return walletWrapper != null ? walletWrapper.getWallet() : Collections.emptyList();
    }

    /**
     * Rebuilds the event's key from validatedOn and deletes the rows it matches. True means the
     * delete ran, not that a row existed. Any exception, including one from a null event or a null
     * validatedOn, gives false.
     */
    public final boolean removeLoyaltyEvent(LoyaltyEventResource event) {
        boolean removed = false;

        try {
            String key;
            synchronized (this.dateFormat) {
                key = "loyevents" + this.dateFormat.format(event.getValidatedOn());
            }
            Log2.logger.debug("Calling storage remove for loyalty event:" + event + " validatedOn: " + event.getValidatedOn() + " key: " + key);
            this.database.delete(key);
            removed = true;
        } catch (Exception e) {
            Log2.logger.error(e, "Could not remove loyalty event", new Object[0]);
        }

        return removed;
    }

    /**
     * Read-modify-write of the whole wallet. Every entry equal to the item is dropped, and the
     * wallet is written back only when something was removed. Returns true when nothing matched,
     * and false only when the item cannot be wrapped, the write-back fails or an exception is thrown.
     */
    public final boolean removeWalletItem(WalletItem walletItem) {
        BranovanResource offer = BranovanResource.wrap(walletItem);
        boolean removed = false;
        if (offer == null) {
            return false;
        }

        try {
            // With no stored wallet this list is empty, nothing matches, and the method returns
            // true without writing.
            ArrayList offers = BranovanUtils.toBranovanResources(this.getWallet());
            ArrayList<BranovanResource> newList = new ArrayList<>();
            Iterator iterator = offers.iterator();
            boolean changed = false;
            while (iterator.hasNext()) {
                BranovanResource current = (BranovanResource) iterator.next();
                if (current.equals(offer)) {
                    changed = true;
                    continue;
                }
                newList.add(current);
            }

            // Short-circuit: when no entry matched, saveObject is not called and the stored wallet
            // stays as it was.
            removed = !changed || this.saveObject(WalletWrapper.get(newList), "wallet");
        } catch (Exception e) {
            Log2.logger.error(e, "Could not remove offer", new Object[0]);
        }
        return removed;
    }

    /**
     * Stores consumer as a JSON string, and a null consumer removes the entry. apply() only queues
     * the disk write, so true means the in-memory preferences were updated.
     */
    public final boolean saveConsumer(Consumer consumer) {
        boolean saveOk;

        try {
            String serialized = consumer != null ? new String(BranovanUtils.serialize(consumer)) : null;
            SharedPreferences.Editor editor = this.encryptedPrefs.edit();
            editor.putString(PREF_USER, serialized);
            editor.apply();
            saveOk = true;
        } catch (Exception e) {
            Log2.logger.error(e, "Could not save user", new Object[0]);
            saveOk = false;
        }

        // Once a save succeeds, the legacy SQLite row is deleted and migration is marked done even
        // if that delete fails. For this instance, getConsumer then stops reading the row.
        if (saveOk && !this.userMigrated) {
            try {
                this.database.delete("user");
            } catch (Exception e) {
                Log2.logger.warn(e, "Could not remove user from sql storage");
            }
            this.userMigrated = true;
        }
        return saveOk;
    }

    /**
     * Serializes the adapter itself, not only its items, into one row under key, replacing any row
     * with a matching id. adapter.source must be a List. That cast sits outside the try, so a
     * mismatch throws, while serialization or storage errors are only logged.
     */
    public final void saveList(CollectionAdapter adapter, String key) {
        Collection items = (List) adapter.source;
        try {
            Log2.logger.debug("Set collection for %s of size: %s", key, items.size());

            byte[] bytes = BranovanUtils.serialize(adapter);
            Log2.logger.debug("Updating %s, size: %s", key, items.size());

            this.database.save(key, bytes);
        } catch (Exception e) {
            Log2.logger.error(e, "Could not set welcomeImages");
        }
    }

    /**
     * Returns false instead of throwing when serialization fails or save throws; removeWalletItem
     * and updateWalletItem pass this result on as their own.
     */
    public final boolean saveObject(Object value, String key) {
        boolean ret = false;

        try {
            byte[] bytes = BranovanUtils.serialize(value);
            this.database.save(key, bytes);
            ret = true;
        } catch (Exception e) {
            Log2.logger.error(e, "Could not set %s", key);
        }
        return ret;
    }

    /**
     * The first entry equal to the offer is replaced by it; when none matches, the offer goes to
     * the front. A null wrap returns false without touching storage.
     */
    public final boolean updateWalletItem(WalletItem walletItem) {
        boolean ret = true;
        BranovanResource offer = BranovanResource.wrap(walletItem);
        if (offer == null) {
            return false;
        }

        try {
            Logger2 logger = Log2.logger;
            logger.debug("Going to update wallet item: %s", offer);

            ArrayList offers = BranovanUtils.toBranovanResources(this.getWallet());

            logger.debug("Going to update wallet item: %s using wallet of size: %s", offer, offers.size());

            int insertAt = -1;

            // Example: a wallet [A, B] with an offer equal to B becomes [A, offer], and an offer
            // matching neither becomes [offer, A, B]. A later entry equal to the offer stays in
            // place.
            for (int i = 0; i < offers.size(); ++i) {
                BranovanResource current = (BranovanResource) offers.get(i);
                if (current.equals(offer)) {
                    insertAt = i;
                    break;
                }
            }

            logger.debug("Going to update wallet item: %s using insert index: %s", offer, insertAt);

            if (insertAt == -1) {
                logger.debug("Item %s not found in wallet, adding to index: %s", offer, insertAt);
                // The item goes in at index 0, not at the -1 left by the search.
                offers.add(0, offer);
            } else {
                offers.set(insertAt, offer);
            }

            WalletWrapper wallet = WalletWrapper.get(offers);
            logger.debug("Setting wallet after update: %s", wallet);
            ret = this.saveObject(wallet, "wallet");

            return ret;
        } catch (Exception e) {
            Log2.logger.error(e, "Could not update wallet item", new Object[0]);
            ret = false;
        }
        return ret;
    }
}
