package app.push

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.work.impl.WorkDatabase_Impl
import backends.BackendRegistry
import backends.ContextFactory
import cache.CacheSettings
import cache.ExpiredFilter
import cache.ExpiringEntry
import com.google.android.gms.common.internal.Preconditions
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView
import com.vallera.branovan.android.client.whitelabel.lib.utils.JsonHelper
import com.urbanairship.push.PushMessage
import common.NotificationOutcome
import composer.NotificationComposer
import config.RemoteSettings
import dialogs.PushDialogRunnable
import events.TrackedEvent
import holders.ValueHolder
import ids.NotificationIds
import inject.InstanceSource
import locking.CountedLock
import logging.Logger
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import mapmodel.MapMarker
import markers.MarkerGroup
import notifications.PushNotificationArguments
import notifications.PushNotificationProvider
import parsing.RemoteConfigParser
import pools.LockPool
import providers.ObjectProvider
import pushdata.OfferPushProcessor
import pushdata.PushAction
import pushdata.PushHolder
import pushdata.PushSource
import recycler.BoundFlags
import recycler.BoundsCallback
import remote.RemoteFailure
import scopes.ScopeOwner
import solver.LinearVariable
import storage.SettingsStore
import support.LazyInitializer
import support.Node
import support.NodeSet
import tasks.DeferredTask
import textinput.EditTextWatcher
import textinput.EditableFactory
import trail.TrailMapCallback
import util.Checks
import java.lang.ref.Reference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

/**
 * Multi-purpose holder; [kind] selects the role, and [primary] / [secondary] hold that role's state.
 */
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {
    /**
     * Each method casts primary and secondary to the types its role stores, so calling a method
     * meant for another kind fails with a ClassCastException.
     */
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(owner: Any?, kind: Int) {
        this.kind = kind
        secondary = owner
    }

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

    constructor(application: WhiteLabelApplication, activity: WhiteLabelMainActivity?) {
        kind = 12
        primary = application
        secondary = activity
    }

    constructor(settings: CacheSettings?) {
        kind = 21
        // The list is read and changed only while this lock is held, as in addTimedEntry.
        primary = ReentrantLock()
        secondary = ArrayList<ExpiringEntry>()
    }

    constructor(application: WhiteLabelApplication) {
        kind = 23
        primary = application
        secondary = ValueHolder(application, 21)
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = DaoInsertAdapter(database, 3)
    }

    constructor(map: MapHandle) {
        kind = 4
        HashMap<Any, Any>()
        secondary = HashMap<Any, Any>()
        primary = map
        // The task is posted to the main looper, so it runs after this constructor has returned
        // and never on the constructing call's stack.
        Handler(Looper.getMainLooper()).post(DeferredTask(this, 6))
    }

    constructor(view: View) {
        kind = 6
        primary = view
        // With LazyThreadSafetyMode.NONE the initializer has no synchronization, so the value must
        // be first read from a single thread.
        secondary = lazy(LazyThreadSafetyMode.NONE, LazyInitializer(this, 23))
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> {
                primary = Rect()
                secondary = Rect()
            }
            13 -> {
                primary = HashMap<String, CountedLock>()
                secondary = LockPool(28)
            }
            else -> {
                // These two sets back updateEntry, isContained and hasItems.
                primary = OrderedSet(1)
                secondary = OrderedSet(1)
            }
        }
    }

    constructor(owner: ScopeOwner) {
        kind = 3
        primary = owner
        secondary = LinkedHashMap<Any, Any>()
    }

    constructor(layoutManager: BoundsCallback) {
        kind = 17
        primary = layoutManager
        val helper = BoundFlags()
        // Flags start at zero; every bounds check overwrites them before use.
        helper.flags = 0
        secondary = helper
    }

    constructor(callback: TrailMapCallback, map: MapHandle) {
        kind = 5
        secondary = callback
        primary = map
    }

    constructor(store: SettingsStore) {
        kind = 14
        primary = CopyOnWriteArrayList<Any>()
        secondary = CachedConfigStore(store)
    }

    constructor(view: EditText) {
        kind = 7
        primary = view
        val listener = EditTextWatcher(view)
        secondary = listener
        view.addTextChangedListener(listener)
        // The factory is shared by all instances. The second check inside the lock stops two
        // threads that both saw null from each creating one.
        if (EditableFactory.instance == null) {
            synchronized(EditableFactory.lock) {
                if (EditableFactory.instance == null) {
                    val factory = EditableFactory()
                    try {
                        // Passing false loads the class without running its static initializers. A
                        // failure only leaves watcherClass unset.
                        EditableFactory.watcherClass = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher", false,
                            EditableFactory::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                        // The watcher class is optional; the factory works without it.
                    }
                    EditableFactory.instance = factory
                }
            }
        }
        view.setEditableFactory(EditableFactory.instance)
    }

    override fun onNotificationCreated(
        context: Context,
        notification: Notification,
        notificationArguments: PushNotificationArguments
    ) {
        Logger.debug("Created notification: %s", notification)
    }

    override fun onCreateNotification(
        context: Context,
        notificationArguments: PushNotificationArguments
    ): NotificationOutcome {
        // The app counts as foregrounded only when the process lifecycle has reached RESUMED; this
        // picks between a notification and an in-app dialog below.
        val isResumed =
            (primary as WhiteLabelApplication).processLifecycle.currentState >= Lifecycle.State.RESUMED
        val holderOwner = secondary as ValueHolder
        val message: PushMessage = notificationArguments.message
        val data = message.e
        Logger.debug("push actions payload: %s", data["com.urbanairship.interactive_actions"] as String?)
        Logger.debug("push alert: %s", message.alert)
        Logger.debug("push public notif: %s", data["com.urbanairship.public_notification"] as String?)
        Logger.debug("push style: %s", data["com.urbanairship.style"] as String?)
        Logger.debug("push summary: %s", data["com.urbanairship.summary"] as String?)
        Logger.debug("push bundle: %s", message.pushBundle)
        Logger.debug("push bundle action: %s", message.pushBundle.getString("action"))
        Logger.debug("push bundle screen: %s", message.pushBundle.getString("screen"))
        val alert = message.alert
        val bundle = message.pushBundle
        val action = bundle.getString("action")
        var screen = bundle.getString("screen")
        val resource = bundle.getString("resource")
        val title = bundle.getString("title")
        val screenTitle = bundle.getString("screenTitle")
        // A missing value defaults to "false". toBoolean is true only for "true" in any case, so
        // "TRUE" gives true and "yes" gives false.
        val post = bundle.getString("post", "false")
        val isPost = post?.toBoolean() ?: false
        val pointsTotal = bundle.getString("pointsTotal")
        // A non-numeric pointsTotal gives null rather than throwing; badgeCount below is parsed
        // the same way.
        val points = pointsTotal?.toIntOrNull()
        val siteKey = bundle.getString("siteKey")
        val badgeCountText = bundle.getString("badgeCount")
        val badgeCount = badgeCountText?.toIntOrNull()
        val safeTitle = title ?: ""
        val safeResource = resource ?: ""
        if (screen != null) {
            // Locale.ROOT keeps lowercasing independent of the device language, so letters such as
            // "I" map the same everywhere.
            screen = screen.lowercase(Locale.ROOT)
        }
        val style = data["com.urbanairship.style"] as String?
        val payload = if (style != null) {
            JsonHelper.fromJson(PushStylePayload::class.java, style) as PushStylePayload?
        } else {
            null
        }
        val holder = PushHolder(
            screen, action, safeTitle, screenTitle, safeResource, alert, badgeCount, points, siteKey,
            isPost, false, PushSource.PUSH_MESSAGE, payload
        )
        Logger.debug("push holder: %s", holder)

        // The action is matched against the enum names ignoring case; an unknown or missing action
        // leaves pushAction null.
        var pushAction: PushAction? = null
        if (action != null) {
            for (candidate in PushAction.values()) {
                if (candidate.name.equals(action, ignoreCase = true)) {
                    pushAction = candidate
                    break
                }
            }
        }

        val application = holderOwner.value as WhiteLabelApplication
        var notification: Notification? = null
        // Three paths: a known action goes to the offer processor, a background app gets a
        // composed notification, and a foreground app gets a dialog. Only the background path
        // produces a notification.
        if (pushAction != null) {
            Logger.debug("Handling new offer now")
            try {
                Logger.debug("Passing to sdk for handling...")
                OfferPushProcessor(
                    application,
                    com.vallera.branovan.android.sdk.model.PushMessage.get(message),
                    pushAction
                ).process()
                // The badge is updated only for an active session and a badgeCount that parsed as
                // an integer.
                if (application.session.isActive()) {
                    val count = holder.badgeCount
                    if (count != null) {
                        Logger.debug(
                            "New offer prefs and badge updated successfully: %s",
                            application.updateBadgeCount(count)
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from offer handling is logged and swallowed, so this method still
                // returns the no-notification outcome.
                Logger.error(e, "Could not handle new offer event, exception")
            }
        } else if (!isResumed) {
            val composer = NotificationComposer(application, 2)
            val channel = data["com.urbanairship.notification_channel"] as String?
            val stylePayload = holder.stylePayload
            notification = NotificationComposer.compose(
                composer,
                if ("big_picture" == stylePayload?.type) holder.copy(expanded = true) else holder.copy(expanded = false),
                channel
            )
        } else {
            Logger.debug("isRunning() launching activity and showing dialog")
            val dialogHolder = holder.copy(expanded = true)
            val reference: Reference<*>? = application.mainActivityReference()
            val activity = reference?.get() as WhiteLabelMainActivity?
            if (activity != null) {
                // The dialog is posted to the activity's UI thread because views may only be
                // touched there.
                activity.runOnUiThread(PushDialogRunnable(activity, dialogHolder, 1))
            } else {
                val intent = Intent(application, WhiteLabelMainActivity::class.java)
                intent.putExtra(WhiteLabelMainActivity.EXTRA_PUSH_HOLDER, dialogHolder)
                // An Application context has no task, so NEW_TASK is required; CLEAR_TOP removes
                // activities above an existing main activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                application.startActivity(intent)
            }
        }
        // Status 0 is returned only with a composed notification; the offer and dialog paths both
        // return status 2 with none.
        return if (notification != null) {
            NotificationOutcome(notification, 0)
        } else {
            NotificationOutcome(null as Notification?, 2)
        }
    }

    override fun onMapLoaded() {
        LoyaltyTrailMapView.drawTrail((secondary as TrailMapCallback).trailView, primary as MapHandle)
    }

    override fun onInfoWindowClick(marker: MapMarker) {
        // secondary maps each marker to its group; markers not in the map, or groups without this
        // listener, are ignored.
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.infoWindowClickListener
            if (listener != null) {
                listener.onInfoWindowClick(marker)
            }
        }
    }

    override fun onCreateNotificationArguments(
        context: Context,
        pushMessage: PushMessage
    ): PushNotificationArguments {
        val builder = PushNotificationArguments(pushMessage)
        val data = pushMessage.e
        val channel = data["com.urbanairship.notification_channel"] as String?
        builder.channelId = channel ?: "com.urbanairship.default"
        val tag = data["com.urbanairship.notification_tag"] as String?
        val id = NotificationIds.next()
        builder.tag = tag
        builder.notificationId = id
        return PushNotificationArguments(builder)
    }

    override fun onMarkerClick(marker: MapMarker): Boolean {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.markerClickListener
            if (listener != null) {
                // With no group or listener the click is reported as not handled.
                return listener.onMarkerClick(marker)
            }
        }
        return false
    }

    override fun onInfoWindowLongClick(marker: MapMarker) {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val listener = group.infoWindowLongClickListener
            if (listener != null) {
                listener.onInfoWindowLongClick(marker)
            }
        }
    }

    override fun get(): Any {
        val context = (primary as ValueHolder).value as Context
        val contextFactory = (secondary as InstanceSource).get()
        // Each call builds a new registry from the held context and a freshly obtained factory.
        return BackendRegistry(context, contextFactory as ContextFactory)
    }

    override fun getInfoWindow(marker: MapMarker): View? {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val adapter = group.infoWindowAdapter
            if (adapter != null) {
                return adapter.getInfoWindow(marker)
            }
        }
        return null
    }

    override fun getInfoContents(marker: MapMarker): View? {
        val group = (secondary as HashMap<Any?, Any?>)[marker] as MarkerGroup?
        if (group != null) {
            val adapter = group.infoWindowAdapter
            if (adapter != null) {
                return adapter.getInfoContents(marker)
            }
        }
        return null
    }

    /**
     * Adds the node to both sets when [present]; otherwise adds it to the secondary set unless the
     * primary set already holds it.
     */
    fun updateEntry(key: Node, present: Boolean) {
        val registration: OrderedSet = secondary as OrderedSet
        val map: OrderedSet = primary as OrderedSet
        if (present) {
            map.add(key)
            registration.add(key)
        } else if (!(map.backing as NodeSet).contains(key)) {
            registration.add(key)
        }
    }

    fun addTimedEntry(entry: TrackedEvent) {
        // The expiry is fixed before the lock is taken, so waiting for the lock shortens the
        // entry's life.
        val expirationTime = System.currentTimeMillis() + 600000 /* 10 min */
        val cacheEntry = ExpiringEntry(entry, expirationTime)

        val lock  = primary as ReentrantLock
        lock.lock()
        try {
            val now = System.currentTimeMillis()
            val expiredRequests = secondary as ArrayList<ExpiringEntry>
            // Expired entries are pruned on every add, so the list holds only entries added within
            // roughly the last ten minutes.
            expiredRequests.removeAll(ExpiredFilter(now))
            expiredRequests.add(cacheEntry)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Returns whether the primary set holds [key]; when [touched] is false, the secondary set is
     * checked as well.
     */
    fun isContained(key: Node, touched: Boolean): Boolean {
        val registration: OrderedSet = primary as OrderedSet
        var contained =  (registration.backing as NodeSet).contains(key)
        if (!touched) {
            val map: OrderedSet = secondary as OrderedSet
            contained = contained or (map.backing as NodeSet).contains(key)
        }
        return contained
    }

    /**
     * Walks the children from [start] towards [end] and returns the first one matching the
     * [boundsRange] flags; otherwise the last one matching the [mayAdjust] flags, or null.
     */
    fun findViewInRange(start: Int, end: Int, boundsRange: Int, mayAdjust: Int): View? {
        val left: Int
        val top: Int
        val layout = primary as BoundsCallback
        left = layout.parentStart()
        top = layout.parentEnd()
        // end is exclusive, and start == end returns null without checking anything. For example,
        // start 3 and end 0 visits 3, 2, 1.
        val direction = if (end > start) 1 else -1
        var keepLookingForAdjacent: View? = null
        run {
            var i = start
            while (i != end) {
                val absoluteAdapterPosition = i
                val child = layout.childAt(absoluteAdapterPosition)
                val childWidth = layout.childStart(child)
                val childHeight = layout.childEnd(child)
                // The single shared BoundFlags is overwritten for every child, so concurrent or
                // nested calls on this instance would corrupt each other.
                val helper = secondary as BoundFlags
                helper.parentStart = left
                helper.parentEnd = top
                helper.childStart = childWidth
                helper.childEnd = childHeight
                // A zero flag set skips that check entirely.
                if (boundsRange != 0) {
                    helper.flags = boundsRange
                    if (helper.boundsMatch()) {
                        return child
                    }
                }
                if (mayAdjust != 0) {
                    helper.flags = mayAdjust
                    if (helper.boundsMatch()) {
                        // Later matches replace earlier ones, so the fallback is the last adjacent
                        // match in walk order.
                        keepLookingForAdjacent = child
                    }
                }
                i += direction
            }
        }
        return keepLookingForAdjacent
    }

    /**
     * Gets the remote config.

     * @return The remote config.
     */
    val remoteConfig: RemoteSettings
        get() {
            val holder = secondary as CachedConfigStore
            // The config is parsed once under the lock and cached; later calls return the cached
            // object until holder.cached is cleared.
            return synchronized(holder.lock) {
                var config: RemoteSettings? = holder.cached as RemoteSettings?
                if (config == null) {
                    config = RemoteConfigParser.parse((holder.store as SettingsStore).getJsonValue("com.urbanairship.config.REMOTE_CONFIG_KEY").optMap())
                    holder.cached = config
                }
                return@synchronized config!!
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

    fun hasItems(): Boolean {
        // The non-short-circuit or evaluates both sets; either being non-empty is enough.
        return !((secondary as OrderedSet).backing as NodeSet).isEmpty() or
                !((primary as OrderedSet).backing as NodeSet).isEmpty()
    }

    /**
     * Checks the view's bounds against the parent's bounds using the fixed flag set 24579.
     */
    fun isViewVisible(view: View): Boolean {
        val left: Int
        val top: Int
        val layout = primary as BoundsCallback
        left = layout.parentStart()
        top = layout.parentEnd()
        val childWidth = layout.childStart(view)
        val childHeight = layout.childEnd(view)
        val helper = secondary as BoundFlags
        helper.parentStart = left
        helper.parentEnd = top
        helper.childStart = childWidth
        helper.childEnd = childHeight
        // The flag set is fixed, unlike findViewInRange, which takes its flags from the caller.
        helper.flags = 24579
        return helper.boundsMatch()
    }

    fun releaseLock(key: String) {
        val lock:  CountedLock
        // The count and map are changed under this object's monitor. The underlying lock is
        // released only after that block, so a thread blocked on it never holds the monitor.
        synchronized(this) {
            val found = (primary as HashMap<String, CountedLock>)[key]
            Checks.notNull(found, "Argument must not be null")
            lock = found!!
            val interestedThreads = lock.interestedThreads
            // Releasing a key more times than it was acquired throws instead of letting the count
            // go negative.
            if (interestedThreads < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: " + key
                        + ", interestedThreads: " + lock.interestedThreads)
            }
            lock.interestedThreads =interestedThreads - 1
            // At zero, the lock leaves the map and returns to the pool, so the next acquire of
            // this key gets a pooled lock.
            if (lock.interestedThreads == 0) {
                val removed = (primary as HashMap<String, CountedLock>).remove(key)
                if (removed != lock) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: " + lock
                            + ", but actually removed: " + removed + ", safeKey: " + key)
                }
                (secondary as LockPool).recycle(removed!!)
            }
        }
        // This runs outside the monitor, after the count has already been lowered.
        lock.lock.unlock()
    }

    fun removeListener(listener: Any) {
        val wrapper = (secondary as HashMap<Any?, Any?>)[listener] as MarkerGroup?
        // Only markers that belong to a group are detached and removed from the map.
        if (wrapper != null && wrapper.markers.remove(listener)) {
            (wrapper.manager.secondary as HashMap<Any?, Any?>).remove(listener)
            // The marker is unregistered from the manager before the remote removal, so a failed
            // remote call still leaves it out of the map.
            val jobs = listener as MapMarker
            try {
                jobs.delegate.remove()
            } catch (e: RemoteException) {
                throw RemoteFailure(e)
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            9 -> {
                val variable = primary as LinearVariable?
                var s = "[ "
                if (variable != null) {
                    // Only the first nine strength entries are printed; the vector must hold at
                    // least nine.
                    for (i in 0 until 9) {
                        s = s + (primary as LinearVariable).strengthVector[i] + " "
                    }
                }
                return s + "] " + primary as LinearVariable?
            }
            else -> return super.toString()
        }
    }
}
