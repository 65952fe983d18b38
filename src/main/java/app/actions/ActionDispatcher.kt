/*
 * Routes the results of Google sign-in, photo picking, permission prompts, geofence registration
 * and site loading into the app's screens and services through one dispatcher type. Each instance
 * is built with an integer tag, and that tag picks a branch inside whichever callback method
 * fires. Each branch casts owner and payload to the types it expects, so the creator must pair
 * them with the tag. Results move from the platform or SDK callback into the navigator, the
 * application's SDK and preferences, a GeofenceManager's tracked list, or a waiting latch.
 */
package app.actions

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.config.ResultSink

import app.geofence.GeofenceManager
import app.camera.MainNavigator
import app.hero.RegistrationFormFragment
import app.photo.PhotoResultCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.ActionCallback2
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.EventCategory
import com.vallera.branovan.android.client.whitelabel.lib.utils.GoogleSignInHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.LoginConsumerListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallbackWrapper
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionResultHandler
import com.vallera.branovan.android.client.whitelabel.lib.utils.PermissionHelper
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.Site
import app.host.ActivityHolder
import timber.log.Timber
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * One class serves several callback interfaces. tag selects the behaviour, and owner and payload are
 * cast to whatever that tag expects, so a mismatched combination throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class ActionDispatcher(
    @JvmField val tag: Int,
    @JvmField val owner: Any?,
    @JvmField val payload: Any?
) :
    ResultSink,
    ActionCallback2,
    OnCompleteListener<Any?>,
    ActivityResultCallback<Any?> {

    /**
     * Tag 6 handles a Google sign-in activity result, and every other tag treats the result as an
     * optional picked Uri.
     */
    override fun onActivityResult(o: Any?) {
        // Stays null unless the sign-in intent yields an account that carries an ID token, and
        // that null alone decides which branch runs below.
        var idToken: String? = null
        when (tag) {
            6 -> {
                val result = o as ActivityResult
                val signInHandler = owner as GoogleSignInHandler
                val data = result.data
                try {
                    // getResult throws ApiException when sign-in failed, so a failed or cancelled
                    // sign-in leaves idToken null instead of propagating.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException::class.java) as GoogleSignInAccount?
                    if (account != null) {
                        idToken = account.idToken
                    }
                } catch (exc: ApiException) {
                    // The exception is only logged, and control falls through to the no-token
                    // branch.
                    Timber.e(exc, "Caught api exception when handling google token")
                }
                // Both branches cast host to WhiteLabelMainActivity, so for tag 6 payload must be
                // that activity.
                val host = payload as ScreenHost
                if (idToken != null) {
                    val activity = host as WhiteLabelMainActivity
                    (activity.application as WhiteLabelApplication).eventBus.logItemEvent(
                        EventCategory.SIGN_IN,
                        "googleLoginStarted"
                    )
                    // The progress indicator appears only if a login fragment is currently found,
                    // and the login request below is sent either way.
                    activity.navigator.findLoginFragment()?.showProgressFor("Logging in")
                    (activity.application as WhiteLabelApplication).sdk.loginConsumer(
                        LoginConsumerListener(host),
                        AccessToken.Builder().setType(AccessTokenType.GOOGLE)
                            .setAccessToken(idToken)
                            .build()
                    )
                } else {
                    // Without a token the in-progress login is cleared and a message is shown instead of
                    // starting a login.
                    val activity: Activity = host as WhiteLabelMainActivity
                    (activity.application as WhiteLabelApplication).preferences.clearInProgressExternalLogin()
                    // The toast text is a theme string looked up through the activity, shown after
                    // the stored in-progress external login is cleared.
                    DisplayUtils.showToast(activity, AppUtils.getThemeString(activity, 2131886383))
                }
                // Runs after both branches, so the launcher is released whether or not a login
                // started, and nothing is unregistered when launcher is null.
                signInHandler.launcher?.unregister()
            }

            else -> {
                // A null Uri, as when picking returns nothing, reaches the callback as null
                // without calling the PhotoResultCallback.
                val uri = o as Uri?
                val callback = owner as (Any?) -> Any?
                if (uri != null) {
                    // The owner callback receives whatever resolve maps the picked Uri to.
                    callback.invoke((payload as PhotoResultCallback).resolve(uri))
                } else {
                    callback.invoke(null)
                }
            }
        }
    }

    /**
     * Tag 1 opens the registration form, tag 4 requests notification permission, and any other tag
     * requests Bluetooth scan permission.
     */
    override fun onAction() {
        when (tag) {
            1 -> {
                (owner as MainNavigator).switchFragment(
                    payload as RegistrationFormFragment,
                    true,
                    true,
                    true
                )
            }

            4 -> {
                val resultHandler = payload as PermissionResultHandler
                val holder = owner as ActivityHolder
                val permissionHelper = (holder.application as WhiteLabelApplication).permissionChecker
                // The permission outcome reaches the handler in payload through this wrapper, and
                // the request is registered on the activity's result registry.
                val callback = BooleanCallbackWrapper(resultHandler, 0)
                val activity = holder.activity as WhiteLabelMainActivity
                PermissionHelper.requestPermissions(
                    activity.activityResultRegistry,
                    callback,
                    "android.permission.POST_NOTIFICATIONS"
                )
            }

            else -> {
                val holder = owner as ActivityHolder
                val permissionHelper = (holder.application as WhiteLabelApplication).permissionChecker
                val callback = BooleanCallbackWrapper(payload as PermissionResultHandler, 0)
                val activity = holder.activity as WhiteLabelMainActivity
                PermissionHelper.requestPermissions(
                    activity.activityResultRegistry,
                    callback,
                    "android.permission.BLUETOOTH_SCAN"
                )
            }
        }
    }

    /**
     * Every tag runs the same branch, so owner must be a GeofenceManager and payload the HashSet
     * of fences that were submitted.
     */
    override fun onComplete(task: Task<Any?>) {
        when (tag) {
            else -> {
                val tracker = this.owner as GeofenceManager
                Timber.d(
                    "Adding geofences done, success: %s",
                    task.isSuccessful
                )
                val success = task.isSuccessful
                val trackedFences = tracker.trackedFences
                // On success addAllAbsent appends only fences not already tracked, so a repeated
                // completion adds no duplicates; the cast requires trackedFences to be a
                // CopyOnWriteArrayList.
                if (success) {
                    (trackedFences as CopyOnWriteArrayList<Any?>).addAllAbsent(this.payload as HashSet<*>)
                    Timber.d(
                        "After adding, now remembering %s tracked geofences",
                        trackedFences.size
                    )
                } else {
                    // On failure the whole tracked list is emptied, not just the fences from this
                    // request.
                    Timber.w("Failed to add fences, going to clear the existing fence list")
                    trackedFences.clear()
                }
                // The setup pass that requested this add ends here (see GeofenceManager.registerFences).
                synchronized(tracker.lock) {
                    // Written while holding tracker.lock, so the reset is ordered with any other
                    // access guarded by that lock.
                    tracker.pendingSetupTime = 0L
                }
            }
        }
    }

    /**
     * The results are cast to sites for every tag; tag 0 compares them with the consumer's site,
     * and other tags start geofence monitoring.
     */
    override fun accept(results: ArrayList<*>) {
        val t = results as ArrayList<Site>
        when (tag) {
            0 -> {
                val activity = this.owner as WhiteLabelMainActivity
                val attributes = (payload as Consumer).attributes
                if (attributes != null) {
                    // For example, with site attribute "a" and loaded site keys "b" and "c",
                    // nothing matches and the list is posted; a missing site attribute or null
                    // attributes posts nothing.
                    val site = attributes["site"]
                    // Only offer the site list when the consumer's site is not among the loaded sites.
                    if (site != null && t.none { it.siteKey == site }) {
                        // Navigation goes through runOnMainThread, with tag 20 selecting what
                        // DispatchRunnable does with the navigator and the site list.
                        DisplayUtils.runOnMainThread(DispatchRunnable(20, activity.navigator, t))
                    }
                }
            }

            else -> {
                // Monitoring starts before the latch in payload is counted down, so a thread
                // waiting on it resumes only after startGeofenceMonitoring has returned.
                Timber.d("Starting region monitoring")
                (owner as WhiteLabelApplication).startGeofenceMonitoring(t)
                (payload as CountDownLatch).countDown()
            }
        }
    }

}
