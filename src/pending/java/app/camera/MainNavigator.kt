package app.camera

import app.hero.LoyaltyDetailFragment
import app.hero.SiteDetailFragment
import app.hero.OfferListFragment
import app.hero.WalletListFragment
import app.hero.OfferSummaryFragment
import app.hero.SiteMapFragment
import app.hero.WalletFragment
import app.hero.PromotionFragment
import app.hero.PanelFragment
import app.hero.WebPageFragment
import app.hero.WebPageArgument
import app.hero.WelcomeFragment
import app.hero.ActivityFeedFragment
import app.hero.HomeFragment
import app.hero.FormMode
import app.hero.RegistrationFormFragment
import app.hero.RegisterFragmentConfig
import app.hero.InviteDeleteCallback
import app.hero.BaseFragment
import app.hero.InvitesFragment
import app.hero.WelcomeOverlayFragment
import app.hero.PasswordEntryFragment
import app.hero.OfferDetailFragment
import app.actions.ClickAction
import app.actions.DispatchRunnable
import app.actions.SignupScreenAction
import app.optin.ui.OptinIcon
import app.optin.ui.BottomSheetContent
import app.optin.ui.PushDialogView
import app.optin.ui.BottomSheetListData
import app.push.MyStuffDisplayables
import app.push.DialogForwardAction
import app.factory.ObjectFactory
import app.factory.ShareHelper
import app.camera2.CameraHost
import app.notifications.PushMessage
import app.customtabs.CustomTabConfig
import app.customtabs.CustomTabLauncher
import app.callbacks.DismissCallback
import app.callbacks.MutableRef
import app.dialogs.LoggedOutAction
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.d0_2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShowAlertRunnable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogManager
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogActionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActivityProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginMethod
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeepLinkForwarder
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActivityUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Invite
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.Tag
import com.google.firebase.analytics.FirebaseAnalytics
import com.microsoft.identity.common.java.authorities.a_2
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class MainNavigator(
        val fragmentManager: FragmentManager?,
        val app: WhiteLabelApplication,
        val activity: WhiteLabelMainActivity,
        val dialogHelper: DialogManager
) : HomeView {
    /**
     * This must be assigned before handleHeroClick, showHeroDetails or forwardToHero reach a
     * forward call, because they dereference it with !!.
     */
    var heroForwarder: DeepLinkForwarder? = null
    val loginVerificationCallback = VerifyConsumerListener(this)
    val emailVerificationCallback = ConsumerMessageListener(this, 0)
    /**
     * This one callback is shared by every error dialog from showMessage, verifyConsumer and
     * showMessageOrProceed.
     */
    val confirmDialogCallback = DismissCallback(this, 8)

    override fun showBarcode() {
        val barcodeTag = HeroImageHelper.screenTag(HeroImageScreen.BARCODE, "", app)
        val fragment = CameraHost()
        val args = Bundle()
        args.putString(CameraHost.ARG_SCREEN_TAG, barcodeTag)
        fragment.arguments = args
        switchFragment(fragment, true, true, true)
    }

    fun openWebPage(title: String?, url: String?, refreshable: Boolean, post: Boolean, params: DisplayAttributes) {
        openUrlInCustomTab(title, url, refreshable, post, params, HeroImageScreen.WEB)
    }

    override fun resetToAccount() {
        if (app.isBackEnabled()) {
            popToHomeFragment()
            showAccountScreen()
        } else {
            showHome()
        }
    }

    /**
     * With useBrowserTab, a custom tab is tried using the theme's primary and accent colors.
     * Without it, an in-app web fragment opens tagged with the caller's screen.
     */
    fun openUrlInCustomTab(title: String?, url: String?, refreshable: Boolean, post: Boolean,
                           params: DisplayAttributes, screen: HeroImageScreen) {
        if (params.useBrowserTab) {
            val context: Context = activity
            val theme = (context.applicationContext as WhiteLabelApplication).configStore.getConfigurationOrDefault().theme
            val toolbarColor = theme.getColor(ThemeAttr.primary)
            val theme2 = (context.applicationContext as WhiteLabelApplication).configStore.getConfigurationOrDefault().theme
            val secondaryToolbarColor = theme2.getColor(ThemeAttr.accent)
            val customTabConfig = CustomTabConfig(toolbarColor, secondaryToolbarColor, title)
            val customTabLauncher = CustomTabLauncher()
            var launched: Boolean
            try {
                // A false return and an exception both lead to the in-app fallback. That fallback
                // is always tagged WEB, whatever screen was passed.
                launched = customTabLauncher.launch(context, Uri.parse(url),
                        com.bumptech.glide.d_2.g(context, customTabConfig, A0.c0_2()))
            } catch (customTabException: Exception) {
                xd.d_2.a.d(customTabException, "Failed to launch custom tab")
                launched = false
            }
            // Fall back to a web page if the custom tab could not be launched.
            if (!launched) {
                openWebFragment(title, url, refreshable, post, params, HeroImageScreen.WEB)
            }
        } else {
            openWebFragment(title, url, refreshable, post, params, screen)
        }
    }

    /**
     * Does nothing unless needsDataCapture holds. replace is false, so a new form is added even
     * when a RegistrationFormFragment is already on the stack.
     */
    fun showDataCaptureForm(menuItem: HeroImage, reviewOrDataCaptureAttributes: DisplayAttributes) {
        if (needsDataCapture(menuItem)) {
            val editableAttributes = DisplayAttributes.emptyAttributes()
            val dataCapture = menuItem.settings.dataCapture
            val heroImageKey = menuItem.heroImageKey
            val title = AppUtils.getString(app, 2131886151)
            val caption = AppUtils.getString(app, 2131886150)
            val config = RegisterFragmentConfig(dataCapture.fields, Collections.emptyList(), dataCapture.message,
                    true, true, heroImageKey, reviewOrDataCaptureAttributes, title, caption, true)
            val rf = RegistrationFormFragment.newInstance(editableAttributes, config, FormMode.EDIT, false)
            switchFragment(rf, true, false, true)
        }
    }

    /**
     * For auth method 2 with a configured login manager and no consumer, this starts the external
     * login and returns without changing screens.
     */
    fun showAccountScreen() {
        val authMethod = app.configStore.getConfigurationOrDefault().getAuthenticationMethod()
        val shouldStartAuth = authMethod == 2 && activity.loginManager.isConfigured()
        val noConsumer = app.sdk.consumer == null
        if (shouldStartAuth && noConsumer) {
            activity.loginManager.startLogin(com.bumptech.glide.c_2.i(app, activity, this))
            return
        }
        val currentScreen = HeroImageScreen.ACCOUNT
        activity.heroNavigation().selectScreen(currentScreen)
        val accountHeroImage = HeroImageHelper.findByScreen(app.configStore, currentScreen, null)
        val params = if (accountHeroImage != null) DisplayAttributes.forHeroImage(accountHeroImage) else DisplayAttributes.emptyAttributes()
        val currentUser = app.sdk.consumer
        // Overlay attributes mean the fragment is not pushed. It is added over the current screen
        // instead.
        val isSwitch = params.overlay
        if (currentUser != null) {
            switchFragment(RegistrationFormFragment.newInstance(params, null, FormMode.EDIT, false), !isSwitch, true, true)
        } else {
            val accountTag = HeroImageHelper.screenTag(currentScreen, "", app)
            val welcomeFragment = WelcomeFragment()
            val args = Bundle()
            args.putParcelable(WelcomeFragment.ARG_DISPLAY_ATTRIBUTES, params)
            args.putString(WelcomeFragment.ARG_SCREEN_TAG, accountTag)
            welcomeFragment.arguments = args
            switchFragment(welcomeFragment, !isSwitch, true, true)
        }
    }

    /**
     * State is cleared before anything else. The last user name is stored only for
     * LoginMethod.NONE. With back navigation enabled, the top entry is popped before home is
     * shown.
     */
    override fun onLoginComplete() {
        val preferences = app.preferences
        preferences.clearState()
        val consumer = app.sdk.consumer
        if (preferences.getLoginMethod() == LoginMethod.NONE && consumer != null) {
            preferences.setLastUserName(consumer.userName)
        }
        if (app.isBackEnabled()) {
            popBackStackSafely()
            activity.refreshMenu()
        }
        showHome()
        activity.toolbarController.update(consumer)
    }

    /**
     * A no-op without a manager. An IllegalStateException is logged, and the request is dropped.
     */
    override fun goBack() {
        fragmentManager?.let {
            try {
                it.P()
            } catch (e: IllegalStateException) {
                xd.d_2.a.l(e)
            }
        }
    }

    fun showBrowseScreen(attributes: DisplayAttributes) {
        val browseTag = HeroImageHelper.screenTag(HeroImageScreen.BROWSE, "", app)
        val fragment = OfferListFragment()
        val args = Bundle()
        args.putParcelable(OfferListFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
        args.putString(OfferListFragment.ARG_SCREEN_TAG, browseTag)
        fragment.arguments = args
        switchFragment(fragment, !attributes.overlay, true, true)
    }

    /**
     * The stored auth-provided consumer is removed so it is not picked up again. The continuation
     * form is shown when required, and otherwise state is cleared and home is shown.
     */
    fun onExternalLoginSuccess(consumer: Consumer?) {
        val logTree = xd.d_2.a
        logTree.b("onExternalLoginReturnedWithSuccess in navigator")
        val preferences = app.preferences
        preferences.prefs.edit().remove(AppPreferences.AUTH_PROVIDED_CONSUMER).apply()
        if (app.isBackEnabled()) {
            popBackStackSafely()
        }
        logTree.b("Switching")
        val showContinuation = RegistrationFormFragment.shouldShowContinuation(consumer,
                app.configStore.getConfigurationOrDefault())
        logTree.b("Should show continuation: %s", showContinuation)
        if (showContinuation) {
            val rf = RegistrationFormFragment.newInstance(
                    DisplayAttributes.emptyAttributes(), null, FormMode.EDIT, true)
            switchFragment(rf, true, true, true)
        } else {
            preferences.clearState()
            showHome()
        }
    }

    /**
     * A null tag gives a screen tag built from an empty name and no tagName argument. isTag is
     * always set.
     */
    fun showTagScreen(tag: Tag?, reviewOrDataCaptureAttributes: DisplayAttributes) {
        val tagTag = HeroImageHelper.screenTag(HeroImageScreen.TAG, if (tag != null) tag.name else "", app)
        val fragment = OfferListFragment()
        val args = Bundle()
        args.putBoolean("isTag", true)
        if (tag != null) {
            args.putString("tagName", tag.name)
        }
        args.putParcelable(OfferListFragment.ARG_DISPLAY_ATTRIBUTES, reviewOrDataCaptureAttributes)
        args.putString(OfferListFragment.ARG_SCREEN_TAG, tagTag)
        fragment.arguments = args
        switchFragment(fragment, !reviewOrDataCaptureAttributes.overlay, true, true)
    }

    override fun showItemDetails(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        openLoyaltyOrOffer(displayable, reviewOrDataCaptureAttributes)
    }

    /**
     * Shows a fragment. push chooses between the two transaction paths below. replace first pops
     * back to an earlier entry of the same class. animate enables transitions, but only on the
     * push path. fragmentManager must be non-null, because the !! throws otherwise. An
     * IllegalStateException anywhere in the switch is logged, and the switch is dropped.
     */
    fun switchFragment(fragment: Fragment, push: Boolean, replace: Boolean, animate: Boolean) {
        xd.d_2.a.f("Switching to fragment:" + fragment.javaClass.simpleName
                + " replace:" + push + " resume if exists:" + replace)
        // The back-stack name is the fragment's simple class name, so any two instances of one
        // class share a name. With replace, any instance of that class counts as a match.
        val fragmentTag = fragment.javaClass.simpleName
        val manager = fragmentManager!!
        try {
            // If the fragment is already on the back stack, pop back to it.
            if (replace) {
                // For example, with entry names [HomeFragment, OfferListFragment,
                // WebPageFragment], switching to a new OfferListFragment with replace matches
                // index 1 and pops back to that entry before the new one is added.
                var isInOldList = false
                val stackCount = manager.E()
                for (n in 0 until stackCount) {
                    if (fragmentTag == manager.D(n).i) {
                        isInOldList = true
                    }
                }
                if (isInOldList) {
                    AppUtils.popBackStack(manager, fragmentTag, 1)
                }
            }
            val logTree = xd.d_2.a
            logTree.b("Stack after popping count: %s", manager.E())

            val transaction = BackStackRecord(manager)
            transaction.p = true

            // Transitions are applied only when both animate and push are set. A failure here is
            // logged, and the switch still goes ahead without them.
            if (animate && push) {
                logTree.j("Setting transitions...")
                try {
                    transaction.b = 2130771992
                    transaction.c = 2130771993
                    transaction.d = 0
                    transaction.e = 0
                    fragment.setAllowEnterTransitionOverlap(true)
                    fragment.setAllowReturnTransitionOverlap(true)
                    // The shared-element transition and its inflater are created once and cached
                    // on the activity, so later switches reuse them.
                    if (activity.sharedElementTransition == null) {
                        if (activity.transitionInflater == null) {
                            activity.transitionInflater = TransitionInflater.from(activity)
                        }
                        activity.sharedElementTransition = activity.transitionInflater.inflateTransition(2132082690)
                    }
                    fragment.setSharedElementEnterTransition(activity.sharedElementTransition)
                } catch (t: Exception) {
                    xd.d_2.a.c("Exception caught while setting up transitions: $t")
                }
            }

            if (push) {
                val oldFragment = manager.A(2131362213)
                // This runs only when a fragment is already added in that container and the stack
                // is not empty. A top-level fragment there pops by the bottom entry's name. Any
                // other fragment pops by its own class name.
                if (oldFragment != null && oldFragment.isAdded && manager.E() > 0) {
                    if (AppUtils.isTopLevel(oldFragment)) {
                        AppUtils.popBackStack(manager, manager.D(0).i, 1)
                    } else {
                        AppUtils.popBackStack(manager, oldFragment.javaClass.simpleName, 0)
                    }
                }
                transaction.k(2131362213, fragment, fragmentTag)
            } else {
                // With a non-empty stack, only the fragment named by the top entry is considered.
                // With an empty stack, every top-level fragment the manager holds is considered
                // instead.
                if (manager.E() > 0) {
                    val topFragment = manager.B(manager.D(manager.E() - 1).i)
                    if (topFragment != null && !K4.n_2.z(fragment)) {
                        transaction.i(topFragment)
                    }
                } else if (!K4.n_2.z(fragment)) {
                    for (childFragment in manager.c.f() as List<Fragment>) {
                        if (AppUtils.isTopLevel(childFragment)) {
                            transaction.i(childFragment)
                        }
                    }
                }
                transaction.g(2131361875, fragment, fragmentTag, 1)
            }
            // Only non-top-level fragments get a back-stack name. Showing a top-level fragment
            // instead pops the stack using its bottom entry's name.
            if (!AppUtils.isTopLevel(fragment)) {
                transaction.c(fragmentTag)
            } else if (manager.E() > 0) {
                AppUtils.popBackStack(manager, manager.D(0).i, 1)
            }
            transaction.e(false)
        } catch (t: IllegalStateException) {
            xd.d_2.a.k(t, "Failed to switch to fragment due to illegal state")
        }
    }

    /**
     * Returns true when a gate takes over the click: login-at-startup without a consumer, missing
     * email or SMS verification, external login, or data capture. Returns false after normal
     * navigation, and also for unsupported screens.
     */
    fun handleHeroClick(menuItem: HeroImage, forceLogin: Boolean): Boolean {
        val currentUser = app.sdk.consumer
        // This gate comes first. While a consumer is absent in login-at-startup mode, every menu
        // click is swallowed.
        if (currentUser == null && app.configStore.getConfigurationOrDefault().prefs.getBoolean("loginAtStartup", false)) {
            xd.d_2.a.m("Ignoring menu clicks when in login enforced mode")
            return true
        }
        // Email is checked before SMS, so an item needing both requests email first. Both requests
        // report to emailVerificationCallback.
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL && (currentUser == null || !currentUser.emailVerified)) {
            val fragment = findLoginFragment()
            DisplayUtils.requestVerification(true, this,
                    app, fragment, app.sdk, emailVerificationCallback)
            return true
        }
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.SMS && (currentUser == null || !currentUser.smsVerified)) {
            val fragment = findLoginFragment()
            DisplayUtils.requestVerification(false, this,
                    app, fragment, app.sdk, emailVerificationCallback)
            return true
        }

        val authMethod = app.configStore.getConfigurationOrDefault().getAuthenticationMethod()
        // For auth method 2 with a configured login manager, a logged-out ACCOUNT click starts the
        // external login instead of showing a screen.
        if (authMethod == 2 && activity.loginManager.isConfigured() && menuItem.screen == HeroImageScreen.ACCOUNT && currentUser == null) {
            activity.loginManager.startLogin(com.bumptech.glide.c_2.i(app, activity, this))
            return true
        }

        // The data-capture gate applies only when forceLogin is true. onHeroClicked passes true,
        // and forwardToHero passes false, which skips it.
        if (forceLogin && needsDataCapture(menuItem)) {
            showDataCaptureForm(menuItem, DisplayAttributes.forHeroImage(menuItem))
            return true
        }

        when (menuItem.screen) {
            HeroImageScreen.ACCOUNT -> {
                if (app.sdk.consumer != null) {
                    val rf = RegistrationFormFragment.newInstance(DisplayAttributes.defaultAttributes(), null, FormMode.EDIT, false)
                    activity.heroNavigation().selectScreen(HeroImageScreen.ACCOUNT)
                    switchFragment(rf, true, true, true)
                } else {
                    val welcomeParams = DisplayAttributes.forHeroImage(menuItem)
                    val accountScreen = HeroImageScreen.ACCOUNT
                    val accountTag = HeroImageHelper.screenTag(accountScreen, "", app)
                    val welcomeFragment = WelcomeFragment()
                    val args = Bundle()
                    args.putParcelable(WelcomeFragment.ARG_DISPLAY_ATTRIBUTES, welcomeParams)
                    args.putString(WelcomeFragment.ARG_SCREEN_TAG, accountTag)
                    welcomeFragment.arguments = args
                    activity.heroNavigation().selectScreen(accountScreen)
                    switchFragment(welcomeFragment, true, true, true)
                }
                trackMenuClick(menuItem)
            }
            HeroImageScreen.HOME -> {
                showHomeScreen()
                trackMenuClick(menuItem)
            }
            HeroImageScreen.MAP -> {
                showMapScreen(DisplayAttributes.forHeroImage(menuItem))
                trackMenuClick(menuItem)
            }
            HeroImageScreen.WALLET -> {
                showWalletScreen(DisplayAttributes.forHeroImage(menuItem))
                trackMenuClick(menuItem)
            }
            HeroImageScreen.BROWSE, HeroImageScreen.TAG -> {
                val resource = menuItem.resource
                val configStore = app.configStore
                if (resource != null && configStore != null) {
                    val dest = configStore.findTag(resource)
                    if (dest != null) {
                        showTagScreen(dest, DisplayAttributes.forHeroImage(menuItem))
                    } else {
                        showBrowseScreen(DisplayAttributes.forHeroImage(menuItem))
                    }
                } else {
                    showBrowseScreen(DisplayAttributes.forHeroImage(menuItem))
                }
                trackMenuClick(menuItem)
            }
            // Forwarded screens are not recorded by trackMenuClick, unlike the in-app screens.
            HeroImageScreen.BARCODE, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER, HeroImageScreen.WEB, HeroImageScreen.LOCATION, HeroImageScreen.LOYALTY, HeroImageScreen.MEMBERSHIP, HeroImageScreen.OFFER, HeroImageScreen.POINT, HeroImageScreen.PROMOTION -> {
                // All external links, etc.
                val params = DisplayAttributes.forHeroImage(menuItem)
                xd.d_2.a.b("Handling hero clicked: %s", menuItem)
                // heroForwarder must be set before any forwarded screen is clicked, because the !!
                // throws otherwise. The forward result is ignored here.
                heroForwarder!!.forward(menuItem, params)
            }
            HeroImageScreen.EMAIL_VERIFICATION, HeroImageScreen.VERIFICATION, HeroImageScreen.RESET_PASSWORD, HeroImageScreen.HERO, HeroImageScreen.INVITE -> {
                showInviteScreen(DisplayAttributes.forHeroImage(menuItem))
                trackMenuClick(menuItem)
            }
            else -> xd.d_2.a.b("\${menuItem.screen.name} option not supported option not supported")
        }
        return false
    }

    fun showInviteScreen(attributes: DisplayAttributes) {
        val inviteTag = HeroImageHelper.screenTag(HeroImageScreen.INVITE, "", app)
        val fragment = InvitesFragment()
        val args = AppUtils.argumentsOrNew(fragment.arguments)
        args.putParcelable(fragment.displayAttributesKey, attributes)
        args.putString(fragment.screenTagKey, inviteTag)
        fragment.arguments = args
        switchFragment(fragment, !attributes.overlay, true, true)
    }

    /**
     * Falls back to the bundled asset when the preference is null or empty.
     */
    override fun showPrivacyPolicy() {
        val title = AppUtils.getString(app, 2131886348)
        val privacyUrl = app.configStore.getConfigurationOrDefault().prefs.getString("privacy", null)

        openWebPage(title, if (privacyUrl == null || privacyUrl.isEmpty()) "file:///android_asset/privacy.html" else privacyUrl,
                false, false, ShareHelper.defaultAttributes())
    }

    /**
     * Opening the wallet resets the wallet count to 0. The first time, 0 is also stored, so later
     * visits take the update path. A logged-out user gets WalletFragment instead of the list.
     */
    fun showWalletScreen(attributes: DisplayAttributes) {
        val isOverlay = attributes.overlay
        // The bottom navigation is moved to WALLET only for non-overlay presentation.
        if (!isOverlay) {
            activity.heroNavigation().selectScreen(HeroImageScreen.WALLET)
        }
        val walletTag = HeroImageHelper.screenTag(HeroImageScreen.WALLET, "", app)
        val fragment = WalletListFragment()
        val args = Bundle()
        args.putSerializable(WalletListFragment.ARG_ITEM_CLASS, Any::class.java)
        args.putString(WalletListFragment.ARG_FILTER, null)
        args.putParcelable(WalletListFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
        args.putString(WalletListFragment.ARG_SCREEN_TAG, walletTag)
        fragment.arguments = args
        if (app.preferences.isWalletCountStored()) {
            app.updateWalletCount(0)
        } else {
            app.setWalletCount(0)
            app.preferences.storeWalletCount(0)
        }
        if (app.sdk.consumer != null) {
            switchFragment(fragment, !isOverlay, true, true)
        } else {
            val welcomeFragment = WalletFragment()
            val welcomeArgs = AppUtils.argumentsOrNew(welcomeFragment.arguments)
            welcomeArgs.putParcelable(WalletFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            welcomeFragment.arguments = welcomeArgs
            switchFragment(welcomeFragment, !isOverlay, true, true)
        }
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        if (isRefreshing) {
            showHome()
        }
        activity.toolbarController.update(app.sdk.consumer)
    }

    /**
     * Checks run in the order loyalty, offer, site. A displayable that is none of these is
     * ignored.
     */
    fun openLoyaltyOrOffer(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        val isLoyalty = displayable.isLoyalty()
        val isOverlay = reviewOrDataCaptureAttributes.overlay
        if (isLoyalty) {
            val fragment = LoyaltyDetailFragment.newInstance(
                    displayable,
                    null, reviewOrDataCaptureAttributes,
                    HeroImageHelper.screenTag(HeroImageScreen.LOYALTY,
                            displayable.getKey(), app))
            switchFragment(fragment, !isOverlay, true, true)
        } else if (displayable.isOffer()) {
            val fragment = OfferSummaryFragment.newInstance(displayable, null,
                    reviewOrDataCaptureAttributes,
                    HeroImageHelper.screenTag(HeroImageScreen.OFFER,
                            displayable.getKey(), app))
            switchFragment(fragment, !isOverlay, true, true)
        } else if (displayable.isSite()) {
            showLocationScreen(displayable, null,
                    reviewOrDataCaptureAttributes)
        }
    }

    override fun onHeroClicked(menuItem: HeroImage): Boolean {
        return handleHeroClick(menuItem, true)
    }

    /**
     * The displayable must be a site, because for anything else fragment stays null and the !!
     * throws. push comes from floating, not overlay.
     */
    fun showLocationScreen(displayable: Displayable, request: String?, attributes: DisplayAttributes) {
        val locationTag = HeroImageHelper.screenTag(HeroImageScreen.LOCATION, displayable.getKey(), app)
        val fragment: Fragment?
        if (displayable.isSite()) {
            fragment = SiteDetailFragment()
            val args = Bundle()
            val displayableBundle = AppUtils.toBundle(displayable)
            args.putBundle(SiteDetailFragment.ARG_DISPLAYABLE, displayableBundle)
            args.putString(SiteDetailFragment.ARG_REQUEST, request)
            args.putBoolean(SiteDetailFragment.ARG_EXPANDED, false)
            args.putBoolean(SiteDetailFragment.ARG_EMBEDDED, false)
            args.putParcelable(SiteDetailFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            args.putString(SiteDetailFragment.ARG_SCREEN_TAG, locationTag)
            fragment.arguments = args
        } else {
            fragment = null
        }
        switchFragment(fragment!!, !attributes.floating, true, true)
    }

    override fun openHero(menuItem: HeroImage) {
        activity.heroNavigation().showHero(menuItem)
    }

    /**
     * The map is always pushed, even for overlay attributes. Only the navigation selection depends
     * on overlay.
     */
    fun showMapScreen(attributes: DisplayAttributes) {
        if (!attributes.overlay) {
            activity.heroNavigation().selectScreen(HeroImageScreen.MAP)
        }
        val mapTag = HeroImageHelper.screenTag(HeroImageScreen.MAP, "", app)
        val fragment = SiteMapFragment()
        val args = Bundle()
        args.putString(SiteMapFragment.ARG_SITE_KEY, null)
        args.putParcelable(SiteMapFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
        args.putString(SiteMapFragment.ARG_SCREEN_TAG, mapTag)
        fragment.arguments = args
        switchFragment(fragment, true, true, true)
    }

    override fun closeScreen() {
        fragmentManager?.let {
            try {
                it.P()
            } catch (e: IllegalStateException) {
                xd.d_2.a.l(e)
            }
        }
    }

    /**
     * Only activityFeed, in any case, selects the feed. Every other value, including the default,
     * selects HomeFragment.
     */
    fun showHomeScreen() {
        if ("activityFeed".equals(app.configStore.getConfigurationOrDefault().prefs.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
            val attrs = DisplayAttributes.defaultAttributes()
            val feedFragment = ActivityFeedFragment()
            val args = AppUtils.argumentsOrNew(feedFragment.arguments)
            args.putParcelable(feedFragment.displayAttributesKey, attrs)
            feedFragment.arguments = args
            switchFragment(feedFragment, true, true, true)
        } else {
            val attrs = DisplayAttributes.defaultAttributes()
            val homeFragment = HomeFragment()
            val args = AppUtils.argumentsOrNew(homeFragment.arguments)
            args.putParcelable(HomeFragment.ARG_DISPLAY_ATTRIBUTES, attrs)
            homeFragment.arguments = args
            switchFragment(homeFragment, true, true, true)
        }
    }

    /**
     * When registration is enabled, the form opens in NEW mode and is added rather than pushed.
     * When it is disabled, only a toast is shown.
     */
    override fun showRegistration() {
        if (!AppUtils.isDisabled(app.configStore.getConfigurationOrDefault().getRegistrationSetting())) {
            switchFragment(RegistrationFormFragment.newInstance(DisplayAttributes.emptyAttributes(), null, FormMode.NEW, false), false, true, true)
        } else {
            DisplayUtils.showToast(app.applicationContext, 2131886167)
        }
    }

    /**
     * Does nothing without a consumer. A null site removes both site keys, and otherwise sets the
     * site key and name. The result is delivered to app.consumerCallback.
     */
    fun updatePreferredSite(site: Site?) {
        val consumer = app.sdk.consumer
        if (consumer != null) {
            val builder = Consumer.Builder(consumer)
            val attributes: MutableMap<String, String> = if (consumer.attributes != null) {
                consumer.attributes
            } else {
                HashMap()
            }
            if (site == null) {
                attributes.remove("site")
                attributes.remove("siteName")
            } else {
                attributes["site"] = site.siteKey
                attributes["siteName"] = site.name
            }
            builder.setAttributes(attributes)
            val updatedConsumer = builder.build()
            app.sdk.updateConsumer(app.consumerCallback, updatedConsumer)
        }
    }

    override fun onCloseClicked() {
        fragmentManager?.let {
            try {
                it.P()
            } catch (e: IllegalStateException) {
                xd.d_2.a.l(e)
            }
        }
    }

    /**
     * A logged-in user proceeds at once. A logged-out user must confirm first.
     */
    override fun confirmLoggedOutAction(action: LoggedOutAction) {
        if (app.loginState.isLoggedIn()) {
            action.proceed()
        } else {
            showConfirmDialog(action, 2131886155, 2131886154, 2131886153, 2131886152)
        }
    }

    override fun openTwitter(title: String, url: String, attributes: DisplayAttributes) {
        var intent: Intent? = null
        try {
            if (url.startsWith("https://") || url.startsWith("http://")) {
                val pathSegments = Uri.parse(url).pathSegments
                xd.d_2.a.b("Twitter uri path segments:" + pathSegments)
                if (!pathSegments.isEmpty()) {
                    val uri = Uri.parse(if (pathSegments.size == 3)
                        "twitter://status?status_id=" + pathSegments[2]
                    else
                        "twitter://user?screen_name=" + pathSegments[0])
                    intent = Intent(Intent.ACTION_VIEW, uri)
                }
            }
        } catch (e: Exception) {
            xd.d_2.a.d(e, "Was not able to launch in facebook")
        }
        // If no app URI could be built, or no app handles it, the original URL opens in a custom
        // tab tagged TWITTER and marked refreshable.
        if (intent != null) {
            xd.d_2.a.b(a_2.k("Starting activity with twitter url:", url))
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                xd.d_2.a.d(e, "Could not launch twitter url, no app installed?")
                openUrlInCustomTab(title, url, true, false, attributes, HeroImageScreen.TWITTER)
            }
        } else {
            openUrlInCustomTab(title, url, true, false, attributes, HeroImageScreen.TWITTER)
        }
    }

    /**
     * The match is a case-sensitive suffix, so a URL with a query after .pdf goes to the web page.
     * A PDF with no viewer shows an alert, and any other failure shows a toast.
     */
    override fun openUrl(title: String, url: String, post: Boolean, attributes: DisplayAttributes) {
        if (url.endsWith(".pdf")) {
            xd.d_2.a.b("PDF URL: " + url)
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    showAlert(null, "Error", "Please install PDF viewer application to access this content", "Dismiss", true,
                            false, 0)
                }
            } catch (e: Exception) {
                xd.d_2.a.d(e, "Could not show pdf")
                DisplayUtils.showToastText(app.applicationContext, "PDF rendering failed")
            }
        } else {
            openWebPage(title, url, true, post, attributes)
        }
    }

    override fun navigateHome() {
        showHome()
    }

    /**
     * Does nothing without a consumer. The opened flag is written before the card activity starts.
     * When identity is off, the toast appears only if the content view exists.
     */
    override fun showMembershipCard() {
        if (app.sdk.consumer == null) {
            return
        }
        val identityEnabled = app.configStore.getConfigurationOrDefault().prefs.getBoolean("identityEnabled", false)
        if (identityEnabled) {
            app.preferences.prefs.edit().putBoolean(AppPreferences.MEMBERSHIP_CARD_OPENED, true).apply()
            activity.startActivity(Intent(activity, MembershipCardActivity::class.java))
        } else if (activity.findViewById<View>(android.R.id.content) != null) {
            DisplayUtils.showToast(activity.applicationContext, 2131886419)
        }
    }

    override fun clearAndShowHome() {
        app.preferences.clearState()
        showHome()
    }

    override fun showHomePage() {
        showHomeScreen()
    }

    /**
     * The order matters: logout handling, then popping to home, then the account screen on top of
     * it.
     */
    override fun onRegisterLogoutComplete() {
        xd.d_2.a.b("on register logout complete!")
        if (app.isBackEnabled()) {
            activity.onLoggedOut()
            popToHomeFragment()
            showAccountScreen()
        } else {
            showHome()
        }
    }

    /**
     * Unlike onLoginComplete, the user name is stored whatever the login method, and state is not
     * cleared.
     */
    override fun onRegistrationComplete() {
        val consumer = app.sdk.consumer
        if (consumer != null) {
            app.preferences.setLastUserName(consumer.userName)
        }
        if (app.isBackEnabled()) {
            popBackStackSafely()
            activity.refreshMenu()
        }
        showHome()
        activity.onRegistrationCompleted()
    }

    override fun showMap(attributes: DisplayAttributes) {
        showMapScreen(attributes)
    }

    /**
     * Only the first path segment is kept, and the intent is pinned to the instagram package. Any
     * failure, or a non-http URL, falls back to an in-app web page.
     */
    override fun openInstagram(title: String, url: String, attributes: DisplayAttributes) {
        var intent: Intent? = null
        try {
            if (url.startsWith("https://") || url.startsWith("http://")) {
                val pathSegments = Uri.parse(url).pathSegments
                if (!pathSegments.isEmpty()) {
                    val uri = Uri.parse("https://www.instagram.com/" + pathSegments[0])
                    val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
                    instagramIntent.setPackage("com.instagram.android")
                    intent = instagramIntent
                }
            }
        } catch (e: Exception) {
            xd.d_2.a.d(e, "Was not able to launch in instagram")
        }
        if (intent != null) {
            xd.d_2.a.b(a_2.k("Starting activity with instagram url:", url))
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                xd.d_2.a.d(e, "Could not launch instagram url, no app installed?")
                openWebPage(title, url, true, false, attributes)
            }
        } else {
            openWebPage(title, url, true, false, attributes)
        }
    }

    override fun onSiteAction(site: Site, request: String) {
        showLocationScreen(Displayable.of(site), request, DisplayAttributes.emptyAttributes())
    }

    override fun onSiteDetailDescriptionHeightObtained(height: Float) {
        val logTree = xd.d_2.a
        logTree.b("onSiteDetailDescriptionHeightObtained, height: " + height)
        logTree.b("Looking for fragment: " + SiteMapFragment::class.java.simpleName)
        val manager = fragmentManager!!
        val mapFragment = manager.B(SiteMapFragment::class.java.simpleName)
        for (n in 0 until manager.E()) {
            xd.d_2.a.b(" OMG Entry: " + manager.D(n).i)
        }
        if (mapFragment != null) {
            val siteMapFragment = mapFragment as SiteMapFragment
            xd.d_2.a.b("onSiteDetailDescription height obtained: %s", height)
        }
    }

    /**
     * Each call adds a new ComposeView to the container. The camera item comes before the gallery
     * item in the list.
     */
    override fun bindView(provider: ActivityProvider, container: ViewGroup) {
        val cameraText = AppUtils.getString(app, 2131886268)
        val cameraIcon = OptinIcon.CAMERA
        val cameraItem = BottomSheetListData(
                cameraText, cameraIcon,
                PickerAction(provider, 0))

        val galleryText = AppUtils.getString(app, 2131886269)
        val galleryIcon = OptinIcon.IMAGE
        val galleryAction = PickerAction(provider, 1)
        val galleryItem = BottomSheetListData(
                galleryText, galleryIcon, galleryAction)

        val items = Collections.unmodifiableList(listOf(cameraItem, galleryItem))
        T5.a_2.j(items)
        val context = container.context

        val view = ComposeView(context)
        val content = BottomSheetContent(items)
        view.setContent(Y.a_2(1864673788, content, true))
        container.addView(view)
    }

    override fun showInvite(invite: Invite, inviteDeleteCallback: InviteDeleteCallback) {
        val title = AppUtils.getString(app, 2131886220)
        val message = String.format(AppUtils.getString(app, 2131886219), invite.name)
        val positiveCaption = AppUtils.getString(app, 2131886217)
        val negativeCaption = AppUtils.getString(app, 2131886218)
        dialogHelper.showConfirm(inviteDeleteCallback, title, message,
                positiveCaption, negativeCaption, true, null)
    }

    /**
     * A logged-out user gets an error dialog instead of the promotion.
     */
    override fun showMessage(message: String, attributes: DisplayAttributes) {
        if (app.sdk.consumer == null) {
            showErrorDialog(confirmDialogCallback, 2131886240)
        } else {
            val fragmentTag = HeroImageHelper.screenTag(HeroImageScreen.PROMOTION, "", app)
            val fragment = PromotionFragment()
            val args = Bundle()
            args.putString(PromotionFragment.ARG_MESSAGE, message)
            args.putParcelable(PromotionFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            args.putString(PromotionFragment.ARG_SCREEN_TAG, fragmentTag)
            fragment.arguments = args
            switchFragment(fragment, !attributes.overlay, true, true)
        }
    }

    /**
     * The offset is 40% of screen height, truncated. For example, a height of 2400 gives 960.
     */
    override fun showSiteInfo(site: Site) {
        val attrs = ShareHelper.createAttributes(false, (DisplayUtils.getScreenSize(app).y * 0.4f).toInt(),
                false, null, 24)
        showLocationScreen(Displayable.of(site), null, attrs)
    }

    override fun showInvites() {
        showInviteScreen(DisplayAttributes.emptyAttributes())
    }

    /**
     * HOME presses are ignored. A MENUBAR item is resolved against the menu images by its
     * resource, and any other screen is resolved by screen and resource. A match is shown as a
     * hero. Without a match, display attributes are built and the item is forwarded.
     */
    override fun showHeroDetails(menuItem: HeroImage) {
        if (menuItem.screen == HeroImageScreen.HOME) {
            xd.d_2.a.b("Not handling %s press", menuItem.screen)
            return
        }
        val menuImage: HeroImage? = if (menuItem.screen == HeroImageScreen.MENUBAR) {
            HeroImageHelper.findMenuImage(app.configStore, menuItem.resource)
        } else {
            HeroImageHelper.findByScreen(app.configStore, menuItem.screen, menuItem.resource)
        }
        if (menuImage != null) {
            activity.heroNavigation().showHero(menuImage)
        } else {
            // Now forward appropriately depending on the display mode.
            val fullScreenWebViews = app.configStore.getConfigurationOrDefault().prefs.getBoolean("fullScreenWebViews", false)
            // && binds tighter than ||, so this reads (not a WEB/FACEBOOK/TWITTER screen, or no
            // mode, or FULL_SCREEN, or DEFAULT with fullScreenWebViews) and not SHOW_MENU. For
            // example, MAP with DEFAULT gives true, WEB with WINDOWED gives false, WEB with
            // DEFAULT follows fullScreenWebViews, and any screen with SHOW_MENU gives false.
            val fullScreen = (menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.FACEBOOK
                    && menuItem.screen != HeroImageScreen.TWITTER || menuItem.displayMode == null
                    || menuItem.displayMode == HeroImageDisplayMode.FULL_SCREEN
                    || menuItem.displayMode == HeroImageDisplayMode.DEFAULT && fullScreenWebViews)
                    && menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU
            val displayAttributes = DisplayAttributes(
                    fullScreen,
                    menuItem.displayMode == HeroImageDisplayMode.WINDOWED,
                    menuItem.displayMode != HeroImageDisplayMode.WINDOWED && menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU
                            || menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.TWITTER
                            && menuItem.screen != HeroImageScreen.FACEBOOK,
                    menuItem.displayMode == HeroImageDisplayMode.SHOW_MENU,
                    false, 0.0f, null, false, false,
                    menuItem.displayMode == HeroImageDisplayMode.BROWSER_TAB, null)

            // The data-capture check runs after the attributes are built, so the form receives the
            // same attributes the forward would have used.
            if (needsDataCapture(menuItem)) {
                showDataCaptureForm(menuItem, displayAttributes)
                return
            }
            val logTree = xd.d_2.a
            logTree.b("Handling hero clicked: %s", menuItem)
            // A false result is only logged. The analytics event below is still sent.
            if (!heroForwarder!!.forward(menuItem, displayAttributes)) {
                logTree.m("does not seem to have been able to handle hero forwarding, progress disable")
            }

            // Report the hero click to the analytics backends.
            val tracker = app.analytics
            val params = Bundle()
            val itemParams = Bundle()
            itemParams.putString("item_id", menuItem.heroImageKey)
            // item_name is left out when the screen is null. The other two item fields are always
            // present.
            if (menuItem.screen != null) {
                itemParams.putString("item_name", menuItem.screen.name)
            }
            itemParams.putString("item_category", "HomePageTiles")
            params.putAll(itemParams)
            ((tracker.firebaseAnalytics as Ta.n_2).value as FirebaseAnalytics).a.zza("ee_hero", params)
            ((tracker.eventLogger as Ta.n_2).value as b4.l).a.d(params, "ee_hero")
            val customLogger = tracker.customLogger as l6.C_2?
            if (customLogger != null) {
                customLogger.e(params, "ee_hero")
            }
        }
    }

    /**
     * The navigation event is tracked even when the site has no location. For example, latitude
     * 51.5, longitude -0.1 and name X give geo:51.5,-0.1?q=51.5,-0.1(X). Nothing happens if no
     * activity resolves the intent.
     */
    override fun navigateToSite(site: Site) {
        val displayable = Displayable.of(site)
        app.analytics.trackDisplayable(AnalyticsEvent.NAVIGATE, displayable)
        val siteLocation = site.location
        if (siteLocation != null) {
            val pm = app.packageManager
            val name = if (displayable != null) "(" + displayable.name + ")" else ""
            val uri = Uri.parse("geo:" + siteLocation.latitude + ","
                    + siteLocation.longitude + "?q=" + siteLocation.latitude + "," + siteLocation.longitude + name)
            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            if (!pm.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                activity.startActivity(mapIntent)
            }
        }
    }

    /**
     * The default target is the bottom stack entry when a first hero exists and the stack is
     * non-empty. Otherwise it is the home fragment class picked by homeScreenLayout. The stack is
     * popped only if an entry with that name exists, and only for the first such entry.
     */
    fun popToHomeFragment() {
        var startFragmentTag: String? = (if ("activityFeed".equals(app.configStore.getConfigurationOrDefault().prefs.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
            ActivityFeedFragment::class.java
        } else {
            HomeFragment::class.java
        }).simpleName
        val heroImage = activity.heroNavigation().first()
        val manager = fragmentManager!!
        if (heroImage != null && manager.E() > 0) {
            startFragmentTag = manager.D(0).i
        }
        xd.d_2.a.b(a_2.k("Popping to fragment:", startFragmentTag))

        val count = manager.E()
        for (i in 0 until count) {
            val entry = manager.D(i)
            val logTree = xd.d_2.a
            logTree.j("Back stack entry:" + entry
                    + " name:" + entry.i)
            val entryName = entry.i
            if (entryName != null && entryName == startFragmentTag) {
                logTree.b(a_2.k("Popping immediately to the:", startFragmentTag))
                try {
                    var ret: Boolean
                    try {
                        ret = manager.Q(-1, 1, startFragmentTag)
                    } catch (e: IllegalStateException) {
                        xd.d_2.a.l(e)
                        ret = false
                    }
                    logTree.b("Popped:" + ret)
                } catch (t: Exception) {
                    xd.d_2.a.d(t, "Caught throwable")
                }
                xd.d_2.a.b("Popped!")
                break
            }
        }
    }

    override fun dismissDialog() {
        val fragment = findLoginFragment()
        fragment?.dismissDialog()
    }

    /**
     * Falls back to the bundled asset when the preference is null or empty.
     */
    override fun showTerms() {
        val title = AppUtils.getString(app, 2131886452)
        val termsUrl = app.configStore.getConfigurationOrDefault().prefs.getString("termsAndConditions", null)

        openWebPage(title, if (termsUrl == null || termsUrl.isEmpty()) "file:///android_asset/terms_and_conditions.html" else termsUrl,
                false, false, ShareHelper.defaultAttributes())
    }

    /**
     * A no-op without a manager. An IllegalStateException is logged instead of propagating.
     */
    fun popBackStackSafely() {
        try {
            val manager = fragmentManager
            if (manager != null) {
                try {
                    manager.Q(-1, 1, null)
                } catch (e: IllegalStateException) {
                    xd.d_2.a.l(e)
                }
            }
        } catch (t: IllegalStateException) {
            xd.d_2.a.k(t, "Could not pop stack immediate")
        }
    }

    /**
     * Locale.ENGLISH keeps the label the same on every device locale, which matters for locales
     * with special case mappings such as Turkish dotless i.
     */
    fun trackMenuClick(menuItem: HeroImage) {
        app.analytics.trackLabel(AnalyticsEvent.MENU_CLICKED, menuItem.screen.name.lowercase(Locale.ENGLISH))
    }

    /**
     * The transaction id is read only for offers. This assumes that isOffer implies item is an
     * Offer.
     */
    override fun showImageDetail(displayable: Displayable, sharedView: ImageView?) {
        val imageTransition = if (sharedView != null) sharedView.transitionName else null
        val txId = if (displayable.isOffer()) (displayable.item as Offer).transactionId else null
        val f = OfferDetailFragment.newInstance(displayable.getKey(), txId, null,
                imageTransition, true, DisplayAttributes.emptyAttributes())
        switchFragment(f, !DisplayAttributes.emptyAttributes().overlay, true, true)
    }

    /**
     * Resolution order is the katana package, then the lite package, then a facewebmodal link into
     * katana. When none of these resolves, the converted web URL opens in a custom tab tagged
     * FACEBOOK.
     */
    override fun showLink(title: String, url: String, attributes: DisplayAttributes) {
        // Try the Facebook app first, then Facebook Lite, then the Facebook web modal.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        appIntent.setPackage("com.facebook.katana")
        var intent: Intent? = appIntent
        val context: Context = app
        if (context.packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            // This mutates the same intent object that intent already points to, so a resolving
            // lite handler is what gets started.
            appIntent.setPackage("com.facebook.lite")
            if (context.packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                try {
                    // getPackageInfo throws when katana is not installed. The catch then leaves
                    // intent on the unresolvable lite intent, and startActivity's
                    // ActivityNotFoundException sends it to the custom-tab fallback.
                    val pInfo = context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    val appInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
                    var fallbackIntent = appIntent
                    // The facewebmodal link is used only for an enabled katana whose version code
                    // is at least 3002850.
                    if (pInfo.versionCode >= 3002850 && appInfo.enabled) {
                        fallbackIntent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://facewebmodal/f?href=" + url))
                        fallbackIntent.setPackage("com.facebook.katana")
                        intent = fallbackIntent
                    }
                    // Otherwise fall back to loading the URL in the web view.
                    if (context.packageManager.queryIntentActivities(fallbackIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                        intent = null
                    }
                } catch (ign: Exception) {
                    xd.d_2.a.d(ign, "Was not able to create valid facebook start intent")
                }
            }
        }
        if (intent != null) {
            try {
                activity.startActivity(intent)
            } catch (anf: ActivityNotFoundException) {
                openUrlInCustomTab(title, AppUtils.toWebUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
            }
        } else {
            openUrlInCustomTab(title, AppUtils.toWebUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
        }
    }

    override fun onScreenResourceForwardingFailed() {
        xd.d_2.a.b("onScreenResourceForwardingFailed")
    }

    /**
     * Any recognised type gets one caption resource, and an unrecognised or null type gets the
     * other. Comparisons ignore case. The chosen string is passed to showAlert as the positive
     * button caption, not the dialog title.
     */
    override fun showPushMessage(action: DialogForwardAction, message: PushMessage) {
        val type = message.type
        val isOffer = "offer".equals(type, ignoreCase = true)
        val title = if (!isOffer && !"facebook".equals(type, ignoreCase = true) && !"twitter".equals(type, ignoreCase = true)
                && !"news".equals(type, ignoreCase = true) && !"web".equals(type, ignoreCase = true) && !"facebook".equals(type, ignoreCase = true)
                && !"twitter".equals(type, ignoreCase = true) && !"wallet".equals(type, ignoreCase = true) && !"loyalty".equals(type, ignoreCase = true)
                && !"browse".equals(type, ignoreCase = true) && !"tag".equals(type, ignoreCase = true) && !"home".equals(type, ignoreCase = true)
                && !"location".equals(type, ignoreCase = true) && !"map".equals(type, ignoreCase = true) && !"account".equals(type, ignoreCase = true)
                && !"promotion".equals(type, ignoreCase = true) && !"menubar".equals(type, ignoreCase = true)) {
            AppUtils.getString(app, 2131886083)
        } else {
            AppUtils.getString(app, 2131886364)
        }
        val payload = message.stylePayload
        // Big picture notifications get their own view.
        if ("big_picture" == payload?.type) {
            val dialogView = PushDialogView(activity)
            dialogView.setBackgroundColor(0)
            dialogView.root = LayoutInflater.from(dialogView.context).inflate(2131558441, dialogView, false)
            dialogView.root.setOnClickListener(ClickAction(dialogView, 7))
            dialogView.titleView = dialogView.root.findViewById<View>(2131362541) as TextView
            dialogView.bodyView = dialogView.root.findViewById<View>(2131362540) as TextView
            dialogView.imageView = dialogView.root.findViewById<View>(2131362538) as ImageView
            xd.d_2.a.b("Adding view root")
            dialogView.addView(dialogView.root)
            dialogView.bind(action, message)
        } else {
            showAlert(action, message.title, message.body, title, true, false, 0)
        }
    }

    override fun showBrowse() {
        showBrowseScreen(DisplayAttributes.emptyAttributes())
    }

    /**
     * Needs capture whenever the item has data-capture settings. For WEB, TWITTER and FACEBOOK it
     * also needs the item not yet forwarded and no forwarding registered for its resource. For
     * example, a WEB item with capture settings and a registered forwarding returns false.
     */
    fun needsDataCapture(menuItem: HeroImage): Boolean {
        // If it has data capture.
        val settings = menuItem.settings
        val needsCapture = settings != null && menuItem.settings.dataCapture != null

        // And it is a hero image screen for which forwarding is used.
        if (needsCapture && Arrays.asList(HeroImageScreen.WEB, HeroImageScreen.TWITTER, HeroImageScreen.FACEBOOK).contains(menuItem.screen)) {
            // If we have not been forwarded proceed, otherwise not.
            return !activity.heroNavigation().wasForwarded(menuItem) && app.forwardingRegistry.find(menuItem.resource) == null
        }
        return needsCapture
    }

    /**
     * When a spoken-feedback accessibility service is enabled, the dialog is skipped and the
     * shared callback proceeds directly. A null service list counts as empty.
     */
    override fun showMessageOrProceed(messageRes: Int) {
        val context: Context = app
        val service = context.getSystemService(Context.ACCESSIBILITY_SERVICE)
        val am = service as? AccessibilityManager
        val accessibilityEnabled = if (am != null) {
            !(am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                    ?: Collections.emptyList<AccessibilityServiceInfo>()).isEmpty()
        } else {
            false
        }
        if (accessibilityEnabled) {
            confirmDialogCallback.proceed()
        } else {
            showErrorDialog(confirmDialogCallback, messageRes)
        }
    }

    override fun onWelcomePrivacyPolicyClicked() {
        xd.d_2.a.b("onWelcomePrivacyPolicyClicked")

        val title = AppUtils.getString(app, 2131886348)
        val privacyUrl = app.configStore.getConfigurationOrDefault().prefs.getString("privacy", null)

        openWebPage(title, if (privacyUrl == null || privacyUrl.isEmpty()) "file:///android_asset/privacy.html" else privacyUrl,
                false, false, ShareHelper.defaultAttributes())
    }

    /**
     * Without a consumer, no verification request is sent.
     */
    override fun verifyConsumer(code: String) {
        if (app.sdk.consumer != null) {
            app.sdk.verifyConsumer(loginVerificationCallback,
                    ConsumerVerification.complete(code))
        } else {
            showErrorDialog(confirmDialogCallback, 2131886442)
        }
    }

    /**
     * Clears the back stack before looking up the id. Hero images are searched first and forwarded
     * directly. Menu images are searched only if no hero matched, and they are selected and then
     * clicked with forceLogin false. With no match in either list, only the stack clearing takes
     * effect.
     */
    override fun forwardToHero(heroForwardingId: String, attributes: DisplayAttributes) {
        // Pop all existing fragments.
        val manager = fragmentManager
        if (manager != null) {
            try {
                manager.v(d0_2(manager, null, -1, 0), false)
            } catch (e: IllegalStateException) {
                xd.d_2.a.l(e)
            }
        }

        for (item in app.configStore.getList("list.heroimages") as List<HeroImage>) {
            if (heroForwardingId == item.heroImageKey) {
                heroForwarder!!.forward(item, attributes)
                return
            }
        }

        // Loop again in the menus, there may be items here as well.
        for (item in app.configStore.getList("list.menuimages") as List<HeroImage>) {
            if (heroForwardingId == item.heroImageKey) {
                activity.heroNavigation().selectKey(heroForwardingId)
                handleHeroClick(item, false)
                break
            }
        }
    }

    /**
     * Falls back to a sorted copy of the menu images, so the configured list keeps its order.
     * Returns null when both sources are empty.
     */
    fun findFirstHeroImage(): HeroImage? {
        var heroImage = activity.heroNavigation().first()
        if (heroImage == null) {
            val fallbackImages = ArrayList(app.configStore.getList("list.menuimages") as List<HeroImage>)
            if (!fallbackImages.isEmpty()) {
                Collections.sort(fallbackImages, A0.D_2(5))
                heroImage = fallbackImages[0]
            }
        }
        return heroImage
    }

    override fun showWallet(attributes: DisplayAttributes) {
        showWalletScreen(attributes)
    }

    override fun showLocation(displayable: Displayable, attributes: DisplayAttributes) {
        showLocationScreen(displayable, null, attributes)
    }

    /**
     * The attributes come from the scheme, but the screen shows the separate displayable.
     */
    override fun showLoyaltyScheme(scheme: LoyaltyScheme, displayable: Displayable) {
        openLoyaltyOrOffer(displayable, displayAttributesFor(Displayable.of(scheme)))
    }

    /**
     * The offset is 40% of screen height, for example 2000 gives 800. The panel is added rather
     * than pushed.
     */
    override fun showOverlayPanel() {
        val verticalOffset = (DisplayUtils.getScreenSize(app).y * 0.4f).toInt()
        val params = DisplayAttributes(true, false, false, false, true, 0.7f, verticalOffset, true, false, false, null)
        val fragment = PanelFragment()
        val args = Bundle()
        args.putParcelable(PanelFragment.ARG_DISPLAY_ATTRIBUTES, params)
        fragment.arguments = args
        switchFragment(fragment, false, true, true)
    }

    override fun onWelcomeTermsAndConditionsClicked() {
        xd.d_2.a.b("onWelcomeTermsAndConditionsClicked")

        val title = AppUtils.getString(app, 2131886452)
        val termsUrl = app.configStore.getConfigurationOrDefault().prefs.getString("termsAndConditions", null)

        openWebPage(title, if (termsUrl == null || termsUrl.isEmpty()) "file:///android_asset/terms_and_conditions.html" else termsUrl,
                false, false, ShareHelper.defaultAttributes())
    }

    override fun showAccount(attributes: DisplayAttributes) {
        showAccountScreen()
    }

    override fun showWelcomeOverlay() {
        switchFragment(WelcomeOverlayFragment(), false, true, true)
    }

    override fun openAccount() {
        showAccountScreen()
    }

    override fun showMessageText(text: String) {
        val fragment = findLoginFragment()
        fragment?.showMessageText(text)
    }

    override fun onBackClicked() {
        fragmentManager?.let {
            try {
                it.P()
            } catch (e: IllegalStateException) {
                xd.d_2.a.l(e)
            }
        }
    }

    /**
     * A logged-in user proceeds at once. A logged-out user must confirm first.
     */
    override fun showDetail(next: MyStuffDisplayables) {
        if (app.loginState.isLoggedIn()) {
            next.proceed()
        } else {
            showConfirmDialog(next, 2131886260, 2131886258, 2131886261, 2131886259)
        }
    }

    override fun showTag(tag: Tag) {
        showTagScreen(tag, DisplayAttributes.emptyAttributes())
    }

    /**
     * replace is true, so any open dialogs are dismissed. The dialog is not cancellable.
     */
    fun showSignupDialog(form: RegistrationFormFragment) {
        val title = AppUtils.getString(app, 2131886170)
        val description = AppUtils.getString(app, 2131886264)
        val caption = AppUtils.getString(app, 2131886265)
        showAlert(SignupScreenAction(1, this, form), title, description, caption, false, true, 2)
    }

    override fun showAbout() {
        showAlert(null, AppUtils.getString(app, 2131886242), AppUtils.getString(app, 2131886160),
                AppUtils.getString(app, 2131886365), true, false, 0)
    }

    /**
     * A logged-in user proceeds at once. A logged-out user must confirm first.
     */
    override fun showCart(action: MutableRef) {
        if (app.loginState.isLoggedIn()) {
            action.proceed()
        } else {
            showConfirmDialog(action, 2131886423, 2131886284, 2131886285, 2131886169)
        }
    }

    /**
     * The attributes come from the offer, but the screen shows the separate displayable.
     */
    override fun showOffer(offer: Offer, displayable: Displayable) {
        openLoyaltyOrOffer(displayable, displayAttributesFor(Displayable.of(offer)))
    }

    override fun showAppVersion() {
        showAlert(null, AppUtils.getString(app, 2131886242), AppUtils.getString(app, 2131886160),
                AppUtils.getString(app, 2131886365), true, false, 0)
    }

    /**
     * animate is false, so no transitions are set up.
     */
    override fun showPasswordEntry(token: String) {
        val attrs = ShareHelper.defaultAttributes()
        val fragment = PasswordEntryFragment()
        val args = Bundle()
        args.putString(PasswordEntryFragment.ARG_TOKEN, token)
        args.putParcelable(PasswordEntryFragment.ARG_DISPLAY_ATTRIBUTES, attrs)
        fragment.arguments = args
        switchFragment(fragment, true, true, false)
    }

    /**
     * The negative resource's text goes into showConfirm's third argument, and the positive's into
     * the fourth.
     */
    fun showConfirmDialog(callback: ActionCallback, title: Int, message: Int, positive: Int, negative: Int) {
        xd.d_2.a.b("Showing confirm fragment alert!")

        val titleString = AppUtils.getString(app, title)
        val messageString = AppUtils.getString(app, message)
        val negativeText = AppUtils.getString(app, negative)
        val positiveText = AppUtils.getString(app, positive)
        dialogHelper.showConfirm(callback, titleString, messageString, negativeText, positiveText,
                true, null)
    }

    override fun showItemMenu(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        openLoyaltyOrOffer(displayable, reviewOrDataCaptureAttributes)
    }

    /**
     * If no hero image is available yet, this waits up to 5 seconds on searchLatch, blocking the
     * calling thread, and then looks again. The dispatch happens even if that second lookup
     * returns null.
     */
    fun showHome() {
        val heroImage = findFirstHeroImage()
        if (heroImage != null) {
            // The hero is dispatched through runOnMainThread, so the navigation itself happens on
            // the main thread whichever thread called this.
            DisplayUtils.runOnMainThread(DispatchRunnable(19, this, heroImage))
        } else {
            try {
                if (!app.searchLatch.await(5L, TimeUnit.SECONDS)) {
                    xd.d_2.a.m("Waited for search results to show home, but timed out")
                }
            } catch (e: InterruptedException) {
                // Restore interrupted status
                Thread.currentThread().interrupt()
            }
            val fallbackImage = findFirstHeroImage()
            DisplayUtils.runOnMainThread(DispatchRunnable(19, this, fallbackImage))
        }
    }

    /**
     * Returns whatever fragment sits in the main container if it is a BaseFragment, and otherwise
     * null, including when there is no manager.
     */
    fun findLoginFragment(): BaseFragment? {
        val manager = fragmentManager
        if (manager != null) {
            val fragment = manager.A(2131362213)
            if (fragment is BaseFragment) {
                return fragment
            }
        }
        return null
    }

    fun showErrorDialog(callback: DismissCallback, message: Int) {
        val messageText = AppUtils.getString(app, message)
        val positiveCaption = AppUtils.getString(app, 2131886422)
        val negativeCaption = AppUtils.getString(app, 2131886239)
        dialogHelper.showConfirm(callback, "", messageText, positiveCaption, negativeCaption, true, null)
    }

    /**
     * A null displayable gives default attributes. Otherwise the attributes are floating, sized to
     * 40% of screen height, and carry the displayable's themed resource attributes.
     */
    fun displayAttributesFor(displayable: Displayable?): DisplayAttributes {
        var params = ShareHelper.defaultAttributes()
        if (displayable != null) {
            val context: Context = app
            val theme = (context.applicationContext as WhiteLabelApplication).configStore.getConfigurationOrDefault().theme
            val resourceAttributes = ObjectFactory.resourceAttributes(displayable, theme)
            params = ShareHelper.createAttributes(true, (DisplayUtils.getScreenSize(context).y * 0.4f).toInt(), true, resourceAttributes, 16)
        }
        return params
    }

    /**
     * A dialog is skipped while one with the same hash tag and cancellable flag is already
     * showing. A resource of 0 means no hash tag.
     */
    fun showAlert(callback: DialogActionCallback?, title: String?, message: String?, positiveCaption: String?, cancellable: Boolean, replace: Boolean, hashTagCaptionResource: Int) {
        val hashTagCaption: String? = if (hashTagCaptionResource != 0) A0.z_2.y(hashTagCaptionResource) else null
        val manager = dialogHelper
        if (manager.isShowing(hashTagCaption, cancellable)) {
            xd.d_2.a.m("Already showing dialog for %s : %s", title, message)
        } else {
            // replace dismisses every open dialog first. Iterating the CopyOnWriteArrayList walks
            // a snapshot, so dismissals that change the list do not disturb the loop.
            if (replace) {
                // Remove any existing dialogs
                for (tag in manager.tags as CopyOnWriteArrayList<String>) {
                    manager.dismiss(tag)
                }
            }
            val hashCaption: String? = if (hashTagCaptionResource != 0) A0.z_2.y(hashTagCaptionResource) else null
            val dialogActivity = manager.activity
            // Do not show messages if the activity is not available.
            if (dialogActivity != null && !dialogActivity.isFinishing) {
                try {
                    dialogActivity.getMainHandler().post(ShowAlertRunnable(
                            manager, callback, title, message, positiveCaption, cancellable, hashCaption))
                } catch (t: Exception) {
                    xd.d_2.a.d(t, "Failed to single choice dialog alert")
                }
            }
        }
    }

    override fun showImageDetailWithTitle(displayable: Displayable, sharedView: ImageView?, title: String) {
        val imageTransition = if (sharedView != null) sharedView.transitionName else null
        val txId = if (displayable.isOffer()) (displayable.item as Offer).transactionId else null
        val f = OfferDetailFragment.newInstance(displayable.getKey(),
                txId, title, imageTransition, false,
                DisplayAttributes.emptyAttributes())
        switchFragment(f, !DisplayAttributes.emptyAttributes().overlay, true, true)
    }

    /**
     * The URL argument is omitted when url is null. params.replace is passed as push, and
     * replace-if-exists is false, so each call adds a new web page even when one is already on the
     * stack.
     */
    fun openWebFragment(title: String?, url: String?, refreshable: Boolean, post: Boolean,
                        params: DisplayAttributes, screen: HeroImageScreen) {
        val f = WebPageFragment()
        val args = Bundle()
        args.putString(WebPageArgument.TITLE.key(), title)
        if (url != null) {
            args.putString(WebPageArgument.URL.key(), url)
        }
        args.putBoolean(WebPageArgument.REFRESHABLE.key(), refreshable)
        args.putBoolean(WebPageArgument.POST.key(), post)
        args.putParcelable(WebPageArgument.DISPLAYATTRIBUTES.key(), params)
        f.arguments = args
        f.screenTag = HeroImageHelper.screenTag(screen, url, app)
        switchFragment(f, params.replace, false, true)
    }

    /**
     * Both keys are prefixed with this class's name, so they do not clash with other result keys.
     */
    companion object {
        @JvmField
        val SITE_REQUEST_KEY: String = MainNavigator::class.java.name + "siteRequestKey"

        @JvmField
        val SITE_RESULT_KEY: String = MainNavigator::class.java.name + "siteResultKey"

        @JvmStatic
        fun openStoreListing(activity: WhiteLabelMainActivity) {
            val packageName = ActivityUtils.appContext(activity).packageName
            try {
                // Tries the store app scheme first, and uses the https listing only when no
                // activity handles market URIs. That second start can itself throw if nothing
                // handles it.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (ignore: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
