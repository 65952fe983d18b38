/*
 * Serves as one holder class for several unrelated roles, and the constructor used decides which
 * role applies. One role is an opening-hours view over a bundler, and another wraps a bundle for
 * offer availabilities. It also configures the toolbar of a weakly held activity, writes one
 * preference, acts as a click callback, and handles the Facebook login callbacks. Each constructor
 * fixes kind and target, and a caller must only use the members that match that pairing. The
 * extension functions convert between lists of availability bundles and OfferAvailability objects
 * in both directions.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

import app.actions.ClickAction
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.AccessTokenType
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OpeningHour
import com.vallera.branovan.android.sdk.model.OpeningHours
import java.io.File
import java.lang.ref.WeakReference
import models.BundleModel

/**
 * The holder keeps a kind code and a target, and each member casts target to the type its own
 * constructor stored. Calling a member meant for another kind throws ClassCastException. Each
 * weekday getter needs target to be an OpeningHoursBundler.
 */
class MultiTypeHolder : OpeningHours, ActionCallback, FacebookCallback<LoginResult> {
    /**
     * The bundle constructor sets 0, the activity constructor 2, the preferences constructor 3 and
     * the context constructor 4, while the general constructor accepts any value. onAction tests
     * for 7, and the Facebook callbacks expect 6.
     */
    val kind: Int
    val target: Any?

    override fun getMonday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.mon")
    /**
     * Each weekday getter passes its own "ot." day key to getBundlesFor, and the bank-holiday
     * getter below uses its own key in the same way.
     */
    override fun getTuesday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.tue")
    override fun getWednesday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.wed")
    override fun getThursday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.thu")
    override fun getFriday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.fri")
    override fun getSaturday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.sat")
    override fun getSunday(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.sun")
    override fun getBankHolidays(): List<OpeningHour?> =
        ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler, "ot.ban")

    /**
     * The caller must pair the kind with a matching target. Kind 7 needs a WhiteLabelMainActivity
     * and kind 6 a LoginButtonHolder, and in onAction any other kind needs a Runnable.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * A null bundle leaves target null, which is how an absent availabilities entry in an offer
     * reads back as null.
     */
    constructor(bundle: Bundle?) {
        kind = 0
        val log = Timber.asTree()
        log.v("Offeravailabilities bundler bundle :%s", bundle)
        if (bundle != null) {
            log.v("Offeravailabilities bundler bundle creating new tag")
            target = BundleModel(11, this, bundle)
        } else {
            target = null
        }
        log.v("Offeravailabilities bundler DONE")
    }

    constructor(activity: AppCompatActivity) {
        kind = 2
        // The activity is held weakly so that this holder does not keep it alive. setupToolbar
        // does nothing once the activity has been collected.
        target = WeakReference(activity)
        activity.supportActionBar?.show()
    }

    constructor(preferences: AppPreferences) {
        kind = 3
        target = preferences
    }

    constructor(context: Context) {
        kind = 4
        target = context
    }

    /**
     * Every element must be a Bundle or null, or the cast throws ClassCastException. The output
     * keeps the order and length of the input, and toBundles in the companion does the reverse.
     */
    fun ArrayList<*>.toOfferAvailabilities(): ArrayList<OfferAvailability?> {
        val result = ArrayList<OfferAvailability?>()
        for (b in this) {
            result.add(
                ModelUtils.OfferAvailabilityBundler(
                    b as Bundle?
                ).getOfferAvailability()
            )
        }
        return result
    }

    /**
     * Content URI under which the FileProvider of [authority] serves [file].
     */
    fun getFileUri(context: Context, authority: String, file: File): Uri {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths that
        // the provider is configured to share.
        return FileProvider.getUriForFile(context, authority, file)
    }

    /**
     * This needs the preferences constructor. A null value removes the key instead of storing
     * null, and apply commits the change asynchronously.
     */
    fun setPreferenceValue(value: String?) {
        val preferences = target as AppPreferences
        if (value != null) {
            preferences.sharedPreferences.edit().putString(AppPreferences.APPLE_STATE, value).apply()
        } else {
            preferences.sharedPreferences.edit().remove(AppPreferences.APPLE_STATE).apply()
        }
    }

    /**
     * This needs the activity constructor. With prim true, the toolbar must be non-null whenever
     * the activity has an action bar, because its navigation click is then wired back to this
     * holder. The title is hidden in both branches.
     */
    fun setupToolbar(toolbar: Toolbar?, prim: Boolean) {
        val log = Timber.asTree()
        log.d("Setting toolbar toggle...")
        // If the activity has already been collected, the method returns without logging anything.
        val other = (target as WeakReference<AppCompatActivity?>).get()
        if (other != null) {
            other.setSupportActionBar(toolbar)
            val ab = other.supportActionBar
            if (ab != null) {
                if (prim) {
                    ab.setDisplayShowTitleEnabled(false)
                    ab.setDisplayHomeAsUpEnabled(true)
                    ab.setHomeButtonEnabled(true)
                    toolbar!!.setNavigationOnClickListener(ClickAction(this, 14))
                } else {
                    ab.setDisplayShowTitleEnabled(false)
                    ab.setDisplayHomeAsUpEnabled(false)
                }
            } else {
                log.w("Cannot configure action bar, ab is null!")
            }
        }
    }

    /**
     * Kind 7 opens the system app-details settings screen for the activity's own package. Every
     * other kind runs target as a Runnable. In that branch a wrong target type, a null target or a
     * failure inside run is caught and logged, not thrown, but the kind 7 branch has no such
     * guard.
     */
    override fun onAction() {
        when (kind) {
            7 -> {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                val activi = target as WhiteLabelMainActivity?
                intent.data = Uri.parse("package:" + activi!!.packageName)
                activi.startActivity(intent)
            }
            else -> try {
                (target as Runnable?)!!.run()
            } catch (ex: Exception) {
                Timber.e(ex, "Exception when calling on right button clicked")
            }
        }
    }

    /**
     * Kind 6 (target a LoginButtonHolder): a Facebook sign-in that succeeded logs the consumer in
     * with its access token, as the other external logins do.
     */
    override fun onSuccess(result: LoginResult) {
        val holder = target as LoginButtonHolder
        Timber.d("Logging in via facebook...")
        val accessToken = AccessToken.Builder()
            .setType(AccessTokenType.FACEBOOK)
            .setAccessToken(result.accessToken?.token)
            .build()
        // The Facebook token string is put into the SDK's AccessToken and sent to the consumer
        // login. LoginCallbackListener then handles the result for the holder's activity.
        holder.getApplication2().sdk!!.loginConsumer(
            LoginCallbackListener(holder.activity, LoginProvider.FACEBOOK), accessToken)
    }

    /**
     * Kind 6: a cancelled Facebook sign-in ends the external login.
     */
    override fun onCancel() {
        (target as LoginButtonHolder).getApplication2().preferences!!.resetExternalLogin()
    }

    /**
     * Kind 6: a failed Facebook sign-in ends the external login and is shown.
     */
    override fun onError(error: FacebookException) {
        Timber.e(error, "Facebook login failed")
        val application = (target as LoginButtonHolder).getApplication2()
        // The external-login state is reset before the message is shown, just as in onCancel.
        application.preferences!!.resetExternalLogin()
        DisplayUtils.showResourceMessage(application, 2131886245)
    }

    companion object {
        /**
         * Every element must be an OfferAvailability or null. Each one becomes a bundle at the
         * same position in the result.
         */
        fun List<*>.toBundles(): ArrayList<Bundle?> {
            val result = ArrayList<Bundle?>()
            for (o in this) {
                result.add(ModelUtils.OfferAvailabilityBundler(o as OfferAvailability?).getBundle())
            }
            return result
        }
    }
}
