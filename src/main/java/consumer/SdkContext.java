package consumer;

import android.content.Context;

import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;

import com.vallera.branovan.android.lib.command.impl.AppSettings;

import support.ActivityLifecycleTracker;

/**
 * The lifecycle tracker of the SDK, which also carries the SDK instance and its configuration, for listeners such
 * as OfferCleanupListener.
 */
public final class SdkContext extends ActivityLifecycleTracker {

    public final BranovanSdkImpl service;
    public final BranovanSdkConfiguration configuration;

    public SdkContext(BranovanSdkImpl branovanSdkImpl, Context context, BranovanSdkConfiguration branovanSdkConfiguration) {
        super(context);
        this.service = branovanSdkImpl;
        this.configuration = branovanSdkConfiguration;
    }

    /**
     * Each return to the foreground refreshes the wallet, then drops the offers used or rated
     * meanwhile.
     */
    @Override
    protected void onForeground() {
        BranovanSdkImpl.startSync(service, new OfferCleanupListener(this, BranovanSdkImpl.getListener(service)),
                AppSettings.walletOnlyTypes);
    }
}
