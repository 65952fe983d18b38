/*
 * Runs the app's single main screen: it builds the navigator, the dialog manager, the bottom image
 * menu and the helpers in onCreate, routes to the account or home screen, and then handles search,
 * deep link and push intents. onCreate and onResume set things up, and onPause takes them down
 * again. The volatile resumed flag ties them together: resume work runs once per pause, and pushes
 * and URIs that arrive before the activity is ready are retried until it is. Startup checks run in
 * a fixed order: minimum version, account update prompt, pending URI, update-available notice, and
 * then consumer sync.
 */
package com.vallera.branovan.android.client.whitelabel.lib.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.SearchRecentSuggestions;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.security.ProviderInstaller;
import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.azure.AzureHelper;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanSdkDelegate;
import com.vallera.branovan.android.client.whitelabel.lib.utils.ChannelEvent;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeepLinkForwarder;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogManager;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SecurityProviderInstaller;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SwipeDismissTouchListener;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppleSignInHandler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder;
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings;
import com.vallera.branovan.android.sdk.model.Consumer;

import app.actions.ActionDispatcher;
import app.actions.AppHandler;
import app.actions.BackStackListener;
import app.actions.DeferredAction;
import app.actions.DispatchRunnable;
import app.actions.ValueCallback;
import app.camera.MainNavigator;
import app.config.ConfigStore;
import app.config.LifecycleStateRunnable;
import app.hero.RegistrationFormFragment;
import app.hero.FormMode;
import app.location.LocationProvider;
import app.pritefen.EmptyHeroImageMenu;
import app.pritefen.HeroImageMenu;
import app.pritefen.HeroImageMenuFragment;

import dialogs.AccountUpdatePrompt;
import dialogs.PushDialogRunnable;

import java.lang.ref.WeakReference;

import logging.Log2;
import logging.Logger2;

import push.PushHolder;

import swipe.DismissCallback;

public class WhiteLabelMainActivity extends AppCompatActivity implements app.actions.ScreenHost {
    /**
     * Intent extra key (the class name plus ".pushHolder"). onResume reads the PushHolder stored
     * under it and then removes the extra, so a later resume does not show the same push again.
     */
    public static final String EXTRA_PUSH_HOLDER = WhiteLabelMainActivity.class.getName() + ".pushHolder";
    public ActionBar actionBar;
    /**
     * Registered with the config store on each fresh resume and removed in onPause, so it only
     * gets config changes while the activity is in the foreground.
     */
    public ConfigChangeListener actionBarController;
    /**
     * Null until setBottomNavigator runs. Callers that need a menu go through
     * getNavigatorOrDefault instead of reading this field.
     */
    public HeroImageMenu bottomNavigator;
    public final BackStackListener backStackListener = new BackStackListener(this);
    public DialogManager dialogHandler;
    public DisplayMetrics displayMetrics;
    public DeepLinkForwarder deepLinkHandler;
    public AzureHelper azureHelper;
    public SecurityProviderInstaller versionChecker;
    public FragmentManager fragmentManager;
    public AppHandler handler;
    public WhiteLabelApplication application;
    public MainNavigator navigator;
    /** The steps of the permissions flow that each resume starts. */
    public permission.Params locationPermissionRequest;
    public InputMethodManager inputMethodManager;
    public CoordinatorLayout coordinatorLayout;
    public FrameLayout fragmentContainer;
    public FrameLayout lowerDialogContainer;
    public CardView topCardContainer;
    /**
     * The card's layout height, read in onCreate only when the dialog display type is top_dialog.
     * It is zero otherwise.
     */
    public int topCardHeight;
    public Transition expandTransition;
    public TransitionInflater transitionInflater;
    /**
     * A deep link URI that is waiting until the config, the site search and the menu are ready.
     * handleUri sets it, and handleUri or checkAppVersionAndConsumer clears it.
     */
    public Uri pendingUri;
    /**
     * Cleared on each fresh resume and on logout. While it is true, shouldShowUpdateDialog treats
     * the account update as not needed.
     */
    public boolean updateHandled;
    /**
     * Volatile because forwardPush reads it from its own sleeper threads. It is false from
     * onCreate until onResume finishes, and false again after onPause.
     */
    public volatile boolean resumed;

    /**
     * Hides the soft keyboard for the focused view. Nothing happens if no view has focus, and any
     * failure is only logged at debug level.
     */
    public final void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            try {
                this.inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            } catch (Exception e) {
                String message = "Exception caught while trying to hide keyboard:" + e;
                Logger2 logger = Log2.logger;
                logger.debug(message);
            }
        }
    }

    public final void collapseTopCard() {
        CardView cardView = this.topCardContainer;
        if (cardView != null) {
            // Animates the top card from its current height to 0 using the default duration. For
            // example, a 300 px card shrinks frame by frame down to 0 px.
            ValueAnimator animator = ValueAnimator.ofInt(cardView.getHeight(), 0);
            animator.addUpdateListener(update -> {
                // Each animation frame writes the new height into the layout params and asks for a
                // relayout. Without the relayout the card would keep its old size.
                cardView.getLayoutParams().height = (Integer) update.getAnimatedValue();
                cardView.requestLayout();
            });
            animator.start();
        }
    }

    /**
     * Picks the first screen. If no consumer is signed in and login is required at startup, it
     * shows the account screen without the bottom menu. Otherwise it shows home with the menu.
     */
    public final void routeOnLaunch() {
        final WhiteLabelApplication whiteLabelApplication = (WhiteLabelApplication) getApplication();
        Consumer consumer = whiteLabelApplication.sdk.getConsumer();
        // The "firstRun" flag is written as true the first time home is shown. Once it is set,
        // routing is the same, but the flag is not written again.
        if (whiteLabelApplication.preferences.sharedPreferences.getBoolean("firstRun", false)) {
            if (consumer == null && whiteLabelApplication.isLoginAtStartup()) {
                this.navigator.showAccountScreen();
                hideBottomMenu();
                return;
            } else {
                showBottomMenu();
                this.navigator.showHome();
                return;
            }
        }
        if (consumer == null && whiteLabelApplication.isLoginAtStartup()) {
            hideBottomMenu();
            this.navigator.showAccountScreen();
        } else {
            showBottomMenu();
            // apply() stores the flag asynchronously, so the main thread is not blocked here.
            whiteLabelApplication.preferences.sharedPreferences.edit().putBoolean("firstRun", true).apply();
            this.navigator.showHome();
        }
    }

    /**
     * Runs only once a configuration is loaded. Each step that takes over the screen returns
     * early, so later steps run only if none before them acted. For example, a forced update
     * screen stops the update prompt, the pending URI and the sync from running.
     */
    public final void checkAppVersionAndConsumer() {
        if (this.application.dataStore.hasConfiguration()) {
            WhiteLabelApplication whiteLabelApplication = this.application;
            // The minimum version is parsed from the config's "appVersionMinimum" value. If the
            // installed app is below it, the menu is hidden and the forced update screen is shown,
            // and nothing else in this method runs.
            boolean meetsMinimum = AppVersionUtils.isAtLeast(whiteLabelApplication, AppSettings.parsePlatformValue(whiteLabelApplication.dataStore.getConfiguration().configuration.getString("appVersionMinimum", null)));
            if (!meetsMinimum) {
                hideBottomMenu();
                this.navigator.showForcedUpdate(this);
                return;
            }
            if (shouldShowUpdateDialog()) {
                return;
            }
            // A URI saved earlier by handleUri is cleared before it is handled again with a new
            // 5000 budget, so it is not replayed twice.
            Uri uri = this.pendingUri;
            if (uri != null) {
                this.pendingUri = null;
                handleUri(uri, 5000);
                return;
            }
            WhiteLabelApplication whiteLabelApplication2 = this.application;
            // If the installed app is older than "appVersionCurrent", the update-available screen
            // is shown.
            if (!AppVersionUtils.isAtLeast(whiteLabelApplication2, AppSettings.parsePlatformValue(whiteLabelApplication2.dataStore.getConfiguration().configuration.getString("appVersionCurrent", null)))) {
                String currentVersion = AppUtils.extractVersion(AppVersionUtils.getVersionName(this.application));
                AppPreferences preferences = this.application.preferences;
                String key = AppPreferences.LAST_VERSION_NOTIFIED_UPDATE;
                String promptedVersion = preferences.sharedPreferences.getString(key, null);
                // The installed version is saved once it has been shown. The same installed
                // version therefore triggers the notice at most once, and a version the notice has
                // not seen triggers it again.
                if (currentVersion != null && !currentVersion.equals(promptedVersion)) {
                    this.navigator.showUpdateAvailable(this);
                    this.application.preferences.sharedPreferences.edit().putString(key, currentVersion).apply();
                    return;
                }
            }
            final Consumer consumer = this.application.sdk.getConsumer();
            if (consumer != null) {
                // The sync result reaches the application's global message listener.
                this.application.sdk.syncWithServer(this.application.getMessageListener());
                // A favourite site that is gone from the network's sites is chosen again.
                this.application.searchSites(new ActionDispatcher(0, this, consumer));
            }
        }
    }

    /**
     * Sends a push-opened event with the push's title and screen. Blank values are replaced by
     * fixed placeholder texts, so the event always carries both fields.
     */
    public final void trackPushOpened(PushHolder pushHolder) {
        String title = pushHolder.getTitle();
        if (AppUtils.isStringBlank(title)) {
            title = "Push title not found";
        }
        String screen = pushHolder.getScreen();
        if (AppUtils.isStringBlank(screen)) {
            screen = "Screen not found";
        }
        ((WhiteLabelApplication) getApplication()).eventBus.track(ChannelEvent.PUSH_OPENED, title, screen);
    }

    /**
     * Cancels any queued message 1 on the activity's handler, then queues message 2. This way a
     * pending 1 cannot run after 2 has been sent.
     */
    public final void postNavigationMessage() {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(2);
    }

    /**
     * Stores the bottom menu. A non-null menu gets the navigator as its click listener and a
     * lifecycle observer that reloads its images on each resume. The cast requires a
     * HeroImageMenuFragment and throws a ClassCastException for any other HeroImageMenu.
     */
    public final void setBottomNavigator(HeroImageMenu bottomMenu) {
        this.bottomNavigator = bottomMenu;
        if (bottomMenu != null) {
            bottomMenu.addListener(this.navigator);
            bottomMenu.getLifecycle().addObserver(new WhiteLabelMainActivity$4(this, (HeroImageMenuFragment) bottomMenu));
        }
    }

    /**
     * Logs the fragment back stack at verbose level: the entry count, then each entry from the
     * bottom (index 0) to the top.
     */
    public final void logBackStack() {
        Logger2 logger = Log2.logger;
        logger.verbose("shouldDisplayHomeUp()");
        int entryCount = this.fragmentManager.getBackStackEntryCount();
        logger.verbose("Back stack entries num:" + entryCount);
        for (int i = 0; i < entryCount; i++) {
            String entry = "Back stack entry:" + this.fragmentManager.getBackStackEntryAt(i);
            Log2.logger.verbose(entry);
        }
    }

    /**
     * Shows the bottom menu container and moves the content area above it. It refuses when the
     * config has no menu images, and does nothing if the container is missing or already VISIBLE
     * (0).
     */
    public final void showBottomMenu() {
        if (this.application.dataStore.getList("list.menuimages").isEmpty()) {
            Log2.logger.warn("Cannot show bottom menu with no menu items, ignoring request");
            return;
        }
        View bottomContainer = findViewById(R.id.bottom_fragment_container);
        if (bottomContainer == null || bottomContainer.getVisibility() == 0) {
            return;
        }
        bottomContainer.setVisibility(View.VISIBLE);
        View coordinator = findViewById(R.id.f_container_coordinatorlayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coordinator.getLayoutParams();
        // Rule 12 is ALIGN_PARENT_BOTTOM and rule 2 is ABOVE. The content stops aligning with the
        // parent's bottom and sits above the menu instead, so the menu does not cover it.
        layoutParams.removeRule(12);
        layoutParams.addRule(2, R.id.bottom_fragment_container);
        coordinator.setLayoutParams(layoutParams);
    }

    /**
     * Setup order matters. The navigator must exist before routeOnLaunch and handleIntent, and the
     * Azure helper must exist before checkAppVersionAndConsumer. When a debugger is attached,
     * setup stops after the layout and metrics are read.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        Logger2 logger = Log2.logger;
        logger.debug("White label activity onCreate() before super");
        super.onCreate(bundle);
        // Asks for the latest maps renderer and logs which renderer was actually chosen.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, renderer -> Log2.logger.debug("Maps renderer: %s", renderer));
        // Clearing the full-screen flag shows the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts not resumed, so the first onResume runs the full resume work.
        this.resumed = false;
        logger.debug("White label activity onCreate() after super");
        setContentView(R.layout.act_main);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.displayMetrics = displayMetrics;
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.f_container_coordinatorlayout);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        this.inputMethodManager = (InputMethodManager) getApplication().getSystemService("input_method");
        DisplayMetrics metrics = this.displayMetrics;
        float density = metrics.density;
        // Converts pixels to dp for the log. For example, 2400 px at density 3.0 is 800 dp.
        float dpHeight = metrics.heightPixels / density;
        logger.debug("Density: " + density + " dpWidth x dpHeight: " + (metrics.widthPixels / density) + " x " + dpHeight);
        if (Debug.isDebuggerConnected()) {
            return;
        }
        this.application = (WhiteLabelApplication) getApplication();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        BackStackListener listener = this.backStackListener;
        // The back stack listener is registered before any fragment transaction here, so it sees
        // every later change.
        supportFragmentManager.addOnBackStackChangedListener(listener);
        this.lowerDialogContainer = (FrameLayout) findViewById(R.id.act_main_lower_dialog_container);
        this.dialogHandler = new DialogManager(this, this.fragmentManager, this.application);
        MainNavigator createdNavigator = new MainNavigator(this.fragmentManager, this.application, this, this.dialogHandler);
        this.navigator = createdNavigator;
        this.locationPermissionRequest = permission.Params.steps(this);
        this.actionBarController = new ConfigChangeListener(this);
        // Adds the bottom menu fragment to its container on a fresh start; commit does not allow
        // state loss. A restored one is kept, and as it attached before the navigator existed, it
        // gets the navigator as its listener now.
        if (bundle == null) {
            this.fragmentManager.beginTransaction()
                    .add(R.id.bottom_fragment_container, new HeroImageMenuFragment())
                    .commit();
        } else {
            this.bottomNavigator.addListener(this.navigator);
        }
        // The swipeable top card is set up only when the dialog_display_type resource equals
        // "top_dialog", ignoring case. Otherwise topCardContainer stays null and collapseTopCard
        // does nothing.
        if (getResources().getString(R.string.dialog_display_type).equalsIgnoreCase("top_dialog")) {
            CardView cardView = (CardView) findViewById(R.id.act_main_top_card_container);
            this.topCardContainer = cardView;
            this.topCardHeight = cardView.getLayoutParams().height;
            this.topCardContainer.setOnTouchListener(new SwipeDismissTouchListener(this.topCardContainer, new DismissCallback(this)));
        }
        this.actionBar = getSupportActionBar();
        // After recreation, the title is restored from the saved state under "title".
        if (bundle != null) {
            setTitle(bundle.getCharSequence("title"));
        }
        ActionBar currentActionBar = this.actionBar;
        if (currentActionBar != null) {
            // Turns on the Up arrow. Its clicks reach onOptionsItemSelected and
            // onSupportNavigateUp.
            currentActionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.show();
        }
        // The Azure helper exists before launch routing, whose account screen may start its sign-in.
        AzureHelper azureHelper = new AzureHelper(this);
        this.azureHelper = azureHelper;
        azureHelper.setup();
        routeOnLaunch();
        try {
            Context applicationContext = getApplicationContext();
            // The lock on MapsInitializer.class serializes this initialize call with any other
            // code that locks the same class. A failure is logged, and startup goes on without
            // stopping.
            synchronized (MapsInitializer.class) {
                MapsInitializer.initialize(applicationContext);
            }
        } catch (Exception e) {
            Log2.logger.error("Exception when initializing maps!");
        }
        // Handles the intent that launched the activity. onNewIntent handles later ones in the
        // same way.
        handleIntent(getIntent());
        this.handler = new AppHandler(this);
        // The deep link forwarder needs the navigator, an SDK delegate and the config store, and
        // it is handed back to the navigator for hero links.
        this.deepLinkHandler = new DeepLinkForwarder(this, this.navigator, new BranovanSdkDelegate(this.application), this.application.dataStore);
        this.navigator.setHeroForwarder(this.deepLinkHandler);
        // Runs after azureHelper exists, since shouldShowUpdateDialog uses it.
        checkAppVersionAndConsumer();
        androidx.activity.result.ActivityResultRegistry activityResultRegistry = getActivityResultRegistry();
        SecurityProviderInstaller installer = new SecurityProviderInstaller(this, activityResultRegistry);
        this.versionChecker = installer;
        ComponentActivity installerActivity = installer.activity;
        // Starts the security provider install in the background, with the installer as its
        // listener. onPostResume starts it again if the installer marked a retry as pending.
        ProviderInstaller.installIfNeededAsync(installerActivity, installer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log2.logger.debug("onKeyDown!");
        // 82 is KEYCODE_MENU. Any other key goes straight to the default handling.
        if (keyCode != 82) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        WhiteLabelApplication whiteLabelApplication = (WhiteLabelApplication) getApplication();
        // The menu key is only passed on while a login is still required
        if (whiteLabelApplication.sdk.getConsumer() != null || !whiteLabelApplication.isLoginAtStartup()) {
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Logger2 logger = Log2.logger;
        logger.debug("onNewIntent(): %s", intent);
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so onResume reads push extras from it
        // and not from the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Logger2 logger = Log2.logger;
        logger.debug("On options item selected!");
        // 16908332 is android.R.id.home, the Up button. The keyboard is hidden before the default
        // handling runs.
        if (menuItem.getItemId() == 16908332) {
            logger.debug("Home selected!");
            hideKeyboard();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        Logger2 logger = Log2.logger;
        logger.debug("WhiteLabelMainActivity onPause()");
        this.application.dataStore.removeListener(this.actionBarController);
        WhiteLabelApplication whiteLabelApplication = this.application;
        // The location and beacon changes are made while holding the application's lock, so they
        // form one step for any other code that locks it.
        synchronized (whiteLabelApplication.getLock()) {
            logger.debug("--- BACKGROUND ---");
            LocationProvider geolocator = whiteLabelApplication.locationProvider;
            geolocator.setUpdatesRequested(false);
            logger.debug("Geolocator stop updates called...");
            geolocator.removeCallback(whiteLabelApplication.getLocationHandler());
            logger.debug("Stopped service");
            BeaconScanningService beaconScanningService = whiteLabelApplication.getBeaconService();
            if (beaconScanningService != null && whiteLabelApplication.getBeaconBound()) {
                beaconScanningService.setInForeground(false);
            }
            // Posts the application's lifecycle state change, with argument 0, to the main thread.
            DisplayUtils.runOnMainThread(new LifecycleStateRunnable(whiteLabelApplication, 0));
        }
        BeaconScanningService beaconScanningService2 = ((WhiteLabelApplication) getApplication()).getBeaconService();
        if (beaconScanningService2 != null) {
            // Replaces the service's activity reference with an empty weak reference, so the
            // paused activity is not held through it.
            beaconScanningService2.serviceRef = new WeakReference<>(null);
        }
        ((WhiteLabelApplication) getApplication()).setCurrentActivityRef(null);
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        SecurityProviderInstaller installer = this.versionChecker;
        if (installer.retryPending) {
            ComponentActivity installerActivity = installer.activity;
            ProviderInstaller.installIfNeededAsync(installerActivity, installer);
            installer.retryPending = false;
        }
        installer.retryPending = false;
    }

    /**
     * Since resumed is false after onCreate and after each onPause, the block below runs once per
     * resume cycle. The debugger check skips everything, including setting the flag.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (Debug.isDebuggerConnected()) {
            return;
        }
        // 1 is SCREEN_ORIENTATION_PORTRAIT, so the screen is locked to portrait.
        setRequestedOrientation(1);
        Logger2 logger = Log2.logger;
        logger.debug("isResumed = %s", this.resumed);
        if (!this.resumed) {
            logger.debug("WhiteLabelMainActivity onResume()");
            this.application.onActivityAttached(this);
            try {
                BeaconScanningService beaconScanningService = this.application.getBeaconService();
                if (beaconScanningService != null) {
                    // Gives the beacon service a weak reference to this activity. Any exception
                    // while getting the service is logged, and the rest of the resume goes on.
                    beaconScanningService.serviceRef = new WeakReference<>(this);
                }
            } catch (Exception e) {
                Logger2 errorLogger = Log2.logger;
                errorLogger.error("Could not set activity to beacon scanning service, probably not connected");
            }
            this.application.dataStore.addListener(this.actionBarController);
            this.application.onApplicationForeground2();
            PushHolder pushHolder = (PushHolder) getIntent().getParcelableExtra(EXTRA_PUSH_HOLDER);
            // The extra is removed after it is read, so a push is handled only once even if the
            // activity resumes again with the same intent.
            getIntent().removeExtra(EXTRA_PUSH_HOLDER);
            handlePushHolder(pushHolder);
            // The permissions flow is started from a new background thread. The thread is passed
            // to the runnable along with the activity.
            HandlerThread handlerThread = new HandlerThread("permissions flow launcher");
            handlerThread.start();
            new Handler(handlerThread.getLooper()).post(new DispatchRunnable(1, this, handlerThread));
            // On the QA server, a long snackbar warning is shown on the current fragment's view,
            // or on the coordinator if there is none.
            if (this.application.isQaServer()) {
                String warning = AppUtils.getThemeString(this, R.string.EE_WARNING_QA_PLATFORM);
                View currentContentView = getCurrentContentView();
                // 0 is Snackbar.LENGTH_LONG.
                new Handler(Looper.getMainLooper()).post(() -> DisplayUtils.showSnackbar(warning, currentContentView, 0, null, null));
            }
            // This check runs only for a signed-in consumer when the identity service is 2 and
            // Azure is configured.
            if (this.application.sdk.getConsumer() != null && this.application.dataStore.getConfiguration().getIdentityService() == 2 && this.azureHelper.isConfigured()) {
                // No Azure account left logs the consumer out.
                this.azureHelper.hasAccounts(new ValueCallback(this, 0));
            }
            // Allows the account update prompt to be shown again for this resume.
            this.updateHandled = false;
        }
        this.resumed = true;
    }

    /**
     * Checks Google Play services on each start. For an error the user can resolve, it shows the
     * system dialog with request code 0. Any failure is logged and does not stop the activity.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (Debug.isDebuggerConnected()) {
            return;
        }
        try {
            Context applicationContext = getApplicationContext();
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int status = availability.isGooglePlayServicesAvailable(applicationContext);
            if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)) {
                availability.getErrorDialog(this, status, 0).show();
            }
        } catch (Exception e) {
            Log2.logger.error(e, "Failed ot handle play services error");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Up pops one back stack entry. An IllegalStateException from the fragment manager is logged
     * instead of being thrown. The method always returns true, meaning the Up action was handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            try {
                supportFragmentManager.popBackStack();
            } catch (IllegalStateException e) {
                Log2.logger.error(e, "Could not navigate up");
            }
        }
        return true;
    }

    /**
     * Shows a push or beacon in the app (on the UI thread), as a foreground push is shown.
     */
    public final void showNotification(PushHolder pushHolder) {
        runOnUiThread(new PushDialogRunnable(this, pushHolder, 1));
    }

    /**
     * Null holders are ignored. Others are forwarded with a 5000 ms budget for waiting until the
     * activity is resumed.
     */
    public final void handlePushHolder(PushHolder pushHolder) {
        Log2.logger.debug("push holder:%s", pushHolder);
        if (pushHolder != null) {
            forwardPush(pushHolder, 5000L);
        }
    }

    /**
     * Shows the account update prompt and returns true only when a signed-in consumer has missing
     * mandatory fields, the prompt has not been handled yet, the registration form is not already
     * showing, and either an update flag is set or the config sets "enforceAccountUpdate". With
     * Azure configured and identity service 2, it returns false at once.
     */
    public final boolean shouldShowUpdateDialog() {
        AppSettings settings = this.application.dataStore.getConfiguration();
        boolean azureConfigured = this.azureHelper.isConfigured();
        boolean dialogShown = false;
        if (azureConfigured && settings.getIdentityService() == 2) {
            return false;
        }
        Consumer consumer = this.application.sdk.getConsumer();
        AppPreferences preferences = this.application.preferences;
        boolean updateNeeded = consumer != null && RegistrationFormFragment.hasMissingMandatoryFields(consumer, settings) && !this.updateHandled;
        // Any one of the three stored flags counts as a flagged update.
        boolean updateFlagged = preferences.isUpdateFlagSet() || preferences.isUpdateRequested() || preferences.isUpdatePending();
        boolean flaggedAndNeeded = updateFlagged && updateNeeded;
        boolean enforceAccountUpdate = this.application.dataStore.getConfiguration().configuration.getBoolean("enforceAccountUpdate", false);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Prefer the fragment of the added container while it is attached
        Fragment fragment = null;
        if (supportFragmentManager != null) {
            Fragment addedFragment = supportFragmentManager.findFragmentById(R.id.added_fragment_container);
            if (addedFragment != null && addedFragment.isAdded()) {
                fragment = addedFragment;
            } else {
                fragment = supportFragmentManager.findFragmentById(R.id.fragment_container);
            }
        }
        // The form counts as already shown when it is in UPDATE_REQUIRED mode, or when any update
        // flag is set while a RegistrationFormFragment is showing.
        boolean updateScreenShown = fragment instanceof RegistrationFormFragment
                && (FormMode.UPDATE_REQUIRED == ((RegistrationFormFragment) fragment).formMode || updateFlagged);
        if (updateNeeded && !updateScreenShown && (flaggedAndNeeded || enforceAccountUpdate)) {
            AccountUpdatePrompt prompt = new AccountUpdatePrompt(this, preferences);
            prompt.show(prompt.dialog);
            dialogShown = true;
        }
        // If flags are set but no prompt was shown and no form is showing, all three flags are
        // cleared. For example, a flag left over after the consumer filled in the fields is
        // cleared here.
        if (!dialogShown && updateFlagged && !updateScreenShown) {
            preferences.clearUpdateFlag();
            preferences.clearUpdateRequest();
            preferences.clearUpdatePending();
        }
        return dialogShown;
    }

    /**
     * Returns the view of the fragment in the main container. It falls back to the coordinator
     * layout when there is no such fragment or its view is not created yet.
     */
    public final View getCurrentContentView() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragment_container);
        return (fragment == null || fragment.getView() == null) ? this.coordinatorLayout : fragment.getView();
    }

    /**
     * Shows the push once the activity is resumed. Until then it retries every 500 ms on a new
     * thread and counts down the budget. For example, with 5000 the attempts run at 5000, 4500,
     * and so on down to 0, which is 11 attempts about 5 s apart in total. The next step would be
     * -500, so it gives up.
     */
    public final void forwardPush(PushHolder pushHolder, long remaining) {
        if (this.resumed) {
            DisplayUtils.runOnMainThread(new PushDialogRunnable(this, pushHolder, 1));
            return;
        }
        Logger2 logger = Log2.logger;
        long nextRemaining = remaining - 500;
        if (nextRemaining >= 0) {
            logger.debug("Now handling push by forwarding to forwarding handler: waiting for resumed, remaining: %s", nextRemaining);
            new Thread(() -> {
                // Waits 500 ms on this thread, then tries again.
                SystemClock.sleep(500);
                forwardPush(pushHolder, nextRemaining);
            }).start();
        } else {
            logger.debug("Now handling push by forwarding to forwarding handler: giving up");
        }
    }

    /**
     * Never returns null. An EmptyHeroImageMenu is returned when no bottom menu has been set.
     */
    public final HeroImageMenu getNavigatorOrDefault() {
        HeroImageMenu bottomMenu = this.bottomNavigator;
        return bottomMenu == null ? new EmptyHeroImageMenu() : bottomMenu;
    }

    /**
     * The navigator receives the bottom menu's clicks.
     */
    @Override
    public final app.pritefen.HeroImageMenuListener getMenuListener() {
        return this.navigator;
    }

    /**
     * Creates the inflater and the list_expand transition on the first call, then returns the same
     * cached transition on every later call.
     */
    public final Transition getExpandTransition() {
        if (this.expandTransition == null) {
            if (this.transitionInflater == null) {
                this.transitionInflater = TransitionInflater.from(this);
            }
            this.expandTransition = this.transitionInflater.inflateTransition(R.transition.list_expand);
        }
        return this.expandTransition;
    }

    /**
     * Dispatches the URI on the content view's queue only when the container exists, the config is
     * loaded, the site search is complete, and the menu is either not configured or already has a
     * first item. Otherwise, with a positive delay budget, it stores the URI as pending and
     * schedules a DeferredAction 100 ms later that carries the budget. With a zero or negative
     * budget, it drops the URI.
     */
    public final void handleUri(Uri uri, int delay) {
        if (uri == null) {
            return;
        }
        ConfigStore config = this.application.dataStore;
        boolean configLoaded = config.hasConfiguration();
        boolean applicationReady = this.application.getSearchCompleted();
        boolean menuReady = config.getList("list.menuimages").isEmpty() || getNavigatorOrDefault().first() != null;
        View view = this.fragmentContainer;
        if (view != null && configLoaded && applicationReady && menuReady) {
            view.post(new DispatchRunnable(uri, this, 0));
            return;
        }
        if (delay > 0) {
            this.pendingUri = uri;
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(this, delay, 0), 100L);
        } else {
            this.pendingUri = null;
        }
    }

    public final void handleIntent(Intent intent) {
        // For a search intent, the query goes to the navigator and is saved to recent suggestions.
        // For a view intent, the URI goes to the Apple sign-in handler or to handleUri. Any other
        // action is ignored.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            Log2.logger.debug("Search query is: %s", query);
            this.navigator.search(query);
            // Saves the query to recent search suggestions under the provider's authority string.
            // 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES.
            new SearchRecentSuggestions(this, "com.vallera.branovan.android.client.whitelabel.lib.utils.SearchSuggestionsProvider", 1).saveRecentQuery(query, null);
        } else if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Log2.logger.debug("Processing view intent with data string:%s", intent.getDataString());
            AppleSignInHandler webSignIn = new AppleSignInHandler(this, new MultiTypeHolder(this.application.preferences));
            // A URI that is a sign-in response is consumed here and is never routed as a deep
            // link.
            if (webSignIn.isResponse(intent.getData())) {
                webSignIn.handleResponse(intent.getData());
                return;
            }
            // A deep link that is not ready is retried with a 5000 budget.
            handleUri(intent.getData(), 5000);
        }
    }

    /**
     * Resets navigation once the navigator is ready. It shows the account screen (after popping
     * the back stack) when login is required at startup, otherwise home. Unlike routeOnLaunch, it
     * does not check for a signed-in consumer.
     */
    public final void onNavigatorReady() {
        MainNavigator currentNavigator = this.navigator;
        if (currentNavigator.getApp().isLoginAtStartup()) {
            currentNavigator.popBackStackSafely();
            currentNavigator.showAccountScreen();
        } else {
            currentNavigator.showHome();
        }
        View view = this.fragmentContainer;
        if (view != null) {
            // Posting makes postNavigationMessage run on a later main loop turn, after the
            // fragment transactions above have been queued.
            view.post(this::postNavigationMessage);
        }
    }

    /**
     * Called once the application state is reset after a logout: the account update prompt was
     * handled for the consumer who left, so shouldShowUpdateDialog may prompt the next one.
     */
    public final void onLoggedOut() {
        this.updateHandled = false;
    }

    /**
     * The reverse of showBottomMenu. It sets the container to GONE (8) and anchors the content to
     * the parent's bottom again (rule 12 in place of rule 2). It does nothing if the container is
     * missing or already gone, and it hides without checking the menu items.
     */
    public final void hideBottomMenu() {
        View bottomContainer = findViewById(R.id.bottom_fragment_container);
        if (bottomContainer == null || bottomContainer.getVisibility() == 8) {
            return;
        }
        bottomContainer.setVisibility(View.GONE);
        View coordinator = findViewById(R.id.f_container_coordinatorlayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coordinator.getLayoutParams();
        layoutParams.removeRule(2);
        layoutParams.addRule(12);
        coordinator.setLayoutParams(layoutParams);
    }
}
