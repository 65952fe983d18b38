/*
 * Lazily builds remote settings from a JSON map held in a SettingsStore and caches them in a
 * CachedConfigStore kept as secondary, so only the first read parses. The constructor sets kind
 * 14, gives primary an empty copy-on-write list and wraps the store in the cache holder.
 */
package app.push

import config.RemoteSettings
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import notifications.PushNotificationProvider
import parsing.RemoteConfigParser
import providers.ObjectProvider
import storage.SettingsStore
import java.util.concurrent.CopyOnWriteArrayList

// Left out of the build: PushHandler's remote-config role (kind 14: the push SDK's internals); nothing in the app reaches it.
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    constructor(store: SettingsStore) {
        kind = 14
        primary = CopyOnWriteArrayList<Any>()
        secondary = CachedConfigStore(store)
    }

    /**
     * Gets the remote config.

     * @return The remote config.
     */
    val remoteConfig: RemoteSettings
        get() {
            val holder = secondary as CachedConfigStore
            // Checking and filling the cache under the holder's lock means threads reading at the
            // same time parse at most once and then share one instance.
            return synchronized(holder.lock) {
                var config: RemoteSettings? = holder.cached as RemoteSettings?
                if (config == null) {
                    config = RemoteConfigParser.parse((holder.store as SettingsStore).getJsonValue("com.urbanairship.config.REMOTE_CONFIG_KEY").optMap())
                    holder.cached = config
                }
                return@synchronized config!!
            }
        }
}
