/*
 * Handles the reply to a promotion code submission on a TextEntryFragment. It first hides the
 * loading indicators and the keyboard. It then shows a points-awarded toast for SUCCESS, or a
 * failure message for any other type.
 */
package app.hero;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage;

import consumer.ListenerBase;

public final class PromoCodeResultHandler extends ListenerBase {
    public final TextEntryFragment screen;

    public PromoCodeResultHandler(TextEntryFragment screen, TextEntryFragment owner) {
        super(owner, 1);
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Object obj) {
        PromotionCodeResultMessage promotionCodeResultMessage = (PromotionCodeResultMessage) obj;
        TextEntryFragment textEntryFragment = this.screen;
        textEntryFragment.hideLoadingIndicators();
        textEntryFragment.hideKeyboard();
        // Every type other than SUCCESS, connection failures included, gets the same failure
        // message.
        if (promotionCodeResultMessage.getType() == PromotionCodeResultMessage.Type.SUCCESS) {
            DisplayUtils.showToast(textEntryFragment.getContext(), textEntryFragment.getLocalizedString(R.string.you_have_been_awarded_points));
        } else {
            DisplayUtils.showResourceMessage(textEntryFragment.getContext(), R.string.dialog_promo_code_failed_message);
        }
    }
}
