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
import android.provider.SearchRecentSuggestions;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.v0_2;

import com.boparanrestaurantgroup.slimchickens.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.azure.AzureHelper;
import com.vallera.branovan.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeepLinkHandler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.MapsInitCallback;
import com.vallera.branovan.android.client.whitelabel.lib.utils.PreferenceHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.RouteController;
import com.vallera.branovan.android.client.whitelabel.lib.utils.RouteProvider;
import com.vallera.branovan.android.client.whitelabel.lib.utils.RouterHandler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SearchSuggestionsProvider;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SecurityProviderInstaller;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SettingsHelper;
import com.vallera.branovan.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.branovan.android.client.whitelabel.lib.utils.SwipeTouchHandler;
import com.vallera.branovan.android.client.whitelabel.lib.utils.UiUtils;
import com.vallera.branovan.android.sdk.model.Consumer;

import config.RemoteConfig;

import delayed.UriRetryTask;

import dialogs.AccountUpdatePrompt;

import g.i_2;
import g.p_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import logs.Logger;

import navigation.FavoriteSiteHandler;
import navigation.Navigator;

import routing.RouterCallback;

import screens.AccountUpdateFragment;
import screens.ItemHandler;
import screens.ItemHandlerFactory;
import screens.ScreenItem;
import screens.UpdateState;

import services.PermissionsFlowTask;

import xi.h0_2;

public class WhiteLabelMainActivity extends p_2 implements MainActivityHost, ItemHandlerFactory {
    public static final String EXTRA_PUSH_HOLDER = WhiteLabelMainActivity.class.getName() + ".pushHolder";
    public g.b_2 actionBar;
    public ConfigChangeListener actionBarController;
    public bottommenu.BottomMenu bottomNavigator;
    public final BackStackListener backStackListener = new BackStackListener(this);
    public DialogHelper dialogHandler;
    public DisplayMetrics displayMetrics;
    public DeepLinkHandler deepLinkHandler;
    public AzureHelper azureHelper;
    public SettingsHelper settingsHelper;
    public SecurityProviderInstaller versionChecker;
    public FragmentManager fragmentManager;
    public i_2 handler;
    public android.support.v4.media.b_2 deepLinkRouter;
    public WhiteLabelApplication application;
    public Navigator navigator;
    public RouteController routeController;
    public InputMethodManager inputMethodManager;
    public CoordinatorLayout coordinatorLayout;
    public FrameLayout fragmentContainer;
    public FrameLayout lowerDialogContainer;
    public PreferenceHelper preferenceHelper;
    public CardView topCardContainer;
    public int topCardHeight;
    public Transition expandTransition;
    public TransitionInflater transitionInflater;
    public Uri pendingUri;
    public boolean updateHandled;
    /**
     * Volatile because forwardPush reads it on background retry threads. It is set true at the end
     * of onResume and false in onCreate and onPause.
     */
    public volatile boolean resumed;

    /**
     * Failures while hiding the keyboard are only logged at debug level.
     */
    public final void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            try {
                this.inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            } catch (Exception e) {
                String message = "Exception caught while trying to hide keyboard:" + e;
                Object[] args = new Object[0];
                Logger logger = logging.AppLog.logger;
                logger.debug(message, args);
            }
        }
    }

    /**
     * Animates the card height from its current value to 0. Does nothing when no top card is used.
     */
    public final void collapseTopCard() {
        CardView cardView = this.topCardContainer;
        if (cardView != null) {
            ValueAnimator animator = ValueAnimator.ofInt(cardView.getHeight(), 0);
            animator.addUpdateListener(new animation.HeightUpdateListener(this, 4));
            animator.addListener(new CollapseAnimatorListener(this, 0));
            animator.start();
        }
    }

    /**
     * The "firstRun" flag is written true only after the first launch that reaches home. Once set,
     * the flag is never written again. Both branches show login only when there is no consumer and
     * login is required.
     */
    public final void routeOnLaunch() {
        int versionState = AppVersionUtils.state;
        final WhiteLabelApplication whiteLabelApplication = (WhiteLabelApplication) getApplication();
        Consumer consumer = whiteLabelApplication.session.getConsumer();
        if (whiteLabelApplication.preferences.prefs.getBoolean("firstRun", false)) {
            if (consumer == null && whiteLabelApplication.isLoginRequired()) {
                this.navigator.showLogin();
                hideBottomMenu();
                return;
            } else {
                showBottomMenu();
                this.navigator.showHome();
                return;
            }
        }
        if (consumer == null && whiteLabelApplication.isLoginRequired()) {
            hideBottomMenu();
            this.navigator.showLogin();
        } else {
            showBottomMenu();
            whiteLabelApplication.preferences.prefs.edit().putBoolean("firstRun", true).apply();
            this.navigator.showHome();
        }
    }

    /**
     * Order matters: forced update, then account update prompt, then a pending deep link, then the
     * update-available prompt, then the consumer sync. Each earlier step returns before the later
     * ones run. Nothing happens until the remote config is loaded.
     */
    public final void checkAppVersionAndConsumer() {
        if (this.application.config.isLoaded()) {
            WhiteLabelApplication whiteLabelApplication = this.application;
            int versionState = AppVersionUtils.state;
            boolean meetsMinimum = AppVersionUtils.isAtLeast(whiteLabelApplication, com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings.parseVersion(whiteLabelApplication.config.getSettings().values.getString("appVersionMinimum", null)));
            if (!meetsMinimum) {
                hideBottomMenu();
                this.navigator.showForcedUpdate(this);
                return;
            }
            if (shouldShowUpdateDialog()) {
                return;
            }
            // The pending URI is cleared before handleUri, which stores it again if the app is
            // still not ready.
            Uri uri = this.pendingUri;
            if (uri != null) {
                this.pendingUri = null;
                handleUri(uri, 5000);
                return;
            }
            WhiteLabelApplication whiteLabelApplication2 = this.application;
            if (!AppVersionUtils.isAtLeast(whiteLabelApplication2, com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings.parseVersion(whiteLabelApplication2.config.getSettings().values.getString("appVersionCurrent", null)))) {
                String currentVersion = StringUtils.normalize(AppVersionUtils.getVersionName(this.application));
                AppPreferences preferences = this.application.preferences;
                String key = AppPreferences.KEY_LAST_PROMPTED_VERSION;
                String promptedVersion = preferences.prefs.getString(key, null);
                // Prompts at most once per installed version name, because the prompted version is
                // saved right after showing.
                if (currentVersion != null && !currentVersion.equals(promptedVersion)) {
                    this.navigator.showUpdateAvailable(this);
                    this.application.preferences.prefs.edit().putString(key, currentVersion).apply();
                    return;
                }
            }
            final Consumer consumer = this.application.session.getConsumer();
            if (consumer != null) {
                this.application.execute(new sync.ConsumerTask(12, this, consumer));
            }
        }
    }

    /**
     * Blank title or screen values are replaced by placeholder text, so the analytics event always
     * has both fields.
     */
    public final void trackPushOpened(push.PushHolder pushHolder) {
        String title = pushHolder.title;
        if (StringUtils.isBlank(title)) {
            title = "Push title not found";
        }
        String screen = pushHolder.screen;
        if (StringUtils.isBlank(screen)) {
            screen = "Screen not found";
        }
        ((WhiteLabelApplication) getApplication()).analytics.track(com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent.PUSH_OPENED, title, screen);
    }

    public final void postNavigationMessage() {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(2);
    }

    /**
     * Attaches the navigator and registers a lifecycle observer that loads menu items from config.
     * A null menu is stored without either step.
     */
    public final void setBottomNavigator(bottommenu.BottomMenu bottomMenu) {
        this.bottomNavigator = bottomMenu;
        if (bottomMenu != null) {
            bottomMenu.attach(this.navigator);
            bottomMenu.getLifecycle().a(new WhiteLabelMainActivity$4(this, bottomMenu));
        }
    }

    public final void logBackStack() {
        Object[] args = new Object[0];
        Logger logger = logging.AppLog.logger;
        logger.verbose("shouldDisplayHomeUp()", args);
        int entryCount = this.fragmentManager.getBackStackEntryCount();
        logger.verbose(com.google.crypto.tink.shaded.protobuf.f_2.q("Back stack entries num:", entryCount));
        for (int i = 0; i < entryCount; i++) {
            String entry = "Back stack entry:" + this.fragmentManager.getBackStackEntryAt(i);
            Object[] entryArgs = new Object[0];
            logging.AppLog.logger.verbose(entry, entryArgs);
        }
    }

    /**
     * Refuses to show a menu with no configured items. Visibility 0 (VISIBLE) means it is already
     * shown, so the call is a no-op.
     */
    public final void showBottomMenu() {
        if (this.application.config.getList("list.menuimages").isEmpty()) {
            Object[] args = new Object[0];
            logging.AppLog.logger.warn("Cannot show bottom menu with no menu items, ignoring request", args);
            return;
        }
        View bottomContainer = findViewById(R.id.bottom_fragment_container);
        if (bottomContainer == null || bottomContainer.getVisibility() == 0) {
            return;
        }
        bottomContainer.setVisibility(0);
        View coordinator = findViewById(R.id.f_container_coordinatorlayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coordinator.getLayoutParams();
        // Swaps rule 12 (ALIGN_PARENT_BOTTOM) for rule 2 (ABOVE the bottom container), so content
        // is not covered by the menu.
        layoutParams.removeRule(12);
        layoutParams.addRule(2, R.id.bottom_fragment_container);
        coordinator.setLayoutParams(layoutParams);
    }

    /**
     * Returns null for any other action, or before the navigator exists.
     */
    @Override
    public final ItemHandler createFavoriteSiteFragment(ScreenItem screenItem) {
        Navigator currentNavigator = this.navigator;
        if (currentNavigator == null || !"CHOOSE_FAVORITE_SITE".equals(screenItem.action)) {
            return null;
        }
        return new FavoriteSiteHandler(currentNavigator);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Object[] args = new Object[0];
        Logger logger = logging.AppLog.logger;
        logger.debug("White label activity onCreate() before super", args);
        super.onCreate(bundle);
        h9.g_2.l(getApplicationContext(), 2, new MapsInitCallback(26));
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, so the status bar is shown.
        getWindow().clearFlags(1024);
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
        float dpHeight = metrics.heightPixels / density;
        logger.debug("Density: " + density + " dpWidth x dpHeight: " + (metrics.widthPixels / density) + " x " + dpHeight);
        // With a debugger attached, setup stops here, leaving the application, navigator and
        // handlers unset. onStart and onResume return early under the same check.
        if (Debug.isDebuggerConnected()) {
            return;
        }
        this.application = (WhiteLabelApplication) getApplication();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.fragmentManager = supportFragmentManager;
        BackStackListener listener = this.backStackListener;
        // The listener list on the fragment manager is created lazily, so it must exist before the
        // back stack listener is added.
        if (supportFragmentManager.mBackStackChangeListeners == null) {
            supportFragmentManager.mBackStackChangeListeners = new ArrayList<>();
        }
        supportFragmentManager.mBackStackChangeListeners.add(listener);
        this.lowerDialogContainer = (FrameLayout) findViewById(R.id.act_main_lower_dialog_container);
        this.dialogHandler = new DialogHelper(this, this.fragmentManager, this.application);
        Navigator createdNavigator = new Navigator(this.fragmentManager, this.application, this, this.dialogHandler);
        this.navigator = createdNavigator;
        this.routeController = new RouteController(this, createdNavigator, new RouteProvider(this.application), this.application.config);
        this.navigator.routeController = this.routeController;
        this.actionBarController = new ConfigChangeListener(this);
        bottommenu.BottomMenuFragment navigator = new bottommenu.BottomMenuFragment();
        // Adds the bottom menu fragment to its container through a back stack record.
        // commitInternal(false) commits without allowing state loss.
        androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(this.fragmentManager);
        transaction.doAddOp(R.id.bottom_fragment_container, navigator, null, 1);
        transaction.commitInternal(false);
        // The top card is wired up only for the "top_dialog" display type. Otherwise
        // topCardContainer stays null, and collapseTopCard does nothing.
        if (getResources().getString(R.string.dialog_display_type).equalsIgnoreCase("top_dialog")) {
            CardView cardView = (CardView) findViewById(R.id.act_main_top_card_container);
            this.topCardContainer = cardView;
            this.topCardHeight = cardView.getLayoutParams().height;
            this.topCardContainer.setOnTouchListener(new TopCardTouchListener(0, this, new SwipeTouchHandler(this.topCardContainer, new gestures.TopCardSwipeCallback(this))));
        }
        this.actionBar = getSupportActionBar();
        if (bundle != null) {
            setTitle(bundle.getCharSequence("title"));
        }
        g.b_2 currentActionBar = this.actionBar;
        if (currentActionBar != null) {
            currentActionBar.n(true);
            this.actionBar.q();
        }
        // Launch routing runs before handleIntent, so a launch deep link or search is handled
        // after home or login has been chosen.
        routeOnLaunch();
        this.preferenceHelper = new PreferenceHelper(this);
        try {
            Context applicationContext = getApplicationContext();
            synchronized (h9.g_2.class) {
                h9.g_2.l(applicationContext, 0, null);
            }
        } catch (Exception e) {
            Object[] errorArgs = new Object[0];
            logging.AppLog.logger.error("Exception when initializing maps!", errorArgs);
        }
        handleIntent(getIntent());
        this.handler = new i_2(this);
        this.deepLinkHandler = new DeepLinkHandler(this);
        AzureHelper azureHelper = new AzureHelper(this);
        this.azureHelper = azureHelper;
        azureHelper.setup();
        AppPreferences preferences = this.application.preferences;
        PreferenceHelper settingsPreferences = new PreferenceHelper();
        settingsPreferences.preferences = preferences;
        this.settingsHelper = new SettingsHelper(this, settingsPreferences);
        // Runs after azureHelper and the preference helpers exist, since shouldShowUpdateDialog
        // uses them.
        checkAppVersionAndConsumer();
        androidx.activity.result.ActivityResultRegistry activityResultRegistry = getActivityResultRegistry();
        SecurityProviderInstaller installer = new SecurityProviderInstaller(this, activityResultRegistry);
        this.versionChecker = installer;
        o8.f_2 availability = o9.a_2.a;
        ComponentActivity installerActivity = installer.activity;
        h0_2.m(installerActivity, "Context must not be null");
        h0_2.h("Must be called on the UI thread");
        new o9.b_2(installerActivity, installer).execute(new Void[0]);
        WhiteLabelApplication whiteLabelApplication = this.application;
        Navigator routerNavigator = this.navigator;
        android.support.v4.media.b_2 router = new android.support.v4.media.b_2();
        router.a = whiteLabelApplication;
        router.b = this;
        router.c = routerNavigator;
        router.d = new RouterHandler(router, 2);
        router.e = new RouterHandler(router, 3);
        router.f = new RouterHandler(router, 1);
        router.g = new RouterHandler(router, 0);
        router.h = new RouterCallback(router, 10);
        this.deepLinkRouter = router;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Object[] args = new Object[0];
        logging.AppLog.logger.debug("onKeyDown!", args);
        // 82 is KeyEvent.KEYCODE_MENU; all other keys go to the default handling.
        if (keyCode != 82) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        int versionState = AppVersionUtils.state;
        WhiteLabelApplication whiteLabelApplication = (WhiteLabelApplication) getApplication();
        // The menu key is only passed on while a login is still required
        if (whiteLabelApplication.session.getConsumer() != null || !whiteLabelApplication.isLoginRequired()) {
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Object[] args = {intent};
        Logger logger = logging.AppLog.logger;
        logger.debug("onNewIntent(): %s", args);
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Object[] args = new Object[0];
        Logger logger = logging.AppLog.logger;
        logger.debug("On options item selected!", args);
        // 16908332 is android.R.id.home, the action bar Up button; the keyboard is hidden before
        // navigating.
        if (menuItem.getItemId() == 16908332) {
            logger.debug("Home selected!");
            hideKeyboard();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        // resumed is cleared first, so push retries wait instead of delivering to a paused
        // activity.
        super.onPause();
        this.resumed = false;
        Object[] args = new Object[0];
        Logger logger = logging.AppLog.logger;
        logger.debug("WhiteLabelMainActivity onPause()", args);
        this.application.config.removeListener(this.actionBarController);
        WhiteLabelApplication whiteLabelApplication = this.application;
        // Stopping geolocation, beacon scanning and clearing the activity holder happen under the
        // application lock as one step.
        synchronized (whiteLabelApplication.lock) {
            logger.debug("--- BACKGROUND ---");
            geo.Geolocator geolocator = whiteLabelApplication.geolocator;
            geolocator.updating = false;
            logger.debug("Geolocator stop updates called...");
            location.LocationSession locationSession = geolocator.locationSession;
            if (locationSession != null) {
                ((services.LocationProvider) locationSession.provider).client.setCallback(null);
            }
            whiteLabelApplication.geolocator.removeListener(whiteLabelApplication.geoListener);
            logger.debug("Stopped service");
            BeaconScanningService beaconScanningService = whiteLabelApplication.beaconService;
            if (beaconScanningService != null && whiteLabelApplication.beaconScanningEnabled) {
                beaconScanningService.setScanning(false);
            }
            whiteLabelApplication.activityHolder.set(null);
            UiUtils.runOnMainThread(new background.BackgroundTask(whiteLabelApplication, 0));
        }
        BeaconScanningService beaconScanningService2 = ((WhiteLabelApplication) getApplication()).beaconService;
        if (beaconScanningService2 != null) {
            beaconScanningService2.activityRef = new WeakReference<>(null);
        }
        ((WhiteLabelApplication) getApplication()).setCurrentActivity(null);
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        SecurityProviderInstaller installer = this.versionChecker;
        // Restarts the provider installer task when a retry was requested, then clears the
        // request.
        if (installer.retryPending) {
            o8.f_2 availability = o9.a_2.a;
            ComponentActivity installerActivity = installer.activity;
            h0_2.m(installerActivity, "Context must not be null");
            h0_2.h("Must be called on the UI thread");
            new o9.b_2(installerActivity, installer).execute(new Void[0]);
            installer.retryPending = false;
        }
        installer.retryPending = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (Debug.isDebuggerConnected()) {
            return;
        }
        UiUtils.trackActivity(this);
        // 1 is SCREEN_ORIENTATION_PORTRAIT, applied on every resume.
        setRequestedOrientation(1);
        Object[] args = {Boolean.valueOf(this.resumed)};
        Logger logger = logging.AppLog.logger;
        logger.debug("isResumed = %s", args);
        // One-time work per pause and resume cycle; onPause resets the flag so it runs again.
        if (!this.resumed) {
            logger.debug("WhiteLabelMainActivity onResume()");
            this.application.setCurrentActivity(this);
            try {
                BeaconScanningService beaconScanningService = this.application.beaconService;
                if (beaconScanningService != null) {
                    beaconScanningService.activityRef = new WeakReference<>(this);
                }
            } catch (Exception e) {
                Object[] errorArgs = new Object[0];
                Logger errorLogger = logging.AppLog.logger;
                errorLogger.error("Could not set activity to beacon scanning service, probably not connected", errorArgs);
            }
            this.application.config.addListener(this.actionBarController);
            this.application.onForeground();
            push.PushHolder pushHolder = (push.PushHolder) getIntent().getParcelableExtra(EXTRA_PUSH_HOLDER);
            // The push extra is removed after reading, so a later resume with the same intent does
            // not replay the push.
            getIntent().removeExtra(EXTRA_PUSH_HOLDER);
            handlePushHolder(pushHolder);
            // The permissions flow is posted on its own HandlerThread's looper, not on the main
            // thread. The task receives the thread.
            HandlerThread handlerThread = new HandlerThread("permissions flow launcher");
            handlerThread.start();
            h0_2.r(handlerThread.getLooper()).post(new PermissionsFlowTask(this, handlerThread));
            if (this.application.isQaPlatform()) {
                String warning = strings.Localizer.from(this).getString(R.string.EE_WARNING_QA_PLATFORM);
                View currentContentView = getCurrentContentView();
                new Handler(Looper.getMainLooper()).post(new messages.ShowMessageTask(this, warning, currentContentView, 22));
            }
            if (this.application.session.getConsumer() != null && this.application.config.getSettings().getAuthMode() == 2 && this.azureHelper.isConfigured()) {
                this.azureHelper.hasAccounts(new AccountsCallback(this, 0));
            }
            // Resetting this lets shouldShowUpdateDialog prompt again in this cycle.
            this.updateHandled = false;
        }
        this.resumed = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (Debug.isDebuggerConnected()) {
            return;
        }
        try {
            Context applicationContext = getApplicationContext();
            // The Play services dialog is shown only for resolvable errors. Exceptions are logged,
            // not thrown.
            if (playservices.PlayServicesHelper.isErrorResolvable(applicationContext)) {
                playservices.PlayServicesHelper.showErrorDialog(this);
            }
        } catch (Exception e) {
            Object[] args = new Object[0];
            logging.AppLog.logger.errorWithCause(e, "Failed ot handle play services error", args);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.application.visible = false;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            try {
                // Failures to enqueue, such as after state is saved, are only logged; this always
                // reports Up as handled.
                supportFragmentManager.enqueueAction(new v0_2(supportFragmentManager, null, -1, 0), false);
            } catch (IllegalStateException e) {
                logging.AppLog.logger.logThrowable(e);
            }
        }
        return true;
    }

    public final void handlePushHolder(push.PushHolder pushHolder) {
        Object[] args = {pushHolder};
        logging.AppLog.logger.debug("push holder:%s", args);
        if (pushHolder != null) {
            forwardPush(pushHolder, 5000L);
        }
    }

    /**
     * Returns true only when it shows the account update prompt, which makes
     * checkAppVersionAndConsumer stop. With Azure configured and auth mode 2 it never prompts.
     */
    public final boolean shouldShowUpdateDialog() {
        com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings settings = this.application.config.getSettings();
        boolean azureConfigured = this.azureHelper.isConfigured();
        boolean dialogShown = false;
        if (azureConfigured && settings.getAuthMode() == 2) {
            return false;
        }
        Consumer consumer = this.application.session.getConsumer();
        AppPreferences preferences = this.application.preferences;
        boolean updateNeeded = consumer != null && AccountUpdateFragment.isUpdateNeeded(consumer, settings) && !this.updateHandled;
        boolean updateFlagged = preferences.isUpdateFlagSet() || preferences.isUpdateRequested() || preferences.isUpdatePending();
        boolean flaggedAndNeeded = updateFlagged && updateNeeded;
        boolean enforceAccountUpdate = this.application.config.getSettings().values.getBoolean("enforceAccountUpdate", false);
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
        // An update screen counts as already shown when it is in the required state, or when any
        // update flag is set.
        boolean updateScreenShown = fragment instanceof AccountUpdateFragment
                && (UpdateState.UPDATE_REQUIRED == ((AccountUpdateFragment) fragment).state || updateFlagged);
        // Prompts only for a signed-in consumer whose account needs updating, not yet handled this
        // resume, and with no update screen already visible. The need must also be flagged, or the
        // config must enforce account updates.
        if (updateNeeded && !updateScreenShown && (flaggedAndNeeded || enforceAccountUpdate)) {
            AccountUpdatePrompt prompt = new AccountUpdatePrompt(this, preferences);
            prompt.show(prompt.dialog);
            dialogShown = true;
        }
        // Flags left set without a prompt or an update screen are cleared, so they cannot trigger
        // a later prompt.
        if (!dialogShown && updateFlagged && !updateScreenShown) {
            preferences.clearUpdateFlag();
            preferences.clearUpdateRequest();
            preferences.clearUpdatePending();
        }
        return dialogShown;
    }

    /**
     * Falls back to the coordinator layout when there is no fragment in the container or the
     * fragment has no view yet.
     */
    public final View getCurrentContentView() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.fragment_container);
        return (fragment == null || fragment.getView() == null) ? this.coordinatorLayout : fragment.getView();
    }

    /**
     * Delivers a push once the activity is resumed. Otherwise it starts a retry thread with 500
     * less remaining. Starting at 5000 this allows ten retries (4500 down to 0); a call with 0
     * would reach -500 and give up, dropping the push.
     */
    public final void forwardPush(push.PushHolder pushHolder, long remaining) {
        if (this.resumed) {
            UiUtils.runOnMainThread(new push.PushTask(this, pushHolder, 1));
            return;
        }
        Logger logger = logging.AppLog.logger;
        long nextRemaining = remaining - 500;
        if (nextRemaining >= 0) {
            Object[] args = {Long.valueOf(nextRemaining)};
            logger.debug("Now handling push by forwarding to forwarding handler: waiting for resumed, remaining: %s", args);
            new Thread(new retry.PushRetryTask(this, pushHolder, nextRemaining)).start();
        } else {
            Object[] args = new Object[0];
            logger.debug("Now handling push by forwarding to forwarding handler: giving up", args);
        }
    }

    /**
     * Never returns null; an empty bottom menu stands in until one is set.
     */
    public final bottommenu.BottomMenu getNavigatorOrDefault() {
        bottommenu.BottomMenu bottomMenu = this.bottomNavigator;
        return bottomMenu == null ? new bottommenu.EmptyBottomMenu() : bottomMenu;
    }

    /**
     * Inflated once and reused on later calls.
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
     * Opens the URI only when the container view exists, config is loaded, the application is
     * ready and the bottom menu has a first item (or the config lists no menu items). Otherwise,
     * with a positive delay, it keeps the URI pending and posts a retry after 100 ms; with zero or
     * negative delay the pending URI is dropped. A null URI is ignored.
     */
    public final void handleUri(Uri uri, int delay) {
        if (uri == null) {
            return;
        }
        RemoteConfig config = this.application.config;
        boolean configLoaded = config.isLoaded();
        boolean applicationReady = this.application.ready;
        // A config without menu items counts as ready, since the menu will never get a first item.
        boolean menuReady = config.getList("list.menuimages").isEmpty() || getNavigatorOrDefault().first() != null;
        View view = this.fragmentContainer;
        if (view != null && configLoaded && applicationReady && menuReady) {
            view.post(new links.OpenUriTask(13, this, uri));
            return;
        }
        if (delay > 0) {
            this.pendingUri = uri;
            new Handler(Looper.getMainLooper()).postDelayed(new UriRetryTask(delay, 2, this), 100L);
        } else {
            this.pendingUri = null;
        }
    }

    public final void handleIntent(Intent intent) {
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            String query = intent.getStringExtra("query");
            Object[] args = {query};
            logging.AppLog.logger.debug("Search query is: %s", args);
            this.navigator.search(query);
            // Saves the query to recent search suggestions under the provider's authority string.
            int mode = SearchSuggestionsProvider.MODE;
            new SearchRecentSuggestions(this, "com.vallera.branovan.android.client.whitelabel.lib.utils.SearchSuggestionsProvider", 1).saveRecentQuery(query, null);
        } else if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Object[] args = {intent.getDataString()};
            logging.AppLog.logger.debug("Processing view intent with data string:%s", args);
            handleUri(intent.getData(), 5000);
        }
    }

    /**
     * When login is required, navigation is reset before login is shown, so Back cannot return to
     * earlier screens.
     */
    public final void onNavigatorReady() {
        Navigator currentNavigator = this.navigator;
        if (currentNavigator.application.isLoginRequired()) {
            currentNavigator.resetNavigation();
            currentNavigator.showLogin();
        } else {
            currentNavigator.showHome();
        }
        View view = this.fragmentContainer;
        if (view != null) {
            view.post(new background.PostNavigationTask(this, 1));
        }
    }

    /**
     * Inverse of showBottomMenu: 8 is GONE, and the content goes back to filling down to the
     * parent bottom.
     */
    public final void hideBottomMenu() {
        View bottomContainer = findViewById(R.id.bottom_fragment_container);
        if (bottomContainer == null || bottomContainer.getVisibility() == 8) {
            return;
        }
        bottomContainer.setVisibility(8);
        View coordinator = findViewById(R.id.f_container_coordinatorlayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coordinator.getLayoutParams();
        layoutParams.removeRule(2);
        layoutParams.addRule(12);
        coordinator.setLayoutParams(layoutParams);
    }
}
