/*
 * Collects a new password during a password reset. onCreate reads the display attributes and the
 * token from the arguments, under the companion keys. onCreateView needs those attributes,
 * choosing between bottom-sheet inflation and plain inflation. onViewCreated themes the password
 * editor, hides the action bar's up arrow, and attaches a validator to the next button along with
 * the next and close click listeners. onPause turns the up arrow back on when the screen is left.
 */
package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import app.sheet.SheetInflater
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.CustomPasswordEditor
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCloseImageButton
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr

open class PasswordEntryFragment : BaseFragment() {
    @JvmField
    var passwordEditor: CustomPasswordEditor? = null
    @JvmField
    var token: String? = null
    /**
     * Both handlers are created with the fragment when it is constructed, so they exist before any
     * view does.
     */
    @JvmField
    val primaryHandler = PasswordChangeListener(this, this)
    @JvmField
    val secondaryHandler = LoginResultListener(this, this)

    final override fun getTitle(): String? = getLocalizedString(R.string.reset_password_title)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must carry the display attributes under DISPLAY_ATTRIBUTES_KEY. Without
        // them, onCreateView fails on uiConfig!!.
        val args = AppUtils.nonNullBundle(arguments)
        uiConfig = args.getParcelable<DisplayAttributes>(DISPLAY_ATTRIBUTES_KEY)
        token = args.getString(TOKEN_KEY)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Throws when no display attributes were passed, since every layout choice depends on
        // them.
        val uiConfigCopy = uiConfig!!
        return if (uiConfigCopy.useBottomSheetBehavior) {
            SheetInflater.inflate(inflater, container, R.layout.fragment_password_entry2, uiConfigCopy)
        } else {
            inflater.inflate(R.layout.fragment_password_entry2, container, false)
        }
    }

    final override fun onPause() {
        super.onPause()
        // Reverses the setDisplayHomeAsUpEnabled(false) call made in onViewCreated.
        val baseActivity = activity as androidx.appcompat.app.AppCompatActivity?
        if (baseActivity != null && baseActivity.supportActionBar != null) {
            baseActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logoImageView = view.findViewById<ImageView>(R.id.image_view)
        AppUtils.loadWelcomeImage(whiteLabelApplication, logoImageView)
        val editor = view.findViewById<CustomPasswordEditor>(R.id.password_editor)
        passwordEditor = editor
        val themeHolder =
            (view.context.applicationContext as WhiteLabelApplication).dataStore.configuration.resolver
        editor.setHintTextColour(themeHolder.getColor(ThemeAttr.primary))
        passwordEditor!!.setHint(getLocalizedString(R.string.new_password))
        // initViews must run after the hint and colour are set and before strengthText is read,
        // because the strength text is made visible immediately afterwards.
        passwordEditor!!.initViews()
        passwordEditor!!.strengthText.visibility = View.VISIBLE
        val nextButton = view.findViewById<Button>(R.id.next_button)
        // The next and close buttons share one listener class, told apart by the second argument.
        nextButton.setOnClickListener(PasswordResetClickListener(this, 0))

        val baseActivity = activity as androidx.appcompat.app.AppCompatActivity?
        if (baseActivity != null && baseActivity.supportActionBar != null) {
            baseActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        // The validator watches the editor's text and is handed the next button, tying that
        // button's handling to the typed password.
        passwordEditor!!.editText.addTextChangedListener(FieldValidator(this, nextButton, 3))
        val closeButton = view.findViewById<ThemedCloseImageButton>(R.id.close_button)
        closeButton.setOnClickListener(PasswordResetClickListener(this, 1))
    }

    companion object {
        /**
         * Prefixing the class name keeps these argument keys from colliding with other bundle
         * keys.
         */
        @JvmField
        val TOKEN_KEY: String = PasswordEntryFragment::class.java.name + ".token"
        @JvmField
        val DISPLAY_ATTRIBUTES_KEY: String =
            PasswordEntryFragment::class.java.name + ".displayAttributes"
    }
}
