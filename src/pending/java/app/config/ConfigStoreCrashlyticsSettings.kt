/*
 * Builds the settings URL for an app: the constructor stores a fixed host in context and app
 * details in cache, and buildSettingsUrl reads both to assemble the HTTPS path and query.
 */
package app.config

import android.net.Uri

import appinfo.AppDetails

import callbacks.UserInfoCallback

import dispatch.BlockingContext

import rest.WeakFragmentHolder

import java.net.MalformedURLException
import java.net.URL

// Left out of the build: ConfigStore's settings-URL role (Firebase Crashlytics internals); nothing in the app reaches it.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    constructor(appDetails: AppDetails?, blockingContext: BlockingContext?) {
        this.cache = appDetails
        this.properties = blockingContext
        this.context = "firebase-settings.crashlytics.com"
    }

    companion object {
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun buildSettingsUrl(store: ConfigStore): URL {
            // The path before the app id is always /spi/v2/platforms/android/gmp.
            val pathBuilder = Uri.Builder().scheme("https").authority(store.context as String?).appendPath("spi")
                .appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp")
            // This cast needs an instance made by the AppDetails constructor.
            val appDetails = store.cache as AppDetails
            val appBuilder = pathBuilder.appendPath(appDetails.appId).appendPath("settings")
            val androidDetails = appDetails.androidInfo
            // With versionCode 42 and versionName 1.2, the query becomes
            // ?build_version=42&display_version=1.2.
            val urlBuilder = appBuilder.appendQueryParameter("build_version", androidDetails.versionCode)
                .appendQueryParameter("display_version", androidDetails.versionName)
            return URL(urlBuilder.build().toString())
        }
    }
}
