/*
 * Handles a click in one of two ways chosen by the action code: 0 requests the BLUETOOTH_CONNECT
 * permission through the host activity's result registry with a LocationPermissionHandler, and any
 * other value opens the system location settings screen.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import app.host.ActivityHolder;

/**
 * Click listener that either requests the Bluetooth connect permission or opens the location
 * settings.
 */
public final class ViewActionClickListener implements View.OnClickListener {

  public final int action;
  public final ActivityHolder host;

  // Action modes; any other value opens the location settings
  private static final int SHOW_BLUETOOTH_PERMISSIONS = 0;

  public ViewActionClickListener(final ActivityHolder host, final int action) {
    this.action = action;
    this.host = host;
  }

  @Override
  public final void onClick(final View v) {
    switch (action) {
      case SHOW_BLUETOOTH_PERMISSIONS: {
        final LocationPermissionHandler permissionHandler =
            new LocationPermissionHandler(host);

        // Both branches cast the host's activity to WhiteLabelMainActivity, so the listener must
        // be used from that activity.
        PermissionHelper.requestPermissions(
            ((WhiteLabelMainActivity) host.getActivity()).getActivityResultRegistry(),
            permissionHandler, Manifest.permission.BLUETOOTH_CONNECT);
        break;
      }
      default: {
        Intent intent = new Intent(
            "android.settings.LOCATION_SOURCE_SETTINGS");
        // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen off the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        ((WhiteLabelMainActivity) host.getActivity()).startActivity(intent);
        break;
      }
    }
  }
}
