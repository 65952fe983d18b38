/*
 * Keeps the app's configuration and cached lists in one in-memory cache and tells registered
 * listeners about changes. Lists are written through putList, either directly or via setList and
 * the typed setters. putList stores or drops the entry, then sends a ForEachListener or
 * QueryDispatch chosen by the base key. Reads go through getList, which hands back a copy. The
 * find methods scan those copies, looking in the my-stuff list first and then in each tag's search
 * results. The configuration is also saved to the application preferences and reloaded from there
 * when the cache lacks it, and all dispatches share one copy-on-write list of weak listener
 * references.
 */
package app.config

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.lib.resource.core.ConfigurationResource
import com.vallera.branovan.android.sdk.model.Configuration
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.Tag

import logging.Log2

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's store: the server configuration and the cached lists (sites, tags, wallet, hero, menu
 * and welcome images, search results by tag), with weakly held listeners told of each change.
 */
class ConfigStore {

    /**
     * Typed as Any? but set only here, to a LoggingCache, and cast on every use; it holds the
     * configuration and every list under the companion keys.
     */
    @JvmField
    val cache: Any?

    @JvmField
    var properties: Any? = null

    /**
     * Set by the constructor to the application, which supplies the preferences and is passed into
     * each AppSettings built here.
     */
    @JvmField
    var context: Any? = null

    constructor(app: WhiteLabelApplication?) {
        this.cache = LoggingCache(2097152, 0)
        // A copy-on-write list lets dispatches iterate over a snapshot while addListener and
        // removeListener, which are not synchronized, change it.
        this.properties = CopyOnWriteArrayList<WeakReference<ConfigListener>>()
        this.context = app
    }

    /**
     * Find a tag with a matching key
     *
     * @param tagKey The tag key
     * @return Tag or NULL
     */
    fun findTag(tagKey: String?): Tag? {

        // Scans a copy of the tags; tags with a null key are skipped and the first match in list
        // order wins, giving null when the list is empty or nothing matches.
        val theTags = ArrayList(tags)
        for (tag in theTags) {
            Log2.logger.debug("disp tag key:" + tag.tagKey, *arrayOf<Any>())
            if (tag.tagKey != null && tag.tagKey.equals(tagKey)) {
                return tag
            }
        }
        return null
    }

    /**
     * Get all tags
     *
     * @return List of tags
     */
    val tags: List<Tag>
        @Synchronized get() {
            // Returns a fresh copy, which is empty when no tags were stored or setTags got null or
            // an empty list.
            return getList(CONSTRUCTOR_TAGS)
        }

    /**
     * Copies the stored list into a new ArrayList, so callers may change the result without
     * touching the cache. A missing key yields the immutable empty list instead. The element type
     * is unchecked, so T must match what was stored under the key.
     */
    fun <T> getList(key: String?): List<T> {
        val data = key
        val data1 = (cache as LoggingCache).get(data)
        if (data1 != null) {
            val list = ArrayList<T>()
            list.addAll(data1 as List<T>)
            Log2.logger.debug("Got " + list.size + " for key:" + data, *arrayOf<Any>())
            return list
        }
        Log2.logger.debug("Got 0 for key:$data", *arrayOf<Any>())
        return Collections.emptyList()
    }

    /**
     * Checks the my-stuff list first, then each tag's search results in tag order, and returns the
     * first offer whose key equals offerKey; no later tags are scanned after a match.
     */
    fun findOffer(offerKey: String?): Offer? {

        val offers = getList<Displayable>(CONSTRUCTOR_MY_STUFF)
        var displayable: Offer? = null

        for (d in ArrayList(offers)) {
            val tmp: Offer? = if (d.isOffer()) d.item as Offer? else null
            if (tmp != null && tmp.offerKey.equals(offerKey)) {
                displayable = tmp
                break
            }
        }

        if (displayable == null) {
            val tags = ArrayList(tags)

            for (tag in tags) {
                val searchDisplayables = getSearchDisplayables(tag.name)

                val searchDataCopy = ArrayList(searchDisplayables)

                for (d in searchDataCopy) {
                    val tmp: Offer? = if (d.isOffer()) d.item as Offer? else null
                    if (tmp != null && tmp.offerKey.equals(offerKey)) {
                        displayable = tmp
                        break
                    }
                }

                if (displayable != null) {
                    break
                }
            }
        }
        return displayable
    }

    /**
     * Not a pure query: on a cache miss, loadConfiguration copies the stored preferences into the
     * cache and notifies listeners.
     */
    fun hasConfiguration(): Boolean {
        return loadConfiguration() !== null
    }

    @Synchronized
    fun setConfiguration(settings: AppSettings) {
        // Caches the settings, persists them to preferences, then sends dispatch 6, which no other
        // method here sends.
        Log2.logger.debug("Setting value for configuration:$settings", *arrayOf<Any>())
        (cache as LoggingCache).put(CONSTRUCTOR_CONFIGURATION, settings)
        (context as WhiteLabelApplication).preferences.saveAppConfiguration(settings)
        ForEachListener(6, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
    }

    @Synchronized
    fun updateConfiguration(data: Configuration?) {
        val app = context as WhiteLabelApplication
        // A null configuration becomes an empty ConfigurationResource, not the empty map used by
        // getConfiguration.
        val data1: AppSettings = if (data != null) AppSettings(app, data) else AppSettings(
            app,
            ConfigurationResource.newInstance(null)
        )
        setConfiguration(data1)
    }

    @Synchronized
    fun setHeroImages(images: List<HeroImage>?) {
        setList(HERO_IMAGES, images)
    }

    @Synchronized
    fun setMenuImages(images: List<HeroImage>?) {
        setList(MENU_IMAGES, images)
    }

    @Synchronized
    fun setMyStuff(data: List<Displayable?>?) {
        setList(CONSTRUCTOR_MY_STUFF, data)
    }

    /**
     * Replaces the first item that isSameAs the new one and moves the new one to the front; for
     * example, [A, B, C] plus B' matching B becomes [B', A, C].
     */
    @Synchronized
    fun addMyStuff(data: Displayable) {

        val myStuff = getList<Displayable>(CONSTRUCTOR_MY_STUFF)
        val mutCopy = ArrayList(myStuff)
        val it = mutCopy.iterator()
        while (it.hasNext()) {
            val isSame = it.next()
            if (isSame.isSameAs(data)) {
                it.remove()
                break
            }
        }
        // setList then replaces the cached list and sends the my-stuff dispatch.
        mutCopy.add(0, data)
        setList(CONSTRUCTOR_MY_STUFF, mutCopy)
    }

    @Synchronized
    fun setSearchDisplayables(tagName: String?, items: List<Displayable?>?) {
        putList(CONSTRUCTOR_SEARCH_DISPLAYABLES, tagName, items)
    }

    @Synchronized
    fun setSites(sites: List<Site>?) {
        setList(CONSTRUCTOR_SITES, sites)
    }

    @Synchronized
    fun setTags(tags: List<Tag>?) {
        setList(CONSTRUCTOR_TAGS, tags)
    }

    /**
     * Compares each referent by identity, and only the first match is removed, so a listener added
     * twice stays registered once; passing null removes the first reference the collector has
     * already cleared.
     */
    fun removeListener(listener: ConfigListener?) {

        val list = (properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>)
        var removeRef: WeakReference<ConfigListener>? = null
        val it: Iterator<WeakReference<ConfigListener>> = list.iterator()
        while (it.hasNext()) {
            val next: WeakReference<ConfigListener> = it.next()

            if (next.get() === listener) {
                removeRef = next
                break
            }
        }

        if (removeRef != null) {
            list.remove(removeRef)
        }
    }

    @Synchronized
    fun notifyListeners() {
        ForEachListener(1, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()

    }

    /**
     * Adds a listener for configuration events.
     *
     * @param listener Listener to be added
     */
    fun addListener(listener: ConfigListener?) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or it can
        // silently stop getting events; duplicates are not checked.
        val weakRef = WeakReference<ConfigListener>(listener)
        (properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).add(weakRef)
    }

    @Synchronized
    fun putList(key: String, sitekey: String?, data: List<Any?>?) {

        // Only search results pass a sitekey; for example, key "list.searchdisp." with tag
        // "coffee" gives "list.searchdisp.coffee", the same key getSearchDisplayables reads.
        val finalKey = (if (sitekey != null) "$key$sitekey" else key)
        Log2.logger.debug("Adding value for key:$key size:${data?.size ?: 0}", *arrayOf<Any>())

        // Null and empty lists both remove the entry, so getList cannot tell them from a key that
        // was never set.
        if (data == null || data.isEmpty()) {
            (cache as LoggingCache).remove(finalKey)
        } else {
            (cache as LoggingCache).put(finalKey, data)
        }

        // Branches on the base key, not finalKey; tags and configuration have no branch, so
        // setTags stores the list without notifying anyone.
        when (key) {
            CONSTRUCTOR_MY_STUFF -> {
                Log2.logger.debug("Notifying onmystuff updated")
                ForEachListener(0, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
            }
            HERO_IMAGES -> {
                Log2.logger.debug("Notifying hero images updated")
                ForEachListener(2, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
            }
            CONSTRUCTOR_SITES -> {
                Log2.logger.debug("Notifying sites updated")
                ForEachListener(5, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
            }
            WELCOME_IMAGES -> {
                Log2.logger.debug("Notifying hero images updated")
                ForEachListener(3, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
            }
            CONSTRUCTOR_SEARCH_DISPLAYABLES -> {
                Log2.logger.debug("Notifying search displayables updated")
                // Unlike the numbered dispatches, this one carries the tag name along with the
                // listener list.
                QueryDispatch(properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>, sitekey).dispatch()
            }
            MENU_IMAGES -> {
                Log2.logger.debug("Notifying menu images updated")
                ForEachListener(4, properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).dispatch()
            }
        }
    }

    @Synchronized
    fun setList(key: String, data: List<Any?>?) {
        putList(key, null, data)
    }

    /**
     * Not synchronized, unlike putList; it drops the hero and welcome entries and then sends the
     * same two dispatches putList sends for those keys, while menu images stay cached.
     */
    fun clearCachedImages() {
        val memoryCache = cache as LoggingCache
        memoryCache.remove(HERO_IMAGES)
        memoryCache.remove(WELCOME_IMAGES)
        (properties as CopyOnWriteArrayList<WeakReference<ConfigListener>>).let {
            ForEachListener(2, it).dispatch()
            ForEachListener(3, it).dispatch()
        }
    }

    val configuration: AppSettings
        get() {
        // Never returns null. Without stored settings it builds new ones from an empty map, which
        // are neither cached nor saved, so each such call yields a new object.
        val settings = loadConfiguration()
        if (settings != null) {
            return settings
        }
        val configuration = ConfigurationResource.newInstance(Collections.emptyMap())
        val app = context as WhiteLabelApplication
        return AppSettings(app, configuration)
    }

    /**
     * Looks in the cache, then in preferences. A preferences hit goes through setConfiguration,
     * which caches it, saves it back and notifies listeners, so later calls take the cache path.
     * Returns null only when both are empty.
     */
    fun loadConfiguration(): AppSettings? {
        val stored = (cache as LoggingCache).get(CONSTRUCTOR_CONFIGURATION)
        val settings: AppSettings?
        if (stored == null) {
            val logger = Log2.logger
            logger.debug("Configuration is NULL! looking into preferences!", *arrayOf<Any>())
            settings = (context as WhiteLabelApplication).preferences.getAppConfiguration()
            if (settings == null) {
                return null
            }
            logger.debug("Got configuration from preferences!")
            setConfiguration(settings)
        } else {
            settings = stored as AppSettings
        }
        return settings
    }

    /**
     * Same search order as findOffer, but tag search results are only scanned when searchTags is
     * true, and schemes with a blank key never match, even when schemeKey is blank.
     */
    fun findLoyaltyScheme(schemeKey: String, searchTags: Boolean): LoyaltyScheme? {

        val myStuff = getList<Displayable>(CONSTRUCTOR_MY_STUFF)
        var scheme: LoyaltyScheme? = null

        for (d in ArrayList(myStuff)) {
            val tmp: LoyaltyScheme? = if (d.isLoyaltyScheme()) d.item as LoyaltyScheme? else null
            if (tmp != null && !AppUtils.isStringBlank(tmp.loyaltySchemeKey) && schemeKey == tmp.loyaltySchemeKey) {
                scheme = tmp
                break
            }
        }

        if (scheme == null && searchTags) {
            for (tag in ArrayList(tags)) {
                for (d in ArrayList(getSearchDisplayables(tag.name))) {
                    val tmp: LoyaltyScheme? = if (d.isLoyaltyScheme()) d.item as LoyaltyScheme? else null
                    if (tmp != null && !AppUtils.isStringBlank(tmp.loyaltySchemeKey) && schemeKey == tmp.loyaltySchemeKey) {
                        scheme = tmp
                        break
                    }
                }

                if (scheme != null) {
                    break
                }
            }
        }
        return scheme
    }

    /**
     * Blank tag names return the empty list before any lookup. The debug loop walks every item on
     * each call, so large result lists cost a full extra pass.
     */
    fun getSearchDisplayables(tagName: String?): List<Displayable> {
        if (AppUtils.isStringBlank(tagName)) {
            return Collections.emptyList()
        }
        val list = getList<Displayable>(CONSTRUCTOR_SEARCH_DISPLAYABLES + tagName)
        Log2.logger.debug("Search displayables START for tag:$tagName", *arrayOf<Any>())
        for (displayable in list) {
            val line = "${displayable.name} site is null:${displayable.getSite2() == null}" +
                " display site is null:${displayable.site == null}"
            Log2.logger.debug(line, *arrayOf<Any>())
        }
        Log2.logger.debug("Search displayables END for tag:$tagName", *arrayOf<Any>())
        return list
    }

    fun findSite(siteKey: String?): Site? {
        // Scans a copy of the sites in order and returns the first whose key equals siteKey.
        for (site in ArrayList(sites)) {
            if (site.siteKey.equals(siteKey)) {
                return site
            }
        }
        return null
    }

    val sites: ArrayList<Site>
        get() {
        return AppUtils.toArrayList(getList<Site>(CONSTRUCTOR_SITES))
    }

    companion object {
        /**
         * Each constant is a cache key; the search prefix ends in a dot because tag names are
         * appended to it.
         */
        private const val CONSTRUCTOR_TAGS = "list.tags"
        private const val CONSTRUCTOR_MY_STUFF = "list.mystuff"
        private const val CONSTRUCTOR_CONFIGURATION = "list.configuration"
        private const val CONSTRUCTOR_SITES = "list.sites"
        private const val CONSTRUCTOR_SEARCH_DISPLAYABLES = "list.searchdisp."
        private const val HERO_IMAGES = "list.heroimages"
        private const val MENU_IMAGES = "list.menuimages"
        private const val WELCOME_IMAGES = "list.welcomeimages"
    }
}
