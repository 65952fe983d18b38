package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import timber.log.Timber;

/**
 * Listens to ProviderInstaller.installIfNeededAsync. When the security provider can't be installed
 * but the user can fix it, the recovery screen is started; on its return retryPending is set, and
 * the activity starts the install again in onPostResume.
 */
public final class SecurityProviderInstaller implements ProviderInstaller.ProviderInstallListener {
    public final ComponentActivity activity;
    public final ActivityResultRegistry registry;
    public boolean retryPending;

    public SecurityProviderInstaller(ComponentActivity activity, ActivityResultRegistry registry) {
        this.activity = activity;
        this.registry = registry;
    }

    @Override
    public final void onProviderInstalled() {
        Timber.d("Security provider installed");
    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        if (recoveryIntent != null && GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
            final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = registry.register("security_provider_recovery",
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        retryPending = true;
                        launcher[0].unregister();
                    });
            launcher[0].launch(recoveryIntent);
        } else {
            Timber.w("Security provider not installed, error %d", errorCode);
        }
    }
}
