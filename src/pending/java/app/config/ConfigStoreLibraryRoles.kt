/*
 * Wraps an object pool: acquiring takes an instance from the ObjectPool in context, or makes one
 * with the Factory in cache when the pool is empty, and releasing resets the instance with the
 * Resetter in properties before returning it to the pool. Poolable instances have their recycled
 * flag set on release and cleared on acquire. The other two constructors fill the slots with
 * unrelated objects, so the pool methods only work after the slots are filled with these pool
 * types.
 */
package app.config

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray

import callbacks.UserInfoCallback

import ranges.h_2

import otp.OtpActivityHolder

import pool.Factory
import pool.Poolable
import pool.Resetter

import pools.ObjectPool

import rest.WeakFragmentHolder

import java.lang.reflect.Method

// Left out of the build: ConfigStore's object-pool role (Glide's FactoryPools internals) and two library constructors (OTP holder, kotlin-reflect box methods); nothing in the app reaches them.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    constructor(context: OtpActivityHolder?) {
        this.cache = SparseArray<Any>()
        this.properties = Handler(Looper.getMainLooper())
        this.context = context
    }

    constructor(argumentRange: h_2, unboxMethods: Array<Method?>?, boxMethod: Method?) {
        this.cache = argumentRange
        this.properties = unboxMethods
        this.context = boxMethod
    }

    fun releaseObject(instance: Any): Boolean {
        if (instance is Poolable) {
            // The flag is set before the reset and stays set even when the pool refuses the
            // instance.
            instance.getVerifier().recycled = true
        }
        (properties as Resetter<Any>).reset(instance)
        return (context as ObjectPool<Any>).release(instance)
    }

    fun acquireObject(): Any? {
        var result: Any? = (context as ObjectPool<Any>).acquire()
        if (result == null) {
            // New instances are created only when the pool has none to give.
            result = (cache as Factory<Any>).create()
            if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                Log.v("FactoryPools", "Created new " + result!!::class.java)
            }
        }
        if (result is Poolable) {
            // Recycled and newly made Poolable instances alike leave here marked as in use.
            result.getVerifier().recycled = false
        }
        return result
    }
}
