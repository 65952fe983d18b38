/*
 * Reads airshipconfig.properties from the app's assets and serves its values as strings, booleans,
 * arrays and drawable ids. fromAssets checks that the file exists and loads it, then
 * fromProperties keeps the non-empty trimmed values and builds the store with the property names
 * in cache and a name-to-value map in properties. Every getter reads that map, and context is used
 * only for drawable lookup.
 */
package app.config

import android.content.Context
import android.content.res.AssetManager

import callbacks.UserInfoCallback

import com.urbanairship.UALog

import rest.WeakFragmentHolder

import util.StringUtil

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Properties
import java.util.regex.Pattern

// Left out of the build: ConfigStore's airshipconfig.properties roles (the push SDK's config reader); nothing in the app reaches them.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    constructor(context: Any?, cache: Any?, properties: Any?) {
        this.context = context
        this.cache = cache
        this.properties = properties
    }

    fun getStringArray(str: String?): Array<String> {
        val data = str
        // A missing key gives an empty array.
        val setProperty = (properties as HashMap<String?, String?>)[data]
        if (setProperty == null) return arrayOf()
        // The value is split on runs of commas and spaces, so "a, b,,c" gives [a, b, c]; a leading
        // separator, as in ",a", gives a leading empty string.
        val tags = Pattern.compile("[, ]+").split(setProperty)
        return tags
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        val value = getString(key)
        // A missing or empty value gives the default; otherwise only "true", in any case, is true,
        // so "yes" gives false.
        if (StringUtil.isEmpty(value)) {
            return defaultValue
        }
        return java.lang.Boolean.parseBoolean(value)
    }

    fun getDrawableId(key: String?): Int {
        val appContext = this.context as Context
        // getIdentifier returns 0 when no drawable has that name.
        return appContext.resources.getIdentifier(getString(key), "drawable", appContext.packageName)
    }

    fun getPropertyName(index: Int): String? {
        // Names follow the iteration order of stringPropertyNames, not their order in the file; an
        // index out of range throws.
        return (cache as ArrayList<String?>)[index]
    }

    fun getString(key: String?): String? {
        return (properties as HashMap<String?, String?>)[key]
    }

    fun getString(key: String?, defaultValue: String?): String? {
        val value = getString(key)
        // Only a missing key falls back, since stored values are never empty.
        return value ?: defaultValue
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun fromAssets(context: Context): ConfigStore {
            val assets: AssetManager = context.resources.assets
            val names = assets.list("")
            // Only the root of the assets folder is searched.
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
                    // The trim drops every character up to and including a space at both ends, so
                    // a value made only of whitespace is then skipped as empty.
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
