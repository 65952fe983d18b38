/*
 * Dialog button listener that submits the code typed into an input to verify a consumer's email or
 * phone. It shows progress, builds an email or phone-number verification from the text, and then
 * either calls verifyConsumer directly or, when a different email was typed, updates the consumer
 * first. The fields are fixed at construction, so one listener always verifies the same consumer
 * against the same phone number.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.content.DialogInterface;
import android.widget.EditText;

import app.hero.BaseFragment;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.BranovanSdk;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;

public final class VerifyConsumerClickListener implements DialogInterface.OnClickListener {
    public final BaseFragment fragment;
    public final Consumer consumer;
    public final EditText input;
    public final MessageListener listener;
    public final BranovanSdk sdk;
    public final boolean isEmail;
    public final String phoneNumber;
    public final WhiteLabelApplication app;

    public VerifyConsumerClickListener(
            BaseFragment fragment,
            EditText input,
            boolean isEmail,
            Consumer consumer,
            BranovanSdk sdk,
            MessageListener listener,
            WhiteLabelApplication app,
            String phoneNumber
    ) {
        this.fragment = fragment;
        this.input = input;
        this.isEmail = isEmail;
        this.consumer = consumer;
        this.sdk = sdk;
        this.listener = listener;
        this.app = app;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        fragment.showProgress();
        // The text is used exactly as typed, with no trimming or blank check.
        String verificationNumber = input.getText().toString();
        ConsumerVerification verification;
        boolean emailChanged = false;
        if (isEmail) {
            verification = ConsumerVerification.usingEmail(verificationNumber);
            // A new email is saved first, and SignupScreen receives the
            // verification; the direct verifyConsumer call below is then skipped.
            if (!verificationNumber.equals(consumer.getEmail())) {
                final Consumer.Builder builder = new Consumer.Builder(consumer);
                // The username follows the email only when the two were equal before the change
                // (a consumer with neither gets the new email as username too).
                if (java.util.Objects.equals(consumer.getEmail(), consumer.getUserName())) {
                    builder.setUserName(verificationNumber);
                }
                builder.setEmail(verificationNumber);
                sdk.updateConsumer(new SignupScreen(sdk, listener, verification, app, fragment), builder.build());
                emailChanged = true;
            }
        } else {
            // The phone path pairs the typed code with the phone number given at construction.
            verification = ConsumerVerification.usingPhoneNumber(verificationNumber, phoneNumber);
        }
        // On the QA server the verification is always rebuilt as an email one from the typed text,
        // replacing the phone variant too. SignupScreen, when created above, still holds the
        // earlier object.
        if (app.isQaServer()) {
            verification = ConsumerVerification.usingEmail(verificationNumber);
        }
        if (!emailChanged) {
            sdk.verifyConsumer(listener, verification);
        }
    }
}
