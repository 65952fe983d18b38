package com.vallera.branovan.android.client.whitelabel.lib.utils

import app.actions.ClickAction
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.widget.Toolbar
import com.microsoft.identity.common.java.authorities.a_2
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OpeningHours
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import models.BundleModel

/**
 * The holder keeps a kind code and a target, and each member casts target to the type its own
 * constructor stored. Calling a member meant for another kind throws ClassCastException. Each
 * weekday getter needs target to be an OpeningHoursBundler or null.
 */
class MultiTypeHolder : OpeningHours, ActionCallback {
    val kind: Int
    val target: Any?

    override val monday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.mon")
    override val tuesday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.tue")
    override val wednesday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.wed")
    override val thursday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.thu")
    override val friday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.fri")
    override val saturday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.sat")
    override val sunday: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.sun")
    override val bankHolidays: List<OfferAvailability>?
        get() = ModelUtils.OpeningHoursBundler.getBundlesFor(target as ModelUtils.OpeningHoursBundler?, "ot.ban")

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 0. A null bundle leaves target null, so getters that cast target get null instead of a
     * bundle-backed model.
     */
    constructor(bundle: Bundle?) {
        kind = 0
        val log = xd.d_2.a
        log.j("Offeravailabilities bundler bundle :%s", bundle)
        if (bundle != null) {
            log.j("Offeravailabilities bundler bundle creating new tag")
            // The holder hands itself to BundleModel before its own construction has finished.
            target = BundleModel(11, this, bundle)
        } else {
            target = null
        }
        log.j("Offeravailabilities bundler DONE")
    }

    constructor(activity: k.j_2) {
        kind = 2
        // The activity is held weakly so the holder does not keep it alive. Once it is collected,
        // setupToolbar does nothing.
        target = WeakReference(activity)
        activity.supportActionBar?.p()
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
     * Every element must be a Bundle or null, otherwise the cast throws. An empty list gives an
     * empty result.
     */
    fun ArrayList<*>.toOfferAvailabilities(): ArrayList<OfferAvailability> {
        val result = ArrayList<OfferAvailability>()
        for (b in this) {
            result.add(
                ModelUtils.OfferAvailabilityBundler(
                    b as Bundle?
                ).offerAvailability
            )
        }
        return result
    }

    fun getFileUri(context: Context, authority: String, file: File): Uri {
        val provider = i1.k_2.c(context, authority)
        val path: String
        // The canonical path resolves ".." and symlinks, so roots are compared against the real
        // location. An unresolvable file surfaces as IllegalArgumentException.
        path = try {
            file.canonicalPath
        } catch (e: IOException) {
            throw IllegalArgumentException(
                "Failed to resolve canonical path for $file"
            )
        }

        // Find the most-specific root path
        var mostSpecific: Map.Entry<String?, File>? = null
        for (root in provider.b.entries) {
            val rootPath = root.value.path
            // The strict ">" keeps the first of several roots with equal length.
            if (i1.j_2.a(path, rootPath) && (mostSpecific == null
                            || rootPath.length > mostSpecific.value.path.length)
            ) {
                mostSpecific = root
            }
        }
        return if (mostSpecific != null) {
            val rootPath = mostSpecific.value.path
            val subPath: String
            // Drops the separator after the root. A root ending in "/" has already consumed it,
            // otherwise one extra character is skipped.
            subPath = if (rootPath.endsWith("/")) {
                path.substring(rootPath.length)
            } else {
                path.substring(rootPath.length + 1)
            }
            // The key is fully encoded, but the sub path keeps "/" so nested folders stay as path
            // segments.
            val uriPath = Uri.encode(mostSpecific.key) + '/' + Uri.encode(
                subPath, "/"
            )
            Uri.Builder()
                .scheme("content")
                .authority(provider.a)
                .encodedPath(uriPath)
                .build()
        } else {
            throw IllegalArgumentException(a_2.k("Failed to find configured root that contains ", path))
        }
    }

    /**
     * A null value removes the key rather than storing null. apply() commits asynchronously.
     */
    fun setPreferenceValue(value: String?) {
        val preferences = target as AppPreferences
        if (value != null) {
            preferences.sharedPreferences.edit().putString(AppPreferences.VALUE_KEY, value).apply()
        } else {
            preferences.sharedPreferences.edit().remove(AppPreferences.VALUE_KEY).apply()
        }
    }

    /**
     * With prim set, the up button is shown and navigation clicks go to this holder's action 14,
     * so toolbar must then be non-null.
     */
    fun setupToolbar(toolbar: Toolbar?, prim: Boolean) {
        val log = xd.d_2.a
        log.b("Setting toolbar toggle...")
        val other = (target as WeakReference<k.j_2?>).get()
        if (other != null) {
            other.setSupportActionBar(toolbar)
            val ab = other.supportActionBar
            if (ab != null) {
                if (prim) {
                    ab.q()
                    ab.n(true)
                    ab.o()
                    toolbar!!.setNavigationOnClickListener(ClickAction(this, 14))
                } else {
                    ab.q()
                    ab.n(false)
                }
            } else {
                log.m("Cannot configure action bar, ab is null!")
            }
        }
    }

    /**
     * Kind 7 opens the system app-details screen for the activity's package. Every other kind runs
     * target as a Runnable. Any exception is logged and not rethrown, including the one thrown for
     * a null target.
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
                xd.d_2.a.d(ex, "Exception when calling on right button clicked")
            }
        }
    }

    companion object {
        /**
         * Every element must be an OfferAvailability or null, otherwise the cast throws.
         */
        fun List<*>.toBundles(): ArrayList<Bundle> {
            val result = ArrayList<Bundle>()
            for (o in this) {
                result.add(ModelUtils.OfferAvailabilityBundler(o as OfferAvailability?).bundle)
            }
            return result
        }
    }
}
