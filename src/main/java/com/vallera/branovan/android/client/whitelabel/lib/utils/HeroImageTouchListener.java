/*
 * Touch listener that gates a hero image's click behind consumer verification. When the finger
 * lifts, it compares the image's verification method with the current consumer's state. An
 * unverified SMS or email requirement opens the contact dialog with the fragment's refresh action.
 * Otherwise the view's click is performed.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.view.MotionEvent;
import android.view.View;

import app.hero.HeroImageFragment2;
import app.hero.SdkMessageListener;

import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.HeroImage;

public final class HeroImageTouchListener implements View.OnTouchListener {

    public final HeroImageFragment2 fragment;
    public final HeroImage heroImage;

    public HeroImageTouchListener(HeroImageFragment2 fragment,
                                  HeroImage heroImage) {
        this.fragment = fragment;
        this.heroImage = heroImage;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Every event except the click-through lift reports consumed, so down and move events
        // never reach the view's own touch handling; only a passed-through lift returns false.
        boolean consumed = true;
        switch (action) {
            case MotionEvent.ACTION_UP: {
                final Consumer consumer = fragment.getWhiteLabelApplication().getSdk().getConsumer();
                final HeroImage.HeroVerificationMethod verificationMethod = heroImage.getVerificationMethod();
                final HeroImage.HeroVerificationMethod sms = HeroImage.HeroVerificationMethod.SMS;
                final SdkMessageListener refreshAction = fragment.refreshAction;
                // A missing consumer counts as unverified, so with no consumer an SMS-gated image
                // always opens the dialog instead of clicking.
                if (verificationMethod == sms && (consumer == null || !consumer.getSmsVerified())) {
                    DisplayUtils.showContactDialog(false, fragment.getNavigator(), fragment.getWhiteLabelApplication(), fragment,
                            fragment.getWhiteLabelApplication().getSdk(), refreshAction);
                } else if (heroImage.getVerificationMethod() == HeroImage.HeroVerificationMethod.EMAIL && (consumer == null || !consumer.getEmailVerified())) {
                    DisplayUtils.showContactDialog(true, fragment.getNavigator(), fragment.getWhiteLabelApplication(), fragment,
                            fragment.getWhiteLabelApplication().getSdk(), refreshAction);
                } else {
                    view.performClick();
                    consumed = false;
                }
                break;
            }
        }
        return consumed;
    }
}
