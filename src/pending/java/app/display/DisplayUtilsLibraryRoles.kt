/*
 * Groups four separate helpers: a state mapping that passes ThemeDefaults.d results 0 to 5 through
 * unchanged, a factory for Kb.a_2 configs, a reader for a serialized set of URIs, and a builder
 * for a dynamic proxy that implements an annotation interface.
 */
package app.display

import android.net.Uri
import app.common.ThemeDefaults
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.lang.reflect.Proxy

// Left out of the build: library roles of app.display.DisplayUtils (kotlin-reflect type attributes and annotation proxy, WorkManager content-URI triggers, an enum mapping); nothing in the app reaches them.
object DisplayUtils {

    /**
     * Any ThemeDefaults.d result outside 0 to 5 throws Dc.B_2(0) instead of being passed on.
     */
    fun convertState(state: Int): Int = when (ThemeDefaults.d(state)) {
        0 -> 0
        1 -> 1
        2 -> 2
        3 -> 3
        4 -> 4
        5 -> 5
        else -> throw Dc.B_2(0)
    }

    fun createConfig(
        requestCode: Int,
        setEnter: Boolean = false,
        isVertical: Boolean = false,
        filterConfig: Jb.G_2? = null,
    ): Kb.a_2 {
        // The argument order differs from the parameter order: isVertical comes before setEnter. A
        // null filterConfig is passed as null without conversion.
        return Kb.a_2(
            requestCode,
            isVertical,
            setEnter,
            filterConfig?.let { Ua.G_2.s(it) },
            34
        )
    }

    /**
     * Expects an int count followed by that many pairs of a UTF string and a boolean. An empty
     * array gives an empty set, and an IOException partway through keeps the entries read so far.
     * The LinkedHashSet keeps read order and drops duplicate entries.
     */
    fun deserializeUriSet(bytes: ByteArray): LinkedHashSet<F2.c_2> {
        val urlUris = LinkedHashSet<F2.c_2>()
        if (bytes.isNotEmpty()) {
            ByteArrayInputStream(bytes).use { bais ->
                try {
                    ObjectInputStream(bais).use { ois ->
                        val size = ois.readInt()
                        for (ignored in 0 until size) {
                            val uri = Uri.parse(ois.readUTF())
                            val isGif = ois.readBoolean()
                            urlUris.add(F2.c_2(isGif, uri))
                        }
                    }
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
            }
        }
        return urlUris
    }

    fun createAnnotationProxy(
        annotationClass: Class<*>,
        values: Map<String?, Any>,
        methods: List<*>,
    ): Any {
        val eMap = ua.k_2.n(qb.I_2(values, 5))
        val eStrings: Ta.n_2 = ua.k_2.n(mc.i_2(6, annotationClass, values))

        // The proxy uses the annotation class's own class loader and implements only that
        // interface, so each call on it goes to the rb.b_2 handler.
        return Proxy
            .newProxyInstance(
                annotationClass.classLoader,
                arrayOf(annotationClass),
                rb.b_2(annotationClass, values, eStrings, eMap, methods)
            )
    }

}
