package app.hero

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import app.actions.ScreenHost
import com.vallera.branovan.android.client.whitelabel.lib.utils.GoogleSignInHandler
import java.lang.ref.WeakReference

/**
 * Google sign-in state of one sign-in button: the activity, held weakly, and the launcher that
 * was registered for the last sign-in, which ActionDispatcher (tag 6) unregisters on the result.
 */
internal class GoogleSignInHolder(activity: ScreenHost) : GoogleSignInHandler {
    val activityRef = WeakReference(activity)
    var signInLauncher: ActivityResultLauncher<Intent>? = null

    override val launcher: ActivityResultLauncher<Intent>?
        get() = signInLauncher
}
