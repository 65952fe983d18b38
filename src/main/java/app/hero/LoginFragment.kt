/*
 * Shows the login form and switches between a username field and an identifier field, based on the
 * "loginMethod" value in the network configuration. onCreate builds the presenter, and
 * onViewCreated then binds the lateinit views, tints their hints with the theme's primary colour
 * and prefills the visible field from preferences. The identity fields and the password editor's
 * inner text field each get a LoginFormTextWatcher that holds this fragment and the login button.
 * isFormValid reads the same lateinit fields, so it may only run after onViewCreated has assigned
 * them.
 */
package app.hero

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.optin.ui.PasswordObserver
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppVersionUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

open class LoginFragment: BaseFragment(), PasswordObserver {
    
    lateinit var formLayout: LinearLayout
    lateinit var usernameField: EditText
    lateinit var identifierField: EditText
    lateinit var passwordEditor: CustomPasswordEditor
    lateinit var loginButton: Button
    lateinit var presenter: LoginPresenter
    
    override fun getTitle(): String? { return getLocalizedString(R.string.login) }
    
    /**
     * Convenience method returning whether consumers log in using their
     * 'username', as determined by the network's login configuration.
     * @return [Boolean] username login indicator
     */
    fun isUsernameLoginEnabled(): Boolean {
        // With no application available, the method falls through and reports false.
        val application: WhiteLabelApplication? = whiteLabelApplication
        if (application != null) {
            // A missing key gives null, which also means identifier login. The test is a substring
            // match, so any value that contains "username" anywhere turns username login on.
            val loginMethod: String? = application.dataStore.configuration.configuration.getString("loginMethod", null)
            if ((loginMethod != null) && loginMethod.contains("username")) {
                return true
            }
        }
        return false
    }
    
    /**
     * Convenience method returning the current login form validity. Support is
     * provided both for "username + password" and "identifier + password"
     * combos.
     * @return [Boolean] form validity [true = enabled]
     */
    fun isFormValid(): Boolean {
        // The same configuration check that picks the visible field in onViewCreated picks which
        // field counts here, so text in the hidden field is ignored. The form is valid only when
        // the active field and the password are both non-empty.
        val usernameEnabled: Boolean = isUsernameLoginEnabled()
        var isValid: Boolean = false
        if (usernameEnabled) {
            if (!AppUtils.isEditTextEmpty(usernameField) &&
                !AppUtils.isStringBlank(passwordEditor.getText())
            ) {
                isValid = true
            }
        } else if (!AppUtils.isEditTextEmpty(identifierField) &&
                   !AppUtils.isStringBlank(passwordEditor.getText())
           ) {
            isValid = true
        }
        return isValid
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before any view exists, so it must not touch the lateinit view
        // fields during construction.
        presenter = LoginPresenter(this, this)
    }
    
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }
    
    override fun onResume() {
        super.onResume()
        
        // Not logged in yet, while a login is expected to occur automatically.
        if ((whiteLabelApplication!!.sdk.getConsumer() == null) && whiteLabelApplication!!.isLoginAtStartup) {
            (hostActivity as WhiteLabelMainActivity).hideBottomMenu()
        }
        formLayout.requestFocus()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Brand
        val welcomeImage = view.findViewById<ImageView>(R.id.main_company_logo)
        AppUtils.loadWelcomeImage(whiteLabelApplication, welcomeImage)
        
        // *** WHITELABEL SUPPORT ***
        // Color the hint text to match the supplied theming.
        formLayout = view.findViewById<LinearLayout>(R.id.loginFields)!!
        val context: Context = view.context
        val application: WhiteLabelApplication =
            context.applicationContext as WhiteLabelApplication
        val themeHolder = application.dataStore.configuration.resolver
        // One theme colour is shared by the hints of all three inputs, so a theme change updates
        // them together.
        val primaryColor: Int = themeHolder.getColor(ThemeAttr.primary)
        
        // Login action field configuration.
        loginButton = formLayout.findViewById<Button>(R.id.loginButton)!!
        // The login button uses listener index 0 and the forgotten-password link uses index 1. The
        // button starts enabled whatever the form contents are.
        loginButton.setOnClickListener(LoginClickListener(this, 0))
        loginButton.setEnabled(true)
        // One watcher instance is shared by both identity fields, since only one of them is
        // visible at a time.
        val textWatcher = LoginFormTextWatcher(this, loginButton)
        usernameField = view.findViewById<EditText>(R.id.username)!!
        usernameField.addTextChangedListener(textWatcher)
        usernameField.setHintTextColor(primaryColor)
        identifierField = view.findViewById<EditText>(R.id.username_field_custom)!!
        identifierField.addTextChangedListener(textWatcher)
        identifierField.setHintTextColor(primaryColor)
        passwordEditor = view.findViewById<CustomPasswordEditor>(R.id.password)!!
        // The fragment registers as the editor's PasswordObserver, which the class implements.
        passwordEditor.setObserver(this)
        passwordEditor.setHintTextColour(primaryColor)
        
        // Load up anything saved in preferences
        val appPreferences: AppPreferences = whiteLabelApplication!!.preferences
        // The single saved value under LOGIN_USERNAME goes into whichever field is visible. When
        // nothing is saved, null is passed to setText, which leaves the field empty.
        val savedDetails: String? = appPreferences.sharedPreferences
            .getString(AppPreferences.LOGIN_USERNAME, null)
        if (isUsernameLoginEnabled()) {
            usernameField.setVisibility(View.VISIBLE)
            usernameField.setText(savedDetails)
            identifierField.setVisibility(View.GONE)
        } else {
            usernameField.setVisibility(View.GONE)
            identifierField.setVisibility(View.VISIBLE)
            identifierField.setText(savedDetails)
        }
        // The password editor gets its own watcher, wrapping a TextChangeListener with index 2,
        // and it is attached to the editor's inner EditText rather than the custom view itself.
        val passwordWatcher = LoginFormTextWatcher(this, TextChangeListener(this, 2), loginButton)
        passwordEditor.editText.addTextChangedListener(passwordWatcher)
        
        val forgottenPasswordLink: TextView = view.findViewById<TextView>(R.id.forgotten_password)
        forgottenPasswordLink.setOnClickListener(LoginClickListener(this, 1))

        // Display the client version details
        val versionInfo: TextView? = view.findViewById<TextView>(R.id.version_info)
        // The version label is optional in the layout, and nothing is shown when it is absent.
        if (versionInfo != null) {
            val version: String = AppVersionUtils.getVersionName(whiteLabelApplication)
            val versionLabel: String = getLocalizedString(R.string.version) ?: ""
            val viewContext: Context? = view.context
            val viewResources: Resources? = viewContext?.resources
            var debugIndicator: String = ""
            // The build type string resource is compared case-insensitively with "debug". The
            // label and version name are joined directly, then a space and the indicator follow,
            // so non-debug builds end with a trailing space.
            if ((viewResources != null) &&
                "debug".equals(viewResources.getString(R.string.build_type), ignoreCase = true)
            ) {
                debugIndicator = getLocalizedString(R.string.debug_indicator) ?: ""
            }
            versionInfo.setText(versionLabel + version + " " + debugIndicator)
        }
    }
}
