package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AdditionalText
import com.vallera.branovan.android.client.whitelabel.lib.model.Optin
import com.vallera.branovan.android.client.whitelabel.lib.model.SelectList
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OfferStatus
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.TransactionType
import fragments.HeaderImageFragment
import fragments.OverlayFragment
import fragments.OverlayPageFragment
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger
import optin.OptinRadioView
import app.optin.ui.OptinRelativeView
import optin.OptinView
import targets.HeaderImageTarget
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * True when the string is null or only contains characters up to and including a space.
 */
val String?.isStringBlank: Boolean
    get() = this == null || this.trim { it <= ' ' }.length <= 0

/**
 * True when the sequence is null or only contains characters up to and including a space.
 */
val CharSequence?.isCharSequenceBlank: Boolean
    get() = this == null || this.toString().trim { it <= ' ' }.length <= 0

fun Bundle?.getParcelableCompat(key: String): Any? {
    // The typed overload exists only from Android 13; older versions use the deprecated untyped
    // call.
    return if (AppVersionUtils.isAtLeastAndroid13()) {
        this?.getParcelable(key, Any::class.java)
    } else {
        //deprecated implementation
        this?.getParcelable(key)
    }
}

fun ArrayList<Displayable>.sortByLocation(location: Location?) {
    xd.d_2.a.b("Sorting by location, current location:$location")
    // A null location leaves the list order unchanged.
    if (location != null) {
        sortWith(DistanceComparator(location))
    }
    xd.d_2.a.b("Sorted by location, current location:$location")
}

/**
 * Compares every field of [ourFields] that has a known type with the same field of [otherFields].
 */
fun fieldsMatch(
    fieldTypes: HashMap<String, IntHolder>,
    ourFields: Map<String, Any?>,
    otherFields: Map<String, Any?>
): Boolean {
    // Only keys present in [ourFields] are checked, so extra keys in [otherFields] never cause a
    // mismatch. Values are cast to String?, so a non-string value throws ClassCastException.
    ourFields.forEach {
        val fieldType = fieldTypes[it.key]
        //Fields without a known type are skipped
        if (fieldType != null) {
            when (fieldType.value) {
                0 -> {
                    var ourYesNo = it.value as String?
                    var theirYesNo = otherFields[it.key] as String?
                    val yesMap = listOf("1", "true")
                    val noMap = listOf("0", "false", "", null)
                    val blankOption = listOf("", null)
                    val yesNoMaps = listOf(yesMap, noMap, blankOption)
                    var foundYesOrNo = false
                    for (map in yesNoMaps) {
                        // Both values must fall into the same group. "1" and "true" match each
                        // other, as do any two of "0", "false", "" and null. "1" against null is a
                        // mismatch.
                        if (map.contains(ourYesNo) && map.contains(theirYesNo)) {
                            foundYesOrNo = true
                            break
                        }
                    }
                    if (!foundYesOrNo) {
                        return false
                    }
                }

                1 -> {
                    val ourArray = it.value as String?
                    val theirArray = otherFields[it.key] as String?
                    val ourArrayList = (ua.k_2.o(ourArray, ",")?.split(",") ?: listOf())
                    val theirArrayList = (ua.k_2.o(theirArray, ",")?.split(",") ?: listOf())
                    if (ourArrayList.isEmpty() && theirArrayList.isEmpty()) {
                        //Nothing is defined... That is a match.
                    } else {
                        var combinedFilteredArraySet = ourArrayList.toMutableSet().apply {
                            removeAll(theirArrayList)
                        }
                        val theirOtherSet = theirArrayList.toMutableSet().apply {
                            removeAll(ourArrayList)
                        }
                        combinedFilteredArraySet = combinedFilteredArraySet.toMutableSet().apply {
                            retainAll(theirOtherSet)
                        }
                        if (combinedFilteredArraySet.isNotEmpty()) {
                            return false
                        }
                    }
                }

                else -> {
                    // Null and "" count as equal here; any other difference is a mismatch.
                    val fieldOne = it.value as String?
                    val fieldTwo = otherFields[it.key] as String?
                    if ((fieldOne ?: "") != (fieldTwo ?: "")) {
                        return false
                    }
                }
            }
        }
    }
    //If we have not reached a false condition, then we have a match!
    return true
}

/**
 * When not required this always matches. Otherwise the match is exact, and two nulls count as
 * equal.
 */
fun matchesIfRequired(ours: String?, their: String?, required: Boolean): Boolean {
    if (!required) {
        return true;
    }
    return ours == their;
}

/**
 * A null offer, or one without a transaction id, is never claimable.
 */
fun Offer?.isClaimable() = this?.transactionId != null &&
        status == OfferStatus.AVAILABLE


fun loadImageUrl(context: Context, url: GlideUrl, view: ImageView) {
    val options = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    // Always requests a GIF decode, whatever the URL.
    Glide.with(context).asGif().load(url).apply(options).into(view)
}

fun loadImageWithContext(context: Context?, url: GlideUrl, view: ImageView?) {
    if (context != null) {
        val options = context.resources.buildRequestOptions()
        loadGlideImage(options, context, url, view)
    } else {
        xd.d_2.a.m("Could not load image with GlideUrl")
    }
}

fun Fragment?.loadResourceImage(
    @DrawableRes resourceId: Int,
    imageView: ImageView?
) {
    val fragment = this
    // The fragment must be attached so its resources and context exist. A detached or null
    // fragment only logs.
    if (fragment?.isAdded == true) {
        val options = fragment.resources.buildRequestOptions()
        loadResourceImage(options, fragment.context, resourceId, imageView)
    } else {
        xd.d_2.a.m("Could not load image with int resourceId")
    }
}

fun Fragment?.loadImageUrl(url: GlideUrl, imageView: ImageView?) {
    val fragment = this
    if (fragment?.isAdded == true) {
        val options = fragment.resources.buildRequestOptions()
        loadGlideImage(options, fragment.context, url, imageView)
    } else {
        xd.d_2.a.m("Could not load image with GlideUrl")
    }
}

fun HeaderImageFragment.loadImageUrl(
    url: GlideUrl,
    overrideWidth: Int,
    overrideHeight: Int,
    target: HeaderImageTarget
) {
    val fragment = this
    if (fragment.isAdded) {
        val options = fragment.resources.buildRequestOptions().override(overrideWidth, overrideHeight)
        val context = fragment.context
        if (options != null && context != null) {
            val manager = Glide.with(context)
            if (url.toStringUrl().isGifUrl()) {
                // The cast is unchecked, so [target] must accept a GifDrawable whenever the URL
                // looks like a GIF.
                @Suppress("UNCHECKED_CAST")
                manager
                    .asGif()
                    .load(url)
                    .apply(options)
                    .into(target as Target<GifDrawable>)
            } else {
                manager
                    .`as`(Drawable::class.java)
                    .load(url)
                    .apply(options)
                    .into(target)
            }
        } else {
            xd.d_2.a.c("Could not load image")
        }
    } else {
        xd.d_2.a.m("Could not load image with GlideUrl overriding size")
    }
}

fun Fragment?.loadImageUrl(
    url: GlideUrl,
    overrideWidth: Int,
    overrideHeight: Int,
    imageView: ImageView?
) {
    val fragment = this
    if (fragment?.isAdded == true) {
        var options = fragment.resources.buildRequestOptions()
        options = options.override(overrideWidth, overrideHeight)
        loadGlideImage(options, fragment.context, url, imageView)
    } else {
        xd.d_2.a.m("Could not load image with GlideUrl overriding size")
    }
}

fun Fragment.loadImageUrl(
    url: GlideUrl,
    imageView: Target<Drawable>
) {
    Glide.with(this)
        .asDrawable()
        .load(url)
        .into(imageView)
}

/**
 * Wraps every item and keeps those that are not already in the saved "my stuff" list.
 */
fun List<*>.excludeSavedDisplayables(application: WhiteLabelApplication? = null): ArrayList<Displayable?> {
    val displayables = ArrayList<Displayable?>()
    // Without an application the result is empty.
    if (application == null) {
        xd.d_2.a.c("Application is null")
        return displayables
    }
    forEach { item ->
        Displayable.wrap(item)?.let { wrapped ->
            //mystuff
            var excluded = false
            // The saved list is read and scanned again for every item. An item is dropped when any
            // saved entry has the same key, and items that cannot be wrapped are logged and
            // dropped.
            @Suppress("UNCHECKED_CAST")
            val myStuff = application.dataStore.getModel("list.mystuff") as List<Displayable>
            myStuff.forEach { displayable ->
                if (wrapped.getKey() == displayable.getKey()) {
                    excluded = true
                }
            }
            if (!excluded) {
                displayables.add(Displayable.wrap(item))
            }
        } ?: run {
            xd.d_2.a.c("Displayable is null")
        }
    }
    return displayables;
}

fun List<*>.filterDisplayables(): ArrayList<Displayable?> {
    val displayables = ArrayList<Displayable?>()
    forEach { item ->
        val displayable = Displayable.wrap(item)
        // Items that cannot be wrapped are dropped, so the result never holds null despite its
        // element type.
        if (displayable != null) {
            displayables.add(displayable)
        }
    }
    return displayables;
}

fun Resources.buildRequestOptions(): RequestOptions {
    var options = RequestOptions()
    // The Glide request timeout, in milliseconds, comes from the placeholder_res integer resource.
    options = options.timeout(this.getInteger(R.integer.placeholder_res))
    return options
}

fun nonNullBundle(bundle: Bundle?): Bundle {
    return bundle ?: Bundle()
}

// region Fragment/Activity transaction helpers

fun FragmentActivity?.finishFragmentTransaction() {
    val supportFragmentManager = this?.supportFragmentManager
    if (supportFragmentManager != null) {
        try {
            // popBackStackImmediate throws IllegalStateException once state is saved. It is logged
            // rather than crashing.
            supportFragmentManager.popBackStackImmediate();
        } catch (iex: IllegalStateException) {
            xd.d_2.a.l(iex)
        }
    }
}

fun FragmentManager?.addFragmentTransaction(
    tag: String?,
    flags: Int
) {
    if (this != null) {
        try {
            // Pops the back stack down to [tag], with [flags] such as POP_BACK_STACK_INCLUSIVE. A
            // null manager does nothing.
            this.popBackStack(tag, flags)
        } catch (iex: IllegalStateException) {
            xd.d_2.a.l(iex)
        }
    }
}

/**
 * Adds the fragment to the manager once the lifecycle owner is resumed.
 */
fun addFragmentWhenResumed(
    lifecycleOwner: LifecycleOwner,
    manager: FragmentManager,
    fragment: Fragment
) {
    // withResumed suspends until the owner is resumed. If the owner is destroyed first, the scope
    // is cancelled and the fragment is never added. The fragment is added without a container or
    // tag.
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.withResumed {
            manager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
        }
    }
}

fun Fragment?.isOverlayFragment(): Boolean {
    return this is OverlayFragment || this is OverlayPageFragment
}

// endregion Fragment/Activity transaction helpers

// region Extension methods

fun String?.toIsoDateString(): String? {
    if (this == null) {
        return null
    }
    // The trailing 'Z' is a quoted literal, so no zone is parsed. Input and output both use the
    // default zone, so the date part comes back as written. Text that does not parse is logged and
    // yields null.
    val dateFormatInput = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val dateFormatOutput = "yyyy-MM-dd"
    val simpleInputFormat = SimpleDateFormat(dateFormatInput, Locale.ENGLISH)
    try {
        val dateResult: Date? = simpleInputFormat.parse(this)
        dateResult?.let { date ->
            val simpleOutputFormat = SimpleDateFormat(dateFormatOutput, Locale.ENGLISH)
            return simpleOutputFormat.format(date)
        }
    } catch (ex: Exception) {
        xd.d_2.a.c("Could not parse date %s", this)
    }
    return null
}

fun Displayable.isQuestOffer(): Boolean {
    // The comparison ignores case. Items that are not offers are never quest offers.
    return (item as? Offer)?.campaignType?.lowercase(Locale.ROOT) == "quest"
}

fun Offer.isAvailableAtCurrentHour(): Boolean {
    var isAvailable: Boolean = false;
    xd.d_2.a.b("isAvailable at current hour check")
    val tz = TimeZone.getDefault()
    val date = Date()
    val calendar = GregorianCalendar(tz)
    calendar.time = date
    //We have availabilities... Lets check
    this.availability?.let {
        xd.d_2.a.b("has availabilities!")
        // The weekday comes from the device's default time zone.
        val currentDay = calendar.get(Calendar.DAY_OF_WEEK)
        val todayAvailability: List<OfferAvailability?> = when (currentDay) {
            Calendar.SUNDAY -> {
                it.sunday
            }

            Calendar.MONDAY -> {
                it.monday
            }

            Calendar.TUESDAY -> {
                it.tuesday
            }

            Calendar.WEDNESDAY -> {
                it.wednesday
            }

            Calendar.THURSDAY -> {
                it.thursday
            }

            Calendar.FRIDAY -> {
                it.friday
            }

            Calendar.SATURDAY -> {
                it.saturday
            }

            else -> {
                listOf()
            }
        }
        val openingCalendar = GregorianCalendar(tz)
        openingCalendar.time = date
        val closingCalendar = GregorianCalendar((tz))
        closingCalendar.time = date
        run kotlin@{
            todayAvailability.forEach {
                // Each window holds "HH:mm" start and end times applied to today. Both bounds are
                // exclusive, so the exact opening second is not available.
                val openingTimeArray = it?.startTime?.split(":") ?: listOf()
                val closingTimeArray = it?.endTime?.split(":") ?: listOf()
                openingCalendar.set(Calendar.HOUR_OF_DAY, openingTimeArray[0].toInt())
                openingCalendar.set(Calendar.MINUTE, openingTimeArray[1].toInt())
                openingCalendar.set(Calendar.SECOND, 0)
                closingCalendar.set(Calendar.HOUR_OF_DAY, closingTimeArray[0].toInt())
                closingCalendar.set(Calendar.MINUTE, closingTimeArray[1].toInt())
                closingCalendar.set(Calendar.SECOND, 0)
                val isOpen = calendar.after(openingCalendar) && calendar.before(closingCalendar)
                isAvailable = isOpen
                // Stops at the first open window; if none is open the result stays false. An offer
                // with no availability object is unavailable.
                if (isOpen) {
                    return@kotlin
                }
            }
        }
    }
    xd.d_2.a.b("Available check result isAvailable? :$isAvailable")
    return isAvailable
}

// region SHORTCUT BADGING METHODS - ShortcutBadging

/**
 * Attempts to update the "badge" count on the launcher icon
 * and returns either success or failure.
 *
 * @param count  Either the zero or the actual count number
 * @return true if update succeed, otherwise false
 */
fun WhiteLabelApplication?.updateBadgeCount(count: Int): Boolean {
    try {
        var updated = true
        // The inner catch covers launchers that reject the badge. The outer catch turns any other
        // exception into false as well.
        try {
            ShortcutBadger.applyCountOrThrow(this, count)
        } catch (ex: ShortcutBadgeException) {
            if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                Log.d("ShortcutBadger", "Unable to execute badge", ex)
            }
            updated = false
        }
        return updated
    } catch (ex: Exception) {
        xd.d_2.a.a(ex, "Exception found while updating badge with count: %s", count)
        return false
    }
}

// endregion SHORTCUT BADGING METHOD - ShortcutBadging

/**
 * False for no availabilities or a single all-day availability.
 */
fun List<OfferAvailability?>?.hasLimitedAvailability(): Boolean {
    return this?.let{
        // A single window from "00:00" to "23:59" counts as all day. Two full-day windows still
        // count as limited. A null or empty list counts as unlimited.
        if(it.isEmpty() || (it.size <= 1 && (it.firstOrNull()?.startTime == "00:00" && it.firstOrNull()?.endTime == "23:59")))
            false
        else
            true
    } ?: false
}

fun Displayable.isTotalTypeOffer(): Boolean {
    if (isOffer()) {
        val totalTypes = listOf(
            TransactionType.TOTAL_COUNT,
            TransactionType.TOTAL_SPEND,
            TransactionType.TOTAL_UNITS
        )
        val offer = item as Offer?
        if (totalTypes.contains(offer?.transactionType)) {
            return true
        }
    }
    return false
}

/**
 * Adds a width (or "scale=none" for a zero width) query parameter to the image URL.
 */
fun String?.appendImageWidth(width: Double): String? {
    var workingUrl: String? = this
    if (workingUrl != null) {
        var wp = ""

        // Anything within 0.0001 of zero counts as zero. The Double is written as is, so 300.0
        // yields "width=300.0".
        wp = if (Math.abs(0.0 - width) < 0.0001) {
            "scale=none"
        } else {
            "width=$width"
        }

        if (!workingUrl.contains("?")) {
            workingUrl = workingUrl + "?" + wp
        } else {
            // Pattern.split drops trailing empty strings, so "a.png?" splits into one piece and
            // becomes "a.png?width=300.0". A URL with more than one "?" splits into three or more
            // pieces and comes back unchanged.
            val ub = Pattern.compile("\\?").split(workingUrl)
            xd.d_2.a.b("Split size:" + ub.size)
            if (ub.size == 1) {
                workingUrl = workingUrl + wp
            } else if (ub.size == 2) {
                val query: String = ub[1]
                // Any "width" in the query, in any case and also inside a longer name, leaves the
                // URL untouched.
                if (query.lowercase(Locale.getDefault()).contains("width")) {
                    xd.d_2.a.b("Skipping image attributing as already contains width")
                } else {
                    if (query.endsWith("&")
                        || query.endsWith("?")
                    ) {
                        workingUrl = workingUrl + wp
                    } else {
                        workingUrl = workingUrl + "&" + wp
                    }
                }
            }
        }
    }
    xd.d_2.a.b("attributing uri, out:$workingUrl")
    return workingUrl
}

fun String.isImageUrl(): Boolean {
    val lcase = this.lowercase(Locale.getDefault())
    val lowerCaseUrl = lcase
    // The extension may appear anywhere, including the path or query, so "x.pngs/y" matches.
    return (lowerCaseUrl.contains(".jpg")
        || lowerCaseUrl.contains(".jpeg")
        || lowerCaseUrl.contains(".png")
        || lowerCaseUrl.contains(".gif")
        || lowerCaseUrl.contains(".bmp")
        || lowerCaseUrl.contains(".webp")
        )

}

/**
 * Builds a GlideUrl for [url], sending the receiver as user agent when it is not blank.
 */
fun String?.userAgentGlideUrl(url: String): GlideUrl {
    try {
        // An empty or whitespace-only agent sends no User-Agent header. Any exception also falls
        // back to an empty header set.
        if (this != null && !this.isStringBlank) {
            val headers = LazyHeaders.Builder().addHeader("User-Agent", this).build()
            return GlideUrl(url, headers)
        }
        val headers = LazyHeaders.Builder().build()
        return GlideUrl(url, headers)
    } catch (ex: Exception) {
        xd.d_2.a.k(ex, "Exception found when getting user agent string from WebView")
        val headers = LazyHeaders.Builder().build()
        return GlideUrl(url, headers)
    }
}

/**
 * Loads the (blurred) welcome image, remembering the first available welcome image URL.
 */
fun loadWelcomeImage(application: WhiteLabelApplication?, view: ImageView?) {
    if (application != null) {
        val preferencesHelper = application.preferencesHelper
        if (preferencesHelper != null) {
            var imageUrl: String? =
                preferencesHelper.preferences.getString(PreferencesHelper.KEY_WELCOME_IMAGE_URL, null)
            // A stored URL wins. Otherwise the first non-blank hero image URL is saved, so later
            // calls skip the data store.
            if (imageUrl.isStringBlank) {
                @Suppress("UNCHECKED_CAST")
                val welcomeImages = application.dataStore.getModel("list.welcomeimages") as List<HeroImage>
                for (heroImage in welcomeImages) {
                    val heroImageUrl = heroImage.imageUrl
                    if (!heroImageUrl.isStringBlank) {
                        application.preferencesHelper.preferences.edit()
                            .putString(PreferencesHelper.KEY_WELCOME_IMAGE_URL, heroImageUrl).apply()
                        imageUrl = heroImageUrl
                        break
                    }
                }
            }
            if (!imageUrl.isStringBlank) {
                var blurRadius = 0
                var blurSampling: Int
                // A failure while reading resources keeps whatever radius was already read and
                // sets sampling to 0.
                try {
                    val resources = application.resources
                    if (resources != null) {
                        blurRadius = resources.getInteger(2131427355)
                        blurSampling = resources.getInteger(2131427356)
                    } else {
                        blurSampling = 0
                        blurRadius = 0
                    }
                } catch (ex: Exception) {
                    xd.d_2.a.k(ex, "Exception found while getting blur transformation settings from config.xml")
                    blurSampling = 0
                }
                // GIFs are loaded without the blur transformation and with the default disk cache.
                // [view] must be non-null on this path.
                if (imageUrl.isGifUrl()) {
                    val options = application.resources.buildRequestOptions()
                    Glide.with(application)
                        .asGif()
                        .load(application.userAgent.userAgentGlideUrl(imageUrl!!))
                        .apply(options)
                        .into(view!!)
                } else {
                    val glideUrl = application.userAgent.userAgentGlideUrl(imageUrl!!)
                    val blurTransformation = Ra.a_2(blurRadius, blurSampling)
                    // Still images skip the disk cache and animation, and load only when [view] is
                    // present.
                    val diskCacheStrategy = DiskCacheStrategy.NONE
                    if (view != null) {
                        val options = application.resources.buildRequestOptions()
                            .diskCacheStrategy(diskCacheStrategy)
                            .dontAnimate()
                            .transform(blurTransformation)
                        loadGlideImage(options, application, glideUrl, view)
                    } else {
                        xd.d_2.a.m("Could not load image with transform")
                    }
                }
            }
        }
    }
}

/**
 * Loads a drawable resource into the image view using Glide.
 */
fun loadResourceImage(
    options: RequestOptions?,
    context: Context?,
    @DrawableRes resourceId: Int,
    imageView: ImageView?
) {
    if (options != null && context != null && imageView != null) {
        val manager = Glide.with(context)
        manager
            .`as`(Drawable::class.java)
            .load(resourceId)
            .apply(options)
            .into(imageView)
    } else {
        xd.d_2.a.c("Could not load image")
    }
}

fun loadGlideImage(options: RequestOptions?, context: Context?, url: GlideUrl, imageView: ImageView?) {
    if (options != null && context != null && imageView != null) {
        var manager = Glide.with(context)
        // GIF-looking URLs are decoded as GifDrawable; everything else is decoded as a plain
        // Drawable.
        if (url.toStringUrl().isGifUrl()) {
            manager
                .asGif()
                .load(url)
                .apply(options)
                .into(imageView)
        } else {
            manager
                .`as`(Drawable::class.java)
                .load(url)
                .apply(options)
                .into(imageView)
        }
    } else {
        xd.d_2.a.c("Could not load image")
    }
}

/**
 * Checks if supplied URL is a Gif URL
 */
fun String?.isGifUrl(): Boolean {
    return this?.let {
        // Strings of five characters or fewer are never GIF URLs, so "a.gif" gives false. The
        // ".gif" suffix check ignores case; the ".gif?" check does not.
        if (it.length > 5) {
            val lastFour = it.substring(it.length - 4);
            val isGifParam = it.contains(".gif?")
            val isJustGif = lastFour.equals(".gif", ignoreCase = true)
            return isJustGif || isGifParam
        } else {
            return false;
        }
    } ?: false
}

// endregion Extension methods

// region Resource loading

fun String?.parseAdditionalTexts(): Array<AdditionalText>? {
    // Blank input and unparseable input both give null; a parse failure is logged.
    if (this.isStringBlank) {
        return null;
    }

    try {
        @Suppress("UNCHECKED_CAST")
        var additionalTexts =
            ObjectMapperHolder.mapper.m(
                Array<AdditionalText>::class.java,
                this
            ) as Array<AdditionalText>?
        return additionalTexts
    } catch (ex: Exception) {
        xd.d_2.a.d(ex, "Could not parse additional text fields from string")
    }
    return null
}

fun String?.parseOptins(): Array<Optin>? {
    if (this.isStringBlank) {
        return null;
    }

    try {
        @Suppress("UNCHECKED_CAST")
        var optins = ObjectMapperHolder.mapper.m(Array<Optin>::class.java, this) as Array<Optin>?
        return optins
    } catch (ex: Exception) {
        xd.d_2.a.d(ex, "Could not parse optin fields from string")
    }
    return null
}

// endregion Resource loading

fun String.extractVersion(): String? {
    val str: String = this
    // lookingAt anchors only at the start, so "4.2-beta" yields "4.2", which is padded below to
    // "4.2.0". "10" becomes "10.0.0", and text not starting with a digit gives null.
    val pattern: Pattern = Pattern.compile("^((\\d+)(\\.\\d+(\\.\\d+)?)?)")
    xd.d_2.a.b("Extracting version string from: %s", str)
    var rc: String? = null
    val matcher: Matcher = pattern.matcher(str)
    if (matcher.lookingAt()) {
        var version: String = matcher.group(0)
        // Pad to three version parts
        var numDots: Int = version.split(".").size
        while (numDots < 3) {
            version = version + ".0"
            numDots++
        }
        rc = version
        xd.d_2.a.b("Got version string: %s", rc)
    }
    return rc
}

/**
 * Turns "proto://www.host" or "proto://host" into "proto://m.host"; hosts already starting with "m." stay.
 */
fun String.toMobileUrl(): String {
    var rc: String = this
    val pieces = Pattern.compile("://").split(rc)
    val p0Len = pieces.size
    if (p0Len == 2) {
        val proto = pieces[0].lowercase(Locale.getDefault())
        val site = pieces[1].lowercase(Locale.getDefault())
        val tag = StringBuilder()
        tag.append(proto)
        tag.append("://m.")
        when {
            site.startsWith("www.") -> {
                return tag.append(site.substring(site.lastIndexOf("www.") + 4)).toString()
            }

            site.startsWith("m.") -> {
                // rc remains unchanged
            }

            else -> {
                rc = tag.append(site).toString()
            }
        }
    }
    return rc
}

// region Utility methods

fun findOptinView(aOptinName: String, activity: WhiteLabelMainActivity?, fragmentView: View): OptinView? {
    val application = activity?.application as WhiteLabelApplication?
    val dataStore = application?.dataStore
    val shouldLoginAtStartup = dataStore?.configurationOrDefault?.isLoginAtStartup ?: false;
    if(shouldLoginAtStartup) {
        // The login-at-startup setting decides which container holds the opt-in views. Only its
        // direct children are searched, matched by tag against [aOptinName].
        val optinSelectLayout = fragmentView.findViewById<ViewGroup?>(R.id.optinRadiosContainer)
        optinSelectLayout?.let {
            for (i in 0 until it.childCount) {
                val view = it.getChildAt(i)
                if (view is OptinRadioView) {
                    if(view.tag == aOptinName) {
                        return view
                    }
                }
            }
        }
    } else {
        val optinSelectLayout = fragmentView.findViewById<ViewGroup?>(R.id.optinSelectLayout)
        optinSelectLayout?.let {
            for (i in 0 until it.childCount) {
                val view = it.getChildAt(i)
                if (view is OptinRelativeView) {
                    if (view.tag == aOptinName) {
                        return view
                    }
                }
            }
        }
    }
    return null
}

fun getThemeHolder(context: Context): ThemeHolder {
    // Throws ClassCastException unless the application object is a WhiteLabelApplication.
    val applicationContext = context.applicationContext as WhiteLabelApplication
    return applicationContext.dataStore.configurationOrDefault.themeHolder
}

/**
 * Gets the value of a theme string resource from the application's theme holder.
 */
fun getThemeString(context: Context, @StringRes resourceId: Int): String {
    val applicationContext = context.applicationContext as WhiteLabelApplication
    val themeHolder = applicationContext.dataStore.configurationOrDefault.themeHolder
    return themeHolder.getText(resourceId)
}

/**
 * Gets a theme string and formats it with [argument] when one is given.
 */
fun getFormattedThemeString(@StringRes resourceId: Int, context: Context, argument: Any?): String {
    val themeString = getThemeString(context, resourceId)
    // Without an argument the theme string is returned raw, so any format specifiers in it stay as
    // written. Formatting uses the default locale.
    return if (argument != null) String.format(themeString, argument) else themeString
}

fun FragmentActivity?.getFloatResource(resourceId: Int, defaultValue: Float): Float {
    var value = defaultValue
    if (this != null) {
        try {
            val typedValue = TypedValue()
            // References are resolved. A missing resource or a null activity gives [defaultValue].
            resources.getValue(resourceId, typedValue, true)
            value = typedValue.float
        } catch (ex: Resources.NotFoundException) {
            xd.d_2.a.d(ex, "No resource found to extract float value using default:%s", value)
        }
    }
    return value
}

fun Displayable.getStatusChangedDate(): Date? {
    (item as? Offer)?.let { return it.statusChanged }
    return (item as? LoyaltyScheme)?.statusChanged
}

fun Displayable.getVoucherExpiryDate(): Date? {
    (item as? Offer)?.let { return it.voucherExpiry }
    return (item as? LoyaltyScheme)?.voucherExpiry
}

fun Displayable.getVoucherStartDate(): Date? {
    (item as? Offer)?.let { return it.voucherStart }
    return (item as? LoyaltyScheme)?.voucherStart
}

fun EditText?.isEditTextEmpty(): Boolean {
    // A null EditText or null text counts as empty, as does text made only of characters up to and
    // including a space.
    var isNotEmpty: Boolean = this?.text?.isCharSequenceBlank != false
    return isNotEmpty
}

// endregion Utility methods

fun dispatchViewClick(listener: ViewEventListener?, view: View) {
    listener?.onViewClick(view)
}

fun dispatchViewEvent(listener: ViewEventListener?, view: View, index: Int) {
    listener?.onViewEvent(view, index)
}

// region Location utilities

/** Returns a display string for the specified location:
 */
fun Location?.describeLocation(): String {
    // Null gives "(null)". The fix time is shown through Date.toString in the default zone.
    return this?.let { loc ->
    return "[" +
            "Location: (${loc.latitude},${loc.longitude})" +
            " @${Date(loc.time)}" +
            " acc:${loc.accuracy}" +
            " from:${loc.provider}" +
            "]"
    } ?: "(null)"
}

/**
 * Calculates simple estimated driving distance between locations.
 *preferMetric=true for metric, false for imperial
 */
fun formatDistance(userLocation: Location?, locationData: Location?, preferMetric: Boolean): String? {
    val distance: String?

    if (locationData != null) {
        val distanceToLoc = userLocation?.run {
            //Calculate user distance.
            var dst = userLocation.distanceTo(locationData).toDouble()
            if (preferMetric) {
                dst *= 0.001
            } else {
                dst *= 0.00062137
            }

            dst
        } ?: 0.0

        // Distances up to 0.012 units show as "0.00", as does a missing user location.
        // Locale.ENGLISH keeps a dot as the decimal separator.
        if (distanceToLoc > 0.012) {
            val df = DecimalFormat()
            df.maximumFractionDigits = 2
            df.minimumFractionDigits = 0
            df.isGroupingUsed = false
            val str = String.format(Locale.ENGLISH, "%.2f", distanceToLoc)
            distance = str
        } else {
            distance = "0.00"
        }
    } else {
        xd.d_2.a.b("Cannot find distance to location as loc is null!")
        distance = null
    }

    return distance
}

fun WhiteLabelApplication.formatDistanceFromUser(userLocation: Location?): String? {
    var distance:String? = null

    if ( userLocation != null) {
        // The provider's last known location is the origin and [userLocation] the destination. A
        // null [userLocation] gives null.
        distance = formatDistance(locationProvider.lastLocation, userLocation, resources.getBoolean(R.bool.preferMeterUnitDistanceCalculation))
    }

    return distance

}

fun Context.getDistanceUnitLabel(): String {
    var distanceUnitLabel = ""

    distanceUnitLabel = if(this.resources.getBoolean(R.bool.preferMeterUnitDistanceCalculation)) {
        getThemeString(this, R.string.MetricDistanceUnit)
    } else {
        getThemeString(this, R.string.ImperialDistanceUnit)
    }

    return distanceUnitLabel
}

// endregion Location utilities

fun buildSiteFieldValues(p0ResIdxForLog: OptInBinder?, site: Site?, fieldsArray: List<String>): String {
    val siteMap = mapOf<String, String>(
        "site.name" to (site?.name ?: ""),
        "site.address.addressline1" to (site?.address?.addressLineOne ?: ""),
        "site.address.addressline2" to (site?.address?.addressLineTwo ?: ""),
        "site.address.city" to (site?.address?.city ?: ""),
        "site.address.postcode" to (site?.address?.postCode ?: "")
    )
    // Unknown keys and empty values are dropped. For example, ["site.name", "site.address.city"]
    // with no city yields just the name. Remaining values are trimmed and joined with ", ".
    val values = fieldsArray.map { siteMap[it] ?: "" }
    val validTerms = mutableListOf<String>()
    values.forEach {
        if (it.length > 0) {
            validTerms.add(it)
        }
    }

    return validTerms.joinToString { it.trim() }
}

fun String?.parseSelectList(): SelectList? {
    try {
        if(this.isStringBlank) return null
        val stringMap = ObjectMapperHolder.mapper.m(
            SelectList::class.java,
            this
        ) as SelectList
        // A list without a label or without values is treated as absent.
        if(stringMap.label.isStringBlank || stringMap.values.isEmpty()) {
            return null
        }
        return stringMap
    } catch (ex: Exception) {
        xd.d_2.a.d(ex, "Exception thrown while converting select list string to map.")
        return null
    }
}

fun buildAppleSignInUri(clientId: String, redirectUri: Uri, resultCodeNonce: String): Uri {
    // A fresh random nonce is sent on every call.
    val nonce = UUID.randomUUID().toString()
    val authorizationEndpoint = "https://appleid.apple.com/auth/authorize"
    // state carries [resultCodeNonce] so the redirect can be matched to this request. Apple
    // requires form_post when name or email scope is requested.
    val builder = Uri.parse(authorizationEndpoint).buildUpon()
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("response_mode", "form_post")
        .appendQueryParameter("client_id", clientId)
        .appendQueryParameter("scope", "name email")
        .appendQueryParameter("state", resultCodeNonce)
        .appendQueryParameter("redirect_uri", redirectUri.toString())
        .appendQueryParameter("nonce", nonce);

    return builder.build()
}

fun <T> List<T>?.filterVisibleSites(): ArrayList<T?>  {
    val filteredArray = ArrayList<T?>()
    this?.let {
        // Every element is cast to Site, so a non-Site element throws ClassCastException. A null
        // list gives an empty result.
        filteredArray.addAll(this.filter { item ->
            return@filter !(item as Site).isHidden
        })
    }
    return filteredArray
}

fun getProviderSignIns(serverClientId: String, withRefreshToken: Boolean): List<B1.o_2> {
    // An empty id throws IllegalArgumentException before any provider is built.
    require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    return listOf<B1.o_2>(
        y6.a_2(serverClientId, withRefreshToken),
        y6.b_2(serverClientId),
        B1.A_2()
    )
}

fun displayableToBundle(displayable: Displayable): Bundle {
    val branovanDisplayableBundler = ModelUtils.BranovanResourceDisplayableBundler(displayable)
    val bundle = branovanDisplayableBundler.bundle
    return bundle
}

fun bundleToDisplayable(bundle: Bundle?): Displayable? {
    val branovanDisplayableBundler = ModelUtils.BranovanResourceDisplayableBundler(bundle)
    return branovanDisplayableBundler.displayble
}
