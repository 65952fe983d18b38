/*
 * Records objects passed to reportCrash only while enabled is true, keeping them in a weak-keyed
 * set so recorded objects can still be collected. The throwable is forwarded only when Q_2.c()
 * returns true, and isShielded checks membership.
 */
package app.crash

import app.flags.Q_2
import g6.g_2
import r4.a_2
import java.util.Collections
import java.util.WeakHashMap

internal object CrashShieldTracker {

    private val shielded = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())
    var enabled = false

    fun reportCrash(e: Throwable?, o: Any) {
        if (!enabled) return
        shielded.add(o)
        if (Q_2.c()) {
            fd.a_2.d(e)
            g_2.b(e, a_2.CrashShield).b()
        }
    }

    fun isShielded(o: Any): Boolean {
        return shielded.contains(o)
    }
}
