package app.hero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import app.actions.ClickAction
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage

/**
 * Promotion code entry: the code typed in is posted to the SDK (ClickAction kind 4) and the
 * result shown by PromoCodeResultHandler.
 */
open class TextEntryFragment : BaseFragment() {
    lateinit var input: EditText
    val promotionTarget = PromoCodeResultHandler(this, this) as MessageListener<PromotionCodeResultMessage>

    override fun getTitle(): String? = getLocalizedString(R.string.promotion_code_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text_entry, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        input = view.findViewById<EditText>(R.id.text_entry_input)!!
        val submitButton = view.findViewById<Button>(R.id.text_entry_button)!!
        // The button is enabled only while a code is entered.
        submitButton.isEnabled = false
        input.addTextChangedListener(FieldValidator(this, submitButton, 1))
        submitButton.setOnClickListener(ClickAction(this, 4))
    }
}
