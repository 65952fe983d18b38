/*
 * Dialog button handler. It shows progress, builds a ConsumerVerification from the typed text and
 * sends it through the SDK, and the result goes to the owner's syncListener.
 */
package app.hero;

import android.content.DialogInterface;
import android.widget.EditText;

import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public final class VerificationClickListener implements DialogInterface.OnClickListener {
    public final String countryCode;
    public final EditText input;
    public final OfferDetailFragment2 owner;

    public VerificationClickListener(OfferDetailFragment2 owner, EditText input, final String cc) {
        this.owner = owner;
        this.input = input;
        countryCode = cc;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showProgress();
        final String text = input.getText().toString();

        ConsumerVerification verification = ConsumerVerification.usingPhoneNumber(text, countryCode);
        // On the QA server the same text is sent as an email address instead of a phone number
        // with the country code.
        if (owner.getWhiteLabelApplication().isQaServer()) {
            verification = ConsumerVerification.usingEmail(text);
        }

        owner.getSdk().verifyConsumer(owner.syncListener, verification);
    }
}
