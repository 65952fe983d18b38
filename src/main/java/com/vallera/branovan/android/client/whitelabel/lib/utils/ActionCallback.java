/*
 * Callback with no arguments or result, run when an action happens.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public interface ActionCallback {
    void onAction();
}
