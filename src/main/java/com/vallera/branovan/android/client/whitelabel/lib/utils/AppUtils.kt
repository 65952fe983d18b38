/*
 * Shared helpers called from Java and Kotlin, grouped around a few jobs: comparing form field
 * values, loading remote and resource images through Glide, moving through the fragment back
 * stack, checking offer rules, and formatting URLs, versions, distances and dates. The Glide entry
 * points check that a fragment or context is usable, build request options through
 * buildRequestOptions, and hand off to loadGlideImage or loadResourceImage, which choose a GIF or
 * plain drawable decoder with isGifUrl. Several helpers reach into WhiteLabelApplication for its
 * dataStore, preferences, location provider and theme resolver, and assume the application context
 * really is that class. The object holds no state of its own; the only thing written is the
 * welcome image URL kept in shared preferences.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import timber.log.Timber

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
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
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
import app.hero.BaseFragment
import app.hero.PanelFragment
import app.hero.WelcomeOverlayFragment
import app.optin.ui.RadioOptinView
import app.optin.ui.ValueField
import androidx.credentials.CredentialOption
import androidx.credentials.GetPasswordOption
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadgeException
import me.leolin.shortcutbadger.ShortcutBadger
import app.optin.ui.OptinRelativeView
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
 * The app's shared helpers, called as AppUtils.x(...) from Java and Kotlin alike.
 */
object AppUtils {

/**
 * True when the string is null or only contains characters up to and including a space.
 */
@JvmStatic fun isStringBlank(s: String?): Boolean =
    s == null || s.trim { it <= ' ' }.length <= 0

/**
 * True when the sequence is null or only contains characters up to and including a space.
 */
@JvmStatic fun isCharSequenceBlank(s: CharSequence?): Boolean =
    s == null || s.toString().trim { it <= ' ' }.length <= 0

/**
 * Reads a parcelable from a possibly null bundle, giving null when the bundle is null or has no
 * such key.
 */
@JvmStatic fun getParcelableCompat(bundle: Bundle?, key: String): Any? {
    // Android 13 and later use the typed overload, asking only for Any so that any parcelable type
    // is accepted; older versions fall back to the untyped call.
    return if (AppVersionUtils.isAtLeastAndroid13()) {
        bundle?.getParcelable(key, Any::class.java)
    } else {
        //deprecated implementation
        bundle?.getParcelable(key)
    }
}

/**
 * Sorts the list in place with DistanceComparator when a location is known; with a null location
 * the list keeps its order and only the log lines run.
 */
@JvmStatic fun sortByLocation(list: ArrayList<Displayable>, location: Location?) {
    Timber.d("Sorting by location, current location:$location")
    if (location != null) {
        list.sortWith(DistanceComparator(location))
    }
    Timber.d("Sorted by location, current location:$location")
}

/**
 * Compares every field of [ourFields] that has a known type with the same field of [otherFields].
 */
@JvmStatic fun fieldsMatch(
    fieldTypes: HashMap<String, IntHolder>,
    ourFields: Map<String, Any?>,
    otherFields: Map<String, Any?>
): Boolean {
    // Only the keys in ourFields are walked, so a key present only in otherFields is never
    // checked, and the first failing field returns false at once.
    ourFields.forEach {
        // fieldTypes chooses the comparison: 0 is yes/no, 1 is a comma-separated multi-select, and
        // any other value is plain text.
        val fieldType = fieldTypes[it.key]
        //Fields without a known type are skipped
        if (fieldType != null) {
            // For type 0 the two values match when any one group contains both of them. For
            // example "1" and "true" share the yes group, "0" and null share the no group, and ""
            // and null also share the blank group. The check is case-sensitive, and a value
            // outside every group, such as "yes", never matches, even against itself.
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
                    // For type 1 each side is a comma list with one trailing comma removed and
                    // then split. For example "a,b," and "b,a" both become {a, b}, so they match.
                    // A null side gives an empty list, but "" splits into one empty entry.
                    val ourArray = it.value as String?
                    val theirArray = otherFields[it.key] as String?
                    val ourArrayList = (ourArray?.removeSuffix(",")?.split(",") ?: listOf())
                    val theirArrayList = (theirArray?.removeSuffix(",")?.split(",") ?: listOf())
                    // Two empty lists are a match, so the set work below is skipped.
                    if (ourArrayList.isEmpty() && theirArrayList.isEmpty()) {
                        //Nothing is defined... That is a match.
                    } else {
                        // Builds the symmetric difference, which is our values not in theirs plus
                        // their values not in ours. Duplicates and order do not count, so "a,a,b"
                        // matches "b,a".
                        var combinedFilteredArraySet = ourArrayList.toMutableSet().apply {
                            removeAll(theirArrayList)
                        }
                        val theirOtherSet = theirArrayList.toMutableSet().apply {
                            removeAll(ourArrayList)
                        }
                        // Values on only one side, either way round, make a mismatch.
                        combinedFilteredArraySet = combinedFilteredArraySet.toMutableSet().apply {
                            addAll(theirOtherSet)
                        }
                        // Any value found on only one side makes the whole comparison false.
                        if (combinedFilteredArraySet.isNotEmpty()) {
                            return false
                        }
                    }
                }

                else -> {
                    // For any other type, null counts as the empty string, so null and "" match
                    // and "A" and "a" do not.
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
 * When not required this always matches. Otherwise the match is exact, with a null counting as
 * empty: a form field left empty matches a value the consumer doesn't have.
 */
@JvmStatic fun matchesIfRequired(ours: String?, their: String?, required: Boolean): Boolean {
    if (!required) {
        return true;
    }
    return ours.orEmpty() == their.orEmpty();
}

/**
 * Compares the whitelisted attributes of first with second, from first's side only (callers run it
 * both ways round). Yes/no values (ValueFlag type 0) count a missing value as false; free text
 * (type 2) and select values (type 1) count it as empty, as the form sends an empty field or an
 * unselected list.
 */
@JvmStatic fun attributesEqual(whitelist: Map<String, ValueFlag>, first: Map<String, String>?, second: Map<String, String>?): Boolean {
    // With no first map there is nothing to compare, so the check passes whatever second holds.
    if (first == null) {
        return true
    }
    for ((key, value) in first) {
        // Keys not in the whitelist are ignored, and a null second map makes every lookup below
        // read as missing.
        val flag = whitelist[key] ?: continue
        val other = second?.get(key)
        val equal = when (flag.type) {
            // Only a case-insensitive "true" counts as yes, so null, "false", "0" and "" are all
            // treated as no and match each other.
            0 -> "true".equals(value, ignoreCase = true) == "true".equals(other, ignoreCase = true)
            else -> value.orEmpty() == other.orEmpty()
        }
        if (!equal) {
            return false
        }
    }
    return true
}

/**
 * Claimable only when the offer exists, has a transaction id and its status is AVAILABLE. The null
 * check on transactionId also lets offer be used as non-null after it.
 */
@JvmStatic fun isClaimable(offer: Offer?) = offer?.transactionId != null &&
        offer.status == OfferStatus.AVAILABLE


/**
 * Always decodes the URL as a GIF and uses Glide's automatic disk caching, without the timeout
 * that buildRequestOptions adds.
 */
@JvmStatic fun loadImageUrl(context: Context, url: GlideUrl, view: ImageView) {
    val options = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    Glide.with(context).asGif().load(url).apply(options).into(view)
}

/**
 * With a null context nothing is loaded and only a warning is logged; a null view is handled
 * further down in loadGlideImage.
 */
@JvmStatic fun loadImageWithContext(context: Context?, url: GlideUrl, view: ImageView?) {
    if (context != null) {
        val options = buildRequestOptions(context.resources)
        loadGlideImage(options, context, url, view)
    } else {
        Timber.w("Could not load image with GlideUrl")
    }
}

/**
 * Needs the fragment to be attached, because its resources are read for the timeout and its
 * context starts the Glide request; a detached or null fragment only logs.
 */
@JvmStatic fun loadResourceImage(
    fragment: Fragment?,
    @DrawableRes resourceId: Int,
    imageView: ImageView?
) {
    if (fragment?.isAdded == true) {
        val options = buildRequestOptions(fragment.resources)
        loadResourceImage(options, fragment.context, resourceId, imageView)
    } else {
        Timber.w("Could not load image with int resourceId")
    }
}

/**
 * Same attachment check as the resource overload, then hands off to loadGlideImage, which chooses
 * GIF or drawable decoding from the URL.
 */
@JvmStatic fun loadImageUrl(fragment: Fragment?, url: GlideUrl, imageView: ImageView?) {
    if (fragment?.isAdded == true) {
        val options = buildRequestOptions(fragment.resources)
        loadGlideImage(options, fragment.context, url, imageView)
    } else {
        Timber.w("Could not load image with GlideUrl")
    }
}

/**
 * Loads into a custom Target at a forced size. The fragment must be attached and must still have a
 * context when the request starts.
 */
@JvmStatic fun loadImageUrl(
    fragment: Fragment,
    url: GlideUrl,
    overrideWidth: Int,
    overrideHeight: Int,
    target: Target<Drawable>
) {
    if (fragment.isAdded) {
        val options = buildRequestOptions(fragment.resources).override(overrideWidth, overrideHeight)
        val context = fragment.context
        if (options != null && context != null) {
            val manager = Glide.with(context)
            // A GIF URL is decoded as a GifDrawable, so the caller's Target<Drawable> is handed to
            // Glide as a Target<GifDrawable>.
            if (isGifUrl(url.toStringUrl())) {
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
            Timber.e("Could not load image")
        }
    } else {
        Timber.w("Could not load image with GlideUrl overriding size")
    }
}

/**
 * Same as the ImageView overload above, with the decoded image resized to the given width and
 * height.
 */
@JvmStatic fun loadImageUrl(
    fragment: Fragment?,
    url: GlideUrl,
    overrideWidth: Int,
    overrideHeight: Int,
    imageView: ImageView?
) {
    if (fragment?.isAdded == true) {
        var options = buildRequestOptions(fragment.resources)
        // override returns the options with the size set, so the result is assigned back before
        // use.
        options = options.override(overrideWidth, overrideHeight)
        loadGlideImage(options, fragment.context, url, imageView)
    } else {
        Timber.w("Could not load image with GlideUrl overriding size")
    }
}

/**
 * Binds the request to the fragment through Glide.with(fragment), with no attachment check, no
 * timeout options and no GIF handling.
 */
@JvmStatic fun loadImageUrl(
    fragment: Fragment,
    url: GlideUrl,
    imageView: Target<Drawable>
) {
    Glide.with(fragment)
        .asDrawable()
        .load(url)
        .into(imageView)
}

/**
 * Wraps every item and keeps those that are not already in the saved "my stuff" list.
 */
@JvmStatic @JvmOverloads fun excludeSavedDisplayables(list: List<*>, application: WhiteLabelApplication? = null): ArrayList<Displayable?> {
    // The result list is created up front, so a null application gives an empty list rather than
    // null.
    val displayables = ArrayList<Displayable?>()
    // Without an application the saved list cannot be read, so every item is left out.
    if (application == null) {
        Timber.e("Application is null")
        return displayables
    }
    // Items that Displayable.wrap cannot wrap are logged and dropped; each remaining item is
    // compared with the saved list by getKey.
    list.forEach { item ->
        Displayable.wrap(item)?.let { wrapped ->
            //mystuff
            var excluded = false
            // The saved list is read again from the dataStore for every item, and the dataStore
            // must be set or the !! throws.
            @Suppress("UNCHECKED_CAST")
            val myStuff = application.dataStore!!.getList<Displayable>("list.mystuff")
            // The loop goes through the whole saved list even after a match; one equal key is
            // enough to exclude the item.
            myStuff.forEach { displayable ->
                if (wrapped.getKey() == displayable.getKey()) {
                    excluded = true
                }
            }
            if (!excluded) {
                // Adds a fresh wrap of the item, not the wrapped value that was compared above.
                displayables.add(Displayable.wrap(item))
            }
        } ?: run {
            Timber.e("Displayable is null")
        }
    }
    return displayables;
}

/**
 * Wraps every element and keeps only those that Displayable.wrap could wrap, in their original
 * order.
 */
@JvmStatic fun filterDisplayables(list: List<*>): ArrayList<Displayable?> {
    val displayables = ArrayList<Displayable?>()
    list.forEach { item ->
        val displayable = Displayable.wrap(item)
        if (displayable != null) {
            displayables.add(displayable)
        }
    }
    return displayables;
}

/**
 * Starts from Glide defaults and sets only the request timeout, taken from the placeholder_res
 * integer resource. The other loaders add size, caching or transforms on top of it.
 */
@JvmStatic fun buildRequestOptions(resources: Resources): RequestOptions {
    var options = RequestOptions()
    options = options.timeout(resources.getInteger(R.integer.placeholder_res))
    return options
}

/**
 * Lets callers always work with a bundle, giving a new empty one when none was passed.
 */
@JvmStatic fun nonNullBundle(bundle: Bundle?): Bundle {
    return bundle ?: Bundle()
}

/**
 * A new, changeable list holding the given items in order.
 */
@JvmStatic fun <T> toArrayList(list: List<T>): ArrayList<T> {
    return ArrayList(list)
}

/**
 * Shows the drawable resource as the floating action button's icon.
 */
@JvmStatic fun setFabIcon(context: Context, @DrawableRes drawableRes: Int, fab: FloatingActionButton) {
    fab.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
}

// region Fragment/Activity transaction helpers

@JvmStatic fun finishFragmentTransaction(activity: FragmentActivity?) {
    // A null activity, or one without a fragment manager, does nothing.
    val supportFragmentManager = activity?.supportFragmentManager
    if (supportFragmentManager != null) {
        try {
            // Pops the top back-stack entry synchronously. If the manager throws
            // IllegalStateException, for example after its state is saved, the exception is logged
            // and swallowed.
            supportFragmentManager.popBackStackImmediate();
        } catch (iex: IllegalStateException) {
            Timber.e(iex)
        }
    }
}

/**
 * Pops the back stack back to the entry with this tag. The flags are passed straight to
 * popBackStack, so POP_BACK_STACK_INCLUSIVE also removes that entry; a null manager is ignored.
 */
@JvmStatic fun addFragmentTransaction(
    manager: FragmentManager?,
    tag: String?,
    flags: Int
) {
    if (manager != null) {
        try {
            // popBackStack is asynchronous and runs when the manager next executes its pending
            // operations.
            manager.popBackStack(tag, flags)
        } catch (iex: IllegalStateException) {
            Timber.e(iex)
        }
    }
}

/**
 * Adds the fragment to the manager once the lifecycle owner is resumed.
 */
@JvmStatic fun addFragmentWhenResumed(
    lifecycleOwner: LifecycleOwner,
    manager: FragmentManager,
    fragment: Fragment
) {
    // The coroutine runs in the owner's lifecycle scope, so it is cancelled, and nothing is added,
    // if the owner is destroyed before it reaches resumed.
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.withResumed {
            // The fragment is added with no container and no tag, and committing while allowing
            // state loss lets the add go through even if the owner's state has just been saved.
            manager.beginTransaction().add(fragment, null).commitAllowingStateLoss()
        }
    }
}

/**
 * Only welcome overlays and panels count as overlays; null and every other fragment type give
 * false.
 */
@JvmStatic fun isOverlayFragment(fragment: Fragment?): Boolean {
    return fragment is WelcomeOverlayFragment || fragment is PanelFragment
}

/**
 * A top-level screen is one shown with the menu bar (the hero tabs); the navigator gives it no
 * back-stack entry of its own. Until its onCreate sets uiConfig, its display attributes are read
 * from its arguments, so a screen is judged alike when it is shown and when it is left.
 */
@JvmStatic fun isTopLevel(fragment: Fragment?): Boolean {
    val arguments = fragment?.arguments
    // The uiConfig set in onCreate wins. Before that, the first argument value that is
    // DisplayAttributes is used, and a screen with neither source is not top-level.
    return fragment is BaseFragment && (fragment.uiConfig ?: arguments?.keySet()?.firstNotNullOfOrNull { arguments.get(it) as? DisplayAttributes })?.hasMenu == true
}

/**
 * A root fragment of the activity that is on screen: a [BaseFragment] that is added and not hidden.
 */
@JvmStatic fun isRelevant(fragment: Fragment?): Boolean {
    return fragment is BaseFragment && fragment.isAdded && !fragment.isHidden
}

/**
 * Brings a fragment that is showing again after a back-stack change up to date by running its
 * onResume (title, toolbar, badge). Skipped once the manager has saved its state or the activity
 * is finishing.
 */
@JvmStatic fun syncFragment(activity: WhiteLabelMainActivity, manager: FragmentManager, fragment: Fragment) {
    if (activity.isFinishing || manager.isStateSaved || !fragment.isAdded || fragment.isHidden) {
        return
    }
    Timber.d("Syncing fragment %s", fragment.javaClass.simpleName)
    fragment.onResume()
}

/**
 * Returns the activity to its start state: the navigator shows the home screen.
 */
@JvmStatic fun resetActivityState(activity: WhiteLabelMainActivity?) {
    activity?.navigator?.navigateHome()
}

/**
 * A configuration setting (such as the registration setting) reads "disabled" when the feature is
 * switched off; case is ignored and a missing setting counts as enabled.
 */
@JvmStatic fun isDisabled(setting: String?): Boolean {
    return "disabled".equals(setting, ignoreCase = true)
}

// endregion Fragment/Activity transaction helpers

// region Extension methods

@JvmStatic fun toIsoDateString(date: String?): String? {
    // A null input gives null rather than an exception.
    if (date == null) {
        return null
    }
    // The input must be exactly second-precision UTC-style text ending in a literal Z. Text with
    // fractional seconds, such as ".000Z", fails to parse and gives null.
    val dateFormatInput = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val dateFormatOutput = "yyyy-MM-dd"
    // Both formats use the device's default time zone, so the year, month and day written out are
    // the same ones that were read in.
    val simpleInputFormat = SimpleDateFormat(dateFormatInput, Locale.ENGLISH)
    try {
        val dateResult: Date? = simpleInputFormat.parse(date)
        dateResult?.let { date ->
            val simpleOutputFormat = SimpleDateFormat(dateFormatOutput, Locale.ENGLISH)
            return simpleOutputFormat.format(date)
        }
    } catch (ex: Exception) {
        Timber.e("Could not parse date %s", date)
    }
    return null
}

/**
 * Only offers are checked. The campaign type is compared case-insensitively with "quest", and a
 * missing campaign type is false.
 */
@JvmStatic fun isQuestOffer(displayable: Displayable): Boolean {
    return (displayable.item as? Offer)?.campaignType?.lowercase(Locale.ROOT) == "quest"
}

/**
 * True only when the current time lies strictly inside one of today's opening windows; an offer
 * with no availability is false.
 */
@JvmStatic fun isAvailableAtCurrentHour(offer: Offer): Boolean {
    var isAvailable: Boolean = false;
    Timber.d("isAvailable at current hour check")
    val tz = TimeZone.getDefault()
    val date = Date()
    val calendar = GregorianCalendar(tz)
    calendar.time = date
    //We have availabilities... Lets check
    offer.availability?.let {
        // Only windows listed for today, by the device calendar's day of the week, are checked.
        Timber.d("has availabilities!")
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
        // The opening and closing calendars start from the current instant, so only hour, minute
        // and second are changed and the date and milliseconds stay today's.
        val openingCalendar = GregorianCalendar(tz)
        openingCalendar.time = date
        val closingCalendar = GregorianCalendar((tz))
        closingCalendar.time = date
        // The labelled run lets the loop stop at the first open window. Otherwise isAvailable
        // holds the result of the last window checked.
        run kotlin@{
            todayAvailability.forEach {
                val openingTimeArray = it?.startTime?.split(":") ?: listOf()
                val closingTimeArray = it?.endTime?.split(":") ?: listOf()
                // Window times are "HH:mm" text. For example with "09:00" to "17:30" and a current
                // time of 12:15, the current calendar is after the opening and before the closing,
                // so the offer is open.
                openingCalendar.set(Calendar.HOUR_OF_DAY, openingTimeArray[0].toInt())
                openingCalendar.set(Calendar.MINUTE, openingTimeArray[1].toInt())
                openingCalendar.set(Calendar.SECOND, 0)
                closingCalendar.set(Calendar.HOUR_OF_DAY, closingTimeArray[0].toInt())
                closingCalendar.set(Calendar.MINUTE, closingTimeArray[1].toInt())
                closingCalendar.set(Calendar.SECOND, 0)
                // The comparisons are strict, so the exact opening or closing instant counts as
                // closed.
                val isOpen = calendar.after(openingCalendar) && calendar.before(closingCalendar)
                isAvailable = isOpen
                if (isOpen) {
                    return@kotlin
                }
            }
        }
    }
    Timber.d("Available check result isAvailable? :$isAvailable")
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
@JvmStatic fun updateBadgeCount(application: WhiteLabelApplication?, count: Int): Boolean {
    // Any failure gives false instead of an exception reaching the caller.
    try {
        var updated = true
        // The throwing variant of ShortcutBadger is used so that an unsupported launcher can be
        // reported as false rather than passing silently.
        try {
            ShortcutBadger.applyCountOrThrow(application, count)
        } catch (ex: ShortcutBadgeException) {
            // That failure is logged through android.util.Log only when the ShortcutBadger tag is
            // enabled for debug.
            if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                Log.d("ShortcutBadger", "Unable to execute badge", ex)
            }
            updated = false
        }
        return updated
    } catch (ex: Exception) {
        // Other exceptions, such as a null application reaching the badger, land here and are
        // logged through Timber.
        Timber.e(ex, "Exception found while updating badge with count: %s", count)
        return false
    }
}

// endregion SHORTCUT BADGING METHOD - ShortcutBadging

/**
 * False for no availabilities or a single all-day availability.
 */
@JvmStatic fun hasLimitedAvailability(availabilities: List<OfferAvailability?>?): Boolean {
    return availabilities?.let{
        // For example a single "00:00" to "23:59" window is unlimited, while a single "00:00" to
        // "23:00" window, or any two windows, counts as limited. A null list is also unlimited.
        if(it.isEmpty() || (it.size <= 1 && (it.firstOrNull()?.startTime == "00:00" && it.firstOrNull()?.endTime == "23:59")))
            false
        else
            true
    } ?: false
}

/**
 * True only for offer displayables whose transaction type is TOTAL_COUNT, TOTAL_SPEND or
 * TOTAL_UNITS.
 */
@JvmStatic fun isTotalTypeOffer(displayable: Displayable): Boolean {
    if (displayable.isOffer()) {
        val totalTypes = listOf(
            TransactionType.TOTAL_COUNT,
            TransactionType.TOTAL_SPEND,
            TransactionType.TOTAL_UNITS
        )
        val offer = displayable.item as Offer?
        if (totalTypes.contains(offer?.transactionType)) {
            return true
        }
    }
    return false
}

/**
 * Adds a width (or "scale=none" for a zero width) query parameter to the image URL.
 */
@JvmStatic fun appendImageWidth(url: String?, width: Double): String? {
    var workingUrl: String? = url
    if (workingUrl != null) {
        var wp = ""

        // The width is a Double, so 300.0 is written as "width=300.0". Anything within 0.0001 of
        // zero counts as zero and asks for "scale=none".
        wp = if (Math.abs(0.0 - width) < 0.0001) {
            "scale=none"
        } else {
            "width=$width"
        }

        // With no query yet, the parameter starts one. For example "a/b.png" becomes
        // "a/b.png?width=300.0".
        if (!workingUrl.contains("?")) {
            workingUrl = workingUrl + "?" + wp
        } else {
            // Pattern.split drops trailing empty strings, so "x?" splits into one piece and gets
            // the parameter added straight after the "?".
            val ub = Pattern.compile("\\?").split(workingUrl)
            Timber.d("Split size:" + ub.size)
            if (ub.size == 1) {
                workingUrl = workingUrl + wp
            } else if (ub.size == 2) {
                val query: String = ub[1]
                // An existing query that mentions width anywhere, in any case, is left alone. A
                // URL with more than one "?" matches neither size check and is also returned
                // unchanged.
                if (query.lowercase(Locale.getDefault()).contains("width")) {
                    Timber.d("Skipping image attributing as already contains width")
                } else {
                    // The separator is added only when needed. For example "x?q=1" becomes
                    // "x?q=1&width=300.0", while "x?q=1&" just gets the parameter appended.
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
    Timber.d("attributing uri, out:$workingUrl")
    return workingUrl
}

/**
 * A substring test anywhere in the lowercased URL, so a known extension in a path segment or in
 * the query also counts.
 */
@JvmStatic fun isImageUrl(url: String): Boolean {
    val lcase = url.lowercase(Locale.getDefault())
    val lowerCaseUrl = lcase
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
@JvmStatic fun userAgentGlideUrl(userAgent: String?, url: String): GlideUrl {
    // Any exception while building headers falls back to a GlideUrl with no extra headers, so a
    // URL is always returned.
    try {
        if (userAgent != null && !isStringBlank(userAgent)) {
            val headers = LazyHeaders.Builder().addHeader("User-Agent", userAgent).build()
            return GlideUrl(url, headers)
        }
        val headers = LazyHeaders.Builder().build()
        return GlideUrl(url, headers)
    } catch (ex: Exception) {
        Timber.w(ex, "Exception found when getting user agent string from WebView")
        val headers = LazyHeaders.Builder().build()
        return GlideUrl(url, headers)
    }
}

/**
 * Loads the (blurred) welcome image, remembering the first available welcome image URL.
 */
@JvmStatic fun loadWelcomeImage(application: WhiteLabelApplication?, view: ImageView?) {
    if (application != null) {
        val preferencesHelper = application.preferences
        if (preferencesHelper != null) {
            // The URL already stored in preferences is used first. The hero image list is read
            // only when nothing usable is stored, so the same welcome image keeps showing once one
            // is saved.
            var imageUrl: String? =
                preferencesHelper.sharedPreferences.getString(AppPreferences.LAST_WELCOME_IMAGE_SHOWN, null)
            if (isStringBlank(imageUrl)) {
                @Suppress("UNCHECKED_CAST")
                val welcomeImages = application.dataStore!!.getList<HeroImage>("list.welcomeimages")
                // Saves and uses the first hero image with a non-blank URL; when none has one,
                // nothing is loaded.
                for (heroImage in welcomeImages) {
                    val heroImageUrl = heroImage.imageUrl
                    if (!isStringBlank(heroImageUrl)) {
                        preferencesHelper.sharedPreferences.edit()
                            .putString(AppPreferences.LAST_WELCOME_IMAGE_SHOWN, heroImageUrl).apply()
                        imageUrl = heroImageUrl
                        break
                    }
                }
            }
            if (!isStringBlank(imageUrl)) {
                // Blur radius and sampling come from two integer resources read by id. If reading
                // fails, sampling falls back to 0 and the radius keeps whatever was read before
                // the failure.
                var blurRadius = 0
                var blurSampling: Int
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
                    Timber.w(ex, "Exception found while getting blur transformation settings from config.xml")
                    blurSampling = 0
                }
                // GIF welcome images are loaded unblurred with the default options, and the view
                // must not be null here.
                if (isGifUrl(imageUrl)) {
                    val options = buildRequestOptions(application.resources)
                    Glide.with(application)
                        .asGif()
                        .load(userAgentGlideUrl(application.userAgent, imageUrl!!))
                        .apply(options)
                        .into(view!!)
                } else {
                    val glideUrl = userAgentGlideUrl(application.userAgent, imageUrl!!)
                    val blurTransformation = BlurTransformation(blurRadius, blurSampling)
                    // Static images skip the disk cache and animation and are blurred before being
                    // shown.
                    val diskCacheStrategy = DiskCacheStrategy.NONE
                    if (view != null) {
                        val options = buildRequestOptions(application.resources)
                            .diskCacheStrategy(diskCacheStrategy)
                            .dontAnimate()
                            .transform(blurTransformation)
                        loadGlideImage(options, application, glideUrl, view)
                    } else {
                        Timber.w("Could not load image with transform")
                    }
                }
            }
        }
    }
}

/**
 * Loads a drawable resource into the image view using Glide.
 */
@JvmStatic fun loadResourceImage(
    options: RequestOptions?,
    context: Context?,
    @DrawableRes resourceId: Int,
    imageView: ImageView?
) {
    // A null options, context or view logs an error and loads nothing.
    if (options != null && context != null && imageView != null) {
        val manager = Glide.with(context)
        manager
            .`as`(Drawable::class.java)
            .load(resourceId)
            .apply(options)
            .into(imageView)
    } else {
        Timber.e("Could not load image")
    }
}

/**
 * The central URL loader used by most overloads above. The decoder is chosen from the URL text,
 * and any null argument only logs an error.
 */
@JvmStatic fun loadGlideImage(options: RequestOptions?, context: Context?, url: GlideUrl, imageView: ImageView?) {
    if (options != null && context != null && imageView != null) {
        var manager = Glide.with(context)
        // GIF URLs go through asGif so they animate; everything else loads as a plain Drawable.
        if (isGifUrl(url.toStringUrl())) {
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
        Timber.e("Could not load image")
    }
}

/**
 * Checks if supplied URL is a Gif URL
 */
@JvmStatic fun isGifUrl(url: String?): Boolean {
    return url?.let {
        // Strings of five characters or fewer are never GIFs, so "a.gif" gives false while
        // "ab.gif" gives true.
        if (it.length > 5) {
            val lastFour = it.substring(it.length - 4);
            // ".gif?" is matched case-sensitively anywhere in the URL, while a trailing ".gif" is
            // matched in any case. For example "x.GIF" is true, but "x.GIF?w=1" is false.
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

@JvmStatic fun parseAdditionalTexts(json: String?): Array<AdditionalText>? {
    // Blank or null JSON gives null without trying to parse.
    if (isStringBlank(json)) {
        return null;
    }

    // Malformed JSON is logged and gives null, so callers cannot tell bad input from missing
    // input.
    try {
        @Suppress("UNCHECKED_CAST")
        var additionalTexts =
            ObjectMapperHolder.mapper.readValue(
                json,
                Array<AdditionalText>::class.java
            ) as Array<AdditionalText>?
        return additionalTexts
    } catch (ex: Exception) {
        Timber.e(ex, "Could not parse additional text fields from string")
    }
    return null
}

/**
 * Same rules as parseAdditionalTexts: blank input or a parse failure gives null.
 */
@JvmStatic fun parseOptins(json: String?): Array<Optin>? {
    if (isStringBlank(json)) {
        return null;
    }

    try {
        @Suppress("UNCHECKED_CAST")
        var optins = ObjectMapperHolder.mapper.readValue(json, Array<Optin>::class.java) as Array<Optin>?
        return optins
    } catch (ex: Exception) {
        Timber.e(ex, "Could not parse optin fields from string")
    }
    return null
}

// endregion Resource loading

@JvmStatic fun extractVersion(version: String?): String? {
    // A null input gives null at once.
    val str: String = version ?: return null
    // Matches up to three leading dot-separated number groups. lookingAt anchors the match at the
    // start without requiring the whole string to match.
    val pattern: Pattern = Pattern.compile("^((\\d+)(\\.\\d+(\\.\\d+)?)?)")
    Timber.d("Extracting version string from: %s", str)
    var rc: String? = null
    val matcher: Matcher = pattern.matcher(str)
    if (matcher.lookingAt()) {
        var version: String = matcher.group(0)
        // Pad to three version parts
        var numDots: Int = version.split(".").size
        // Pads with ".0" until there are three parts, so "7" becomes "7.0.0" and "4.12" becomes
        // "4.12.0".
        while (numDots < 3) {
            version = version + ".0"
            numDots++
        }
        rc = version
        Timber.d("Got version string: %s", rc)
    }
    return rc
}

/**
 * Turns "proto://www.host" or "proto://host" into "proto://m.host"; hosts already starting with "m." stay.
 */
@JvmStatic fun toMobileUrl(url: String): String {
    var rc: String = url
    // Only a URL with exactly one "://" is rewritten; any other URL is returned unchanged.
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
                return tag.append(site.substring("www.".length)).toString()
            }

            // A URL whose host already starts with "m." is returned as given, without lowercasing.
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

@JvmStatic fun findOptinView(aOptinName: String, activity: WhiteLabelMainActivity?, fragmentView: View): ValueField? {
    val application = activity?.application as WhiteLabelApplication?
    val dataStore = application?.dataStore
    // A null activity or application counts as not logging in at startup, so the form container is
    // searched.
    val shouldLoginAtStartup = application?.isLoginAtStartup ?: false;
    if(shouldLoginAtStartup) {
        val optinSelectLayout = fragmentView.findViewById<ViewGroup?>(R.id.optinRadiosContainer)
        optinSelectLayout?.let {
            // Only direct children of the container are checked, and the first view whose tag
            // equals the optin name is returned.
            for (i in 0 until it.childCount) {
                val view = it.getChildAt(i)
                if (view is RadioOptinView) {
                    if(view.tag == aOptinName) {
                        return view
                    }
                }
            }
        }
    } else {
        // In the regular form the optins are OptinRelativeView children of formContainer, matched
        // on their tag in the same way.
        val optinSelectLayout = fragmentView.findViewById<ViewGroup?>(R.id.formContainer)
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

/**
 * Requires the application context to be a WhiteLabelApplication with a dataStore set. Otherwise
 * the cast or the !! throws.
 */
@JvmStatic fun getThemeHolder(context: Context): ThemeResources {
    val applicationContext = context.applicationContext as WhiteLabelApplication
    return applicationContext.dataStore!!.configuration.resolver
}

/**
 * Gets the value of a theme string resource from the application's theme holder.
 */
@JvmStatic fun getThemeString(context: Context, @StringRes resourceId: Int): String {
    val applicationContext = context.applicationContext as WhiteLabelApplication
    val themeHolder = applicationContext.dataStore!!.configuration.resolver
    return themeHolder.getText(resourceId)
}

/**
 * Gets a theme string and formats it with [argument] when one is given.
 */
@JvmStatic fun getFormattedThemeString(@StringRes resourceId: Int, context: Context, argument: Any?): String {
    val themeString = getThemeString(context, resourceId)
    // Formatting uses the default locale, and a null argument returns the theme string untouched,
    // with any format specifiers left in it.
    return if (argument != null) String.format(themeString, argument) else themeString
}

/**
 * A null activity or a missing resource gives defaultValue. References are resolved before the
 * value is read as a float.
 */
@JvmStatic fun getFloatResource(activity: FragmentActivity?, resourceId: Int, defaultValue: Float): Float {
    var value = defaultValue
    if (activity != null) {
        try {
            val typedValue = TypedValue()
            // Only Resources.NotFoundException is caught, so any other exception reaches the
            // caller.
            activity.resources.getValue(resourceId, typedValue, true)
            value = typedValue.float
        } catch (ex: Resources.NotFoundException) {
            Timber.e(ex, "No resource found to extract float value using default:%s", value)
        }
    }
    return value
}

/**
 * These date getters check for an Offer first and then a LoyaltyScheme; any other item type gives
 * null.
 */
@JvmStatic fun getStatusChangedDate(displayable: Displayable): Date? {
    (displayable.item as? Offer)?.let { return it.statusChanged }
    return (displayable.item as? LoyaltyScheme)?.statusChanged
}

@JvmStatic fun getVoucherExpiryDate(displayable: Displayable): Date? {
    (displayable.item as? Offer)?.let { return it.voucherExpiry }
    return (displayable.item as? LoyaltyScheme)?.voucherExpiry
}

@JvmStatic fun getVoucherStartDate(displayable: Displayable): Date? {
    (displayable.item as? Offer)?.let { return it.voucherStart }
    return (displayable.item as? LoyaltyScheme)?.voucherStart
}

/**
 * For an offer the end is its end date, while a loyalty scheme uses its expiry date.
 */
@JvmStatic fun getEndDate(displayable: Displayable): Date? {
    (displayable.item as? Offer)?.let { return it.end }
    return (displayable.item as? LoyaltyScheme)?.expiryDate
}

@JvmStatic fun isEditTextEmpty(editText: EditText?): Boolean {
    // True for a null EditText, null text, or text made only of characters up to a space, so a
    // field holding only spaces counts as empty.
    var isNotEmpty: Boolean = editText?.text?.let { isCharSequenceBlank(it) } != false
    return isNotEmpty
}

// endregion Utility methods

@JvmStatic fun dispatchViewClick(listener: BranovanResourceDisplayableViewAttributes?, view: View?) {
    // Hands the view to the listener's applyBackground; a null listener does nothing.
    listener?.applyBackground(view)
}

/**
 * Same as dispatchViewClick, but for the child at index, through applyBackgroundToChild.
 */
@JvmStatic fun dispatchViewEvent(listener: BranovanResourceDisplayableViewAttributes?, view: View?, index: Int) {
    listener?.applyBackgroundToChild(view, index)
}

// region Location utilities

/** Returns a display string for the specified location:
 */
@JvmStatic fun describeLocation(location: Location?): String {
    // Shows coordinates, fix time, accuracy and provider in square brackets, or "(null)" when
    // there is no location.
    return location?.let { loc ->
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
@JvmStatic fun formatDistance(userLocation: Location?, locationData: Location?, preferMetric: Boolean): String? {
    val distance: String?

    if (locationData != null) {
        // distanceTo gives metres along the straight line between the two points. A null user
        // location gives 0.0, which formats as "0.00".
        val distanceToLoc = userLocation?.run {
            //Calculate user distance.
            var dst = userLocation.distanceTo(locationData).toDouble()
            if (preferMetric) {
                // Metres become kilometres here. The other branch uses 0.00062137 to turn metres
                // into miles.
                dst *= 0.001
            } else {
                dst *= 0.00062137
            }

            dst
        } ?: 0.0

        // Distances of 0.012 or less, in either unit, show as "0.00". For example 1500 m in metric
        // gives 1.5, which is shown as "1.50".
        if (distanceToLoc > 0.012) {
            val df = DecimalFormat()
            df.maximumFractionDigits = 2
            df.minimumFractionDigits = 0
            df.isGroupingUsed = false
            // Always two decimals with an English decimal point, whatever the device locale.
            val str = String.format(Locale.ENGLISH, "%.2f", distanceToLoc)
            distance = str
        } else {
            // Also reached when the user location is unknown, because that case yields 0.0.
            distance = "0.00"
        }
    } else {
        Timber.d("Cannot find distance to location as loc is null!")
        distance = null
    }

    return distance
}

/**
 * The passed location is the destination. The user's own position comes from the application's
 * location provider, which must be set.
 */
@JvmStatic fun formatDistanceFromUser(application: WhiteLabelApplication, userLocation: Location?): String? {
    var distance:String? = null

    if ( userLocation != null) {
        // The unit choice comes from the same boolean resource that getDistanceUnitLabel reads, so
        // the number and its label agree.
        distance = formatDistance(application.locationProvider!!.location, userLocation, application.resources.getBoolean(R.bool.preferMeterUnitDistanceCalculation))
    }

    return distance

}

@JvmStatic fun getDistanceUnitLabel(context: Context): String {
    var distanceUnitLabel = ""

    // Chooses the metric or imperial theme string from that boolean resource.
    distanceUnitLabel = if(context.resources.getBoolean(R.bool.preferMeterUnitDistanceCalculation)) {
        getThemeString(context, R.string.MetricDistanceUnit)
    } else {
        getThemeString(context, R.string.ImperialDistanceUnit)
    }

    return distanceUnitLabel
}

// endregion Location utilities

@JvmStatic fun buildSiteFieldValues(p0ResIdxForLog: OptInBinder?, site: Site?, fieldsArray: List<String>): String {
    // A null site or address gives empty strings for every field.
    val siteMap = mapOf<String, String>(
        "site.name" to (site?.name ?: ""),
        "site.address.addressline1" to (site?.address?.addressLineOne ?: ""),
        "site.address.addressline2" to (site?.address?.addressLineTwo ?: ""),
        "site.address.city" to (site?.address?.city ?: ""),
        "site.address.postcode" to (site?.address?.postCode ?: "")
    )
    // Field names not in the map give empty values, which are then dropped.
    val values = fieldsArray.map { siteMap[it] ?: "" }
    val validTerms = mutableListOf<String>()
    values.forEach {
        if (it.length > 0) {
            validTerms.add(it)
        }
    }

    // Joined with the default ", " separator. For example asking for name, city and an unknown
    // field gives "Name, City".
    return validTerms.joinToString { it.trim() }
}

/**
 * Returns null for blank JSON, for JSON that fails to parse, and for a list that has no label or
 * no values.
 */
@JvmStatic fun parseSelectList(json: String?): SelectList? {
    try {
        if(isStringBlank(json)) return null
        val stringMap = ObjectMapperHolder.mapper.readValue(
            json,
            SelectList::class.java
        ) as SelectList
        if(isStringBlank(stringMap.label) || stringMap.values.isEmpty()) {
            return null
        }
        return stringMap
    } catch (ex: Exception) {
        Timber.e(ex, "Exception thrown while converting select list string to map.")
        return null
    }
}

@JvmStatic fun buildAppleSignInUri(clientId: String, redirectUri: Uri, resultCodeNonce: String): Uri {
    // A new random nonce is made on each call and sent only in the URL.
    val nonce = UUID.randomUUID().toString()
    val authorizationEndpoint = "https://appleid.apple.com/auth/authorize"
    // The authorization code is requested with response_mode form_post, so the result is posted to
    // redirect_uri. The state parameter carries the caller's resultCodeNonce.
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

/**
 * A null list gives an empty list. Otherwise the visible items are copied over in order.
 */
@JvmStatic fun <T> filterVisibleSites(list: List<T>?): ArrayList<T?>  {
    val filteredArray = ArrayList<T?>()
    list?.let {
        // Every element is cast to Site, so any element of another type throws ClassCastException.
        filteredArray.addAll(list.filter { item ->
            return@filter !(item as Site).isHidden
        })
    }
    return filteredArray
}

@JvmStatic fun getProviderSignIns(serverClientId: String, filterByAuthorizedAccounts: Boolean): List<CredentialOption> {
    // An empty server client id throws IllegalArgumentException before any option is built.
    require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    return listOf<CredentialOption>(
        GetGoogleIdOption.Builder().setServerClientId(serverClientId).setFilterByAuthorizedAccounts(filterByAuthorizedAccounts).build(),
        GetSignInWithGoogleOption.Builder(serverClientId).build(),
        GetPasswordOption()
    )
}

@JvmStatic fun displayableToBundle(displayable: Displayable): Bundle {
    val branovanDisplayableBundler = ModelUtils.BranovanResourceDisplayableBundler(displayable)
    // The bundler must produce a bundle, or the !! throws.
    val bundle = branovanDisplayableBundler.getBundle()!!
    return bundle
}

/**
 * Rebuilds a displayable through the same bundler used by displayableToBundle, accepting a null
 * bundle and possibly returning null.
 */
@JvmStatic fun bundleToDisplayable(bundle: Bundle?): Displayable? {
    val branovanDisplayableBundler = ModelUtils.BranovanResourceDisplayableBundler(bundle)
    return branovanDisplayableBundler.getDisplayble()
}
}
