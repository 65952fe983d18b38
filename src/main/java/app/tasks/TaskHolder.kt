package app.tasks

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.browser.customtabs.CustomTabsClient
import app.channel.ChannelManager
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.cfg.MapperConfig
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import logging.Log2
import net.openid.appauth.browser.BrowserDescriptor
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

// Multi-purpose holder; `kind` selects the role an instance plays and how the generic slots are used.
open class TaskHolder {
    /**
     * The constructors set this to 4, 7, 11, 2 or 8, and the (Int, Byte) constructor stores any
     * value it is given. Only toString reads it, and only kind 11 gets its own text; every other
     * kind falls back to the default Object text.
     */
    @JvmField
    var kind: Int = 0
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    /**
     * The meaning depends on the constructor. For kind 4 it chooses lowerPrefix (when true) or
     * lowerFrom (when false) for every name conversion. For kind 8 it is a dirty mark that
     * computeChangeFlags reads and clears. For kind 11 it is the foreground setting, and kind 2
     * sets it to false.
     */
    @JvmField
    var flag = false

    /**
     * Kind 4 keeps the getter prefix in first and the boolean prefix in second. The prefix p goes
     * to third and may be null, in which case stripPrefix returns null for every name.
     */
    constructor(k: MapperConfig<*>, p: String?) {
        kind = 4
        flag = k.isEnabled(MapperFeature.USE_STD_BEAN_NAMING)
        third = p
        first = "get"
        second = "is"
    }

    /**
     * Kind 7 only stores the activity and its result registry. It clears third and leaves flag
     * false.
     */
    constructor(k: WhiteLabelMainActivity, p: ActivityResultRegistry) {
        kind = 7
        first = k
        second = p
        third = null
    }

    /**
     * Any kind gets fresh lists and flag set to true.
     */
    constructor(k: Int, ignore: Byte) {
        kind = k
        when (k) {
            else -> {
                first = Any()
                second = ArrayList<Any?>()
                third = ArrayList<Any?>()
                flag = true
            }
        }
    }

    /**
     * Kind 11 stores values that toString prints back in the same slot order.
     */
    constructor(k: String, p: Boolean, s: Bundle?, t: String?) {
        kind = 11
        first = k
        flag = p
        second = s
        third = t
    }

    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    constructor(context: WhiteLabelMainActivity) {
        kind = 2
        val pm = context.packageManager
        val browsers = ArrayList<BrowserDescriptor>()
        // A bare http URI with an empty body matches generic web handlers, so resolveActivity
        // reports the user's default browser. defaultPackage stays null when no default handler
        // exists.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
        val defaultInfo = pm.resolveActivity(browserIntent, 0)
        val defaultPackage: String? =
            if (defaultInfo != null) defaultInfo.activityInfo.packageName else null

        // Collect browsers handling both http and https; the default browser goes first.
        for (candidate in pm.queryIntentActivities(browserIntent, 131136)) {
            val filter = candidate.filter
            // Filters that list authorities are skipped, so apps that handle only particular hosts
            // are not counted as browsers.
            if (filter != null && filter.hasAction("android.intent.action.VIEW")
                && filter.hasCategory("android.intent.category.BROWSABLE")
                && filter.schemesIterator() != null && filter.authoritiesIterator() == null
            ) {
                val iterator = filter.schemesIterator()
                var supportsHttp = false
                var supportsHttps = false
                // A package is accepted once both http and https have been seen among its schemes.
                // Every path inside the block ends in break, so each candidate adds at most two
                // entries: one custom-tab entry and one plain entry.
                while (iterator.hasNext()) {
                    val scheme = iterator.next()
                    supportsHttp = supportsHttp or ("http" == scheme)
                    supportsHttps = supportsHttps or ("https" == scheme)
                    if (supportsHttp && supportsHttps) {
                        try {
                            val packageInfo = pm.getPackageInfo(candidate.activityInfo.packageName, 64)
                            val candidatePackage = candidate.activityInfo.packageName
                            val serviceIntent = Intent()
                            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                            serviceIntent.setPackage(candidatePackage)
                            // This index keeps the default browser at the front. Example: the list
                            // holds [A-tab, A-plain] and default B has the service, giving [B-tab,
                            // B-plain, A-tab, A-plain]. If the default has no service, only
                            // B-plain goes to index 0. Non-default packages are appended at the
                            // end.
                            val insertIndex: Int
                            if (pm.resolveService(serviceIntent, 0) != null) {
                                val tabBrowser = BrowserDescriptor(packageInfo, true)
                                if (candidate.activityInfo.packageName == defaultPackage) {
                                    browsers.add(0, tabBrowser)
                                    insertIndex = 1
                                } else {
                                    browsers.add(tabBrowser)
                                    insertIndex = 0
                                }
                            } else {
                                insertIndex = 0
                            }
                            val plainBrowser = BrowserDescriptor(packageInfo, false)
                            if (candidate.activityInfo.packageName == defaultPackage) {
                                browsers.add(insertIndex, plainBrowser)
                                break
                            }
                            browsers.add(plainBrowser)
                            break
                        } catch (e: PackageManager.NameNotFoundException) {
                            break
                        }
                    }
                }
            }
        }

        // Prefer the first custom-tab capable browser, else the first one found.
        var selected: BrowserDescriptor? = null
        // The first custom-tab entry wins; otherwise the first entry in the list is used. Example:
        // [B-plain, C-tab] selects C-tab, and [B-plain, C-plain] selects B-plain. An empty list
        // leaves third null.
        for (browser in browsers) {
            if (browser.useCustomTab) {
                selected = browser
                break
            }
            if (selected == null) {
                selected = browser
            }
        }
        // The manager's slots: first the context, second the client, third the latch and fourth
        // the connection.
        val mServiceConnection = ChannelManager()
        mServiceConnection.first = WeakReference(context)
        mServiceConnection.second = AtomicReference<CustomTabsClient?>()
        mServiceConnection.third = CountDownLatch(1)
        this.flag = false
        this.first = context
        this.second = mServiceConnection
        this.third = selected

        // Binding is attempted only when the selected browser supports custom tabs. Locking on the
        // manager means fourth is created at most once per manager.
        if (selected != null && selected.useCustomTab) {
            val packageToBind = selected.packageName
            synchronized(mServiceConnection) {
                if (mServiceConnection.fourth as TabsServiceConnection? == null) {
                    mServiceConnection.fourth = TabsServiceConnection(mServiceConnection, 0)
                    val boundContext = (mServiceConnection.first as WeakReference<*>).get() as Context?
                    if (boundContext == null || !CustomTabsClient.bindCustomTabsService(
                            boundContext,
                            packageToBind,
                            mServiceConnection.fourth as TabsServiceConnection
                        )
                    ) {
                        // Counting the single-count latch down to zero releases any thread waiting
                        // on it, so a failed bind or a collected context does not leave it
                        // blocked.
                        Log2.logger.info("Unable to bind custom tabs service")
                        (mServiceConnection.third as CountDownLatch).countDown()
                    }
                }
            }
        }
    }

    /**
     * Kind 8 keeps three parallel arrays of length k: activity counts in first, the last seen
     * active state in second and per-slot results in third. A negative k makes the array
     * allocation throw. flag is not set here, so computeChangeFlags returns null until flag is set
     * elsewhere.
     */
    constructor(k: Int) {
        kind = 8
        first = LongArray(k)
        second = BooleanArray(k)
        third = IntArray(k)
    }

    /**
     * The hard-coded 2 matches the "is" prefix stored by the kind 4 constructor. Only Boolean or
     * boolean return types qualify. Example: "isURL" gives "url" through lowerFrom and "URL"
     * through lowerPrefix. A name that is exactly "is" gives null.
     */
    fun boolPropertyName(method: AnnotatedMethod, current: String): String? {
        val p = second as String?
        if (p != null && isBooleanType(method)) {
            if (current.startsWith(p)) {
                return if (flag) lowerPrefix(2, current) else lowerFrom(2, current)
            }
        }
        return null
    }

    /**
     * The prefix length comes from third. Example: with prefix "set", "setName" gives "name". A
     * non-matching name, or a null prefix, gives null.
     */
    fun stripPrefix(current: String): String? {
        val pfx = third as String?
        if (pfx != null && current.startsWith(pfx)) {
            return if (flag) lowerPrefix(pfx.length, current)
            else lowerFrom(pfx.length, current)
        }
        return null
    }

    /**
     * Returns null when the name lacks the getter prefix. It also returns null for getCallbacks
     * returning an array of a cglib proxy type, and for getMetaClass returning a groovy.lang type,
     * so these are not reported as properties. Example: "getValue" gives "value".
     */
    fun proxyPropertyName(method: AnnotatedMethod, propertyName: String): String? {
        val getPrefix = first as String?
        if (getPrefix != null && propertyName.startsWith(getPrefix)) {
            if ("getCallbacks" == propertyName) {
                val rt = method.annotated.returnType
                if (rt.isArray) {
                    val componentName = rt.getComponentType().name
                    if (componentName.contains(".cglib") &&
                        (componentName.startsWith("net.sf.cglib")
                                || componentName.startsWith("org.hibernate.repackage.cglib")
                                || componentName.startsWith("org.springframework.cglib"))
                    ) {
                        return null
                    }
                }
            } else {
                if ("getMetaClass" == propertyName && method.annotated.returnType.name.startsWith("groovy.lang")) {
                    return null
                }
            }
            return if (flag) lowerPrefix(getPrefix.length, propertyName)
            else lowerFrom(getPrefix.length, propertyName)
        }

        return null
    }

    // Per slot: 1 = became active, 2 = became inactive, 0 = unchanged.
    fun computeChangeFlags(): IntArray? {
        synchronized(this) {
            if (!flag) {
                return null
            }
            val changed = first as LongArray
            val hadFoci = second as BooleanArray
            val focusChanged = third as IntArray

            var i = 0
            val j = changed.size
            while (i < j) {
                val active = changed[i] > 0L
                if (active != hadFoci[i]) {
                    focusChanged[i] = if (active) 1 else 2
                } else {
                    focusChanged[i] = 0
                }
                hadFoci[i] = active
                i++
            }

            flag = false
            // Return a copy so callers cannot change the stored flags
            return focusChanged.clone()
        }
    }

    /**
     * Only kind 11 is formatted here, using first, flag, second and third in that order.
     */
    override fun toString(): String {
        when (kind) {
            11 -> {
                return "NotificationActionButtonInfo{" +
                        "buttonId='" + first + '\'' +
                        ", isForeground=" + flag +
                        ", remoteInput=" + second +
                        ", description='" + third + '\'' +
                        '}'
            }
            else -> {
                return super.toString()
            }
        }
    }

    companion object {
        /**
         * This equals the value kind holds before any constructor assigns it.
         */
        const val DEFAULT_KIND = 0

        // Lower-cases the leading upper-case run starting at the given index.
        @JvmStatic
        fun lowerFrom(toNonCapitalize: Int, name: String): String? {
            // Precondition: the index is at most name.length. An index past the end makes name.get
            // throw, while an index equal to the length returns null.
            var toNonCapitalize = toNonCapitalize
            val nameLen = name.length
            if (nameLen == toNonCapitalize) {
                // Property with no name, stop
                return null
            }
            val first = name.get(toNonCapitalize)
            val mangledFirst = Character.toLowerCase(first)
            if (first == mangledFirst) {
                // No lower case transformation to apply
                return name.substring(toNonCapitalize)
            }

            // Mangle the first character and break out
            val result = StringBuilder(nameLen - toNonCapitalize)
            result.append(mangledFirst)
            // The loop stops at the first character that lower-casing leaves unchanged, such as a
            // lower-case letter or a digit, and copies the rest unchanged. Example: "getURL2x"
            // from 3 gives "url2x", and "getUrl" gives "url".
            while (true) {
                if (++toNonCapitalize < nameLen) {
                    val current = name.get(toNonCapitalize)
                    val mangledCurrent = Character.toLowerCase(current)
                    if (current == mangledCurrent) {
                        result.append(name, toNonCapitalize, nameLen)
                        break
                    }
                    result.append(mangledCurrent)
                    continue
                }
                break
            }
            return result.toString()
        }

        // Lower-cases only the character at the given index, unless an acronym follows.
        @JvmStatic
        fun lowerPrefix(toNonCapitalize: Int, name: String): String? {
            var toNonCapitalize = toNonCapitalize
            val nameLen = name.length
            if (nameLen == toNonCapitalize) {
                // Property with no name, stop
                return null
            }
            val first = name.get(toNonCapitalize)
            val mangledFirst = Character.toLowerCase(first)
            if (first == mangledFirst) {
                // No lower case transformation to apply
                return name.substring(toNonCapitalize)
            }

            // Check to see if the following character is upper case. If yes, then don't decapitalise
            // as this should be an acronym
            val next = toNonCapitalize + 1
            // Two upper-case letters in a row are treated as an acronym and kept as they are.
            // Example: "getURL" gives "URL", "getUrl" gives "url", and "getX" gives "x" because no
            // next character exists.
            if (next < nameLen) {
                val second = name.get(next)
                if (Character.isUpperCase(second)) {
                    return name.substring(toNonCapitalize)
                }
            }

            // Mangle the first character and break out
            val result = StringBuilder(nameLen - toNonCapitalize)
            result.append(mangledFirst)
            result.append(name, next, nameLen)
            return result.toString()
        }

        /**
         * Both the boxed and the primitive boolean class are accepted; any other return type,
         * including other wrappers, is rejected.
         */
        private fun isBooleanType(key: AnnotatedMethod): Boolean {
            val type: Class<*> = key.annotated.returnType
            return (type == Boolean::class.javaObjectType) || (type == Boolean::class.javaPrimitiveType)
        }
    }
}
