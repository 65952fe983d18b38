package app.hero

import android.os.Bundle
import android.view.View
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * The promotion hero screen: the promotion code entry of TextEntryFragment, with the hero's
 * message as the prompt. The navigator opens it only for a logged-in consumer.
 */
class PromotionFragment : TextEntryFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = AppUtils.nonNullBundle(arguments)
        uiConfig = args.getParcelable<DisplayAttributes>(ARG_DISPLAY_ATTRIBUTES)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = AppUtils.nonNullBundle(arguments).getString(ARG_MESSAGE)
        if (!message.isNullOrEmpty()) {
            input.hint = message
        }
    }

    companion object {
        @JvmField val ARG_MESSAGE = PromotionFragment::class.java.name + ".key.message"
        @JvmField val ARG_DISPLAY_ATTRIBUTES = PromotionFragment::class.java.name + ".key.displayAttributes"
        @JvmField val ARG_SCREEN_TAG = PromotionFragment::class.java.name + ".key.screenTag"
    }
}
