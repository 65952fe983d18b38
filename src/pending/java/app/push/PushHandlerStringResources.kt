package app.push

import android.content.Context
import com.google.android.gms.common.internal.Preconditions
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import notifications.PushNotificationProvider
import providers.ObjectProvider

// Left out of the build: PushHandler's string-resource role (Play services' StringResourceValueReader internals); nothing in the app reaches it.
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    constructor(context: Context?, kind: Int) {
        this.kind = kind
        // Kind 22 keeps the context as given, which may be null. Every other kind needs a non-null
        // context and stores its resources plus the package name that getStringByName searches.
        when (kind) {
            22 -> {
                primary = context
                secondary = null
            }
            else -> {
                Preconditions.checkNotNull(context)
                val resources = context!!.resources
                primary = resources
                val resourceId = 2131886610
                secondary = resources.getResourcePackageName(resourceId)
            }
        }
    }

    /**
     * Attempts to lookup the string based on name.

     * @param name The name of the resource.
     * * @return The string value or `null`.
     */
    fun getStringByName(name: String): String? {
        val identifier = (primary as android.content.res.Resources).getIdentifier(name, "string", secondary as String)
        // getIdentifier returns 0 when no string resource of that name exists in the package.
        if (identifier == 0)
            return null
        return (primary as android.content.res.Resources).getString(identifier)
    }
}
