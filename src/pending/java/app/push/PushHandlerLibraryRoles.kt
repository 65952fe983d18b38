/*
 * PushHandler holds a different role per instance. Each constructor sets `kind` and fills
 * `primary` and `secondary` with the state that role's methods later cast back out, so calling a
 * method on an instance built for another role fails with a ClassCastException. The roles shown
 * are: a lock-guarded list of expiring events (addTimedEntry); a pair of node sets (updateEntry,
 * isContained, hasItems); a keyed map of counted locks with a recycling pool (releaseLock); a
 * backend factory (get); and a printable variable (toString for kind 9).
 */
package app.push

import android.graphics.Rect
import android.view.View
import androidx.work.impl.WorkDatabase_Impl
import backends.BackendRegistry
import backends.ContextFactory
import cache.CacheSettings
import cache.ExpiredFilter
import cache.ExpiringEntry
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import events.TrackedEvent
import holders.ValueHolder
import inject.InstanceSource
import locking.CountedLock
import mapevents.InfoWindowClickListener
import mapevents.InfoWindowContentProvider
import mapevents.InfoWindowLongClickListener
import mapevents.MapLoadedListener
import mapevents.MarkerClickListener
import notifications.PushNotificationProvider
import pools.LockPool
import providers.ObjectProvider
import scopes.ScopeOwner
import solver.LinearVariable
import support.LazyInitializer
import support.Node
import support.NodeSet
import util.Checks
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock

// Left out of the build: PushHandler's other library roles (WorkManager, Glide's lock pool, transport backends, event cache, node sets, the constraint solver's variable) and a kind-12 constructor that nothing calls; nothing in the app reaches them.
/**
 * Multi-purpose holder; [kind] selects the role, and [primary] / [secondary] hold that role's state.
 */
class PushHandler : InfoWindowClickListener, MarkerClickListener, InfoWindowContentProvider,
    InfoWindowLongClickListener, MapLoadedListener, ObjectProvider, PushNotificationProvider {

    /**
     * The caller picks the kind and both slots. get() works only when primary is a ValueHolder and
     * secondary is an InstanceSource.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * flag is ignored, and neither slot is assigned here.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Only secondary receives the owner; primary is not assigned.
     */
    constructor(owner: Any?, kind: Int) {
        this.kind = kind
        secondary = owner
    }

    constructor(application: WhiteLabelApplication, activity: WhiteLabelMainActivity?) {
        kind = 12
        primary = application
        secondary = activity
    }

    /**
     * settings is not used. The lock created here guards the list of expiring entries in
     * addTimedEntry.
     */
    constructor(settings: CacheSettings?) {
        kind = 21
        primary = ReentrantLock()
        secondary = ArrayList<ExpiringEntry>()
    }

    constructor(database: WorkDatabase_Impl) {
        kind = 0
        primary = database
        secondary = DaoInsertAdapter(database, 3)
    }

    constructor(view: View) {
        kind = 6
        primary = view
        // LazyThreadSafetyMode.NONE does no synchronization, so this lazy value must be read from
        // a single thread.
        secondary = lazy(LazyThreadSafetyMode.NONE, LazyInitializer(this, 23))
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kinds 2 and 13 get their own state. Every other kind gets two OrderedSets, which is the
        // layout updateEntry, isContained and hasItems expect.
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

    override fun get(): Any {
        // Each call builds a new BackendRegistry from the holder's value, which must be a Context,
        // and from a fresh get() on the source.
        val context = (primary as ValueHolder).value as Context
        val contextFactory = (secondary as InstanceSource).get()
        return BackendRegistry(context, contextFactory as ContextFactory)
    }

    /**
     * Adds the node to both sets when [present]; otherwise adds it to the secondary set unless the
     * primary set already holds it.
     */
    fun updateEntry(key: Node, present: Boolean) {
        val registration: OrderedSet = secondary as OrderedSet
        val map: OrderedSet = primary as OrderedSet
        // A node reaches primary only through the present path, so the absent path can never add
        // to primary.
        if (present) {
            map.add(key)
            registration.add(key)
        } else if (!(map.backing as NodeSet).contains(key)) {
            registration.add(key)
        }
    }

    fun addTimedEntry(entry: TrackedEvent) {
        // The expiry is fixed before the lock is taken, so time spent waiting for the lock
        // shortens the entry's life.
        val expirationTime = System.currentTimeMillis() + 600000 /* 10 min */
        val cacheEntry = ExpiringEntry(entry, expirationTime)

        val lock  = primary as ReentrantLock
        lock.lock()
        try {
            val now = System.currentTimeMillis()
            val expiredRequests = secondary as ArrayList<ExpiringEntry>
            // Each insertion first drops the entries that have expired as of now, so pruning
            // happens as a side effect of adding.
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
        // With touched true, only primary is consulted; for example, a node held only in secondary
        // then returns false.
        var contained =  (registration.backing as NodeSet).contains(key)
        if (!touched) {
            val map: OrderedSet = secondary as OrderedSet
            contained = contained or (map.backing as NodeSet).contains(key)
        }
        return contained
    }

    fun hasItems(): Boolean {
        // The non-short-circuit `or` checks both sets; the result is true when either one has a
        // node.
        return !((secondary as OrderedSet).backing as NodeSet).isEmpty() or
                !((primary as OrderedSet).backing as NodeSet).isEmpty()
    }

    fun releaseLock(key: String) {
        val lock:  CountedLock
        // The lookup, the count change and the removal happen under this object's monitor. The
        // per-key unlock at the end runs after the monitor is released.
        synchronized(this) {
            val found = (primary as HashMap<String, CountedLock>)[key]
            Checks.notNull(found, "Argument must not be null")
            lock = found!!
            val interestedThreads = lock.interestedThreads
            // A count below 1 means release was called without a matching acquire.
            if (interestedThreads < 1) {
                throw IllegalStateException("Cannot release a lock that is not held, safeKey: " + key
                        + ", interestedThreads: " + lock.interestedThreads)
            }
            lock.interestedThreads =interestedThreads - 1
            // The entry is removed and recycled into the pool only when the count reaches zero: a
            // count of 2 drops to 1 and the entry stays, while 1 drops to 0 and the entry goes.
            if (lock.interestedThreads == 0) {
                val removed = (primary as HashMap<String, CountedLock>).remove(key)
                // The removed value must equal the lock looked up earlier under the same key; any
                // other value ends in an exception.
                if (removed != lock) {
                    throw IllegalStateException("Removed the wrong lock, expected to remove: " + lock
                            + ", but actually removed: " + removed + ", safeKey: " + key)
                }
                (secondary as LockPool).recycle(removed!!)
            }
        }
        // The local reference still points to the per-key lock even after its entry has been
        // recycled, so the unlock reaches the lock this thread held.
        lock.lock.unlock()
    }

    override fun toString(): String {
        when (kind) {
            9 -> {
                val variable = primary as LinearVariable?
                var s = "[ "
                if (variable != null) {
                    // Kind 9 prints the first nine strengthVector entries and then the variable
                    // itself; a null variable prints "[ ] null".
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
