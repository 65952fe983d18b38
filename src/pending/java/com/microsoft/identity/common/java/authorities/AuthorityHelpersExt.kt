/*
 * Top-level helpers in four groups. A log-level check maps levels 1 to 5 onto severities and asks
 * the logger the matching predicate. Drawing helpers fill a path's cached RectF and radii array,
 * or forward draw calls to a drawing scope with masked defaults. Null-check helpers throw
 * NullPointerException when their flag is zero, first handing it to l.h with the l class name.
 * StringBuilder helpers append to the caller's builder and log it. The functions share no state;
 * the only mutable state is the rect and radii cached on the path.
 */
package com.microsoft.identity.common.java.authorities

import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF

import androidx.recyclerview.widget.RecyclerView

import com.microsoft.identity.common.java.logging.Logger
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources

import java.util.EnumMap
import java.util.HashMap

import kotlin.jvm.internal.l

/*
 * The helpers of AuthorityHelpers.kt that reach library internals (Compose drawing, Kotlin
 * intrinsics, logging) or app theme classes; they wait here until those compile.
 */

fun isLevelEnabled(logger: gd.b_2, level: Int): Boolean {
    // Levels 1..5 (ERROR..TRACE) are mapped to their numeric severities first.
    val severity = when(level) {
        1 -> 40
        2 -> 30
        3 -> 20
        4 -> 10
        5 -> 0
        else -> throw NullPointerException()
    }
    // Each severity picks one logger predicate; for example, level 3 gives 20 and returns
    // logger.i(). Any level outside 1..5 has already thrown NullPointerException in the first
    // when, so it never reaches this one.
    return when(severity) {
        0 -> logger.l()
        10 -> logger.d()
        20 -> logger.i()
        30 -> logger.b()
        40 -> logger.g()
        else -> {
            val levelName = when(level) {
                1 -> "ERROR"
                2 -> "WARN"
                3 -> "INFO"
                4 -> "DEBUG"
                5 -> "TRACE"
                else -> "null"
            }
            throw IllegalArgumentException("Level [$levelName] not recognized.")
        }
    }
}

/**
 * Splits both packed Long values into two components each through the i0 helpers, subtracts offset
 * from size component by component, and packs the result back with a.a_2.a. drawRectWithDefaults
 * uses this for the span from start to the scope's bound.
 */
fun subtractOffsets(size: Long, offset: Long): Long {
    return a.a_2.a(i0.f_2.d(size) - i0.c_2.d(offset), i0.f_2.b(size) - i0.c_2.e(offset))
}

/**
 * The RectF and eight-slot radii array cached on the shape are created only on first use and
 * reused afterwards, so repeated calls allocate nothing new.
 */
fun addRoundRect(path: j0.H_2, roundRect: i0.e_2) {
    val shape = path as j0.i_2
    if (shape.b == null) {
        shape.b = RectF()
    }
    val rect = shape.b!!
    rect.set(roundRect.a, roundRect.b, roundRect.c, roundRect.d)
    if (shape.c == null) {
        shape.c = FloatArray(8)
    }
    val radii = shape.c!!
    // The radii go in pairs, one pair per corner, taking i0.a_2.b then i0.a_2.c of corner values
    // e, f, g and h in that order, filling the eight slots the platform Path round-rect call
    // reads.
    radii[0] = i0.a_2.b(roundRect.e)
    radii[1] = i0.a_2.c(roundRect.e)
    radii[2] = i0.a_2.b(roundRect.f)
    radii[3] = i0.a_2.c(roundRect.f)
    radii[4] = i0.a_2.b(roundRect.g)
    radii[5] = i0.a_2.c(roundRect.g)
    radii[6] = i0.a_2.b(roundRect.h)
    radii[7] = i0.a_2.c(roundRect.h)

    // A.k_2.d(1) selects the winding: 0 gives counter-clockwise, 1 gives clockwise, and any other
    // value throws Dc.B_2.
    val direction = when (A.k_2.d(1)) {
        0 -> Path.Direction.CCW
        1 -> Path.Direction.CW
        else -> throw Dc.B_2(0)
    }
    shape.a.addRoundRect(shape.b!!, shape.c!!, direction)
}

fun clipPath(canvas: j0.r_2, path: j0.H_2) {
    canvas.b(path, 1)
}

// The mask selects which arguments fall back to their defaults.
fun drawImageWithDefaults(scope: l0.d_2, image: j0.g_2, srcOffset: Long, srcSize: Long, dstSize: Long, alpha: Float, colorFilter: j0.m_2?, filterQuality: Int, mask: Int) {
    // With mask 0x12, srcOffset becomes 0 and dstSize becomes srcSize, while alpha and
    // filterQuality keep the passed values. Bit 0x20 forces alpha to 1.0 and bit 0x200 forces
    // filter quality to 1. The destination offset is always 0, and l0.f_2.b is always passed as
    // the style argument.
    scope.k(image, if ((mask and 2) != 0) 0L else srcOffset, srcSize, 0L, if ((mask and 0x10) != 0) srcSize else dstSize, if ((mask and 0x20) != 0) 1.0f else alpha, l0.f_2.b, colorFilter, 3, if ((mask and 0x200) != 0) 1 else filterQuality)
}

fun drawLineWithDefaults(scope: l0.d_2, color: Long, start: Long, end: Long, strokeWidth: Float, cap: Int, mask: Int) {
    // Only bit 0x10 is read here: when set, it replaces cap with 0. Alpha is fixed at 1.0 and no
    // color filter is passed.
    scope.N(color, start, end, strokeWidth, if ((mask and 0x10) != 0) 0 else cap, 1.0f, null, 3)
}

fun drawPathWithDefaults(scope: l0.d_2, path: j0.H_2, brush: j0.I_2, alpha: Float, style: l0.g_2?, mask: Int) {
    // Bit 4 forces alpha to 1.0 and bit 8 replaces style with l0.f_2.b. No color filter is passed.
    scope.a0(path, brush, if ((mask and 4) != 0) 1.0f else alpha, if ((mask and 8) != 0) l0.f_2.b else style, null, 3)
}

fun drawRectWithDefaults(scope: l0.d_2, color: Long, topLeft: Long, size: Long, alpha: Float, colorFilter: j0.m_2?, mask: Int) {
    // Bit 2 settles start before bit 4 reads it. With both bits set, start is 0 and the size
    // becomes scope.I() minus 0; with only bit 4 set, the size is measured from topLeft.
    var start = topLeft
    if ((mask and 2) != 0) {
        start = 0L
    }
    scope.R(color, start, if ((mask and 4) != 0) subtractOffsets(scope.I(), start) else size, if ((mask and 8) != 0) 1.0f else alpha, l0.f_2.b, if ((mask and 0x20) != 0) null else colorFilter, 3)
}

fun appendRecyclerViewLabel(recyclerView: RecyclerView, builder: StringBuilder): String {
    builder.append(recyclerView.C())
    return builder.toString()
}

/**
 * Both strings stay appended to the caller's builder afterwards; the combined text is logged at
 * verbose level under tag and also returned.
 */
fun appendAndLogVerbose(builder: StringBuilder, first: String, second: String, tag: String): String {
    builder.append(first)
    builder.append(second)
    val str = builder.toString()
    Logger.verbose(str, tag)
    return str
}

fun invoke(type: Class<*>, value: P7.a_2): HashMap<Class<*>, P7.a_2> {
    val hashMap = HashMap<Class<*>, P7.a_2>()
    hashMap[type] = value
    return hashMap
}

/**
 * Returns the same object obtained from source.m(), after calling L0 and then P0 on it.
 */
fun collectDetailedFileResults(source: l6.l0_2): l6.Y0_2 {
    val hpl = source.m()
    hpl.L0()
    hpl.P0()
    return hpl
}

/**
 * Any non-zero flag returns without effect.
 */
fun throwNullPointerIfZero(flag: Int) {
    if (flag == 0) {
        val e = NullPointerException()
        l.h(e, l::class.java.name)
        throw e
    }
}

fun throwParameterNullIfZero(flag: Int, paramName: String) {
    if (flag == 0) {
        val stackTrace = Thread.currentThread().stackTrace
        val intrinsicsName = l::class.java.name
        // Skip the frames of the intrinsics class to find the calling method.
        var index = 0
        // The first loop stops at the first frame of l's class, and the second walks past all of
        // its consecutive frames, so element is the frame just after them.
        while (stackTrace[index].className != intrinsicsName) {
            index++
        }
        while (stackTrace[index].className == intrinsicsName) {
            index++
        }
        val element = stackTrace[index]
        // The message joins that frame's class name and method name with a dot, then appends
        // paramName.
        val message = A0.z_2.t("Parameter specified as non-null is null: method ", element.className, ".",
                element.methodName, ", parameter ").append(paramName).toString()
        val e = NullPointerException(message)
        l.h(e, l::class.java.name)
        throw e
    }
}

/**
 * Follows the same pattern as appendAndLogVerbose, but logs under the separator argument as the
 * tag and returns nothing.
 */
fun slave(builder: StringBuilder, slaveClass: String, sepPackage: String, separator: String) {
    builder.append(slaveClass)
    builder.append(sepPackage)
    Logger.verbose(builder.toString(), separator)
}

/**
 * Writes source.a() to sink first, and only then passes released to j8.g_2.c.
 */
fun saveToFile(source: n8.i_2, sink: h8.e_2, released: h8.e_2) {
    sink.j(source.a())
    j8.g_2.c(released)
}

fun throwMustNotBeNullIfZero(flag: Int, name: String) {
    if (flag == 0) {
        // The message is name followed by " must not be null", joined by K.i_2.i.
        val e = NullPointerException(K.i_2.i(name, " must not be null"))
        l.h(e, l::class.java.name)
        throw e
    }
}

/**
 * The builder keeps both appended strings, and the combined text is logged as a warning under
 * operationId.
 */
fun error2(builder: StringBuilder, errorCode: String, errorMessage: String, operationId: String) {
    builder.append(errorCode)
    builder.append(errorMessage)
    Logger.warn(builder.toString(), operationId)
}
