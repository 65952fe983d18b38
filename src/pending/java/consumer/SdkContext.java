package consumer;

import android.content.Context;

import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;

import branovan.support.ContextComponent;

/**
 * A context component that also carries the SDK instance and its configuration, for listeners such
 * as OfferCleanupListener.
 */
public final class SdkContext extends ContextComponent {

    public final BranovanSdkImpl service;
    public final BranovanSdkConfiguration configuration;

    public SdkContext(BranovanSdkImpl branovanSdkImpl, Context context, BranovanSdkConfiguration branovanSdkConfiguration) {
        super(context);
        this.service = branovanSdkImpl;
        this.configuration = branovanSdkConfiguration;
    }
}
