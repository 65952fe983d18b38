package app.config;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.BranovanSdk;

import app.actions.ValueCallback;
import app.camera2.CameraHost;
import app.location.LocationProvider;

import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallback;

import kotlin.jvm.functions.Function1;

/**
 * Location callback shared by several owners; the mode picks the role.
 * 0: the SDK's location source for a WhiteLabelApplication (the provider's current location).
 * 4: a one-shot fix from LocationProvider.requestLocation, handed to its completion.
 * 5: the last known fix of a LocationProvider: stored and sent to its callbacks (see ValueCallback 5).
 * 16: the CAMERA permission result for a CameraHost: the camera is opened once granted.
 */
public final class PermissionRequestCallback implements OnSuccessListener<Location>, BranovanSdk.LocationProvider, BooleanCallback {
    public final Object owner;
    public final int mode;

    public PermissionRequestCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public Location getLocation() {
        return ((WhiteLabelApplication) owner).locationProvider.getLocation();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Location location) {
        switch (mode) {
            case 4:
                ((Function1<Location, kotlin.Unit>) owner).invoke(location);
                return;
            case 5:
                new ValueCallback((LocationProvider) owner, 5).invoke(location);
                return;
            default:
                throw new IllegalStateException("No success role for mode " + mode);
        }
    }

    @Override
    public void onResult(boolean granted) {
        if (mode != 16) {
            throw new IllegalStateException("No permission role for mode " + mode);
        }
        // Denied leaves the camera closed.
        if (granted) {
            ((CameraHost) owner).openCamera();
        }
    }
}
