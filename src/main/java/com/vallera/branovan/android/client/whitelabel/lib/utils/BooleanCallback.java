/*
 * Callback that receives a single true-or-false result.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public interface BooleanCallback {
    public void onResult(boolean result);
}
