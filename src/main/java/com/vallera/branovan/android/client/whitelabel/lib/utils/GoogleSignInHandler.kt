package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * Starts the Google sign-in screen through its launcher; ActionDispatcher (tag 6) reads the result
 * and unregisters the launcher afterwards.
 */
interface GoogleSignInHandler {
    val launcher: ActivityResultLauncher<Intent>?
}
