package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.actions.ClickAction
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset

/**
 * Asks for the e-mail address of the account and sends a password reset request; the result
 * goes to SdkMessageListener kind 1 (toast and back on success).
 */
open class PasswordResetFragment : BaseFragment() {
    lateinit var emailInput: EditText
    val resetListener = SdkMessageListener<PasswordChangeMessage>(this, 1)

    override fun getTitle(): String? = getLocalizedString(R.string.reset_password_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emailInput = view.findViewById<EditText>(R.id.email_input)!!
        val submitButton = view.findViewById<Button>(R.id.reset_button)!!
        // The button is enabled only while an address is entered.
        submitButton.isEnabled = false
        emailInput.addTextChangedListener(FieldValidator(this, submitButton, 0))
        emailInput.setOnEditorActionListener(SearchSubmitListener(this))
        submitButton.setOnClickListener(ClickAction(this, 3))
        // A remembered user name fills the field.
        val saved = whiteLabelApplication?.preferences?.sharedPreferences?.getString(
            com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences.LOGIN_USERNAME, null)
        if (saved != null) {
            emailInput.setText(saved)
        }
    }

    /** Sends the reset request for the entered address. */
    fun resetPassword() {
        val email = emailInput.text.toString().trim()
        if (email.isEmpty()) return
        showProgress()
        // The reset link's new password is sent with the stored user name (PasswordResetClickListener).
        whiteLabelApplication?.preferences?.setLoginUsername(email)
        sdk?.resetConsumerPassword(resetListener, ConsumerPasswordReset.reset(email))
    }
}
