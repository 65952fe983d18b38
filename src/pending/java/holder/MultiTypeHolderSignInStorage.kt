/*
 * A single shared MultiTypeHolder wrapping a D5.b_2 storage. getInstance creates it on the first
 * call and returns the same object afterwards, under the companion's lock; getApplicationInstance
 * does the same with the application context. clearStorage clears storage.b through its editor
 * while holding both the instance monitor and the storage's own lock.
 */
package holder

import android.content.Context

// Left out of the build: the Google Sign-In storage role of MultiTypeHolder (storage constructor, clearStorage, getInstance); nothing in the app reaches it.
class MultiTypeHolder : u1.i_2, m_2<B1.d_2, C1.c_2>, x_2, u_2, P0_2, q_2, g6.a_2, Nb.k_2, vd.f_2, M,
    com.google.android.gms.common.api.internal.u_2<zzp, r6.k_2<*>> {
    /**
     * The kind argument has no effect, since every value takes the else branch; b and then c are
     * called on the fetched storage.
     */
    constructor(context: Context, kind: Int) {
        when (kind) {
            else -> {
                val storage = D5.b_2.a(context)
                this.`val` = storage
                storage.b()
                storage.c()
            }
        }
    }

    @Synchronized
    fun clearStorage() {
        val storage = `val` as D5.b_2
        val reentrantLock = storage.a
        reentrantLock.lock()
        try {
            storage.b.edit().clear().apply()
        } finally {
            reentrantLock.unlock()
        }
    }

    companion object {
        @JvmField
        var instance: MultiTypeHolder? = null

        @JvmStatic
        @Synchronized
        fun getApplicationInstance(context: Context): MultiTypeHolder {
            // Whichever of the two getters runs first fixes the context behind the single
            // instance; this one always passes the application context.
            return getInstance(context.applicationContext)
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MultiTypeHolder {
            val current = instance
            if (current != null) {
                return current
            }
            val created = MultiTypeHolder(context, 0)
            instance = created
            return created
        }
    }
}
