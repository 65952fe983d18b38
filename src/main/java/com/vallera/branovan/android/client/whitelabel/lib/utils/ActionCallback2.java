/*
 * Single-method callback interface whose onAction takes no arguments and returns nothing.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public interface ActionCallback2 {
    public void onAction();
}
