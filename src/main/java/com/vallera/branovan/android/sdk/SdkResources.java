/*
 * Has no members beyond a private constructor, so it cannot be instantiated.
 */
package com.vallera.branovan.android.sdk;

public final class SdkResources {

    private SdkResources() {
    }
}
