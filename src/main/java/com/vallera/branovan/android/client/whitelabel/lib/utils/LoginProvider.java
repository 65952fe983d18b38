/*
 * AppPreferences stores these constants by name(), so renaming one changes what older saved values
 * read back as.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public enum LoginProvider {
    FACEBOOK,
    GOOGLE,
    AZURE,
    APPLE,
    OAUTH,
    NONE
}
