/*
 * Serves two roles. Kind 9 keeps a token under key k in a PreferenceOwner's preferences, cached in
 * second once flag is set. Kind 0 keeps a MetadataStore, an empty AtomicReference and an unmarked
 * BoundedKeys reference, sized 8192 when k is true and 1024 otherwise.
 */
package app.tasks

import com.google.android.gms.common.internal.I_2
import http.HttpOutput
import metadata.MetadataStore
import monitor.NetworkMonitor
import prefs.PreferenceOwner
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

// Left out of the build: TaskHolder's stored-token role (kind 9, a Play services preference) and metadata-keys role (kind 0, Firebase Crashlytics); nothing in the app reaches them.
open class TaskHolder : NetworkMonitor, HttpOutput {

    constructor(p: PreferenceOwner, k: String) {
        kind = 9
        third = p
        I_2.f(k)
        first = k
    }

    constructor(p: MetadataStore, k: Boolean) {
        kind = 0
        third = p
        second = AtomicReference<Any?>(null)
        flag = k
        val bufferSize = if (k) 8192 else 1024
        first = AtomicMarkableReference(BoundedKeys(bufferSize), false)
    }

    fun getStoredToken(): String? {
        // The first read caches the stored value, null included, and later reads skip preferences.
        if (!flag) {
            flag = true
            second =
                (third as PreferenceOwner).getPreferences()
                    .getString(first as String?, null)
        }
        return second as String?
    }

    fun setStoredToken(token: String?) {
        val editor = (third as PreferenceOwner).getPreferences().edit()
        editor.putString(first as String?, token)
        editor.apply()
        // flag is left unchanged, so a holder not yet read still loads from preferences on its
        // first get.
        second = token
    }
}
