/*
 * Acts as the SDK entry point: each public call builds a command from the parts held by the
 * command factory (context, caching database, server client, location provider) and hands it to a
 * thread pool. Some calls wrap the caller's listener in a package listener, and those listeners
 * call back through the static accessors at the end, for example to re-sync, log out or upload an
 * image. Commands run either on the shared pool in the executor holder or on a single-thread
 * executor looked up by a serial name, so commands sharing a name never overlap. The constructor
 * starts a sync over every known command type, and shutdownSdk stops the pool, detaches lifecycle
 * callbacks and clears the local database.
 */
package consumer;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.lib.command.impl.BaseCommand;
import com.vallera.branovan.android.lib.command.impl.CheckBeaconCommand;
import com.vallera.branovan.android.lib.command.impl.CollectLoyaltyRewardCommand;
import com.vallera.branovan.android.lib.command.impl.CommandSpec;
import com.vallera.branovan.android.lib.command.impl.CreateInviteCommand;
import com.vallera.branovan.android.lib.command.impl.DeleteConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.DeleteInviteCommand;
import com.vallera.branovan.android.lib.command.impl.DeleteOfferCommand;
import com.vallera.branovan.android.lib.command.impl.DwellTimeBeaconCommand;
import com.vallera.branovan.android.lib.command.impl.HandlePushCommand;
import com.vallera.branovan.android.lib.command.impl.HeroImagePayloadCommand;
import com.vallera.branovan.android.lib.command.impl.IssueLoyaltySchemeCommand;
import com.vallera.branovan.android.lib.command.impl.IssueOfferCommand;
import com.vallera.branovan.android.lib.command.impl.LoadConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.LoginConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.LogoutConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.PasswordChangeCommand;
import com.vallera.branovan.android.lib.command.impl.PromotionCodeCommand;
import com.vallera.branovan.android.lib.command.impl.RedeemVoucherCommand;
import com.vallera.branovan.android.lib.command.impl.RegisterConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.SearchCommand;
import com.vallera.branovan.android.lib.command.impl.ShowDialogRunnable;
import com.vallera.branovan.android.lib.command.impl.SyncWithServerCommand;
import com.vallera.branovan.android.lib.command.impl.UpdateConsumerCommand;
import com.vallera.branovan.android.lib.command.impl.UpdateWalletItemStateCommand;
import com.vallera.branovan.android.lib.command.impl.UploadFileCommand;
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.AccessTokenResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.sdk.BranovanSdk;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.CheckBeaconMessage;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.message.CreateInviteMessage;
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage;
import com.vallera.branovan.android.sdk.message.DeleteInviteMessage;
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.branovan.android.sdk.message.HandlePushMessage;
import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage;
import com.vallera.branovan.android.sdk.message.LoadConsumerMessage;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage;
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage;
import com.vallera.branovan.android.sdk.message.RedemptionResultMessage;
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;
import com.vallera.branovan.android.sdk.model.AccessToken;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;
import com.vallera.branovan.android.sdk.model.DwellTime;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.PushMessage;
import com.vallera.branovan.android.sdk.model.Redemption;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.WalletItem;

import concurrent.ExecutorHolder;
import storage.ConsumerStorage;
import commands.CommandFactory;
import task.CommandTask;
import support.ActivityLifecycleTracker;
import support.LifecycleTracker;
import branovan.support.BranovanUtils;
import logging.Log2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BranovanSdkImpl implements BranovanSdk {

    /**
     * Source of the context, database, server client and location provider that every command here
     * is built from; it holds the same CachingDatabaseHandler instance as the database field.
     */
    private final CommandFactory commandFactory;
    private final ConsumerStorage database;
    /**
     * Holds the shared executorService and the serialExecutors map from serial name to executor;
     * the holder itself is the lock both submit paths take, which also guards that map.
     */
    private final ExecutorHolder executor;
    private final BranovanSdkConfiguration configuration;
    /**
     * An SdkContext when the configuration tracks lifecycle events, otherwise a DefaultPriority;
     * runSync logs its run count, and shutdownSdk unregisters its callbacks only in tracking mode.
     */
    private final LifecycleTracker lifecycleTracker;
    /**
     * Never null once constructed, because a FallbackListener stands in for a null argument;
     * package listeners reach it through getListener.
     */
    private final MessageListener<?> listener;

    private boolean trackingLifecycle = false;
    /**
     * The provider passed in by the caller and returned by getLocationProvider; commands instead
     * get the consumer.LocationProvider built around this instance in the constructor.
     */
    private final LocationProvider locationProvider;

    /**
     * Field setup must finish before the closing runSync, because the sync listener receives this
     * instance and the sync command comes from the command factory.
     */
    public BranovanSdkImpl(final Context context, final BranovanSdkConfiguration configuration,
                  final MessageListener<?> consumerListener, final LocationProvider locationProvider) {

        // Initialize fields
        Log2.logger.info("Initializing branovanSDK with credentials:" + configuration);
        // Created first because the command factory below is given this same object cast to
        // CachingDatabaseHandler.
        this.database = new CachingDatabaseHandler(context);
        this.executor = new ExecutorHolder(5);
        this.configuration = configuration;
        if (configuration.isTrackingLifecycleEvents()) {
            Log2.logger.info("Tracking lifecycle events");
            this.lifecycleTracker = new SdkContext(this, context, configuration);
            trackingLifecycle = true;
        } else {
            this.lifecycleTracker = new DefaultPriority();
        }
        // A null listener is accepted, and results then go to a FallbackListener rather than being
        // dropped at a null reference.
        if (consumerListener == null) {
            Log2.logger.warn("SDK Running in deprecated mode - no global listener!");
            this.listener = new FallbackListener();
        } else {
            this.listener = consumerListener;
        }
        this.locationProvider = locationProvider;

        // The factory gets a new consumer.LocationProvider wrapping this SDK, not the caller's
        // locationProvider.
        this.commandFactory = new CommandFactory(context, (CachingDatabaseHandler)
                database, configuration, new consumer.LocationProvider(this));
        Log2.logger.debug("Starting branovan sdk version:" + BranovanUtils.getSdkVersion());

        // Run initial sync
        Set<CommandSpec> allKnownTypes = new HashSet<>(AppSettings.broadSearchTypes);
        allKnownTypes.addAll(AppSettings.consumerOnlyTypes);
        allKnownTypes.addAll(AppSettings.loyaltyOnlyTypes);
        // The global listener is cast unchecked to a sync listener for the first sync, which
        // covers the union of broad-search, consumer-only and loyalty-only types. The sync only
        // gets queued here, so the constructor returns before it finishes.
        runSync((MessageListener<SyncWithServerMessage>) this.listener, allKnownTypes);
    }

    /**
     * Runs a command on the shared pool. The task must also be a BaseCommand, or the cast throws
     * before anything is queued. The listener gets its result when the command runs on a pool
     * thread.
     */
    private <T, V> void executeCommand(final MessageListener<V> listener,
                                       final CommandTask<T> task) {
        @SuppressWarnings("unchecked")
        final BaseCommand command = (BaseCommand) task;
        // The listener is attached before submission so it is already registered when a pool
        // thread picks the command up.
        command.addMessageListener(listener);
        // Takes the same lock as executeSerially, so submissions never interleave with the lookup
        // or creation of a serial executor.
        synchronized (this.executor) {
            Log2.logger.info("Executing command:" + command.getClass().getName());
            // Any exception from submit, such as ExecutorService rejecting work after shutdownSdk,
            // is only logged, so the caller's listener then hears nothing.
            try {
                ((ExecutorService) this.executor.executorService).submit(command);
            } catch (final Exception ex) {
                Log2.logger.error(ex, "Exception when executing command");
            }
        }
    }

    /**
     * Runs a command on the executor registered under serialName. Commands with the same name run
     * one at a time in submission order, while different names, and the shared pool, run alongside
     * each other.
     */
    private <T, V> void executeSerially(final MessageListener<V> listener,
                                        final CommandTask<T> task, final String serialName) {
        @SuppressWarnings("unchecked")
        final BaseCommand command = (BaseCommand) task;
        command.addMessageListener(listener);
        synchronized (this.executor) {
            AbstractExecutorService existing =
                    (ThreadPoolExecutor) ((HashMap) this.executor.serialExecutors).get(serialName);
            // Creating the executor under the lock gives one executor per name even when two
            // threads ask at once. With 0 core threads, 1 maximum and an unbounded queue, at most
            // one worker runs, and it exits as soon as it is idle. After shutdownSdk clears the
            // map, the next call creates a fresh executor.
            if (existing == null) {
                // Single-threaded executor so commands of one serial name run in order
                existing = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>());
                ((HashMap) this.executor.serialExecutors).put(serialName, existing);
            }
            try {
                existing.submit(command);
            } catch (Exception ex) {
                Log2.logger.error(ex, "Exception when executing command serially");
            }
        }
    }

    /**
     * Wraps the caller's listener in a LogoutListener and runs the logout on the shared pool. When
     * unauthorized is true, a loyalty-only sync command is built and handed to the logout command;
     * when false, that command gets null.
     */
    private void performLogout(final MessageListener<LogoutConsumerMessage> listener,
                               final boolean unauthorized) {
        final LogoutListener logoutListener = new LogoutListener(this, listener);
        SyncWithServerCommand sync = null;
        if (unauthorized) {
            sync = this.commandFactory.createSyncCommand(AppSettings.loyaltyOnlyTypes);
        }
        final LogoutConsumerCommand logoutCommand = new LogoutConsumerCommand(sync,  this.commandFactory.database);
        executeCommand(logoutListener, logoutCommand);
    }

    /**
     * Fits a bitmap toward a 512 by 512 box while keeping its aspect ratio. For example, 1024x768
     * has a ratio of 1.333, so its width is capped to 512 and its height becomes 512 / 1.333 =
     * 384, giving 512x384. For 300x900 the width fits, so the height is capped to 512 and the
     * width becomes 0.333 * 512 = 170.67, which truncates to 170.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int maxWidth = 512;
        int maxHeight = 512;
        double sourceWidth = bitmap.getWidth();
        double sourceHeight = bitmap.getHeight();
        Log2.logger.info("scaling image, before: %sx%s", sourceWidth, sourceHeight);
        double aspectRatio = sourceWidth / sourceHeight;
        double targetWidth = sourceWidth;
        double targetHeight = sourceHeight;
        // The else-if checks height only when the width already fits, so exactly one bound is
        // applied. An image within both bounds keeps its size and is still passed through
        // createScaledBitmap.
        if (sourceWidth > maxWidth) {
            targetHeight = maxWidth / aspectRatio;
            targetWidth = maxWidth;
        } else if (sourceHeight > maxHeight) {
            targetWidth = aspectRatio * maxHeight;
            targetHeight = maxHeight;
        }
        Log2.logger.info("scaling image, after:%sx%s", targetWidth, targetHeight);
        // The casts to int truncate fractional sizes rather than rounding them.
        return Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
    }

    /**
     * Every sync, whether from the constructor, syncWithServer or a package listener through
     * startSync, goes through here. The caller's listener is wrapped in an
     * UnauthorizedSyncListener.
     */
    private void runSync(
            final MessageListener<SyncWithServerMessage> listener,
            final Set<CommandSpec> commandTypes) {
        final UnauthorizedSyncListener syncListener =
                new UnauthorizedSyncListener(this, listener);
        final SyncWithServerCommand syncCommand = this.commandFactory.
                createSyncCommand(commandTypes);
        // The shared "sync" serial name queues syncs behind one another, so two syncs never run at
        // the same time.
        executeSerially(syncListener, syncCommand, "sync");
        Log2.logger.info("AT101 Sync run count: " + lifecycleTracker.getRunCount());
    }


    /**
     * Scales the image, encodes it as PNG and uploads the bytes on the shared pool. It is reached
     * only through uploadImageFor, and its result goes to an UploadFileListener on this SDK rather
     * than to a caller-supplied listener.
     */
    private void uploadImage(Bitmap bitmap) {
        bitmap = scaleBitmap(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] imgBytea = out.toByteArray();
        // The size is logged using integer division, so 1500 bytes shows as 1 kB and anything
        // under 1024 bytes shows as 0.
        Log2.logger.info("going to upload image with length: %s kB", imgBytea.length / 1024);
        UploadFileListener listener = new UploadFileListener(this);

        executeCommand(listener, new UploadFileCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, imgBytea));
    }

    /**
     * Runs the beacon check straight on the shared pool with the caller's listener, without any
     * wrapping listener.
     */
    @Override
    @Deprecated(forRemoval = true)
    public void checkBeacon(
            final MessageListener<CheckBeaconMessage> listener,
            final Beacon beacon) {
        final CheckBeaconCommand checkBeaconCommand = new CheckBeaconCommand(
                this.commandFactory.context,
                this.commandFactory.database, this.commandFactory.branovanClient, beacon);
        executeCommand(listener, checkBeaconCommand);
    }

    @Override
    public void collectLoyaltyReward(final MessageListener<CollectLoyaltyRewardMessage> listener,
                                     final LoyaltyScheme loyaltyScheme,
                                     final RewardTier rewardTier) {
        final CollectRewardListener collectRewardListener =
                new CollectRewardListener(this, listener);
        // The "loyaltyreward" serial name makes reward collections run one after another, and
        // separately from syncs.
        executeSerially(collectRewardListener, new CollectLoyaltyRewardCommand(
                this.commandFactory.database, loyaltyScheme, rewardTier), "loyaltyreward");
    }

    @Override
    public void createInvite(final MessageListener<CreateInviteMessage> listener,
                             final String inviteMessage) {
        executeCommand(listener, new CreateInviteCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, inviteMessage));
    }

    @Override
    public void deleteConsumer(final MessageListener<DeleteConsumerMessage> listener) {
        // Only the deleteConsumer and logout paths among these calls wrap their result listener in
        // a dedicated package listener like this one before running on the shared pool.
        final DeleteConsumerListener deleteConsumerListener =
                new DeleteConsumerListener(this, listener);
        executeCommand(deleteConsumerListener, new DeleteConsumerCommand(
                this.commandFactory.database, this.commandFactory.branovanClient));
    }

    @Override
    public void deleteInvite(final MessageListener<DeleteInviteMessage> listener,
                             final Invite invite) {
        executeCommand(listener, new DeleteInviteCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, invite));
    }

    @Override
    public void deleteOffer(final MessageListener<DeleteOfferMessage> listener, final Offer offer) {
        executeCommand(listener, new DeleteOfferCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, offer));
    }

    @Override
    public Consumer getConsumer() {
        // Reads straight from the caching database on the calling thread, so no command or
        // listener is involved.
        return ((CachingDatabaseHandler) this.database).getConsumer();
    }

    @Override
    public void getHeroImagePayload(final MessageListener<GetHeroImagePayloadMessage> listener,
                                    final HeroImage image,
                                    final int index) {
        executeCommand(listener, new HeroImagePayloadCommand(this.commandFactory.database,
                this.commandFactory.locationProvider, image, index));
    }

    @Override
    public void handlePush(final MessageListener<HandlePushMessage> listener,
                           final PushMessage message) {
        // The push message is handed to the wrapping listener as well as to the command, so the
        // listener can act on it once the command finishes.
        final PushMessageListener pushMessageListener =
                new PushMessageListener(this, listener, message, 0);
        executeCommand(pushMessageListener, new HandlePushCommand(
                this.commandFactory.database, message));
    }

    @Override
    public void issueLoyaltyScheme(final MessageListener<IssueLoyaltySchemeMessage> listener,
                                   final LoyaltyScheme scheme) {
        // Only the scheme key is copied into the resource sent with the command; the rest of the
        // scheme is not passed on.
        final LoyaltySchemeResource resource = new LoyaltySchemeResource();
        resource.setLoyaltySchemeKey(scheme.getLoyaltySchemeKey());
        executeCommand(listener, new IssueLoyaltySchemeCommand(
                this.commandFactory.branovanClient,
                this.commandFactory.database, resource, this.commandFactory.locationProvider));
    }

    @Override
    public void issueOffer(final MessageListener<IssueOfferMessage> listener,
                           final Offer offer) {
        final String offerKey = offer.getOfferKey();
        // This broad-search sync is not submitted here; it is given to IssueOfferCommand, which
        // decides whether to run it.
        final SyncWithServerCommand sync = this.commandFactory.createSyncCommand(
                AppSettings.broadSearchTypes);
        executeCommand(listener, new IssueOfferCommand(this.commandFactory.locationProvider,
                offerKey, this.commandFactory.branovanClient, this.commandFactory.database, sync)
        );
    }

    @Override
    public void loginConsumer(MessageListener<LoginConsumerMessage> listener, Consumer consumer) {
        Log2.logger.info("Logging in consumer with username:" + consumer);
        ConsumerResource resource = new ConsumerResource(consumer);
        LoginListener loginListener = new LoginListener(this, listener);
        // A username login passes the consumer resource and null for the access-token resource;
        // the token overload below does the opposite.
        executeCommand(loginListener, new LoginConsumerCommand(this.commandFactory.context,
                resource, null, this.commandFactory.branovanClient, this.commandFactory.database));
    }

    @Override
    public void logoutConsumer(final MessageListener<LogoutConsumerMessage> listener) {
        // A public logout passes true, so the logout command carries a loyalty-only sync.
        performLogout(listener, true);
    }

    public void loadCurrentConsumer(MessageListener<LoadConsumerMessage> listener) {
        // Runs on the shared pool with the caller's listener attached directly.
        executeCommand(listener, new LoadConsumerCommand(this.commandFactory.database, false, true));
    }

    /**
     * Steps run in this order: the serial-executor map is cleared, the shared pool is shut down,
     * lifecycle callbacks are unregistered in tracking mode, and the caching database is cleared.
     * Commands already queued are not cancelled by shutdown, and new executeCommand calls are
     * rejected and only logged.
     */
    public void shutdownSdk(Context context) {
        Log2.logger.info("SDK with credentials: %s is shutting down", this.configuration);
        // Clearing the map only drops the references, so serial executors that still hold queued
        // work keep running it.
        try {
            ((HashMap) this.executor.serialExecutors).clear();
            ((ExecutorService) this.executor.executorService).shutdown();
        } catch (final Exception e) {
            Log2.logger.error(e, "Failed shutdown");
        }
        Log2.logger.info("SDK shutting down (%s), executor shutdown", this.configuration.getChannelKey());
        // Tracking mode is read again from the configuration. The cast requires the tracker built
        // for that mode to be an ActivityLifecycleTracker, or it throws before the database is
        // cleared.
        if (this.configuration.isTrackingLifecycleEvents()) {
            final ActivityLifecycleTracker tracker = (ActivityLifecycleTracker) this.lifecycleTracker;
            ((Application) context.getApplicationContext())
                    .unregisterActivityLifecycleCallbacks(tracker.callbacks);

            Log2.logger.info("SDK shutting down (%s), removed lifecycle listener",
                    this.configuration.getChannelKey());
        }


        ((CachingDatabaseHandler) database).clearAll();
        Log2.logger.info("SDK shutting down (%s), cleared database", this.configuration.getChannelKey());
    }

    @Override
    public void postPromotionCode(final MessageListener<PromotionCodeResultMessage> listener,
                                  final String promotionCode) {
        executeCommand(listener, new PromotionCodeCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, promotionCode));
    }

    @Override
    public void redeem(final MessageListener<RedemptionResultMessage> listener,
                       final Redemption redemption) {
        executeCommand(listener, new RedeemVoucherCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, redemption));
    }

    @Override
    public void registerConsumer(final MessageListener<RegisterConsumerMessage> listener,
                                 final Consumer consumer) {
        final ConsumerResource resource = new ConsumerResource(consumer);
        final RegisterConsumerListener registerConsumerListener =
                new RegisterConsumerListener(this, listener, consumer);
        executeCommand(registerConsumerListener,
                new RegisterConsumerCommand(this.commandFactory.context, resource, null,
                        this.commandFactory.branovanClient, this.commandFactory.database));
    }

    @Override
    public void reportDwellTime(final MessageListener<DwellTimeMessage> listener,
                                final DwellTime dwellTime) {
        executeCommand(listener, new DwellTimeBeaconCommand(this.commandFactory.context,
                this.commandFactory.database, this.commandFactory.branovanClient, dwellTime));
    }

    @Override
    public void resetConsumerPassword(final MessageListener<PasswordChangeMessage> listener,
                                      final ConsumerPasswordReset reset) {
        // Only RESET and COMPLETE are handled; for any other type no command runs and the listener
        // is never called.
        switch (reset.getType()) {
            case RESET -> {
                final String username = reset.getUsername();
                PasswordChangeCommand passwordChangeCommand = new PasswordChangeCommand(
                        this.commandFactory.database, false, false);
                passwordChangeCommand.session = this.commandFactory.branovanClient;
                // A RESET request sets mode 1 and sends just the username.
                passwordChangeCommand.mode = 1;
                passwordChangeCommand.username = username;
                executeCommand(listener, passwordChangeCommand);

            }
            case COMPLETE -> {
                final String newPassword = reset.getPassword();
                final String username = reset.getUsername();
                final String resetToken = reset.getToken();
                PasswordChangeCommand passwordChangeCommand = new PasswordChangeCommand(
                        this.commandFactory.database, false, false);
                passwordChangeCommand.session = this.commandFactory.branovanClient;
                // A COMPLETE request sets mode 2 and sends the username together with the new
                // password and the reset token.
                passwordChangeCommand.mode = 2;
                passwordChangeCommand.username = username;
                passwordChangeCommand.newPassword = newPassword;
                passwordChangeCommand.token = resetToken;
                executeCommand(listener, passwordChangeCommand);
            }
        }
    }

    @Override
    public void search(final MessageListener<SearchResultMessage> listener, final Search search) {
        executeCommand(listener, new SearchCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, search));
    }

    @Override
    public void setWalletItemState(final MessageListener<SetWalletItemStateMessage> listener,
                                   final WalletItem walletItem,
                                   final WalletItem.State state) {
        executeCommand(listener, new UpdateWalletItemStateCommand(this.commandFactory.database,
                this.commandFactory.branovanClient, walletItem, state));
    }

    @Override
    public void syncWithServer(final MessageListener<SyncWithServerMessage> listener) {
        // Caller-requested syncs cover only the wallet-only types, unlike the wider set used by
        // the initial sync.
        runSync(listener, AppSettings.walletOnlyTypes);
    }

    @Override
    public void updateConsumer(final MessageListener<UpdateConsumerMessage> listener,
                               final Consumer consumer) {
        final ConsumerResource resource = new ConsumerResource(consumer);
        // The caller's listener is passed to UpdateConsumerListener twice, along with the consumer
        // being updated.
        final UpdateConsumerListener updateConsumerListener =
                new UpdateConsumerListener(this, listener, listener, consumer);
        executeCommand(updateConsumerListener,
                new UpdateConsumerCommand(this.commandFactory.context, resource,
                        this.commandFactory.branovanClient, this.commandFactory.database));
    }

    @Override
    public void verifyConsumer(MessageListener<VerifyConsumerMessage> listener,
                               ConsumerVerification verification) {
        // Each verification type picks a mode number and an argument: COMPLETE uses 3 with the
        // token, PHONE_NUMBER uses 2 with the phone number and country code, and EMAIL uses 1 with
        // the email.
        var command = switch (verification.getType()) {
            case COMPLETE -> new ShowDialogRunnable(
                    this.commandFactory.database, 3,
                    this.commandFactory.branovanClient, verification.getToken(), null);
            case PHONE_NUMBER -> new ShowDialogRunnable(
                    this.commandFactory.database, 2,
                    this.commandFactory.branovanClient, verification.getPhoneNumber(),
                    verification.getCountryCode());
            case EMAIL -> new ShowDialogRunnable(
                    this.commandFactory.database, 1,
                    this.commandFactory.branovanClient, verification.getEmail(), null);
            default -> null;
        };
        // When the type matched no case, nothing is submitted and the listener is never called.
        if (command != null) {
            executeCommand(new VerifyConsumerListener(this, listener, verification), command);
        }
    }

    /**
     * The token is wrapped as an AccessTokenResource, while the consumer-resource argument is
     * null. The result goes through the same LoginListener as a username login.
     */
    @Override
    public void loginConsumer(MessageListener<LoginConsumerMessage> listener,
                              final AccessToken token) {
        Log2.logger.info("Logging in consumer with access token");
        var resource = new AccessTokenResource(token);
        var accessTokenListener = new LoginListener(this, listener);
        executeCommand(accessTokenListener,
                new LoginConsumerCommand(this.commandFactory.context, null, resource,
                        this.commandFactory.branovanClient, this.commandFactory.database));
    }

    // Static accessors through which the listeners of this package reach this instance's private
    // members.

    static void startSync(final BranovanSdkImpl sdk, final MessageListener listener, final Set<CommandSpec> types) {
        // The raw listener type lets package listeners start a sync of any type set with any
        // listener; this goes through runSync, so the "sync" queue is kept.
        sdk.runSync(listener, types);
    }

    /**
     * Returns the global listener, which the constructor ensures is never null.
     */
    static MessageListener getListener(final BranovanSdkImpl sdk) {
        return sdk.listener;
    }

    static LocationProvider getLocationProvider(final BranovanSdkImpl sdk) {
        return sdk.locationProvider;
    }

    /**
     * Returns the same CachingDatabaseHandler that getConsumer reads and shutdownSdk clears.
     */
    static ConsumerStorage getDatabase(final BranovanSdkImpl sdk) {
        return sdk.database;
    }

    /**
     * Logs out without first syncing the loyalty events, for a consumer the server no longer
     * accepts.
     */
    static void logoutQuietly(final BranovanSdkImpl sdk, final MessageListener listener) {
        sdk.performLogout(listener, false);
    }

    /**
     * Lets a package listener start a scaled PNG upload, whose result goes to an
     * UploadFileListener.
     */
    static void uploadImageFor(final BranovanSdkImpl sdk, final Bitmap image) {
        sdk.uploadImage(image);
    }

    /**
     * Submits any command on the shared pool without a serial name, so it can overlap a running
     * sync or reward collection.
     */
    static void runCommand(final BranovanSdkImpl sdk, final MessageListener listener, final CommandTask task) {
        sdk.executeCommand(listener, task);
    }

    static CommandFactory getCommandFactory(final BranovanSdkImpl sdk) {
        return sdk.commandFactory;
    }
}
