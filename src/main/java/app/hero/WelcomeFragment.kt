/*
 * Builds the welcome screen. It shows login options switched on or off by the data-store
 * configuration and app resources, a terms-and-privacy line with tappable links, and a carousel of
 * welcome images. onViewCreated runs setupViews on the inflated layout. onResume reloads the
 * sorted image URLs into the carousel adapter, schedules the page scroller again and registers a
 * data-store listener; onPause removes that listener and stops the scroller. onStart prepares
 * stored credentials only once per fragment instance, guarded by startupDone.
 */
package app.hero

import timber.log.Timber

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import com.facebook.CallbackManager
import com.facebook.login.widget.LoginButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.actions.ClickAction
import app.actions.DataUpdateListener
import app.backstack.BackStackUtils
import app.sorting.ImageOrderComparator
import app.text.StringFormatter
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedButton
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedTextView
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialActionHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.CredentialController
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginButtonHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.client.whitelabel.lib.utils.PagePersistenceCallback
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.WelcomeImageAdapter
import com.vallera.branovan.android.sdk.model.HeroImage
import java.util.ArrayList

class WelcomeFragment : BaseFragment() {
    /**
     * Set only during carousel setup in setupViews; while it is null, loadWelcomeImages computes
     * the URLs but has nowhere to put them.
     */
    var pagerAdapter: WelcomeImageAdapter? = null
    override fun getTitle(): String {
        return ""
    }

    /**
     * Stays null when there is no host activity or the carousel setup throws, which is why onPause
     * and onResume check it before use.
     */
    var autoScroller: PagePersistenceCallback? = null
    var facebookLoginContainer: View? = null
    var googleLoginButton: View? = null
    var appleLoginButton: View? = null
    var emailLoginButton: Button? = null
    /**
     * One-shot guard so credential preparation in onStart runs once per fragment instance, not on
     * every start.
     */
    var startupDone = false
    val observer = DataUpdateListener(this, 7)

    override fun showsNavigationIcon(): Boolean {
        return false
    }

    /**
     * Does nothing for a null view. The login section is wired only when the data store has a
     * configuration, while the carousel is set up in either case. Each login option reads a
     * configuration flag that defaults to true; the Apple and Google options also need a resource
     * boolean. The option is then shown with a click listener or hidden.
     */
    fun setupViews(rootView: View?) {
        rootView?.let {
            if (whiteLabelApplication!!.dataStore.hasConfiguration()) {
                facebookLoginContainer = rootView.findViewById(R.id.facebookLogin)
                val application = whiteLabelApplication
                val mainActivity = hostActivity as WhiteLabelMainActivity?
                if (application != null && mainActivity != null && application.dataStore.configuration.configuration.getBoolean("facebookLogin", true)) {
                    facebookLoginContainer!!.visibility = View.VISIBLE
                    val loginButton = rootView.findViewById<LoginButton>(R.id.fbLoginButton)
                    val loginButtonHolder = LoginButtonHolder(mainActivity, loginButton, this)
                    loginButton.setFragment(this)
                    val fbCallbackManager = CallbackManager.Factory.create()
                    val loginCallback = MultiTypeHolder(loginButtonHolder, 6)
                    // the button keeps only the first callback manager registered on it
                    loginButton.registerCallback(fbCallbackManager, loginCallback)
                    // Email is always requested, and user_birthday only when the resource flag is
                    // set; for example, with the flag false the permissions are just ["email"].
                    loginButton.setPermissions(*ArrayList<String>().apply {
                        add("email")
                        if(loginButtonHolder.getApplication2().resources.getBoolean(R.bool.has_facebook_user_birthday_permission)) {
                            add("user_birthday")
                        }
                    }.toTypedArray())
                    facebookLoginContainer!!.setOnClickListener(ClickAction(loginButtonHolder, 6))
                } else {
                    facebookLoginContainer!!.visibility = View.GONE
                    facebookLoginContainer = null
                }
                val thirdPartyLogins = whiteLabelApplication!!.dataStore.configuration.appSwitches
                // Only the first app switch gets a button, titled with that entry's title; an
                // empty list hides the whole third-party container.
                if (!thirdPartyLogins.isEmpty()) {
                    rootView.findViewById<View>(R.id.thirdPartyLoginContainer).visibility = View.VISIBLE
                    val app = thirdPartyLogins[0]
                    val ssoButton = rootView.findViewById<View>(R.id.ssoLoginButton) as ThemedButton
                    ssoButton.text = app.title
                    ssoButton.setOnClickListener(DispatchClickListener(4, this, app))
                } else {
                    rootView.findViewById<View>(R.id.thirdPartyLoginContainer).visibility = View.GONE
                }
                appleLoginButton = rootView.findViewById<View>(R.id.appleLogin)

                // The Apple button reference is kept even when hidden, while the Google button
                // below is set to null when hidden.
                appleLoginButton!!.let {
                    val whiteLabelApp = whiteLabelApplication
                    if (whiteLabelApp != null && whiteLabelApp.dataStore.configuration.configuration.getBoolean("appleLogin", true) && whiteLabelApp.resources.getBoolean(
                            R.bool.has_apple_login
                        )
                    ) {
                        appleLoginButton?.visibility = View.VISIBLE
                        it.setOnClickListener(ActionClickListener3(this, 1))
                    } else {
                        appleLoginButton?.visibility = View.GONE
                    }
                }
                val whiteLabelApp = whiteLabelApplication
                googleLoginButton = rootView.findViewById<View>(R.id.googleLogin)
                googleLoginButton!!.let {
                    if (whiteLabelApp != null && whiteLabelApp.dataStore.configuration.configuration.getBoolean("googleLogin", true) && whiteLabelApp.resources.getBoolean(R.bool.has_google_login)) {
                        googleLoginButton?.visibility = View.VISIBLE
                        it.setOnClickListener(ActionClickListener3(this, 2))
                    } else {
                        googleLoginButton?.visibility = View.GONE
                        googleLoginButton = null
                    }
                }

                val smartLoginContainer = rootView.findViewById<View>(R.id.smartLogin)
                if (whiteLabelApplication != null && whiteLabelApplication!!.dataStore.configuration.identityService == 3) {
                    smartLoginContainer.visibility = View.VISIBLE
                    smartLoginContainer.setOnClickListener(ActionClickListener3(this, 4))
                } else {
                    smartLoginContainer.visibility = View.GONE
                }

                val emailLoginButtonContainer = rootView.findViewById<View>(R.id.emailButtonContainer)

                // With the flag false, the whole container is hidden, including both buttons and
                // the separator. Otherwise loginButton gets the email-login label, and
                // emailLoginButton gets the phone-login label and its own action.
                if (!whiteLabelApplication!!.dataStore.configuration.configuration.getBoolean("emailLogin", true)) {
                    emailLoginButtonContainer.visibility = View.GONE
                } else {
                    emailLoginButtonContainer.visibility = View.VISIBLE
                    val loginButton = rootView.findViewById<Button>(R.id.loginButton)
                    loginButton.text = getLocalizedString(R.string.text_email_login)
                    loginButton.setOnClickListener(ActionClickListener3(this, 0))
                    emailLoginButton = rootView.findViewById(R.id.emailLoginButton)
                    val orSeparator = rootView.findViewById<View>(R.id.orSeparator)

                    emailLoginButton!!.text = getLocalizedString(R.string.text_phone_login)
                    emailLoginButton!!.setOnClickListener(ActionClickListener3(this, 3))
                    emailLoginButton!!.visibility = View.VISIBLE
                    orSeparator.visibility = View.VISIBLE
                }

                val termsConditionsText = rootView.findViewById<ThemedTextView>(R.id.termsConditionsText)
                val context = rootView.context
                val contextApplication = context.applicationContext as WhiteLabelApplication
                // The theme's button color is used both for the whole line's text color and for
                // the link spans added below.
                val themeConfiguration = contextApplication.dataStore.configuration.resolver
                val buttonColor = themeConfiguration.getColor(ThemeAttr.button)
                termsConditionsText.setTextColor(buttonColor)

                // Only a configured value that is exactly empty hides a link; any other value,
                // including the null default for a missing key, keeps it shown.
                val hideTerms =
                    "" == whiteLabelApplication!!.dataStore.configuration.configuration.getString("termsAndConditions", null)
                val hidePrivacy =
                    "" == whiteLabelApplication!!.dataStore.configuration.configuration.getString("privacy", null)
                // With both links hidden there is nothing to agree to, so the line is removed
                // entirely.
                if (hideTerms && hidePrivacy) {
                    termsConditionsText.visibility = View.GONE
                } else {
                    val termsAndConditions: String = getLocalizedString(R.string.terms_and_conditions) ?: ""
                    val privacyPolicy: String = getLocalizedString(R.string.privacy_policy) ?: ""
                    val and = " " + getLocalizedString(R.string.listing_and) + " "
                    val byContinuingYouAgreeToTheFolloString = getLocalizedString(R.string.text_by_continuing_you_agree_to_the_following)

                    // The text is built as the prefix plus a space, then terms, the joiner only
                    // when both links are shown, then privacy. For example, the prefix "By
                    // continuing you agree to" with "Terms", " and " and "Privacy" gives "By
                    // continuing you agree to Terms and Privacy".
                    var text = StringBuilder().append(byContinuingYouAgreeToTheFolloString).append(" ").toString()

                    if (!hideTerms) {
                        text = StringFormatter.concat(text, termsAndConditions)
                        if (!hidePrivacy) {
                            text = StringFormatter.concat(text, and)
                        }
                    }
                    if (!hidePrivacy) {
                        text = StringFormatter.concat(text, privacyPolicy)
                    }

                    val ss = SpannableString(text)

                    val termsAndConditionsClick = LinkSpan(this, 0)
                    val privacyPolicyAndConditionsClick = LinkSpan(this, 1)

                    // Span ranges come from the first occurrence of each label in the built text,
                    // with the end at start plus label length. In the example above, "Terms" spans
                    // 27 to 32 and "Privacy" spans 37 to 44.
                    val termsAndConditionsTextIndex = text.indexOf(termsAndConditions)
                    val privacyPolicyTextIndex = text.indexOf(privacyPolicy)
                    val andPlainTextIndex = termsAndConditionsTextIndex + termsAndConditions.length
                    val privacyPolicyPlainTextIndex = privacyPolicyTextIndex + privacyPolicy.length

                    // Each visible label gets a click span and a color span over the same range;
                    // exclusive-exclusive keeps text inserted at either edge outside the span.
                    if (!hideTerms) {
                        ss.setSpan(termsAndConditionsClick, termsAndConditionsTextIndex, andPlainTextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(ForegroundColorSpan(buttonColor), termsAndConditionsTextIndex, andPlainTextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    if (!hidePrivacy) {
                        ss.setSpan(privacyPolicyAndConditionsClick, privacyPolicyTextIndex, privacyPolicyPlainTextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(ForegroundColorSpan(buttonColor), privacyPolicyTextIndex, privacyPolicyPlainTextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    termsConditionsText.text = ss
                    // The movement method is what lets click spans in a TextView receive taps.
                    termsConditionsText.movementMethod = LinkMovementMethod.getInstance()
                    termsConditionsText.visibility = View.VISIBLE
                }
            }
            // Any exception during carousel setup is logged and swallowed, so the login part of
            // the screen still works and autoScroller stays null.
            try {
                val carouselView = rootView.findViewById<ViewPager2>(R.id.carousel)
                val dotsIndicator = rootView.findViewById<TabLayout>(R.id.splashpage_dots)
                // ViewPager2 keeps up to five pages on each side of the current one attached.
                carouselView.offscreenPageLimit = 5
                val mainActivity = hostActivity as WhiteLabelMainActivity?
                if (mainActivity != null){
                    val imageNames = ArrayList<String>()
                    // The first URLs come in store order; loadWelcomeImages in onResume later
                    // replaces them with the sorted order.
                    val images = whiteLabelApplication!!.dataStore.getList<HeroImage>("list.welcomeimages")
                    for (image in images) {
                        imageNames.add(image.imageUrl)
                    }
                    pagerAdapter = WelcomeImageAdapter(this, imageNames, whiteLabelApplication!!.getUserAgent())
                    carouselView.adapter = pagerAdapter

                    // The dots indicator is attached only for two or more images; the empty
                    // configuration callback leaves the tabs without text.
                    if (pagerAdapter!!.imageNames.size > 1){
                        TabLayoutMediator(dotsIndicator, carouselView) { _, _ -> }.attach()
                    }
                    autoScroller = PagePersistenceCallback(carouselView, pagerAdapter!!, whiteLabelApplication!!.preferences)
                }
            } catch (e: Exception) {
                Timber.w(e, "Exception while setting up background ViewPager")
            }
        }
    }

    /**
     * Reads the welcome images, sorts a copy with ImageOrderComparator(2), and pushes their URLs
     * into the pager adapter when it exists. Without an application or adapter, nothing changes.
     */
    fun loadWelcomeImages() {
        val applicationContext = whiteLabelApplication
        applicationContext?.dataStore?.let {
            val welcomeImages = it.getList<HeroImage>("list.welcomeimages").toMutableList()
            Timber.d("Number of welcome images: %s", welcomeImages.size)
            // toMutableList makes a copy, so sorting here leaves the list held by the data store
            // untouched.
            welcomeImages.sortWith(ImageOrderComparator(2))
            val welcomeImageURLs = ArrayList<String>()
            for (image in welcomeImages) {
                welcomeImageURLs.add(image.imageUrl)
            }
            if (pagerAdapter != null) {
                Timber.d("Setting image urls to pager now")
                pagerAdapter?.setItems(welcomeImageURLs)
            }
        }
    }

    /**
     * && binds tighter than ||, so back is enabled when the application exists and has no
     * consumer, or else whenever the back stack can go back.
     */
    override fun isBackEnabled(): Boolean {
        val applicationContext = whiteLabelApplication
        return applicationContext != null && applicationContext.sdk.consumer == null || BackStackUtils.canGoBack(
            hostActivity
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = AppUtils.nonNullBundle(arguments)
        uiConfig = bundle.getParcelable<DisplayAttributes>(displayAttributesKey)
        // Reads the screen tag from the arguments under menuImageKey, which is set by whoever
        // creates the fragment.
        screenTag = bundle.getString(menuImageKey)
        // Reset on every creation, so each new instance prepares credentials once in onStart.
        startupDone = false
        registerBackCallback()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Pausing, removing the pending scroll runnable and unregistering together stop the
        // carousel from advancing while paused.
        // autoScroller is null when the carousel setup failed; then there is nothing to stop.
        val scroller = autoScroller
        // The registered flag is checked and cleared under the scroller's lock, so the page-change
        // callback is never unregistered twice.
        if (scroller != null) {
            scroller.enabled = false
            scroller.handler.removeCallbacks(scroller.saveRunnable)
            // stop listening to page changes of the carousel
            synchronized(scroller) {
                if (scroller.registered) {
                    scroller.pager.unregisterOnPageChangeCallback(scroller)
                    scroller.registered = false
                }
            }
        }
        Timber.d("onPause()")
        // This pairs with addListener in onResume, so the listener is registered only while the
        // fragment is resumed.
        whiteLabelApplication!!.dataStore.removeListener(observer)
    }

    override fun onResume() {
        super.onResume()
        Timber.d("OnResume()")
        // Scroller work removed in onPause is scheduled again here; the call is skipped when
        // carousel setup never produced a scroller.
        autoScroller?.scheduleSave()
        // An existing consumer makes the host activity route onward, but the image reload and
        // listener registration below still run.
        if (whiteLabelApplication!!.sdk.getConsumer() != null) {
            (hostActivity as WhiteLabelMainActivity).routeOnLaunch()
        }
        Timber.d("Reloading welcome images now")
        loadWelcomeImages()
        whiteLabelApplication!!.dataStore.addListener(observer)
    }

    override fun onStart() {
        super.onStart()
        if (!startupDone){
            startupDone = true
            (hostActivity as WhiteLabelMainActivity?)?.let { CredentialController(it) }?.let {
                // The "googleLogin" flag, true when absent, chooses which CredentialActionHandler
                // variant handles the prepared credential.
                if((it.activity.application as WhiteLabelApplication).dataStore.configuration.configuration.getBoolean("googleLogin", true)){
                    it.prepareCredentials(it.preparedCredential, CredentialActionHandler(it, 0))}else{
                    it.prepareCredentials(it.preparedCredential, CredentialActionHandler(it, 1))
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        // The device-name layout is hidden only while no consumer exists.
        if (whiteLabelApplication != null && whiteLabelApplication!!.sdk.consumer == null) {
            val deviceNameLayout = view.findViewById<View>(R.id.device_name_layout)
            deviceNameLayout.visibility = View.GONE
        }

    }

    companion object {
        /**
         * Argument keys are built from the class name, so they match whatever callers use when
         * filling the fragment's arguments.
         */
        @JvmField
        val displayAttributesKey = WelcomeFragment::class.java.name + ".key.displayAttributes"
        @JvmField
        val menuImageKey = WelcomeFragment::class.java.name + ".key.menuImageKey"
    }
}
