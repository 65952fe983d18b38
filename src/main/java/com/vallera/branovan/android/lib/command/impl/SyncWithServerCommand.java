/*
 * Runs one sync with the server in a fixed order: it uploads stored loyalty events for a logged-in
 * consumer, then runs a location-based search and caches each returned category, then sends
 * refreshed device details in a consumer update. Which of these stages run depends on the
 * CommandType keys of the specs given to the constructor. The search outcome alone sets the
 * overall sync status. The search and its result message are kept in lastSearch and
 * lastSearchResult, so every outcome path, including the failure callbacks, can attach a search
 * message through getSearchResultMessage. An UNAUTHORIZED error in the loyalty or consumer stage
 * is rethrown out of execute; other errors are logged and the sync goes on.
 */
package com.vallera.branovan.android.lib.command.impl;

import android.content.Context;
import android.location.Location;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.persistence.impl.NearbyWrapper;
import com.vallera.branovan.android.lib.persistence.impl.WalletWrapper;
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.DeviceResource;
import com.vallera.branovan.android.lib.resource.core.SearchResource;
import com.vallera.branovan.android.lib.resource.core.SearchResultClientAdapter;
import com.vallera.branovan.android.lib.resource.core.SearchResultResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventResource;
import com.vallera.branovan.android.sdk.message.BaseMessage;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage.Type;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceType;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;

import response.CommandError;
import consumer.LocationProvider;
import logging.Log2;
import branovan.client.ClientHolder;
import branovan.client.CollectionAdapter;
import branovan.client.HttpStatus;
import branovan.client.PlatformException;
import branovan.client.BranovanClient;
import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Each call to execute sends at most one SyncWithServerMessage, and so does each failure callback.
 */
public final class SyncWithServerCommand extends BaseCommand {

    public final Context context;
    public final LocationProvider locationProvider;
    /**
     * Specs keyed by their own type, so each stage looks up its spec in constant time; if two
     * specs share a type, the one put last overwrites the other.
     */
    public final HashMap<CommandType, CommandSpec> syncTypesByKey;
    /**
     * Pairs the local store with the API client, and is also the lock held for the whole loyalty
     * upload loop.
     */
    public final ClientHolder resourceSyncer;

    /**
     * Message built by the last search stage, or null before one has run; getSearchResultMessage
     * reads it.
     */
    public SearchResultMessage lastSearchResult;
    /**
     * Search built by the last search stage; set to null when the search spec has no types.
     */
    public Search lastSearch;

    public SyncWithServerCommand(
        Context context,
        BranovanClient client,
        CachingDatabaseHandler persistence,
        LocationProvider locationProvider,
        Set<CommandSpec> syncTypes) {

        super(persistence, false, true);

        this.resourceSyncer = new ClientHolder(persistence, client);
        this.context = context;
        this.locationProvider = locationProvider;

        this.syncTypesByKey = new HashMap<>();
        for (CommandSpec type : syncTypes)
            syncTypesByKey.put(type.type, type);
    }

    @Override
    public final Object execute()
        throws PlatformException {

        // The location is read once and used only for the search; it is also logged with the
        // enabled stages.
        Location location = locationProvider.getLocation();

        Log2.logger.info(
            "Current location:" + location
                + " sync types: " + syncTypesByKey
                + " consumer logged in: " + (consumer != null)
        );

        // Starts as SUCCESS and is lowered only by the search stage; loyalty and consumer errors
        // other than UNAUTHORIZED leave it unchanged.
        Type syncStatus = Type.SUCCESS;

        // Loyalty events need both a logged-in consumer and a LOYALTY_EVENTS spec.
        if (consumer != null && syncTypesByKey.containsKey(CommandType.LOYALTY_EVENTS)) {

            // call sync loyalty events first
            Log2.logger.info("Sync call Syncing loyalty events");

            synchronized (resourceSyncer) {

                // Loads every stored event; each is posted one at a time below.
                ArrayList<LoyaltyEventResource> loyaltyEvents = resourceSyncer.persistence.loadLoyaltyEvents();
                Log2.logger.info("Syncing loyalty events count:" + loyaltyEvents.size());

                for (LoyaltyEventResource loyaltyEvent : loyaltyEvents) {
                    try {

                        // A false result keeps the event stored, so it is posted again on the next
                        // sync.
                        boolean synced = resourceSyncer.client.postLoyaltyEvent(consumer, loyaltyEvent);
                        Log2.logger.info(
                            "Loyalty event sync result:" + synced + " for event: " + loyaltyEvent.getValidatedOn());

                        // a synced event is removed from the local store
                        if (synced) {
                            resourceSyncer.persistence.removeLoyaltyEvent(loyaltyEvent);
                        }

                    } catch (PlatformException e) {

                        Log2.logger.warn("Failed to sync loyalty event:" + loyaltyEvent);

                        // Only UNAUTHORIZED is rethrown, which ends the loop, skips the later
                        // stages and skips the final message; any other failure skips just this
                        // event, and it stays stored.
                        CommandError errorResponse = e.responseInfo;
                        if (errorResponse != null) {
                            HttpStatus status = (HttpStatus) errorResponse.status;
                            if (status != null && status == HttpStatus.UNAUTHORIZED) {
                                throw e;
                            }
                        }
                    }
                }
            }
        }

        // The search stage runs with or without a consumer; only the wallet type needs one.
        if (syncTypesByKey.containsKey(CommandType.SEARCH)) {

            Log2.logger.info("Sync call Syncing offers");

            CommandSpec searchTypes = syncTypesByKey.get(CommandType.SEARCH);
            if (searchTypes != null) {

                List<SearchResourceType> types = searchTypes.types;
                Log2.logger.info("Start sync search now, search types: %s", types);

                SearchResultResource searchResult = null;
                Search search;
                // With no types, no search is built: search stays null, no request is sent, the
                // result is FAILED and the sync status becomes FAILED.
                if (types == null) {

                    Log2.logger.warn("Cannot run a sync search as no types specified");
                    search = null;

                } else {

                    Log2.logger.info("Sync search, consumer is null? %s", consumer == null);

                    // The search is scoped to this client's single channel key and the current
                    // location.
                    Search.Builder builder = new Search.Builder()
                        .setChannelKeys(Collections.singletonList(resourceSyncer.client.config.getChannelKey()))
                        .setLocation(location);

                    // For example, types [wallet, tags] with no consumer build a search for tags
                    // only.
                    for (SearchResourceType type : types) {
                        // the wallet is only searched for a logged in consumer
                        if (type.equals(SearchResourceTypes.walletType()) && consumer == null) {
                            continue;
                        }
                        builder.addType(type);
                    }

                    // The radius comes from the configuration cached by an earlier sync of the
                    // configuration type, so a radius sent by the server applies from the next
                    // sync on.
                    ConfigurationResource configuration = (ConfigurationResource)
                        resourceSyncer.persistence.loadObject(ConfigurationResource.class, "configuration");
                    if (configuration != null) {
                        // 1000.0 is passed as the fallback for getDouble, and the same value is
                        // used at 159 when no configuration is cached.
                        builder.setDistance(configuration.getDouble("searchRadius", 1000.0));
                    } else {
                        builder.setDistance(1000.0);
                    }

                    search = builder.build();
                }

                // Set before the request, so getSearchResultMessage can still build a FAILED
                // message from it if execute ends early.
                lastSearch = search;

                SearchResultMessage.Type resultType = SearchResultMessage.Type.SUCCESS;
                BaseMessage.TypeExtension typeExtension = BaseMessage.TypeExtension.NONE;
                try {

                    // A null result, from the server or from having no search, counts as FAILED.
                    searchResult = search != null
                        ? resourceSyncer.client.search(consumer, SearchResource.get(search)) : null;
                    if (searchResult == null) {
                        resultType = SearchResultMessage.Type.FAILED;
                    }

                } catch (PlatformException e) {

                    // An SSL error gives FAILED with FAILED_SSL. An error carrying a status means
                    // the server answered, which gives FAILED. An error without a status gives
                    // FAILED_NO_CONNECTION.
                    if (e.sslError) {
                        resultType = SearchResultMessage.Type.FAILED;
                        typeExtension = BaseMessage.TypeExtension.FAILED_SSL;
                    } else {
                        CommandError errorResponse = e.responseInfo;
                        if (errorResponse != null && errorResponse.status != null) {
                            resultType = SearchResultMessage.Type.FAILED;
                        } else {
                            resultType = SearchResultMessage.Type.FAILED_NO_CONNECTION;
                        }
                    }

                    Log2.logger.error(e, "Error in sync search");
                }

                CachingDatabaseHandler database = resourceSyncer.persistence;
                // Here searchResult and search are both non-null, because a null result at 173
                // sets FAILED.
                if (resultType == SearchResultMessage.Type.SUCCESS) {

                    Log2.logger.info("Setting search result for types: %s", new Object[]{search.getTypes()});

                    // store each searched type, missing lists are stored empty
                    for (SearchResourceType type : search.getTypes()) {

                        // Each requested type is checked against the known types in turn; a
                        // matched branch skips the rest with continue, and a type matching none
                        // stores nothing.
                        if (type.equals(SearchResourceTypes.heroImageType())) {
                            List heroImages = searchResult.getHeroImages();
                            if (heroImages == null) {
                                heroImages = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(heroImages), "heroimages");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.welcomeImageType())) {
                            List welcomeImages = searchResult.getWelcomeImages();
                            if (welcomeImages == null) {
                                welcomeImages = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(welcomeImages), "welcomeimages");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.menuImageType())) {
                            List menuImages = searchResult.getMenuImages();
                            if (menuImages == null) {
                                menuImages = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(menuImages), "menuimages");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.tagType())) {
                            List tags = searchResult.getTags();
                            if (tags == null) {
                                tags = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(tags), "tags");
                            continue;
                        }

                        // The configuration is saved only when the result has one, so an absent
                        // one leaves the cached configuration, and with it the radius read at 154,
                        // as it was.
                        if (type.equals(SearchResourceTypes.configurationType())) {
                            if (searchResult.getConfiguration() != null) {
                                database.saveObject((ConfigurationResource) searchResult.getConfiguration(), "configuration");
                            }
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.inviteType())) {
                            List invites = searchResult.getInvites();
                            if (invites == null) {
                                invites = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(invites), "invites");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.nearbyType())) {
                            List nearby = searchResult.getNearby();
                            if (nearby == null) {
                                nearby = Collections.emptyList();
                            }
                            // Nearby entries are stored as one wrapped object, not through
                            // CollectionAdapter like the lists.
                            database.saveObject(NearbyWrapper.get(nearby), "nearby");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.walletType())) {
                            List wallet = searchResult.getWallet();
                            if (wallet == null) {
                                wallet = Collections.emptyList();
                            }
                            // Wallet entries are converted with toBranovanResources before they
                            // are wrapped and stored.
                            database.saveObject(WalletWrapper.get(BranovanUtils.toBranovanResources(wallet)), "wallet");
                            continue;
                        }

                        if (type.equals(SearchResourceTypes.siteType())) {
                            List sites = searchResult.getSites();
                            if (sites == null) {
                                sites = Collections.emptyList();
                            }
                            database.saveList(new CollectionAdapter(sites), "sites");
                        }
                    }

                } else {

                    // fall back to the stored result of this search
                    searchResult = search != null ? database.getSearchResult(search) : null;
                }

                // On failure this may still carry a cached result from the store, while the
                // message type stays FAILED or FAILED_NO_CONNECTION.
                SearchResultResource clientResult =
                    searchResult != null ? new SearchResultClientAdapter(searchResult) : null;
                SearchResultMessage message = new SearchResultMessage(resultType, search, clientResult);
                message.setTypeExtension(typeExtension);
                lastSearchResult = message;

                // Maps the message to the sync status: FAILED or an SSL extension gives FAILED,
                // FAILED_NO_CONNECTION gives FAILED_NO_CONNECTION, and SUCCESS leaves the status
                // unchanged.
                if (message.getType() == SearchResultMessage.Type.FAILED
                    || message.getTypeExtension() == BaseMessage.TypeExtension.FAILED_SSL) {

                    syncStatus = Type.FAILED;
                } else if (message.getType() == SearchResultMessage.Type.FAILED_NO_CONNECTION) {

                    syncStatus = Type.FAILED_NO_CONNECTION;
                }
            }
        }

        // The consumer update needs a logged-in consumer and a CONSUMER spec.
        if (consumer != null && syncTypesByKey.containsKey(CommandType.CONSUMER)) {

            Log2.logger.info("Sync call going to update consumer");

            // call update consumer next
            DeviceResource device = consumer.getDevice();
            // The device is refreshed from the context and its push state is synced, and then it
            // is set back on the consumer before the consumer is sent.
            BranovanUtils.updateDeviceResource(device, context);
            BranovanUtils.syncPush(device);
            consumer.setDevice(device);

            CachingDatabaseHandler database = resourceSyncer.persistence;
            try {

                ConsumerResource updatedConsumer = resourceSyncer.client.updateConsumer(consumer);
                // The stored consumer is checked after the request, so a logout during the call is
                // not undone by saving the update.
                if (database.getConsumer() != null) {
                    database.saveConsumer(updatedConsumer);
                } else {
                    Log2.logger.debug(
                        "Executed update consumer, but consumer has been logged out (is null), so not saving result");
                }

            } catch (PlatformException e) {

                Log2.logger.error(e, "Could not update consumer");

                // As in the loyalty stage, only UNAUTHORIZED is rethrown; other failures leave the
                // sync status as the search set it.
                CommandError errorResponse = e.responseInfo;
                if (errorResponse != null) {
                    HttpStatus status = (HttpStatus) errorResponse.status;
                    if (status != null && status == HttpStatus.UNAUTHORIZED) {
                        throw e;
                    }
                }

            } catch (Exception e) {

                // Any other exception is logged and does not change the sync status.
                Log2.logger.error(e, "Could not update consumer, general exception");
            }
        }

        // The true flag marks a sync that ran to completion; the failure callbacks below pass
        // false.
        SearchResultMessage searchResultMessage = getSearchResultMessage();
        sendMessage(new SyncWithServerMessage(syncStatus, true, searchResultMessage));
        // Returns Boolean true only when the status is still SUCCESS, so a failed or offline
        // search gives false.
        return syncStatus == Type.SUCCESS;
    }

    @Override
    public final void onConnectionFailure() {

        // Reports FAILED_NO_CONNECTION with whatever search message exists so far.
        SearchResultMessage searchResultMessage = getSearchResultMessage();
        sendMessage(new SyncWithServerMessage(Type.FAILED_NO_CONNECTION, false, searchResultMessage));
    }

    @Override
    public final void sendFailure() {

        SearchResultMessage searchResultMessage = getSearchResultMessage();
        sendMessage(new SyncWithServerMessage(Type.FAILED, false, searchResultMessage));
    }

    @Override
    public final void onBranovanException(CommandError response) {

        // UNAUTHORIZED gives FAILED_UNAUTHORIZED and any other status gives FAILED; both attach
        // the error response.
        HttpStatus status = (HttpStatus) response.status;
        if (status != null && status == HttpStatus.UNAUTHORIZED) {

            SearchResultMessage searchResultMessage = getSearchResultMessage();
            sendMessageWithResponse(
                new SyncWithServerMessage(Type.FAILED_UNAUTHORIZED, false, searchResultMessage),
                response);

        } else {

            SearchResultMessage searchResultMessage = getSearchResultMessage();
            sendMessageWithResponse(
                new SyncWithServerMessage(Type.FAILED, false, searchResultMessage),
                response);
        }
    }

    /**
     * Returns lastSearchResult if set. If a search was built but no message was made, it builds a
     * FAILED message for that search with no result. If neither exists, for example when no search
     * spec was given, it returns null.
     */
    public final SearchResultMessage getSearchResultMessage() {

        SearchResultMessage searchResultMessage = lastSearchResult;
        if (searchResultMessage == null && lastSearch != null) {
            searchResultMessage =
                new SearchResultMessage(SearchResultMessage.Type.FAILED, lastSearch, null);
        }

        return searchResultMessage;
    }
}
