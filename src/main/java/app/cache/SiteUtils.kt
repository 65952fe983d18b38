/*
 * Holds stateless helpers that turn sites, strings and selections into SelectionItem values for a
 * picker, plus small wrappers for reflection, lazy values, sequences, futures and comma lists.
 * Only buildSiteItems reads outside state: the app's current location and resources. Subclasses
 * supply the input-filter, editable and selectable hooks.
 */
package app.cache

import android.text.InputFilter

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.recyclerview.selection.Selection

import com.google.common.util.concurrent.ListenableFuture
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.sdk.model.Site

import kotlin.reflect.KClass
import kotlin.reflect.KFunction

import picker.SelectionItem

abstract class SiteUtils {

    companion object {
        @JvmStatic
        fun isSameInt(a: Int, b: Int): Boolean = a == b

        @JvmStatic
        fun joinSelection(selection: Selection<SelectionItem>): SelectionItem {
            // A single selected item is returned unchanged; otherwise non-empty titles are joined
            // with ", " (titles "A", "", "B" give "A, B") and an empty result yields a null second
            // field.
            return if (selection.size() == 1) selection.first()
            else selection
                .map { it.title }.filter { str -> str.isNotEmpty() }
                .joinToString { it }
                .let { s -> SelectionItem(
                    s,
                    s.takeUnless { s.isEmpty() },
                ) }
        }

        @JvmStatic
        fun buildSiteItems(app: WhiteLabelApplication, list: ArrayList<Site>): ArrayList<SelectionItem> {
            // The location may be null, in which case every item gets a null distance text.
            val l = app.locationProvider.location
            val metric = app.resources.getBoolean(R.bool.metric)

            // The unit label follows the same metric flag that is passed to formatDistance.
            val distUnits = (if (app.resources.getBoolean(R.bool.metric)) AppUtils.getThemeString(app, R.string.km_abbrev)
                else AppUtils.getThemeString(app, R.string.mile))

            // Each site yields one item: name, key, short address, distance and a space-separated
            // text of name and address parts.
            return list.map { site ->
                val addressText: String? =
                    listOf(site.address.addressLineOne, site.address.city).joinToString(", "){it}
                        .let { s -> s.takeIf { it.length > 2 } }

                // With a known location the text reads "<distance> <unit>", and "0" stands in when
                // formatDistance returns null.
                val distanceText = l?.let {
                    String.format(
                        "%s %s",
                        AppUtils.formatDistance(l, site.location, metric) ?: "0",
                        distUnits,
                    )
                }
                SelectionItem(
                    site.name,
                    site.siteKey,
                    addressText,
                    distanceText,
                    buildString {
                        // Null parts become empty strings, so the separating spaces stay and a
                        // site with no address still gives its name followed by four spaces.
                        append(site.name ?: "")
                        append(' ')
                        append(site.address?.addressLineOne ?: "")
                        append(' ')
                        append(site.address?.addressLineTwo ?: "")
                        append(' ')
                        append(site.address?.postCode ?: "")
                        append(' ')
                        append(site.address?.city ?: "")
                    }
                )
            } as ArrayList<SelectionItem>
        }

        @JvmStatic
        fun toItems(strList: List<String>): ArrayList<SelectionItem> = strList.map {
            // Each string serves as both fields of its item.
            SelectionItem(it, it)
        } as ArrayList<SelectionItem>

        /**
         * Returns the first nested class marked as a companion, or null if there is none.
         */
        @JvmStatic
        fun KClass<*>.firstMatchingSupertype(): KClass<*>? =
            nestedClasses.firstOrNull { it.isCompanion }

        @JvmStatic
        fun KClass<*>.filterIsInstanceMembers(): List<KFunction<*>> =
            members.filterIsInstance<KFunction<*>>()

        /**
         * Wraps the resolver in a ListenableFuture that completes when the resolver's completer is
         * set.
         */
        @JvmStatic
        fun <T> runInitializer(block: CallbackToFutureAdapter.Resolver<T>): ListenableFuture<T> =
            CallbackToFutureAdapter.getFuture(block)

        @JvmStatic
        fun String.firebaseConsoleUrl(identifier: String) = "https://console.firebase.google.com/project/$this/performance/app/android:$identifier"

        /**
         * Builds a lazy iterator, so the block runs only as elements are requested.
         */
        @JvmStatic
        fun <T> (suspend SequenceScope<T>.() -> Unit).createFlow(): Iterator<T> = iterator(this)

        @JvmStatic
        fun <T> LazyThreadSafetyMode.createLazy(a: () -> T): Lazy<T> =
            when (this) {
                // The default lazy overload is already synchronized.
                LazyThreadSafetyMode.SYNCHRONIZED -> lazy(a)
                LazyThreadSafetyMode.PUBLICATION -> lazy(LazyThreadSafetyMode.PUBLICATION, a)
                LazyThreadSafetyMode.NONE -> lazy(LazyThreadSafetyMode.NONE, a)
            }

        @JvmStatic
        fun <T> lazyOf(initializer: () -> T): Lazy<T> = lazy(initializer)

        /**
         * Commas are replaced by join after trimming, so "a , b" with " / " gives "a / b"; strings
         * without a comma, and null, come back unchanged.
         */
        @JvmStatic
        fun joinCommaList(string: String?, join: String): String? =
            if (string?.contains(",") == true) string.splitToSequence(",").map { it.trim() }.joinToString(join){it }
            else string

    }

    abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>

    abstract fun setEditable(editable: Boolean)

    abstract fun setSelectable(selectable: Boolean)
}
