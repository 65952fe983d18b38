package app.config

import android.content.Context
import android.content.res.AssetManager
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue

import appinfo.AppDetails

import barcode.ScannedCode

import callbacks.UserInfoCallback

import client.OutgoingRequest

import com.google.android.gms.common.internal.I_2
import com.google.android.gms.internal.vision.zzm
import com.google.android.gms.internal.vision.zzs
import com.microsoft.identity.common.java.authorities.a_2
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.model.AppSettings
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.sdk.model.Configuration
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.Tag
import com.urbanairship.UALog

import compat.PermissionChecker

import converter.BodyConverter

import detection.DetectionProcessor
import detection.DetectionResults

import dispatch.BlockingContext

import errors.RequestException

import fonts.FontLoader

import frame.ImageFrame

import http.ContentType
import http.RequestEntity

import logging.Log2

import login.AuthClient
import login.AuthHandler
import login.AuthRequest
import login.AuthResult
import login.ResultCode
import login.TokenAuthHandler

import ranges.h_2

import otp.OtpActivityHolder

import pool.Factory
import pool.Poolable
import pool.Resetter

import pools.ObjectPool

import resources.DrawableLoader

import rest.RestClient
import rest.RestClientError
import rest.WeakFragmentHolder

import text.TextBuilder

import util.StringUtil

import widget.DrawableManager
import widget.FontCallback

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * Each constructor fills cache, properties and context with different types, and every method
 * casts those fields to the types one constructor stored. A method therefore works only on an
 * instance built by the matching constructor; any other instance fails with a ClassCastException
 * or a null dereference.
 */
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    @JvmField
    val cache: Any?

    @JvmField
    var properties: Any? = null

    @JvmField
    var context: Any? = null

    constructor(context: Any?, cache: Any?, properties: Any?) {
        this.context = context
        this.cache = cache
        this.properties = properties
    }

    /**
     * cache is a fresh lock object for processFrame. properties starts null until a processor is
     * stored.
     */
    constructor(context: zzm?) {
        this.cache = Any()
        this.context = context
    }

    constructor(context: OtpActivityHolder?) {
        this.cache = SparseArray<Any>()
        this.properties = Handler(Looper.getMainLooper())
        this.context = context
    }

    constructor(appDetails: AppDetails?, blockingContext: BlockingContext?) {
        this.cache = appDetails
        this.properties = blockingContext
        this.context = "firebase-settings.crashlytics.com"
    }

    constructor(argumentRange: h_2, unboxMethods: Array<Method?>?, boxMethod: Method?) {
        this.cache = argumentRange
        this.properties = unboxMethods
        this.context = boxMethod
    }

    /**
     * context starts null, and getFont later fills it with a TypedValue.
     */
    constructor(context: Context?, attributes: TypedArray?) {
        this.cache = context
        this.properties = attributes
    }

    /**
     * Listeners are held weakly, so the store never keeps one alive. CopyOnWriteArrayList lets
     * them be added or removed while a dispatch is iterating. 2097152 is 2 * 1024 * 1024.
     */
    constructor(app: WhiteLabelApplication?) {
        this.cache = LoggingCache(2097152, 0)
        this.properties = CopyOnWriteArrayList<WeakReference<ConfigurationListener>>()
        this.context = app
    }

    constructor(parameters: Bundle?, handler: TokenAuthHandler?, request: AuthRequest?) {
        this.cache = parameters
        this.properties = handler
        this.context = request
    }

    /**
     * The client is stored in both context and cache, and writeBody reads converters from each.
     */
    constructor(restClient: RestClient?, requestEntity: RequestEntity?) {
        this.context = restClient
        this.cache = restClient
        this.properties = requestEntity
    }

    /**
     * This splits on runs of commas and spaces, so "a, b,,c" gives [a, b, c]. A leading comma
     * yields an empty first element: ",a" gives ["", "a"]. A missing key gives an empty array.
     */
    fun getStringArray(str: String?): Array<String> {
        val data = str
        val setProperty = (properties as HashMap<String?, String?>)[data]
        if (setProperty == null) return arrayOf()
        val tags = Pattern.compile("[, ]+").split(setProperty)
        return tags
    }

    /**
     * Find a tag with a matching key
     *
     * @param tagKey The tag key
     * @return Tag or NULL
     */
    fun findTag(tagKey: String?): Tag? {

        // Iterates a snapshot of the tags. Tags with a null key are skipped, and keys must match
        // exactly.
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
            return getList(CONSTRUCTOR_TAGS)
        }

    /**
     * This returns a fresh copy that callers may change without touching the cache. A missing key
     * returns the immutable empty list, so callers must not add to that one.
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
        Log2.logger.debug(a_2.k("Got 0 for key:", data), *arrayOf<Any>())
        return Collections.emptyList()
    }

    /**
     * My-stuff is searched first, then each tag's search results in tag order. The first match
     * wins.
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

    fun hasConfiguration(): Boolean {
        return loadConfiguration() !== null
    }

    @Synchronized
    fun setConfiguration(settings: AppSettings) {
        // The cache is updated before persisting and notifying, so listeners that read back see
        // the new settings.
        Log2.logger.debug("Setting value for configuration:$settings", *arrayOf<Any>())
        (cache as LoggingCache).put(CONSTRUCTOR_CONFIGURATION, settings)
        (context as WhiteLabelApplication).preferences.storeConfiguration(settings)
        ForEachListener(6, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
    }

    @Synchronized
    fun updateConfiguration(data: Configuration?) {
        val app = context as WhiteLabelApplication
        // A null configuration becomes Configuration.get(null), not the empty map used by
        // getConfiguration.
        val data1: AppSettings = if (data != null) AppSettings(app, data) else AppSettings(
            app,
            Configuration.get(null)
        )
        setConfiguration(data1)
    }

    @Synchronized
    fun setHeroImages(images: List<Displayable>?) {
        setList(HERO_IMAGES, images)
    }

    @Synchronized
    fun setMenuImages(images: List<Displayable>?) {
        setList(MENU_IMAGES, images)
    }

    @Synchronized
    fun setMyStuff(data: ArrayList<Displayable>?) {
        setList(CONSTRUCTOR_MY_STUFF, data)
    }

    /**
     * At most one existing item that isSameAs the new one is removed. The new item then goes
     * first, so the list runs most recent first.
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
        mutCopy.add(0, data)
        setList(CONSTRUCTOR_MY_STUFF, mutCopy)
    }

    @Synchronized
    fun setSearchDisplayables(tagName: String?, items: List<Displayable>?) {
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
     * Detects codes in the frame and hands the results, keyed by the hash of their raw value,
     * to the processor.
     */
    fun processFrame(frame: ImageFrame) {
        // Results are keyed by the raw value's hashCode. SparseArray.append falls back to put when
        // a key is not larger than the last one, so equal raw values, or different ones with the
        // same hash, collapse to the last barcode seen.
        val metadata = frame.metadata
        val options = zzs.zza(frame)
        val buffer = frame.buffer
        I_2.j(buffer)
        val barcodes = (context as zzm).zza(buffer, options)
        val shortMessage = SparseArray<ScannedCode>(barcodes.size)
        for (barcode in barcodes) {
            shortMessage.append(barcode.rawValue.hashCode(), barcode)
        }
        (context as zzm).zzb()
        val barcode = DetectionResults(shortMessage, 20)

        // This locks the object the zzm constructor created. properties stays null until a
        // processor is stored, so frames handled before that throw.
        synchronized(cache!!) {
            val processor = (properties as DetectionProcessor?)
                ?: throw IllegalStateException(
                    "Detector processor must first be set with setProcessor in order to receive detection results."
                )

            processor.receiveDetections(barcode)

        }
    }

    fun recycle() {
        (properties as TypedArray).recycle()
    }

    /**
     * The recycled flag is set before the item is reset and handed back to the pool. The result is
     * whatever the pool's release reports.
     */
    fun releaseObject(instance: Any): Boolean {
        if (instance is Poolable) {
            instance.getVerifier().recycled = true
        }
        (properties as Resetter<Any>).reset(instance)
        return (context as ObjectPool<Any>).release(instance)
    }

    /**
     * Listeners are compared by identity and only the first matching reference is removed. Passing
     * null removes the first entry whose listener has already been collected, because get() then
     * returns null.
     */
    fun removeListener(listener: ConfigurationListener?) {

        val list = (properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>)
        var removeRef: WeakReference<ConfigurationListener>? = null
        val it: Iterator<WeakReference<ConfigurationListener>> = list.iterator()
        while (it.hasNext()) {
            val next: WeakReference<ConfigurationListener> = it.next()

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
        ForEachListener(1, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()

    }

    override fun onError(error: RequestException?) {
        val session: AuthHandler = this.properties as TokenAuthHandler
        val reporter: AuthClient = session.getClient()
        val pendingRequest: AuthRequest? = session.getClient().pendingRequest
        val event: String? = error?.message
        val components: MutableList<String> = ArrayList()
        components.add("Caught exception")
        if (event != null) {
            components.add(event)
        }
        // Without a message this gives "Caught exception"; with one it gives "Caught exception:
        // <message>".
        val logMessage: String? = TextUtils.join(": ", components)
        reporter.complete(AuthResult(pendingRequest, ResultCode.ERROR, null, null, logMessage, null))
    }

    /**
     * The pool is tried first, and the factory is used only when it is empty. The recycled flag is
     * cleared on both paths.
     */
    fun acquireObject(): Any? {
        var result: Any? = (context as ObjectPool<Any>).acquire()
        if (result == null) {
            result = (cache as Factory<Any>).create()
            if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                Log.v("FactoryPools", "Created new " + result!!::class.java)
            }
        }
        if (result is Poolable) {
            result.getVerifier().recycled = false
        }
        return result
    }

    /**
     * A null response stores a null user id. A response without "id" throws JSONException, which
     * completes the request as an error with the same message format as onError.
     */
    override fun onCompleted(graphResponse: JSONObject?) {
        val parameters: Bundle = this.cache as Bundle
        val metadataCache: TokenAuthHandler = this.properties as TokenAuthHandler
        try {
            val userId: String? = graphResponse?.getString("id")
            parameters.putString("com.facebook.platform.extra.USER_ID", userId)
            metadataCache.completeWithBundle(this.context as AuthRequest, parameters)
        } catch (e: JSONException) {
            val reporter: AuthClient = metadataCache.getClient()
            val pendingRequest: AuthRequest? = metadataCache.getClient().pendingRequest
            val error: String? = e.message
            val components: MutableList<String> = ArrayList()
            components.add("Caught exception")
            if (error != null) {
                components.add(error)
            }
            val logMessage: String? = TextUtils.join(": ", components)
            reporter.complete(AuthResult(pendingRequest, ResultCode.ERROR, null, null, logMessage, null))
        }
    }

    /**
     * Adds a listener for configuration events.
     *
     * @param listener Listener to be added
     */
    fun addListener(listener: ConfigurationListener?) {
        val weakRef = WeakReference<ConfigurationListener>(listener)
        (properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).add(weakRef)
    }

    /**
     * Search results use key plus sitekey with no separator: "list.searchdisp." + "coffee" gives
     * "list.searchdisp.coffee". A null or empty list removes the entry instead of storing an empty
     * one, so getList returns an empty list either way.
     */
    @Synchronized
    fun putList(key: String, sitekey: String?, data: List<Any>?) {

        val finalKey = (if (sitekey != null) "$key$sitekey" else key)
        Log2.logger.debug("Adding value for key:$key size:${data?.size ?: 0}", *arrayOf<Any>())

        if (data == null || data.isEmpty()) {
            (cache as LoggingCache).remove(finalKey)
        } else {
            (cache as LoggingCache).put(finalKey, data)
        }

        // Only these keys notify listeners. Tags and configuration pass through here silently, and
        // setConfiguration sends its own event 6.
        when (key) {
            CONSTRUCTOR_MY_STUFF -> {
                Log2.logger.debug("Notifying onmystuff updated")
                ForEachListener(0, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
            }
            HERO_IMAGES -> {
                Log2.logger.debug("Notifying hero images updated")
                ForEachListener(2, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
            }
            CONSTRUCTOR_SITES -> {
                Log2.logger.debug("Notifying sites updated")
                ForEachListener(5, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
            }
            WELCOME_IMAGES -> {
                Log2.logger.debug("Notifying hero images updated")
                ForEachListener(3, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
            }
            CONSTRUCTOR_SEARCH_DISPLAYABLES -> {
                Log2.logger.debug("Notifying search displayables updated")
                QueryDispatch(properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>, sitekey).dispatch()
            }
            MENU_IMAGES -> {
                Log2.logger.debug("Notifying menu images updated")
                ForEachListener(4, properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).dispatch()
            }
        }
    }

    @Synchronized
    fun setList(key: String, data: List<Any>?) {
        putList(key, null, data)
    }

    /**
     * The entries are removed directly rather than through putList, so events 2 and 3 are sent
     * here by hand. Menu images stay cached.
     */
    fun clearCachedImages() {
        val memoryCache = cache as LoggingCache
        memoryCache.remove(HERO_IMAGES)
        memoryCache.remove(WELCOME_IMAGES)
        (properties as CopyOnWriteArrayList<WeakReference<ConfigurationListener>>).let {
            ForEachListener(2, it).dispatch()
            ForEachListener(3, it).dispatch()
        }
    }

    /**
     * The Accept header lists the media types of every converter that reports canRead for Void,
     * with charset parameters dropped. "text/plain;charset=UTF-8" becomes "text/plain". Types are
     * sorted by specificity and joined with ", ".
     */
    override fun writeBody(outputMessage: OutgoingRequest) {
        val allSupportedMediaTypes: MutableList<ContentType> = ArrayList()
        for (messageConverter in (this.cache as RestClient).messageConverters as ArrayList<BodyConverter>) {
            if (messageConverter.canRead(Void::class.java, null)) {
                val supportedMediaTypes = messageConverter.getSupportedMediaTypes() as List<ContentType>
                val supportedClone: MutableList<ContentType> = ArrayList(supportedMediaTypes.size)
                for (mediaType in supportedMediaTypes) {
                    var modifiedMediaType = mediaType
                    if (mediaType.getCharset() != null) {
                        modifiedMediaType = ContentType(mediaType.type, mediaType.subtype)
                    }
                    supportedClone.add(modifiedMediaType)
                }
                allSupportedMediaTypes.addAll(supportedClone)
            }
        }
        if (!allSupportedMediaTypes.isEmpty()) {
            val all = ContentType.ALL
            if (allSupportedMediaTypes.size > 1) {
                Collections.sort(allSupportedMediaTypes, ContentType.SPECIFICITY_ORDER)
            }

            if (Log.isLoggable("RestTemplate", Log.DEBUG)) {
                Log.d("RestTemplate", "Setting request Accept header to $allSupportedMediaTypes")
            }
            val acceptHeaders = outputMessage.headers
            val sb = StringBuilder()
            val iterator = allSupportedMediaTypes.iterator()
            while (iterator.hasNext()) {
                iterator.next().appendTo(sb)
                if (iterator.hasNext()) {
                    sb.append(", ")
                }
            }
            acceptHeaders.set("Accept", sb.toString())
        }
        val requestEntity = this.properties as RequestEntity
        val requestBody: Any? = requestEntity.body
        val thisRequestHeaders = requestEntity.headers
        if (requestBody != null) {
            val requestType: Class<*> = requestBody.javaClass
            val requestContentType = thisRequestHeaders.getContentType()
            // The first converter able to write the body's runtime class with the declared content
            // type wins. Request headers are copied before it writes, and the method returns
            // straight after.
            for (messageConverter in (this.context as RestClient).messageConverters as ArrayList<BodyConverter>) {
                if (messageConverter.canWrite(requestType, requestContentType)) {
                    if (!thisRequestHeaders.headerMap.isEmpty()) {
                        outputMessage.headers.putAll(thisRequestHeaders)
                    }
                    if (Log.isLoggable("RestTemplate", Log.DEBUG)) {
                        if (requestContentType != null) {
                            Log.d(
                                "RestTemplate",
                                "Writing [" + requestBody + "] as \"" + requestContentType + "\" using [" + messageConverter + "]"
                            )
                        } else {
                            Log.d(
                                "RestTemplate",
                                "Writing [" + requestBody + "] using [" + messageConverter + "]"
                            )
                        }
                    }
                    messageConverter.write(
                        requestBody,
                        requestContentType,
                        outputMessage
                    )
                    return
                }
            }
            var message = TextBuilder.appendClass(
                requestType,
                StringBuilder("Could not write request: no suitable HttpMessageConverter found for request type ["),
                "]"
            )
            if (requestContentType != null) {
                message = message + " and content type [" + requestContentType + "]"
            }
            // This is reached only when a body exists and no converter can write it.
            throw RestClientError(message, 1)
        } else {
            val headers = outputMessage.headers
            if (!thisRequestHeaders.headerMap.isEmpty()) {
                headers.putAll(thisRequestHeaders)
            }
            // With no body, Content-Length is set to 0 only when the header is absent, which
            // getContentLength reports as -1. An explicit length is left unchanged.
            if (headers.getContentLength() == -1L) {
                val contentLength = 0L
                headers.set("Content-Length", contentLength.toString())
            }
        }
    }

    /**
     * Only "true", in any case, parses as true. A present but different value such as "yes" gives
     * false, not the default.
     */
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        val value = getString(key)
        if (StringUtil.isEmpty(value)) {
            return defaultValue
        }
        return java.lang.Boolean.parseBoolean(value)
    }

    /**
     * A resource id is resolved through the themed context first. Otherwise the attribute's own
     * value, such as a literal color, is used.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val attributes = properties as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val colorStateList = PermissionChecker.getColorStateList(cache as Context, resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * The result is never null. The fallback built from an empty map is not cached, so each call
     * without a stored configuration builds a new one.
     */
    fun getConfiguration(): AppSettings {
        val settings = loadConfiguration()
        if (settings != null) {
            return settings
        }
        val configuration = Configuration.get(Collections.emptyMap())
        val app = context as WhiteLabelApplication
        return AppSettings(app, configuration)
    }

    /**
     * On a cache miss this reads preferences and, on a hit, calls setConfiguration. That writes
     * the value back to preferences and notifies listeners, so hasConfiguration and
     * getConfiguration can fire event 6.
     */
    fun loadConfiguration(): AppSettings? {
        val stored = (cache as LoggingCache).get(CONSTRUCTOR_CONFIGURATION)
        val settings: AppSettings?
        if (stored == null) {
            val logger = Log2.logger
            logger.debug("Configuration is NULL! looking into preferences!", *arrayOf<Any>())
            settings = (context as WhiteLabelApplication).preferences.readConfiguration()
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

    fun getDrawable(index: Int): Drawable? {
        val attributes = properties as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                return DrawableLoader.loadDrawable(cache as Context, resourceId)
            }
        }
        return attributes.getDrawable(index)
    }

    /**
     * Unlike getDrawable, this has no fallback to the attribute's inline value; it returns null
     * instead.
     */
    fun getDrawableIfKnown(index: Int): Drawable? {
        if ((properties as TypedArray).hasValue(index)) {
            val resourceId = (properties as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val manager = DrawableManager.get()
                val themedContext = this.cache as Context
                // The shared resource manager is used only while holding its lock.
                val drawable: Drawable? = synchronized(manager) {
                    manager.resourceManager.getDrawable(themedContext, resourceId, true)
                }
                return drawable
            }
        }
        return null
    }

    /**
     * Returns 0 when the key is missing or no drawable has that name.
     */
    fun getDrawableId(key: String?): Int {
        val appContext = this.context as Context
        return appContext.resources.getIdentifier(getString(key), "drawable", appContext.packageName)
    }

    /**
     * context is reused as a scratch TypedValue and is created on the first call. This returns
     * null when the attribute has no resource or the themed context is restricted.
     */
    fun getFont(index: Int, style: Int, callback: FontCallback?): Typeface? {
        val resourceId = (properties as TypedArray).getResourceId(index, 0)
        val typeface: Typeface? = null
        if (resourceId == 0) {
            return null
        }
        if ((this.context as TypedValue?) == null) {
            this.context = TypedValue()
        }
        val typedValue = this.context as TypedValue
        val tempValue = FontLoader.tempValue
        val themedContext = this.cache as Context
        return if (!themedContext.isRestricted) {
            FontLoader.loadFont(themedContext, resourceId, typedValue, style, callback, true, false)
        } else {
            typeface
        }
    }

    fun findLoyaltyScheme(schemeKey: String, searchTags: Boolean): LoyaltyScheme? {

        val myStuff = getList<Displayable>(CONSTRUCTOR_MY_STUFF)
        var scheme: LoyaltyScheme? = null

        for (d in ArrayList(myStuff)) {
            val tmp: LoyaltyScheme? = if (d.isLoyaltyScheme()) d.item as LoyaltyScheme? else null
            if (tmp != null && !AppUtils.isBlank(tmp.loyaltySchemeKey) && schemeKey == tmp.loyaltySchemeKey) {
                scheme = tmp
                break
            }
        }

        // With searchTags false, only my-stuff is searched. Items with a blank scheme key never
        // match.
        if (scheme == null && searchTags) {
            for (tag in ArrayList(tags)) {
                for (d in ArrayList(getSearchDisplayables(tag.name))) {
                    val tmp: LoyaltyScheme? = if (d.isLoyaltyScheme()) d.item as LoyaltyScheme? else null
                    if (tmp != null && !AppUtils.isBlank(tmp.loyaltySchemeKey) && schemeKey == tmp.loyaltySchemeKey) {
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
     * Indexes the names collected by fromProperties, in the order stringPropertyNames returned
     * them. An index out of range throws.
     */
    fun getPropertyName(index: Int): String? {
        return (cache as ArrayList<String?>)[index]
    }

    /**
     * A blank tag returns empty without a lookup, so results stored under a null tag name are
     * never read back.
     */
    fun getSearchDisplayables(tagName: String?): List<Displayable> {
        if (AppUtils.isBlank(tagName)) {
            return Collections.emptyList()
        }
        val list = getList<Displayable>(CONSTRUCTOR_SEARCH_DISPLAYABLES + tagName)
        Log2.logger.debug(a_2.k("Search displayables START for tag:", tagName), *arrayOf<Any>())
        for (displayable in list) {
            val line = "${displayable.name} site is null:${displayable.getSite() == null}" +
                " display site is null:${displayable.displaySite == null}"
            Log2.logger.debug(line, *arrayOf<Any>())
        }
        Log2.logger.debug(a_2.k("Search displayables END for tag:", tagName), *arrayOf<Any>())
        return list
    }

    fun findSite(siteKey: String?): Site? {
        for (site in ArrayList(getSites())) {
            if (site.siteKey.equals(siteKey)) {
                return site
            }
        }
        return null
    }

    fun getSites(): ArrayList<Site> {
        return AppUtils.toArrayList(getList<Site>(CONSTRUCTOR_SITES))
    }

    fun getString(key: String?): String? {
        return (properties as HashMap<String?, String?>)[key]
    }

    /**
     * The default applies only to a missing key. fromProperties never stores an empty value.
     */
    fun getString(key: String?, defaultValue: String?): String? {
        val value = getString(key)
        return value ?: defaultValue
    }

    companion object {
        private const val CONSTRUCTOR_TAGS = "list.tags"
        private const val CONSTRUCTOR_MY_STUFF = "list.mystuff"
        private const val CONSTRUCTOR_CONFIGURATION = "list.configuration"
        private const val CONSTRUCTOR_SITES = "list.sites"
        private const val CONSTRUCTOR_SEARCH_DISPLAYABLES = "list.searchdisp."
        private const val HERO_IMAGES = "list.heroimages"
        private const val MENU_IMAGES = "list.menuimages"
        private const val WELCOME_IMAGES = "list.welcomeimages"

        @JvmStatic
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): ConfigStore {
            // defStyleRes is 0. Call recycle once the attributes are no longer needed.
            return ConfigStore(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        @JvmStatic
        @Throws(MalformedURLException::class)
        fun buildSettingsUrl(store: ConfigStore): URL {
            val pathBuilder = Uri.Builder().scheme("https").authority(store.context as String?).appendPath("spi")
                .appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp")
            val appDetails = store.cache as AppDetails
            val appBuilder = pathBuilder.appendPath(appDetails.appId).appendPath("settings")
            val androidDetails = appDetails.androidInfo
            val urlBuilder = appBuilder.appendQueryParameter("build_version", androidDetails.versionCode)
                .appendQueryParameter("display_version", androidDetails.versionName)
            return URL(urlBuilder.build().toString())
        }

        @JvmStatic
        @Throws(IOException::class)
        fun fromAssets(context: Context): ConfigStore {
            val assets: AssetManager = context.resources.assets
            // Listing the asset root first gives a clear FileNotFoundException when the file is
            // missing.
            val names = assets.list("")
            if (names == null || !Arrays.asList(*names).contains("airshipconfig.properties")) {
                throw FileNotFoundException("Unable to find properties file: airshipconfig.properties")
            }
            val properties = Properties()
            var stream: InputStream? = null
            try {
                stream = assets.open("airshipconfig.properties")
                properties.load(stream)
                return fromProperties(context, properties)
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        UALog.d(e, "Failed to close input stream.")
                    }
                }
            }
        }

        /** Keeps only the properties whose trimmed value is not empty. */
        @JvmStatic
        fun fromProperties(context: Context?, properties: Properties): ConfigStore {
            val names = ArrayList<String>()
            val values = HashMap<String, String?>()
            for (name in properties.stringPropertyNames()) {
                var property: String? = properties.getProperty(name)
                if (property != null) {
                    // Like String.trim, this strips every character up to and including a space,
                    // control characters included. "  " becomes empty and is skipped.
                    property = property.trim { it <= ' ' }
                }
                if (StringUtil.isEmpty(property)) {
                    continue
                }
                names.add(name)
                values[name] = property
            }
            return ConfigStore(context, names, values)
        }
    }
}
