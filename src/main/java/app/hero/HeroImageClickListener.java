/*
 * Handles taps on hero image views. It reads the HeroImage stored in the view's tag and opens its
 * details. If the image needs SMS or email verification that the current consumer lacks, it shows
 * a contact dialog instead. The fragment is held weakly, so a listener that outlives its screen
 * does nothing and does not keep the fragment alive.
 */
package app.hero;

import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.lang.ref.WeakReference;

import logging.Log2;
import logging.Logger2;

public final class HeroImageClickListener implements View.OnClickListener {
    public final WeakReference viewRef;

    public HeroImageClickListener(HeroImageFragment2 heroImageFragment2) {
        this.viewRef = new WeakReference(heroImageFragment2);
    }

    @Override
    public final void onClick(View view) {
        // A cleared reference means the fragment is gone, and the click is then dropped.
        HeroImageFragment2 heroImageFragment2 = (HeroImageFragment2) this.viewRef.get();
        if (heroImageFragment2 != null) {
            Logger2 logger = Log2.logger;
            logger.debug("Clicked!");
            // The tag must hold a HeroImage or null; a tag of any other type fails this cast.
            HeroImage heroImage = (HeroImage) view.getTag();
            logger.debug("Hero image:%s", heroImage);
            if (heroImage != null) {
                logger.debug("HeroImage screen:%s", heroImage.getScreen());
                Consumer consumer = heroImageFragment2.getWhiteLabelApplication().sdk.getConsumer();
                HeroImage.HeroVerificationMethod verificationMethod = heroImage.getVerificationMethod();
                HeroImage.HeroVerificationMethod heroVerificationMethod = HeroImage.HeroVerificationMethod.SMS;
                SdkMessageListener sdkMessageListener = heroImageFragment2.refreshAction;
                // A null consumer counts as unverified, so a signed-out user who taps an SMS image
                // gets the dialog.
                if (verificationMethod == heroVerificationMethod && (consumer == null || !consumer.getSmsVerified())) {
                    // The first argument selects the contact type: false here for SMS, true below
                    // for email. refreshAction is passed along in both calls.
                    DisplayUtils.showContactDialog(false, heroImageFragment2.getNavigator(), heroImageFragment2.getWhiteLabelApplication(), heroImageFragment2, heroImageFragment2.getSdk(), sdkMessageListener);
                } else if (heroImage.getVerificationMethod() == HeroImage.HeroVerificationMethod.EMAIL && (consumer == null || !consumer.getEmailVerified())) {
                    DisplayUtils.showContactDialog(true, heroImageFragment2.getNavigator(), heroImageFragment2.getWhiteLabelApplication(), heroImageFragment2, heroImageFragment2.getSdk(), sdkMessageListener);
                } else {
                    // Images with no verification requirement, or whose method is already
                    // verified, go straight to details.
                    heroImageFragment2.getNavigator().showHeroDetails(heroImage);
                }
            } else {
                logger.debug("Hero image is null, not propagating click event!");
            }
        }
    }
}
