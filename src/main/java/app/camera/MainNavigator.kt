/*
 * Turns the main activity's navigation requests into fragment transactions, external intents,
 * custom browser tabs or alert dialogs; the requests include menu and hero-image clicks, push
 * messages, login and registration results, and deep-link forwarding. Most screen methods build an
 * argument Bundle with display attributes and a menu-image key from HeroImageHelper, then hand the
 * fragment to switchFragment. switchFragment either replaces the fragment in the main container
 * (push) or adds it into a second container over the current screen. Several gates decide whether
 * navigation happens at all: whether app.sdk.consumer is null, the configuration's identityService
 * and loginAtStartup values, and each item's verification and data-capture settings. heroForwarder
 * and a non-null fragmentManager must be in place before hero forwarding or any screen switch.
 */
package app.camera

import timber.log.Timber

import app.hero.LoyaltyDetailFragment
import app.hero.SiteDetailFragment
import app.hero.OfferListFragment
import app.hero.WalletListFragment
import app.hero.OfferDetailFragment2
import app.hero.SiteMapFragment
import app.hero.WalletFragment
import app.hero.PromotionFragment
import app.hero.PanelFragment
import app.hero.WebPageFragment
import app.hero.WebPageArgument
import app.hero.WelcomeFragment
import app.hero.HeroImageFragment
import app.hero.HeroImageFragment2
import app.hero.FormMode
import app.hero.RegistrationFormFragment
import app.hero.RegisterFragmentConfiguration
import app.hero.InviteDeleteCallback
import app.hero.BaseFragment
import app.backstack.BackStackUtils
import app.hero.InvitesFragment
import app.hero.WelcomeOverlayFragment
import app.hero.PasswordEntryFragment
import app.hero.OfferDetailFragment
import app.actions.ClickAction
import app.actions.DispatchRunnable
import app.actions.ActionDispatcher
import app.optin.ui.OptinIcon
import app.content.Content
import app.content.fromList
import app.optin.ui.PushDialogView
import app.optin.ui.BottomSheetListData
import app.push.MyStuffDisplayables
import app.push.DialogForwardAction
import app.factory.ObjectFactory
import app.factory.ShareHelper
import app.camera2.CameraHost
import push.PushHolder
import app.callbacks.DismissCallback
import app.callbacks.MutableRef
import app.dialogs.LoggedOutAction
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.MembershipCardActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ShowAlertRunnable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DialogManager
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import com.vallera.branovan.android.client.whitelabel.lib.utils.EmptyMarker
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginProvider
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.DeepLinkForwarder
import com.vallera.branovan.android.client.whitelabel.lib.utils.HeroImageHelper
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.AnalyticsEvent
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode
import com.vallera.branovan.android.sdk.model.HeroImageScreen
import com.vallera.branovan.android.sdk.model.Invite
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.Tag
import com.google.firebase.analytics.FirebaseAnalytics
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.browser.customtabs.CustomTabsIntent
import azure.AzureLoginConsumer
import ordering.IndexedMapper
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The fragmentManager is nullable. goBack, closeScreen, onCloseClicked, onBackClicked,
 * popBackStackSafely, forwardToHero and findLoginFragment skip their work when it is null.
 * switchFragment, popToHomeFragment and onSiteDetailDescriptionHeightObtained use it with !!, so
 * it must be set before any screen is shown.
 */
class MainNavigator(
        val fragmentManager: FragmentManager?,
        val app: WhiteLabelApplication,
        val activity: WhiteLabelMainActivity,
        val dialogHelper: DialogManager
) : HomeView {
    /**
     * Has no value until something outside this class assigns it. handleHeroClick, showHeroDetails
     * and forwardToHero call it with !!, so it must be assigned before any hero image is
     * forwarded, or those calls throw NullPointerException.
     */
    var heroForwarder: DeepLinkForwarder? = null
    /**
     * A single instance, created with the navigator, answers the SDK verification request sent by
     * verifyConsumer.
     */
    val loginVerificationCallback = VerifyConsumerListener(this)
    /**
     * Passed as the listener to DisplayUtils.showContactDialog by the verification gates in
     * handleHeroClick.
     */
    val emailVerificationCallback = ConsumerMessageListener<VerifyConsumerMessage>(this, 0)
    /**
     * Shared by every showErrorDialog call in this class. showMessageOrProceed also calls its
     * proceed directly when spoken accessibility feedback is on.
     */
    val confirmDialogCallback = DismissCallback(this, 8)

    /**
     * The shared-element enter transition of pushed fragments, inflated on first use.
     */
    var sharedElementTransition: Transition? = null

    /**
     * Pushes the camera host with animation. Its screen tag is the BARCODE menu-image key looked
     * up with an empty resource. Because replace is true, switchFragment first checks for a
     * CameraHost entry already on the back stack.
     */
    override fun showBarcode() {
        val barcodeTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.BARCODE, "", app)
        val fragment = CameraHost()
        val args = Bundle()
        args.putString(CameraHost.ARG_SCREEN_TAG, barcodeTag)
        fragment.arguments = args
        switchFragment(fragment, true, true, true)
    }

    /**
     * Always passes WEB as the screen tag. Callers that need another tag, such as the Twitter and
     * Facebook paths, call openUrlInCustomTab directly.
     */
    fun openWebPage(title: String?, url: String?, refreshable: Boolean, post: Boolean, params: DisplayAttributes) {
        openUrlInCustomTab(title, url, refreshable, post, params, HeroImageScreen.WEB)
    }

    /**
     * When BackStackUtils.canGoBack is true, the stack is unwound to the home entry before the
     * account screen is shown, so account ends up directly above home. Otherwise showHome runs
     * alone.
     */
    override fun resetToAccount() {
        if (BackStackUtils.canGoBack(activity)) {
            popToHomeFragment()
            showAccountScreen()
        } else {
            showHome()
        }
    }

    /**
     * params.useBrowserTab chooses between a browser custom tab and the in-app WebPageFragment.
     * The toolbar uses the theme's primary colour and the secondary toolbar uses the accent
     * colour, both read from the configuration resolver. The page title is shown only when title
     * is non-null.
     */
    fun openUrlInCustomTab(title: String?, url: String?, refreshable: Boolean, post: Boolean,
                           params: DisplayAttributes, screen: HeroImageScreen) {
        if (params.useBrowserTab) {
            val context: Context = activity
            val theme = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
            val toolbarColor = theme.getColor(ThemeAttr.primary)
            val theme2 = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
            val secondaryToolbarColor = theme2.getColor(ThemeAttr.accent)
            val customTabConfig = CustomTabsIntent.Builder().setToolbarColor(toolbarColor)
                    .setSecondaryToolbarColor(secondaryToolbarColor).setShowTitle(title != null)
            val customTabLauncher = customTabConfig.build()
            // Stays true only when launchUrl returns without throwing. The catch sets it to false,
            // which triggers the in-app fallback below.
            var launched: Boolean
            try {
                // An exception (no browser for custom tabs) leads to the in-app fallback. That
                // fallback is always tagged WEB, whatever screen was passed.
                customTabLauncher.launchUrl(context, Uri.parse(url))
                launched = true
            } catch (customTabException: Exception) {
                Timber.e(customTabException, "Failed to launch custom tab")
                launched = false
            }
            // Fall back to a web page if the custom tab could not be launched.
            if (!launched) {
                openWebFragment(title, url, refreshable, post, params, HeroImageScreen.WEB)
            }
        } else {
            // Without useBrowserTab, the fragment keeps the caller's screen value, so TWITTER and
            // FACEBOOK pages keep their own tag on this path.
            openWebFragment(title, url, refreshable, post, params, screen)
        }
    }

    /**
     * Does nothing unless needsDataCapture is true, so it is safe to call without checking first.
     * The form edits an empty attribute set and is configured with the item's data-capture fields
     * and message, the hero image key, the caller's attributes and two theme strings as title and
     * caption. It is pushed with replace false, so a new form is added even if one is already on
     * the back stack.
     */
    fun showDataCaptureForm(menuItem: HeroImage, reviewOrDataCaptureAttributes: DisplayAttributes) {
        if (needsDataCapture(menuItem)) {
            val editableAttributes = DisplayAttributes.emptyAttributes()
            // needsDataCapture has already checked that settings and dataCapture are non-null, so
            // this read does not throw.
            val dataCapture = menuItem.settings.dataCapture
            val heroImageKey = menuItem.heroImageKey
            val title = AppUtils.getThemeString(app, 2131886151)
            val caption = AppUtils.getThemeString(app, 2131886150)
            val config = RegisterFragmentConfiguration(dataCapture.fields, Collections.emptyList(), dataCapture.message,
                    true, true, heroImageKey, reviewOrDataCaptureAttributes, title, caption, true)
            val rf = RegistrationFormFragment.newInstance(editableAttributes, config, FormMode.EDIT, false)
            switchFragment(rf, true, false, true)
        }
    }

    /**
     * When identityService is 2, activity.azureHelper is configured and nobody is logged in, the
     * helper's policy flow starts and no screen is shown. Otherwise the ACCOUNT tab is selected. A
     * logged-in user then gets the registration form in EDIT mode and a logged-out user gets the
     * WelcomeFragment.
     */
    fun showAccountScreen() {
        val authMethod = app.dataStore.configuration.identityService
        val shouldStartAuth = authMethod == 2 && activity.azureHelper.isConfigured()
        val noConsumer = app.sdk.consumer == null
        if (shouldStartAuth && noConsumer) {
            activity.azureHelper.startPolicy(AzureLoginConsumer(app, activity, this))
            return
        }
        val currentScreen = HeroImageScreen.ACCOUNT
        activity.navigatorOrDefault.selectScreen(currentScreen)
        val accountHeroImage = HeroImageHelper.findMenuImage(app.dataStore, currentScreen, null)
        // When no account menu image is configured, empty attributes are used instead. These
        // attributes decide the overlay mode and are also given to the welcome screen.
        val params = if (accountHeroImage != null) DisplayAttributes.forHeroImage(accountHeroImage) else DisplayAttributes.emptyAttributes()
        val currentUser = app.sdk.consumer
        // isSwitch means bottom-sheet display. When true, both branches below add the screen over
        // the current one (push = !isSwitch) instead of replacing it.
        val isSwitch = params.useBottomSheetBehavior
        if (currentUser != null) {
            switchFragment(RegistrationFormFragment.newInstance(params, null, FormMode.EDIT, false), !isSwitch, true, true)
        } else {
            val accountTag = HeroImageHelper.findMenuImageKey(currentScreen, "", app)
            val welcomeFragment = WelcomeFragment()
            val args = Bundle()
            args.putParcelable(WelcomeFragment.displayAttributesKey, params)
            args.putString(WelcomeFragment.menuImageKey, accountTag)
            welcomeFragment.arguments = args
            switchFragment(welcomeFragment, !isSwitch, true, true)
        }
    }

    /**
     * The steps run in order. First the in-progress external-login marker is cleared. Then the
     * username is stored, but only when the login provider is NONE and a consumer exists. If the
     * stack can go back, the whole back stack is cleared and the bottom menu is shown. Finally
     * home is shown.
     */
    override fun onLoginComplete() {
        val preferences = app.preferences
        preferences.clearInProgressExternalLogin()
        val consumer = app.sdk.consumer
        if (preferences.getExternalLoginType() == LoginProvider.NONE && consumer != null) {
            preferences.setLoginUsername(consumer.userName)
        }
        if (BackStackUtils.canGoBack(activity)) {
            popBackStackSafely()
            activity.showBottomMenu()
        }
        showHome()
    }

    /**
     * Pops one entry synchronously. popBackStackImmediate throws IllegalStateException once the
     * activity has saved its state; that exception is only logged, and the stack stays as it was.
     */
    override fun goBack() {
        fragmentManager?.let {
            try {
                it.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
        }
    }

    /**
     * The attributes set both the overlay mode and the list's display attributes. The menu-image
     * key is the BROWSE key looked up with an empty resource.
     */
    fun showBrowseScreen(attributes: DisplayAttributes) {
        val browseTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.BROWSE, "", app)
        val fragment = OfferListFragment()
        val args = Bundle()
        args.putParcelable(OfferListFragment.DISPLAY_ATTRIBUTES_KEY, attributes)
        args.putString(OfferListFragment.MENU_IMAGE_KEY, browseTag)
        fragment.arguments = args
        switchFragment(fragment, !attributes.useBottomSheetBehavior, true, true)
    }

    /**
     * The stored auth-provided consumer entry is removed first, then the whole back stack is
     * cleared. If RegistrationFormFragment reports missing mandatory fields for this consumer,
     * which may be null, an EDIT form with the last flag true is pushed. In that case the
     * external-login marker stays set until a later onLoginComplete or clearAndShowHome clears it.
     * When nothing is missing, the marker is cleared and home is shown.
     */
    fun onExternalLoginSuccess(consumer: Consumer?) {
        val logTree = Timber.Forest
        logTree.d("onExternalLoginReturnedWithSuccess in navigator")
        val preferences = app.preferences
        preferences.sharedPreferences.edit().remove(AppPreferences.AUTH_PROVIDED_CONSUMER).apply()
        if (BackStackUtils.canGoBack(activity)) {
            popBackStackSafely()
        }
        logTree.d("Switching")
        val showContinuation = RegistrationFormFragment.hasMissingMandatoryFields(consumer,
                app.dataStore.configuration)
        logTree.d("Should show continuation: %s", showContinuation)
        if (showContinuation) {
            val rf = RegistrationFormFragment.newInstance(
                    DisplayAttributes.emptyAttributes(), null, FormMode.EDIT, true)
            switchFragment(rf, true, true, true)
        } else {
            preferences.clearInProgressExternalLogin()
            showHome()
        }
    }

    /**
     * Shows the offer list searching for [query] (the activity's SEARCH intent); any searchText
     * argument, even an empty one, makes the list a search list.
     */
    fun search(query: String?) {
        val browseTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.BROWSE, "", app)
        val fragment = OfferListFragment()
        val args = Bundle()
        args.putString("searchText", query ?: "")
        args.putParcelable(OfferListFragment.DISPLAY_ATTRIBUTES_KEY, DisplayAttributes.emptyAttributes())
        args.putString(OfferListFragment.MENU_IMAGE_KEY, browseTag)
        fragment.arguments = args
        // Always pushed with empty attributes, whatever bottom-sheet settings the caller has
        // elsewhere.
        switchFragment(fragment, true, true, true)
    }

    /**
     * A null tag still produces a tag list. isTag is set and the key lookup uses an empty
     * resource, but tagName is left out of the arguments.
     */
    fun showTagScreen(tag: Tag?, reviewOrDataCaptureAttributes: DisplayAttributes) {
        val tagTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.TAG, if (tag != null) tag.name else "", app)
        val fragment = OfferListFragment()
        val args = Bundle()
        args.putBoolean("isTag", true)
        if (tag != null) {
            args.putString("tagName", tag.name)
        }
        args.putParcelable(OfferListFragment.DISPLAY_ATTRIBUTES_KEY, reviewOrDataCaptureAttributes)
        args.putString(OfferListFragment.MENU_IMAGE_KEY, tagTag)
        fragment.arguments = args
        switchFragment(fragment, !reviewOrDataCaptureAttributes.useBottomSheetBehavior, true, true)
    }

    /**
     * Same routing as showItemMenu: loyalty scheme, offer or site, chosen in openLoyaltyOrOffer.
     */
    override fun showItemDetails(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        openLoyaltyOrOffer(displayable, reviewOrDataCaptureAttributes)
    }

    /**
     * This is the central fragment transaction. With push true, the fragment replaces whatever is
     * in the main container. With push false, it is added to a second container and the current
     * top is hidden, unless the new fragment is an overlay. With replace true, the back stack is
     * first searched for an entry of the same class. animate only has an effect together with
     * push. If an IllegalStateException occurs, for example when committing after state was saved,
     * it is logged and the switch is dropped.
     */
    fun switchFragment(fragment: Fragment, push: Boolean, replace: Boolean, animate: Boolean) {
        Timber.i("Switching to fragment:" + fragment.javaClass.simpleName
                + " replace:" + push + " resume if exists:" + replace)
        // The simple class name serves as both the fragment tag and the back-stack name. For
        // example, every RegistrationFormFragment is stored as "RegistrationFormFragment", so two
        // screens of the same class share one name. That name is what the replace check and
        // popToHomeFragment compare against.
        val fragmentTag = fragment.javaClass.simpleName
        // This runs before the try block, so a null manager throws a NullPointerException that the
        // catch below does not handle.
        val manager = fragmentManager!!
        try {
            // If the fragment is already on the back stack, pop back to it.
            if (replace) {
                var isInOldList = false
                val stackCount = manager.backStackEntryCount
                for (n in 0 until stackCount) {
                    if (fragmentTag == manager.getBackStackEntryAt(n).name) {
                        isInOldList = true
                    }
                }
                // When any entry matches, the tag and flag 1 are passed to
                // AppUtils.addFragmentTransaction before the new transaction begins. Whatever that
                // call does to the stack therefore happens first, and the log line after it
                // records the resulting count.
                if (isInOldList) {
                    AppUtils.addFragmentTransaction(manager, fragmentTag, 1)
                }
            }
            val logTree = Timber.Forest
            logTree.d("Stack after popping count: %s", manager.backStackEntryCount)

            val transaction = manager.beginTransaction()
            // Reordering lets the FragmentManager optimise the operations in this transaction and
            // is needed for postponed shared-element transitions.
            transaction.setReorderingAllowed(true)

            // Only the enter and exit animations are set. Both pop animations are 0, so going back
            // plays no custom animation.
            if (animate && push) {
                logTree.v("Setting transitions...")
                try {
                    transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                            0, 0)
                    // Allowing overlap lets enter and return transitions run at the same time as
                    // the outgoing fragment's transitions, instead of waiting for them to finish.
                    fragment.setAllowEnterTransitionOverlap(true)
                    fragment.setAllowReturnTransitionOverlap(true)
                    // The shared-element transition is created once and cached, so later switches
                    // reuse it.
                    if (sharedElementTransition == null) {
                        sharedElementTransition = TransitionInflater.from(activity).inflateTransition(2132082690)
                    }
                    // Every animated push reuses the same Transition instance from
                    // sharedElementTransition.
                    fragment.setSharedElementEnterTransition(sharedElementTransition)
                } catch (t: Exception) {
                    Timber.e("Exception caught while setting up transitions: $t")
                }
            }

            // Before the replace, the fragment currently in the main container is passed to
            // AppUtils.addFragmentTransaction. A top-level fragment is passed with the bottom
            // entry's name and flag 1; any other is passed with its own class name and flag 0.
            // This happens only when that fragment is added and the back stack is not empty.
            if (push) {
                val oldFragment = manager.findFragmentById(2131362213)
                if (oldFragment != null && oldFragment.isAdded && manager.backStackEntryCount > 0) {
                    if (AppUtils.isTopLevel(oldFragment)) {
                        AppUtils.addFragmentTransaction(manager, manager.getBackStackEntryAt(0).name, 1)
                    } else {
                        AppUtils.addFragmentTransaction(manager, oldFragment.javaClass.simpleName, 0)
                    }
                }
                // replace removes every fragment in the main container and puts this one there
                // under its class-name tag.
                transaction.replace(2131362213, fragment, fragmentTag)
            } else {
                // With a non-empty back stack, only the fragment named by the top entry is hidden.
                // With an empty stack, every top-level fragment is hidden. An overlay fragment
                // hides nothing in either case, so the screen below stays visible.
                if (manager.backStackEntryCount > 0) {
                    val topFragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name)
                    if (topFragment != null && !AppUtils.isOverlayFragment(fragment)) {
                        transaction.hide(topFragment)
                    }
                } else if (!AppUtils.isOverlayFragment(fragment)) {
                    for (childFragment in manager.fragments) {
                        if (AppUtils.isTopLevel(childFragment)) {
                            transaction.hide(childFragment)
                        }
                    }
                }
                // add keeps the fragments below alive together with their views and state, so
                // hiding them is what keeps them off screen.
                transaction.add(2131361875, fragment, fragmentTag)
            }
            // Only non-top-level fragments are recorded on the back stack, under their class name.
            // A top-level fragment is not recorded; instead, if a stack exists, the bottom entry's
            // name is passed to addFragmentTransaction with flag 1.
            if (!AppUtils.isTopLevel(fragment)) {
                transaction.addToBackStack(fragmentTag)
            } else if (manager.backStackEntryCount > 0) {
                AppUtils.addFragmentTransaction(manager, manager.getBackStackEntryAt(0).name, 1)
            }
            // commit is asynchronous. The transaction runs on a later main-loop pass, so
            // backStackEntryCount does not reflect it when this method returns.
            transaction.commit()
        } catch (t: IllegalStateException) {
            Timber.w(t, "Failed to switch to fragment due to illegal state")
        }
    }

    /**
     * Returns true when a gate consumed the click and false after normal routing, including for
     * unsupported screens. The gates run in this order: enforced login, email verification, SMS
     * verification, identity-service login for ACCOUNT, and data capture when forceLogin is true.
     */
    fun handleHeroClick(menuItem: HeroImage, forceLogin: Boolean): Boolean {
        val currentUser = app.sdk.consumer
        // When loginAtStartup is true and no consumer exists, every menu click is swallowed and
        // reported as handled.
        if (currentUser == null && app.dataStore.configuration.configuration.getBoolean("loginAtStartup", false)) {
            Timber.w("Ignoring menu clicks when in login enforced mode")
            return true
        }
        // A logged-out user, or one whose email is not verified, gets the contact dialog in email
        // mode (first argument true); the SMS gate below passes false. The dialog is given the
        // BaseFragment in the main container, which may be null.
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.EMAIL && (currentUser == null || !currentUser.emailVerified)) {
            val fragment = findLoginFragment()
            DisplayUtils.showContactDialog(true, this,
                    app, fragment, app.sdk, emailVerificationCallback)
            return true
        }
        if (menuItem.verificationMethod == HeroImage.HeroVerificationMethod.SMS && (currentUser == null || !currentUser.smsVerified)) {
            val fragment = findLoginFragment()
            DisplayUtils.showContactDialog(false, this,
                    app, fragment, app.sdk, emailVerificationCallback)
            return true
        }

        // Same rule as showAccountScreen: identityService 2 with a configured helper sends a
        // logged-out ACCOUNT click into the login policy flow.
        val authMethod = app.dataStore.configuration.identityService
        if (authMethod == 2 && activity.azureHelper.isConfigured() && menuItem.screen == HeroImageScreen.ACCOUNT && currentUser == null) {
            activity.azureHelper.startPolicy(AzureLoginConsumer(app, activity, this))
            return true
        }

        // The data-capture gate applies only when forceLogin is true. onHeroImageClick passes true,
        // and forwardToHero passes false, which skips it.
        if (forceLogin && needsDataCapture(menuItem)) {
            // Here the form's attributes come from the menu item. showHeroDetails instead builds
            // them from the item's display mode.
            showDataCaptureForm(menuItem, DisplayAttributes.forHeroImage(menuItem))
            return true
        }

        // Every routed branch except the forwarded group logs a MENU_CLICKED event through
        // trackMenuClick. The forwarded group and the unsupported branch log nothing here.
        when (menuItem.screen) {
            HeroImageScreen.ACCOUNT -> {
                // Unlike showAccountScreen, this branch always pushes, ignoring bottom-sheet
                // settings. The form gets default attributes, while the welcome screen gets the
                // item's own attributes.
                if (app.sdk.consumer != null) {
                    val rf = RegistrationFormFragment.newInstance(DisplayAttributes.defaultAttributes(), null, FormMode.EDIT, false)
                    activity.navigatorOrDefault.selectScreen(HeroImageScreen.ACCOUNT)
                    switchFragment(rf, true, true, true)
                } else {
                    val welcomeParams = DisplayAttributes.forHeroImage(menuItem)
                    val accountScreen = HeroImageScreen.ACCOUNT
                    val accountTag = HeroImageHelper.findMenuImageKey(accountScreen, "", app)
                    val welcomeFragment = WelcomeFragment()
                    val args = Bundle()
                    args.putParcelable(WelcomeFragment.displayAttributesKey, welcomeParams)
                    args.putString(WelcomeFragment.menuImageKey, accountTag)
                    welcomeFragment.arguments = args
                    activity.navigatorOrDefault.selectScreen(accountScreen)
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
                val configStore = app.dataStore
                // A BROWSE or TAG item whose resource names a known tag opens that tag's list. A
                // null resource, a missing data store or an unknown tag falls back to the plain
                // browse list. Both use the item's attributes.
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
            // Hands the item to heroForwarder with attributes built from the item. The boolean
            // returned by forwardHeroImage is ignored on this path.
            HeroImageScreen.BARCODE, HeroImageScreen.FACEBOOK, HeroImageScreen.TWITTER, HeroImageScreen.WEB, HeroImageScreen.LOCATION, HeroImageScreen.LOYALTY, HeroImageScreen.MEMBERSHIP, HeroImageScreen.OFFER, HeroImageScreen.POINT, HeroImageScreen.PROMOTION -> {
                // All external links, etc.
                val params = DisplayAttributes.forHeroImage(menuItem)
                Timber.d("Handling hero clicked: %s", menuItem)
                heroForwarder!!.forwardHeroImage(menuItem, params)
            }
            // These five screens all open the invite list with the item's attributes.
            HeroImageScreen.EMAIL_VERIFICATION, HeroImageScreen.VERIFICATION, HeroImageScreen.RESET_PASSWORD, HeroImageScreen.HERO, HeroImageScreen.INVITE -> {
                showInviteScreen(DisplayAttributes.forHeroImage(menuItem))
                trackMenuClick(menuItem)
            }
            else -> Timber.d("\${menuItem.screen.name} option not supported option not supported")
        }
        // Reached after any routed branch, including the unsupported one, so false means no gate
        // stopped the click.
        return false
    }

    /**
     * Starts from the fragment's existing arguments via AppUtils.nonNullBundle rather than a new
     * Bundle. The keys are read from the fragment instance, not from a companion.
     */
    fun showInviteScreen(attributes: DisplayAttributes) {
        val inviteTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.INVITE, "", app)
        val fragment = InvitesFragment()
        val args = AppUtils.nonNullBundle(fragment.arguments)
        args.putParcelable(fragment.displayAttributesKey, attributes)
        args.putString(fragment.menuImageKey, inviteTag)
        fragment.arguments = args
        switchFragment(fragment, !attributes.useBottomSheetBehavior, true, true)
    }

    /**
     * A null or empty "privacy" setting falls back to the bundled asset page. The page is neither
     * refreshable nor posted. onWelcomePrivacyPolicyClicked builds the same page.
     */
    override fun showPrivacyPolicy() {
        val title = AppUtils.getThemeString(app, 2131886348)
        val privacyUrl = app.dataStore.configuration.configuration.getString("privacy", null)

        openWebPage(title, if (privacyUrl == null || privacyUrl.isEmpty()) "file:///android_asset/privacy.html" else privacyUrl,
                false, false, DisplayAttributes.defaultAttributes())
    }

    /**
     * The wallet tab is selected only for non-overlay display. The unread count is reset before
     * showing: with notification permission through app.adjustUnreadCount(0), otherwise by zeroing
     * both the push badge and the stored push-disabled wallet count. Logged-in users see the
     * wallet list, and logged-out users see WalletFragment with the same attributes and overlay
     * mode.
     */
    fun showWalletScreen(attributes: DisplayAttributes) {
        val isOverlay = attributes.useBottomSheetBehavior
        if (!isOverlay) {
            activity.navigatorOrDefault.selectScreen(HeroImageScreen.WALLET)
        }
        val walletTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.WALLET, "", app)
        val fragment = WalletListFragment()
        val args = Bundle()
        args.putSerializable(WalletListFragment.TYPE_CLASS_ARG, Any::class.java)
        args.putString(WalletListFragment.TOKEN_ARG, null)
        args.putParcelable(WalletListFragment.DISPLAY_ATTRIBUTES_ARG, attributes)
        args.putString(WalletListFragment.MENU_IMAGE_KEY_ARG, walletTag)
        fragment.arguments = args
        if (app.preferences.hasNotificationPermission()) {
            app.adjustUnreadCount(0)
        } else {
            app.updatePushBadge(0)
            app.preferences.setUnreadWalletCountPushDisabled(0)
        }
        if (app.sdk.consumer != null) {
            switchFragment(fragment, !isOverlay, true, true)
        } else {
            val welcomeFragment = WalletFragment()
            val welcomeArgs = AppUtils.nonNullBundle(welcomeFragment.arguments)
            welcomeArgs.putParcelable(WalletFragment.ATTRIBUTES_ARG, attributes)
            welcomeFragment.arguments = welcomeArgs
            switchFragment(welcomeFragment, !isOverlay, true, true)
        }
    }

    /**
     * Only the start of a refresh triggers showHome; false is ignored.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        if (isRefreshing) {
            showHome()
        }
    }

    /**
     * Checks loyalty scheme first, then offer, then site; a displayable that is none of these is
     * ignored. Loyalty and offer detail screens get a menu-image key from their screen type plus
     * the displayable's key. Sites go through showLocationScreen with no request.
     */
    fun openLoyaltyOrOffer(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        val isLoyalty = displayable.isLoyaltyScheme()
        val isOverlay = reviewOrDataCaptureAttributes.useBottomSheetBehavior
        if (isLoyalty) {
            val fragment = LoyaltyDetailFragment.newInstance(
                    displayable,
                    null, reviewOrDataCaptureAttributes,
                    HeroImageHelper.findMenuImageKey(HeroImageScreen.LOYALTY,
                            displayable.getKey(), app))
            switchFragment(fragment, !isOverlay, true, true)
        } else if (displayable.isOffer()) {
            val fragment = OfferDetailFragment2.newInstance2(displayable, null,
                    reviewOrDataCaptureAttributes,
                    HeroImageHelper.findMenuImageKey(HeroImageScreen.OFFER,
                            displayable.getKey(), app))
            switchFragment(fragment, !isOverlay, true, true)
        } else if (displayable.isSite()) {
            showLocationScreen(displayable, null,
                    reviewOrDataCaptureAttributes)
        }
    }

    /**
     * Passes forceLogin true, so the data-capture gate in handleHeroClick applies to direct
     * clicks.
     */
    override fun onHeroImageClick(menuItem: HeroImage): Boolean {
        return handleHeroClick(menuItem, true)
    }

    /**
     * The displayable is turned into a nested Bundle by AppUtils.displayableToBundle. request is
     * stored as the select argument and may be null, and the sliding format is always off. The key
     * combines LOCATION with the displayable's key.
     */
    fun showLocationScreen(displayable: Displayable, request: String?, attributes: DisplayAttributes) {
        val locationTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.LOCATION, displayable.getKey(), app)
        val fragment: Fragment?
        if (displayable.isSite()) {
            fragment = SiteDetailFragment()
            val args = Bundle()
            val displayableBundle = AppUtils.displayableToBundle(displayable)
            args.putBundle(SiteDetailFragment.SITE_ARG, displayableBundle)
            args.putString(SiteDetailFragment.SELECT_ARG, request)
            args.putBoolean(SiteDetailFragment.SLIDING_FORMAT_ARG, false)
            args.putParcelable(SiteDetailFragment.DISPLAY_ATTRIBUTES_ARG, attributes)
            args.putString(SiteDetailFragment.MENU_IMAGE_KEY_ARG, locationTag)
            fragment.arguments = args
        } else {
            fragment = null
        }
        switchFragment(fragment!!, !attributes.useBottomSheetBehavior, true, true)
    }

    /**
     * Only selects the item in the activity's navigator; no fragment is switched here.
     */
    override fun openHero(menuItem: HeroImage) {
        activity.navigatorOrDefault.selectHeroImage(menuItem)
    }

    /**
     * Always pushed, even with bottom-sheet attributes; only the tab selection depends on
     * useBottomSheetBehavior. The site-key argument is null, so the map is not given a specific
     * site.
     */
    fun showMapScreen(attributes: DisplayAttributes) {
        if (!attributes.useBottomSheetBehavior) {
            activity.navigatorOrDefault.selectScreen(HeroImageScreen.MAP)
        }
        val mapTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.MAP, "", app)
        val fragment = SiteMapFragment()
        val args = Bundle()
        args.putString(SiteMapFragment.ARG_SITE_KEY, null)
        args.putParcelable(SiteMapFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
        args.putString(SiteMapFragment.ARG_SCREEN_TAG, mapTag)
        fragment.arguments = args
        switchFragment(fragment, true, true, true)
    }

    /**
     * Same single synchronous pop as goBack, with the IllegalStateException logged.
     */
    override fun closeScreen() {
        fragmentManager?.let {
            try {
                it.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
        }
    }

    /**
     * homeScreenLayout defaults to "1fullsize". Only "activityFeed", in any letter case, selects
     * HeroImageFragment; every other value selects HeroImageFragment2. popToHomeFragment uses the
     * same rule to pick its target tag, so the two must stay in step.
     */
    fun showHomeScreen() {
        if ("activityFeed".equals(app.dataStore.configuration.configuration.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
            val attrs = DisplayAttributes.defaultAttributes()
            val feedFragment = HeroImageFragment()
            val args = AppUtils.nonNullBundle(feedFragment.arguments)
            args.putParcelable(feedFragment.dispAttributes, attrs)
            feedFragment.arguments = args
            switchFragment(feedFragment, true, true, true)
        } else {
            val attrs = DisplayAttributes.defaultAttributes()
            val homeFragment = HeroImageFragment2()
            val args = AppUtils.nonNullBundle(homeFragment.arguments)
            args.putParcelable(HeroImageFragment2.DISP_ATTRIBUTES_KEY, attrs)
            homeFragment.arguments = args
            switchFragment(homeFragment, true, true, true)
        }
    }

    /**
     * When registration is not disabled, the NEW-mode form is added as an overlay (push false).
     * Otherwise only a resource message is shown.
     */
    override fun showRegistration() {
        if (!AppUtils.isDisabled(app.dataStore.configuration.getRegistrationSetting())) {
            switchFragment(RegistrationFormFragment.newInstance(DisplayAttributes.emptyAttributes(), null, FormMode.NEW, false), false, true, true)
        } else {
            DisplayUtils.showResourceMessage(app.applicationContext, 2131886167)
        }
    }

    /**
     * Does nothing when logged out. The map returned by consumer.attributes is changed and set on
     * the builder; a new map is used when that is null. A null site removes both site keys;
     * otherwise site and siteName are written. The update is sent through app.messageListener,
     * cast to the update-message listener type.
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
            app.sdk.updateConsumer(app.messageListener as MessageListener<UpdateConsumerMessage>, updatedConsumer)
        }
    }

    override fun onCloseClicked() {
        fragmentManager?.let {
            try {
                it.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
        }
    }

    /**
     * Logged-in users proceed at once. Logged-out users get a confirm dialog with the action as
     * its callback.
     */
    override fun confirmLoggedOutAction(action: LoggedOutAction) {
        if (app.sdk.consumer != null) {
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
                Timber.d("Twitter uri path segments:" + pathSegments)
                if (!pathSegments.isEmpty()) {
                    val uri = Uri.parse(if (pathSegments.size == 3)
                        "twitter://status?status_id=" + pathSegments[2]
                    else
                        "twitter://user?screen_name=" + pathSegments[0])
                    intent = Intent(Intent.ACTION_VIEW, uri)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Was not able to launch in facebook")
        }
        if (intent != null) {
            Timber.d("Starting activity with twitter url:" + url)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Timber.e(e, "Could not launch twitter url, no app installed?")
                openUrlInCustomTab(title, url, true, false, attributes, HeroImageScreen.TWITTER)
            }
        } else {
            openUrlInCustomTab(title, url, true, false, attributes, HeroImageScreen.TWITTER)
        }
    }

    /**
     * The ".pdf" suffix check is case-sensitive. A PDF goes to an external viewer via ACTION_VIEW;
     * if no app handles it, an alert appears, and any other exception shows a toast. Every other
     * URL opens as a refreshable web page with the caller's post flag.
     */
    override fun openUrl(title: String, url: String, post: Boolean, attributes: DisplayAttributes) {
        if (url.endsWith(".pdf")) {
            Timber.d("PDF URL: " + url)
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
                Timber.e(e, "Could not show pdf")
                DisplayUtils.showToast(app.applicationContext, "PDF rendering failed")
            }
        } else {
            openWebPage(title, url, true, post, attributes)
        }
    }

    /**
     * Same as clearAndShowHome, but without clearing the in-progress external login.
     */
    override fun navigateHome() {
        showHome()
    }

    /**
     * Does nothing for logged-out users. With identityEnabled, the orientation-change preference
     * flag is written before MembershipCardActivity starts. Otherwise a resource message is shown,
     * but only if the activity's content view exists.
     */
    override fun showMembershipCard() {
        if (app.sdk.consumer == null) {
            return
        }
        val identityEnabled = app.dataStore.configuration.configuration.getBoolean("identityEnabled", false)
        if (identityEnabled) {
            app.preferences.sharedPreferences.edit().putBoolean(AppPreferences.MEMBERSHIP_CARD_COME_BACK_FROM_ORIENTATION_CHANGE, true).apply()
            activity.startActivity(Intent(activity, MembershipCardActivity::class.java))
        } else if (activity.findViewById<View>(android.R.id.content) != null) {
            DisplayUtils.showResourceMessage(activity.applicationContext, 2131886419)
        }
    }

    /**
     * Clears the in-progress external-login marker before navigating, so a pending external login
     * is abandoned.
     */
    override fun clearAndShowHome() {
        app.preferences.clearInProgressExternalLogin()
        showHome()
    }

    override fun showHomePage() {
        showHomeScreen()
    }

    /**
     * When the stack can go back, the bottom menu is hidden and the stack is unwound to home
     * before the account screen appears. With nothing to pop, only showHome runs.
     */
    override fun onRegisterLogoutComplete() {
        Timber.d("on register logout complete!")
        if (BackStackUtils.canGoBack(activity)) {
            activity.hideBottomMenu()
            popToHomeFragment()
            showAccountScreen()
        } else {
            showHome()
        }
    }

    /**
     * Unlike onLoginComplete, the username is saved for any consumer whatever the login provider.
     * postNavigationMessage runs after showHome has been dispatched.
     */
    override fun onRegistrationComplete() {
        val consumer = app.sdk.consumer
        if (consumer != null) {
            app.preferences.setLoginUsername(consumer.userName)
        }
        if (BackStackUtils.canGoBack(activity)) {
            popBackStackSafely()
            activity.showBottomMenu()
        }
        showHome()
        activity.postNavigationMessage()
    }

    override fun showMap(attributes: DisplayAttributes) {
        showMapScreen(attributes)
    }

    /**
     * Only the first path segment of an http(s) URL is kept and rebuilt as the app's profile URL.
     * The intent is restricted to the Instagram package, so startActivity throws when that app is
     * missing. In that case, and when no intent was built, the original URL opens as a refreshable
     * web page tagged WEB.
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
            Timber.e(e, "Was not able to launch in instagram")
        }
        if (intent != null) {
            Timber.d("Starting activity with instagram url:" + url)
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Timber.e(e, "Could not launch instagram url, no app installed?")
                openWebPage(title, url, true, false, attributes)
            }
        } else {
            openWebPage(title, url, true, false, attributes)
        }
    }

    /**
     * Wraps the site as a Displayable and opens its location screen, passing request through as
     * the select argument with empty attributes.
     */
    override fun onSiteAction(site: Site, request: String) {
        showLocationScreen(Displayable.wrap(site), request, DisplayAttributes.emptyAttributes())
    }

    override fun onSiteDetailDescriptionHeightObtained(height: Float) {
        val logTree = Timber.Forest
        logTree.d("onSiteDetailDescriptionHeightObtained, height: " + height)
        logTree.d("Looking for fragment: " + SiteMapFragment::class.java.simpleName)
        val manager = fragmentManager!!
        val mapFragment = manager.findFragmentByTag(SiteMapFragment::class.java.simpleName)
        for (n in 0 until manager.backStackEntryCount) {
            Timber.d(" OMG Entry: " + manager.getBackStackEntryAt(n).name)
        }
        if (mapFragment != null) {
            val siteMapFragment = mapFragment as SiteMapFragment
            Timber.d("onSiteDetailDescription height obtained: %s", height)
        }
    }

    /**
     * Builds a two-item bottom-sheet list for camera and gallery. Each item's action is a
     * PhotoCaptureAction that differs only in its second argument. The list is rendered with
     * Compose in a new ComposeView appended to container, so each call adds another view and
     * removes none.
     */
    override fun bindView(provider: EmptyMarker, container: ViewGroup) {
        val cameraText = AppUtils.getThemeString(app, 2131886268)
        val cameraIcon = OptinIcon.CAMERA
        val cameraItem = BottomSheetListData(
                cameraText, cameraIcon,
                PhotoCaptureAction(provider, 0))

        val galleryText = AppUtils.getThemeString(app, 2131886269)
        val galleryIcon = OptinIcon.IMAGE
        val galleryAction = PhotoCaptureAction(provider, 1)
        val galleryItem = BottomSheetListData(
                galleryText, galleryIcon, galleryAction)

        val items = Collections.unmodifiableList(listOf(cameraItem, galleryItem))
        checkNotNull(items)
        val context = container.context

        val view = ComposeView(context)
        view.setContent { Content(fromList(items)) }
        container.addView(view)
    }

    /**
     * The message template is formatted with the invite's name. inviteDeleteCallback receives the
     * dialog's outcome, and the dialog is cancellable.
     */
    override fun showInvite(invite: Invite, inviteDeleteCallback: InviteDeleteCallback) {
        val title = AppUtils.getThemeString(app, 2131886220)
        val message = String.format(AppUtils.getThemeString(app, 2131886219), invite.name)
        val positiveCaption = AppUtils.getThemeString(app, 2131886217)
        val negativeCaption = AppUtils.getThemeString(app, 2131886218)
        dialogHelper.showAlert(inviteDeleteCallback, title, message,
                positiveCaption, negativeCaption, true, null)
    }

    /**
     * Logged-out users get an error dialog instead. Logged-in users get a PromotionFragment
     * showing message, added as an overlay when the attributes use bottom-sheet behaviour.
     */
    override fun showMessage(message: String, attributes: DisplayAttributes) {
        if (app.sdk.consumer == null) {
            showErrorDialog(confirmDialogCallback, 2131886240)
        } else {
            val fragmentTag = HeroImageHelper.findMenuImageKey(HeroImageScreen.PROMOTION, "", app)
            val fragment = PromotionFragment()
            val args = Bundle()
            args.putString(PromotionFragment.ARG_MESSAGE, message)
            args.putParcelable(PromotionFragment.ARG_DISPLAY_ATTRIBUTES, attributes)
            args.putString(PromotionFragment.ARG_SCREEN_TAG, fragmentTag)
            fragment.arguments = args
            switchFragment(fragment, !attributes.useBottomSheetBehavior, true, true)
        }
    }

    /**
     * The attributes come from ShareHelper.createOptions with 40% of the screen height as the
     * second argument. For example, a screen 2000 px tall gives 800.
     */
    override fun showSiteInfo(site: Site) {
        val attrs = ShareHelper.createOptions(false, (DisplayUtils.getScreenSize(app).y * 0.4f).toInt(),
                false, null, 24)
        showLocationScreen(Displayable.wrap(site), null, attrs)
    }

    override fun showInvites() {
        showInviteScreen(DisplayAttributes.emptyAttributes())
    }

    /**
     * HOME presses are ignored. A MENUBAR item finds its menu image by resource key; any other
     * item finds it by screen and resource. When a menu image is found, it is only selected in the
     * navigator. Only when none exists does the method build attributes from the display mode,
     * apply the data-capture gate, forward the item and log an analytics event.
     */
    override fun showHeroDetails(menuItem: HeroImage) {
        if (menuItem.screen == HeroImageScreen.HOME) {
            Timber.d("Not handling %s press", menuItem.screen)
            return
        }
        val menuImage: HeroImage? = if (menuItem.screen == HeroImageScreen.MENUBAR) {
            HeroImageHelper.findMenuImageByKey(app.dataStore, menuItem.resource)
        } else {
            HeroImageHelper.findMenuImage(app.dataStore, menuItem.screen, menuItem.resource)
        }
        if (menuImage != null) {
            activity.navigatorOrDefault.selectHeroImage(menuImage)
        } else {
            // Now forward appropriately depending on the display mode.
            val fullScreenWebViews = app.dataStore.configuration.configuration.getBoolean("fullScreenWebViews", false)
            // SHOW_MENU is never full screen. Otherwise screens other than WEB, FACEBOOK and
            // TWITTER are always full screen. Those three are full screen when the mode is null,
            // FULL_SCREEN, or DEFAULT with fullScreenWebViews on. For example: WEB with WINDOWED
            // gives false, WEB with DEFAULT and the flag off gives false, and MAP with WINDOWED
            // gives true.
            val fullScreen = (menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.FACEBOOK
                    && menuItem.screen != HeroImageScreen.TWITTER || menuItem.displayMode == null
                    || menuItem.displayMode == HeroImageDisplayMode.FULL_SCREEN
                    || menuItem.displayMode == HeroImageDisplayMode.DEFAULT && fullScreenWebViews)
                    && menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU
            // A toolbar appears only for WINDOWED. A close button appears when the mode is neither
            // WINDOWED nor SHOW_MENU, or when the screen is not one of the three web types. For
            // example, WEB with WINDOWED gets a toolbar and no close button, while MAP with
            // WINDOWED gets both. Bottom-sheet behaviour is always off, and a browser tab is used
            // only for BROWSER_TAB.
            val displayAttributes = DisplayAttributes(
                    isFullScreen = fullScreen,
                    hasToolbar = menuItem.displayMode == HeroImageDisplayMode.WINDOWED,
                    hasCloseButton = menuItem.displayMode != HeroImageDisplayMode.WINDOWED && menuItem.displayMode != HeroImageDisplayMode.SHOW_MENU
                            || menuItem.screen != HeroImageScreen.WEB && menuItem.screen != HeroImageScreen.TWITTER
                            && menuItem.screen != HeroImageScreen.FACEBOOK,
                    hasMenu = menuItem.displayMode == HeroImageDisplayMode.SHOW_MENU,
                    useBottomSheetBehavior = false, bottomSheetRatio = 0.0f, peakHeight = null, shouldShowPullTab = false, bottomSheetModal = false,
                    useBrowserTab = menuItem.displayMode == HeroImageDisplayMode.BROWSER_TAB, viewAttributes = null)

            // On this path the data-capture gate runs without any forceLogin condition.
            if (needsDataCapture(menuItem)) {
                showDataCaptureForm(menuItem, displayAttributes)
                return
            }
            val logTree = Timber.Forest
            logTree.d("Handling hero clicked: %s", menuItem)
            // A false result is only logged; no fallback screen is shown.
            if (!heroForwarder!!.forwardHeroImage(menuItem, displayAttributes)) {
                logTree.w("does not seem to have been able to handle hero forwarding, progress disable")
            }

            // Report the hero click to the analytics backend.
            val params = Bundle()
            val itemParams = Bundle()
            // item_name is omitted when the screen is null, and item_category is fixed. putAll
            // copies the inner bundle's entries into params, so the event carries these keys at
            // top level.
            itemParams.putString("item_id", menuItem.heroImageKey)
            if (menuItem.screen != null) {
                itemParams.putString("item_name", menuItem.screen.name)
            }
            itemParams.putString("item_category", "HomePageTiles")
            params.putAll(itemParams)
            FirebaseAnalytics.getInstance(app).logEvent("ee_hero", params)
        }
    }

    /**
     * The NAVIGATE analytics event is logged even when the site has no location. The geo URI uses
     * the coordinates both as the centre and as the query, followed by the name in parentheses.
     * For example, lat 51.5, lon -0.1 and name Cafe give geo:51.5,-0.1?q=51.5,-0.1(Cafe). The
     * intent starts only when some activity resolves it; otherwise nothing happens.
     */
    override fun navigateToSite(site: Site) {
        val displayable = Displayable.wrap(site)
        app.eventBus.logItemEvent(AnalyticsEvent.NAVIGATE, displayable)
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
     * The target tag defaults to the home fragment class, chosen by the same homeScreenLayout rule
     * as showHomeScreen. When the navigator has a first hero image and the stack is not empty, the
     * bottom entry's name is used instead. Flag 1 has the value of
     * FragmentManager.POP_BACK_STACK_INCLUSIVE, so the matching entry and everything above it are
     * removed. If no entry carries the name, nothing is popped.
     */
    fun popToHomeFragment() {
        var startFragmentTag: String? = (if ("activityFeed".equals(app.dataStore.configuration.configuration.getString("homeScreenLayout", "1fullsize"), ignoreCase = true)) {
            HeroImageFragment::class.java
        } else {
            HeroImageFragment2::class.java
        }).simpleName
        val heroImage = activity.navigatorOrDefault.first()
        val manager = fragmentManager!!
        if (heroImage != null && manager.backStackEntryCount > 0) {
            startFragmentTag = manager.getBackStackEntryAt(0).name
        }
        Timber.d("Popping to fragment:" + startFragmentTag)

        val count = manager.backStackEntryCount
        for (i in 0 until count) {
            val entry = manager.getBackStackEntryAt(i)
            val logTree = Timber.Forest
            logTree.v("Back stack entry:" + entry
                    + " name:" + entry.name)
            val entryName = entry.name
            if (entryName != null && entryName == startFragmentTag) {
                logTree.d("Popping immediately to the:" + startFragmentTag)
                try {
                    var ret: Boolean
                    try {
                        ret = manager.popBackStackImmediate(startFragmentTag, 1)
                    } catch (e: IllegalStateException) {
                        Timber.w(e)
                        ret = false
                    }
                    logTree.d("Popped:" + ret)
                } catch (t: Exception) {
                    Timber.e(t, "Caught throwable")
                }
                Timber.d("Popped!")
                break
            }
        }
    }

    /**
     * Only affects a BaseFragment currently in the main container; otherwise it does nothing.
     */
    override fun dismissDialog() {
        val fragment = findLoginFragment()
        fragment?.hideLoadingIndicators()
    }

    override fun showTerms() {
        val title = AppUtils.getThemeString(app, 2131886452)
        val termsUrl = app.dataStore.configuration.configuration.getString("termsAndConditions", null)

        openWebPage(title, if (termsUrl == null || termsUrl.isEmpty()) "file:///android_asset/terms_and_conditions.html" else termsUrl,
                false, false, DisplayAttributes.defaultAttributes())
    }

    /**
     * With a null name and the inclusive flag 1, popBackStackImmediate clears the entire back
     * stack synchronously. onLoginComplete, onRegistrationComplete and onExternalLoginSuccess rely
     * on this before showing home or the registration form.
     */
    fun popBackStackSafely() {
        try {
            val manager = fragmentManager
            if (manager != null) {
                try {
                    manager.popBackStackImmediate(null, 1)
                } catch (e: IllegalStateException) {
                    Timber.w(e)
                }
            }
        } catch (t: IllegalStateException) {
            Timber.w(t, "Could not pop stack immediate")
        }
    }

    /**
     * The screen name is lower-cased with the English locale so the value does not depend on the
     * device locale; for example, ACCOUNT becomes "account".
     */
    fun trackMenuClick(menuItem: HeroImage) {
        app.eventBus.logItemEvent(AnalyticsEvent.MENU_CLICKED, menuItem.screen.name.lowercase(Locale.ENGLISH))
    }

    /**
     * A transaction id is passed only for offers, and the shared view's transition name is passed
     * when a view is given. The push flag comes from empty attributes. This method and
     * showImageDetailWithTitle differ only in the title and the boolean passed to newInstance.
     */
    override fun showImageDetail(displayable: Displayable, sharedView: ImageView?) {
        val imageTransition = if (sharedView != null) sharedView.transitionName else null
        val txId = if (displayable.isOffer()) (displayable.item as Offer).transactionId else null
        val f = OfferDetailFragment.newInstance(displayable.getKey(), txId, null,
                imageTransition, true, DisplayAttributes.emptyAttributes())
        switchFragment(f, !DisplayAttributes.emptyAttributes().useBottomSheetBehavior, true, true)
    }

    /**
     * Both installed Facebook packages are checked by package-restricted resolution: the main app
     * first, then lite. The same intent object is changed to the lite package, so from then on
     * intent points at the lite version.
     */
    override fun showLink(title: String, url: String, attributes: DisplayAttributes) {
        // Try the Facebook app first, then Facebook Lite, then the Facebook web modal.
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        appIntent.setPackage("com.facebook.katana")
        var intent: Intent? = appIntent
        val context: Context = app
        if (context.packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            appIntent.setPackage("com.facebook.lite")
            if (context.packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                try {
                    // When neither package resolves, the main app's package info is read. If
                    // getPackageInfo throws because the app is missing, the catch leaves intent as
                    // the lite intent. That intent then fails in startActivity and falls back to
                    // the custom tab.
                    val pInfo = context.packageManager.getPackageInfo("com.facebook.katana", 0)
                    val appInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
                    var fallbackIntent = appIntent
                    // With a high enough versionCode and the app enabled, a facewebmodal URI
                    // wrapping the full URL is tried. Otherwise fallbackIntent stays the lite
                    // intent, which is already known not to resolve, so intent becomes null.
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
                    Timber.e(ign, "Was not able to create valid facebook start intent")
                }
            }
        }
        // Both failure paths open AppUtils.toMobileUrl of the URL in a custom tab tagged FACEBOOK.
        if (intent != null) {
            try {
                activity.startActivity(intent)
            } catch (anf: ActivityNotFoundException) {
                openUrlInCustomTab(title, AppUtils.toMobileUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
            }
        } else {
            openUrlInCustomTab(title, AppUtils.toMobileUrl(url), true, false, attributes, HeroImageScreen.FACEBOOK)
        }
    }

    override fun onScreenResourceForwardingFailed() {
        Timber.d("onScreenResourceForwardingFailed")
    }

    /**
     * title becomes the dialog's button caption, not its heading. Known screen types, matched
     * case-insensitively, use one theme string; everything else uses another. For example, "Offer"
     * or "map" gets the second string, while "survey" or a null screen gets the first.
     */
    override fun showPushMessage(action: DialogForwardAction, message: PushHolder) {
        val type = message.screen
        val isOffer = "offer".equals(type, ignoreCase = true)
        val title = if (!isOffer && !"facebook".equals(type, ignoreCase = true) && !"twitter".equals(type, ignoreCase = true)
                && !"news".equals(type, ignoreCase = true) && !"web".equals(type, ignoreCase = true) && !"facebook".equals(type, ignoreCase = true)
                && !"twitter".equals(type, ignoreCase = true) && !"wallet".equals(type, ignoreCase = true) && !"loyalty".equals(type, ignoreCase = true)
                && !"browse".equals(type, ignoreCase = true) && !"tag".equals(type, ignoreCase = true) && !"home".equals(type, ignoreCase = true)
                && !"location".equals(type, ignoreCase = true) && !"map".equals(type, ignoreCase = true) && !"account".equals(type, ignoreCase = true)
                && !"promotion".equals(type, ignoreCase = true) && !"menubar".equals(type, ignoreCase = true)) {
            AppUtils.getThemeString(app, 2131886083)
        } else {
            AppUtils.getThemeString(app, 2131886364)
        }
        val payload = message.stylePayload
        // Big picture notifications get their own view.
        if ("big_picture" == payload?.type) {
            val dialogView = PushDialogView(activity)
            dialogView.setBackgroundColor(0)
            dialogView.anchorView = LayoutInflater.from(dialogView.context).inflate(2131558441, dialogView, false)
            dialogView.anchorView.setOnClickListener(ClickAction(dialogView, 7))
            dialogView.titleView = dialogView.anchorView.findViewById<View>(2131362541) as TextView
            dialogView.subtitleView = dialogView.anchorView.findViewById<View>(2131362540) as TextView
            dialogView.imageView = dialogView.anchorView.findViewById<View>(2131362538) as ImageView
            Timber.d("Adding view root")
            dialogView.addView(dialogView.anchorView)
            dialogView.show(action, message)
        } else {
            // Cancellable, not replacing other dialogs, and with no duplicate-check tag because
            // the resource is 0.
            showAlert(action, message.title, message.alert, title, true, false, 0)
        }
    }

    override fun showBrowse() {
        showBrowseScreen(DisplayAttributes.emptyAttributes())
    }

    /**
     * Needs capture whenever the item has data-capture settings. For WEB, TWITTER and FACEBOOK it
     * also needs the item not yet forwarded. For example, a WEB item with capture settings that
     * is already selected returns false.
     */
    fun needsDataCapture(menuItem: HeroImage): Boolean {
        // If it has data capture.
        val settings = menuItem.settings
        // The settings null check guards the dataCapture read; for items without settings the
        // result is false whatever the screen.
        val needsCapture = settings != null && menuItem.settings.dataCapture != null

        // And it is a hero image screen for which forwarding is used.
        if (needsCapture && Arrays.asList(HeroImageScreen.WEB, HeroImageScreen.TWITTER, HeroImageScreen.FACEBOOK).contains(menuItem.screen)) {
            // If we have not been forwarded proceed, otherwise not.
            return !activity.navigatorOrDefault.isHeroSelected(menuItem)
        }
        return needsCapture
    }

    /**
     * Spoken-feedback accessibility services, such as screen readers, skip the dialog, and the
     * shared callback proceeds at once. Otherwise an error dialog shows messageRes. A missing
     * AccessibilityManager or a null service list counts as disabled.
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
        Timber.d("onWelcomePrivacyPolicyClicked")

        val title = AppUtils.getThemeString(app, 2131886348)
        val privacyUrl = app.dataStore.configuration.configuration.getString("privacy", null)

        openWebPage(title, if (privacyUrl == null || privacyUrl.isEmpty()) "file:///android_asset/privacy.html" else privacyUrl,
                false, false, DisplayAttributes.defaultAttributes())
    }

    /**
     * A logged-in user's code is sent to the SDK as a complete verification, and
     * loginVerificationCallback receives the reply. Without a consumer, an error dialog appears
     * instead.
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
     * popBackStack without Immediate only queues the clear, which runs before transactions
     * committed after it. Hero images are searched first and a match is forwarded directly. Only
     * if none matches are menu images searched; a match there is marked selected and routed
     * through handleHeroClick with forceLogin false. An unknown id does nothing beyond clearing
     * the stack.
     */
    override fun forwardToHero(heroForwardingId: String, attributes: DisplayAttributes) {
        // Pop all existing fragments.
        val manager = fragmentManager
        if (manager != null) {
            try {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
        }

        for (item in app.dataStore.getList<HeroImage>("list.heroimages")) {
            if (heroForwardingId == item.heroImageKey) {
                heroForwarder!!.forwardHeroImage(item, attributes)
                return
            }
        }

        // Loop again in the menus, there may be items here as well.
        for (item in app.dataStore.getList<HeroImage>("list.menuimages")) {
            if (heroForwardingId == item.heroImageKey) {
                activity.navigatorOrDefault.setSelectedKey(heroForwardingId)
                handleHeroClick(item, false)
                break
            }
        }
    }

    /**
     * Prefers the navigator's first item. Otherwise the menu images are copied, sorted with
     * IndexedMapper(1), and the first is taken. Returns null when both sources are empty.
     */
    fun findFirstHeroImage(): HeroImage? {
        var heroImage = activity.navigatorOrDefault.first()
        if (heroImage == null) {
            val fallbackImages = ArrayList(app.dataStore.getList<HeroImage>("list.menuimages"))
            if (!fallbackImages.isEmpty()) {
                Collections.sort(fallbackImages, IndexedMapper(1))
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
     * The attributes are derived from the wrapped scheme, but the item shown is displayable; the
     * scheme only shapes the themed card.
     */
    override fun showLoyaltyScheme(scheme: LoyaltyScheme, displayable: Displayable) {
        openLoyaltyOrOffer(displayable, displayAttributesFor(Displayable.wrap(scheme)))
    }

    /**
     * Uses fixed bottom-sheet attributes: a 0.7 ratio, a peek height of 40% of the screen (for
     * example, 1920 px gives 768), a pull tab, and non-modal. With push false, the panel is added
     * over the current screen.
     */
    override fun showOverlayPanel() {
        val verticalOffset = (DisplayUtils.getScreenSize(app).y * 0.4f).toInt()
        val params = DisplayAttributes(isFullScreen = true, hasToolbar = false, hasCloseButton = false, hasMenu = false,
                useBottomSheetBehavior = true, bottomSheetRatio = 0.7f, peakHeight = verticalOffset, shouldShowPullTab = true,
                bottomSheetModal = false, useBrowserTab = false, viewAttributes = null)
        val fragment = PanelFragment()
        val args = Bundle()
        args.putParcelable(PanelFragment.ARG_DISPLAY_ATTRIBUTES, params)
        fragment.arguments = args
        switchFragment(fragment, false, true, true)
    }

    override fun onWelcomeTermsAndConditionsClicked() {
        Timber.d("onWelcomeTermsAndConditionsClicked")

        val title = AppUtils.getThemeString(app, 2131886452)
        val termsUrl = app.dataStore.configuration.configuration.getString("termsAndConditions", null)

        openWebPage(title, if (termsUrl == null || termsUrl.isEmpty()) "file:///android_asset/terms_and_conditions.html" else termsUrl,
                false, false, DisplayAttributes.defaultAttributes())
    }

    /**
     * attributes is ignored; showAccountScreen derives its own from the account menu image.
     */
    override fun showAccount(attributes: DisplayAttributes) {
        showAccountScreen()
    }

    /**
     * Added with push false. Whether the screen below is hidden depends on
     * AppUtils.isOverlayFragment.
     */
    override fun showWelcomeOverlay() {
        switchFragment(WelcomeOverlayFragment(), false, true, true)
    }

    override fun openAccount() {
        showAccountScreen()
    }

    /**
     * Shows progress text on the BaseFragment in the main container, if there is one; otherwise it
     * does nothing.
     */
    override fun showMessageText(text: String?) {
        val fragment = findLoginFragment()
        fragment?.showProgressFor(text)
    }

    override fun onBackClicked() {
        fragmentManager?.let {
            try {
                it.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                Timber.w(e)
            }
        }
    }

    /**
     * Logged-in users proceed at once; logged-out users confirm first, with next as the dialog
     * callback.
     */
    override fun showDetail(next: MyStuffDisplayables) {
        if (app.sdk.consumer != null) {
            next.proceed()
        } else {
            showConfirmDialog(next, 2131886260, 2131886258, 2131886261, 2131886259)
        }
    }

    override fun showTag(tag: Tag?) {
        showTagScreen(tag, DisplayAttributes.emptyAttributes())
    }

    /**
     * Not cancellable, and it replaces open dialogs. Resource 2 becomes the duplicate-check tag
     * "2", and an ActionDispatcher bound to the form receives the result.
     */
    fun showSignupDialog(form: RegistrationFormFragment) {
        val title = AppUtils.getThemeString(app, 2131886170)
        val description = AppUtils.getThemeString(app, 2131886264)
        val caption = AppUtils.getThemeString(app, 2131886265)
        showAlert(ActionDispatcher(1, this, form), title, description, caption, false, true, 2)
    }

    /**
     * Shows the same dialog as showAppVersion: cancellable, not replacing others, with no
     * duplicate tag.
     */
    override fun showAbout() {
        showAlert(null, AppUtils.getThemeString(app, 2131886242), AppUtils.getThemeString(app, 2131886160),
                AppUtils.getThemeString(app, 2131886365), true, false, 0)
    }

    /**
     * Logged-in users proceed at once; logged-out users get a confirm dialog with action as its
     * callback.
     */
    override fun showCart(action: MutableRef) {
        if (app.sdk.consumer != null) {
            action.proceed()
        } else {
            showConfirmDialog(action, 2131886423, 2131886284, 2131886285, 2131886169)
        }
    }

    override fun showOffer(offer: Offer, displayable: Displayable) {
        openLoyaltyOrOffer(displayable, displayAttributesFor(Displayable.wrap(offer)))
    }

    override fun showAppVersion() {
        showAlert(null, AppUtils.getThemeString(app, 2131886242), AppUtils.getThemeString(app, 2131886160),
                AppUtils.getThemeString(app, 2131886365), true, false, 0)
    }

    /**
     * This is the only switchFragment call in the class with animate false, so no custom
     * animations or shared transition are applied.
     */
    override fun showPasswordEntry(token: String) {
        val attrs = DisplayAttributes.defaultAttributes()
        val fragment = PasswordEntryFragment()
        val args = Bundle()
        args.putString(PasswordEntryFragment.TOKEN_KEY, token)
        args.putParcelable(PasswordEntryFragment.DISPLAY_ATTRIBUTES_KEY, attrs)
        fragment.arguments = args
        switchFragment(fragment, true, true, false)
    }

    /**
     * The four resource ids are resolved through theme strings. dialogHelper receives the negative
     * text before the positive text, and the dialog is cancellable.
     */
    fun showConfirmDialog(callback: ActionCallback, title: Int, message: Int, positive: Int, negative: Int) {
        Timber.d("Showing confirm fragment alert!")

        val titleString = AppUtils.getThemeString(app, title)
        val messageString = AppUtils.getThemeString(app, message)
        val negativeText = AppUtils.getThemeString(app, negative)
        val positiveText = AppUtils.getThemeString(app, positive)
        dialogHelper.showAlert(callback, titleString, messageString, negativeText, positiveText,
                true, null)
    }

    override fun showItemMenu(displayable: Displayable, reviewOrDataCaptureAttributes: DisplayAttributes) {
        openLoyaltyOrOffer(displayable, reviewOrDataCaptureAttributes)
    }

    /**
     * If no hero image exists yet, the method waits up to 5 seconds on app.searchLatch, blocking
     * the calling thread. It then looks again and dispatches whatever it finds, which may be null.
     * An interrupt ends the wait early and keeps the thread's interrupted flag set. The dispatch
     * itself goes through DisplayUtils.runOnMainThread.
     */
    fun showHome() {
        val heroImage = findFirstHeroImage()
        if (heroImage != null) {
            DisplayUtils.runOnMainThread(DispatchRunnable(19, this, heroImage))
        } else {
            try {
                if (!app.searchLatch.await(5L, TimeUnit.SECONDS)) {
                    Timber.w("Waited for search results to show home, but timed out")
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
     * Returns whatever BaseFragment sits in the main container, the same id that switchFragment
     * replaces into, whatever screen it is. Returns null when there is no manager or the fragment
     * is of another type.
     */
    fun findLoginFragment(): BaseFragment? {
        val manager = fragmentManager
        if (manager != null) {
            val fragment = manager.findFragmentById(2131362213)
            if (fragment is BaseFragment) {
                return fragment
            }
        }
        return null
    }

    /**
     * Uses the shared confirm callback, so dismissing it behaves like any other error dialog from
     * this class.
     */
    override fun showOwnershipChangeError() {
        showErrorDialog(confirmDialogCallback, R.string.error_device_ownership_change)
    }

    /**
     * The dialog has an empty title and is cancellable. Its two captions are fixed theme strings,
     * whatever the message.
     */
    fun showErrorDialog(callback: DismissCallback, message: Int) {
        val messageText = AppUtils.getThemeString(app, message)
        val positiveCaption = AppUtils.getThemeString(app, 2131886422)
        val negativeCaption = AppUtils.getThemeString(app, 2131886239)
        dialogHelper.showAlert(callback, "", messageText, positiveCaption, negativeCaption, true, null)
    }

    /**
     * A null displayable gives default attributes. Otherwise a themed card is built from the
     * displayable, and ShareHelper.createOptions is called with 40% of the screen height and that
     * card.
     */
    fun displayAttributesFor(displayable: Displayable?): DisplayAttributes {
        var params = DisplayAttributes.defaultAttributes()
        if (displayable != null) {
            val context: Context = app
            val theme = (context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
            val resourceAttributes = ObjectFactory.buildCardWithTheme(displayable, theme)
            params = ShareHelper.createOptions(true, (DisplayUtils.getScreenSize(context).y * 0.4f).toInt(), true, resourceAttributes, 16)
        }
        return params
    }

    /**
     * A non-zero hashTagCaptionResource is turned into its decimal string and used as the dialog
     * tag for duplicate detection; 0 means no tag. If dialogHelper reports a matching dialog
     * already showing, the request is dropped. With replace, every tagged dialog is removed first.
     * The dialog is posted to the main looper and skipped when the activity is finishing.
     */
    fun showAlert(callback: ActionCallback2?, title: String?, message: String?, positiveCaption: String?, cancellable: Boolean, replace: Boolean, hashTagCaptionResource: Int) {
        val hashTagCaption: String? = if (hashTagCaptionResource != 0) hashTagCaptionResource.toString() else null
        val manager = dialogHelper
        if (manager.isDialogShowing(hashTagCaption, cancellable)) {
            Timber.w("Already showing dialog for %s : %s", title, message)
        } else {
            if (replace) {
                // Remove any existing dialogs
                for (tag in manager.dialogTags as CopyOnWriteArrayList<String>) {
                    manager.removeDialog(tag)
                }
            }
            val hashCaption: String? = if (hashTagCaptionResource != 0) hashTagCaptionResource.toString() else null
            val dialogActivity = activity
            // Do not show messages if the activity is not available.
            if (!dialogActivity.isFinishing) {
                try {
                    Handler(Looper.getMainLooper()).post(ShowAlertRunnable(
                            manager, callback, title, message, positiveCaption, cancellable, hashCaption))
                } catch (t: Exception) {
                    Timber.e(t, "Failed to single choice dialog alert")
                }
            }
        }
    }

    /**
     * Same as showImageDetail, except that title is passed to the detail fragment along with a
     * different boolean argument.
     */
    override fun showImageDetailWithTitle(displayable: Displayable, sharedView: ImageView?, title: String?) {
        val imageTransition = if (sharedView != null) sharedView.transitionName else null
        val txId = if (displayable.isOffer()) (displayable.item as Offer).transactionId else null
        val f = OfferDetailFragment.newInstance(displayable.getKey(),
                txId, title, imageTransition, false,
                DisplayAttributes.emptyAttributes())
        switchFragment(f, !DisplayAttributes.emptyAttributes().useBottomSheetBehavior, true, true)
    }

    /**
     * The URL argument is omitted when url is null. params.isFullScreen is passed as push, and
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
        // The screen tag is looked up with the URL as the resource, so different URLs on the same
        // screen may resolve to different menu images.
        f.screenTag = HeroImageHelper.findMenuImageKey(screen, url, app)
        switchFragment(f, params.isFullScreen, false, true)
    }

    /**
     * The installed version is below the configured minimum: a dialog that cannot be cancelled,
     * replacing any other, offers only the store listing (MainNavigationCallback).
     */
    fun showForcedUpdate(activity: WhiteLabelMainActivity) {
        // The title resource also serves as the duplicate tag, so a second call while the dialog
        // is showing is dropped.
        showAlert(MainNavigationCallback(this, activity, 0), AppUtils.getThemeString(app, R.string.update_required_title),
                AppUtils.getThemeString(app, R.string.update_required_message),
                AppUtils.getThemeString(app, R.string.update_button), false, true, R.string.update_required_title)
    }

    /**
     * A newer version is configured as current: a cancellable dialog offers the store listing.
     */
    fun showUpdateAvailable(activity: WhiteLabelMainActivity) {
        // Cancellable and not replacing other dialogs, unlike the forced update. Its own title
        // resource serves as the duplicate tag.
        showAlert(MainNavigationCallback(this, activity, 1), AppUtils.getThemeString(app, R.string.update_available_title),
                AppUtils.getThemeString(app, R.string.update_available_message),
                AppUtils.getThemeString(app, R.string.update_button), true, false, R.string.update_available_title)
    }

    /**
     * Both keys are the fully qualified class name plus a fixed suffix.
     */
    companion object {
        @JvmField
        val SITE_REQUEST_KEY: String = MainNavigator::class.java.name + "siteRequestKey"

        @JvmField
        val SITE_RESULT_KEY: String = MainNavigator::class.java.name + "siteResultKey"

        /**
         * Tries the market: scheme first. When no app handles it, the web store listing for the
         * same package name is opened instead.
         */
        @JvmStatic
        fun openStoreListing(activity: WhiteLabelMainActivity) {
            val packageName = activity.applicationContext.packageName
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (ignore: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
