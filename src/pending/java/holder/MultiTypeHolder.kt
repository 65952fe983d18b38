package holder

import B1.m_2

import Cb.n_2

import E2.q_2

import Jb.r_2

import Q.J0_2
import Q.Q_2

import R4.M
import R4.N_2

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.material.behavior.SwipeDismissBehavior
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.ThemedCollapsingToolbarLayout

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.ArrayDeque

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

import q.P0_2

import app.views.x_2

import v1.u_2

/**
 * Wraps a single object whose type depends on the constructor used; each callback casts it to the type it expects.
 */
class MultiTypeHolder : u1.i_2, m_2<B1.d_2, C1.c_2>, x_2, u_2, P0_2, q_2, g6.a_2, Nb.k_2, vd.f_2, M,
    com.google.android.gms.common.api.internal.u_2<zzp, r6.k_2<*>> {
    @JvmField
    var `val`: Any? = null

    @Synchronized
    fun clearPreferences() {
        (`val` as SharedPreferences).edit().clear().commit()
    }

    constructor(context: Context, kind: Int) {
        when (kind) {
            25 -> {
                val sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0)
                this.`val` = sharedPreferences
                val noBackupFilesDir = i1.h_2.getNoBackupFilesDir(context)
                val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
                // The marker file lives in the no-backup directory, so it is missing after a
                // restore from backup. If this call creates it while the preferences are not
                // empty, that data came from the backup and is cleared.
                if (!file.exists()) {
                    try {
                        if (file.createNewFile()) {
                            // Read under the same monitor that clearPreferences() holds, so the
                            // emptiness check does not interleave with a clear.
                            val empty = synchronized(this) {
                                sharedPreferences.all.isEmpty()
                            }
                            if (!empty) {
                                Log.i("FirebaseMessaging", "App restored, clearing state")
                                clearPreferences()
                            }
                        }
                    } catch (e: IOException) {
                        // Level 3 is Log.DEBUG. A failure to create the marker is only logged, and
                        // any restored state is kept.
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                        }
                    }
                }
            }
            else -> {
                val storage = D5.b_2.a(context)
                this.`val` = storage
                storage.b()
                storage.c()
            }
        }
    }

    constructor(arg: Any?) {
        this.`val` = arg
    }

    constructor(kind: Int) {
        when (kind) {
            11 -> this.`val` = H3.f_2()
            28 -> this.`val` = ArrayDeque<Any?>()
            else -> this.`val` = a.a_2.h(Looper.getMainLooper())
        }
    }

    override fun d(f1: Float): Boolean {
        // A zero velocity is rejected before any running scroll animation is aborted.
        if (f1 == 0.0f) {
            return false
        }
        // Stops any scroll still in progress so the new fling starts from the current position.
        this.k()
        val nestedScrollView = this.`val` as NestedScrollView
        nestedScrollView.fling(f1.toInt())
        return true
    }

    override fun j(): Float {
        return -(`val` as NestedScrollView).getVerticalScrollFactorCompat()
    }

    override fun k() {
        (`val` as NestedScrollView).mScroller.abortAnimation()
    }

    override fun a(view: View): Boolean {
        val behavior = `val` as SwipeDismissBehavior<*>
        if (behavior.canSwipeDismissView(view)) {
            val useRtl = view.layoutDirection == 1

            val swipeDirection = behavior.swipeDirection
            val z: Boolean
            // With layout direction 1 (RTL), direction 0 moves the view left. With LTR, direction
            // 1 moves it left. Every other combination, including direction 2, moves it right.
            if (!(swipeDirection == 0 && useRtl) && !(swipeDirection == 1 && !useRtl)) {
                z = false
            } else {
                z = true
            }
            val width = view.width
            // Shifts the view by its full width and hides it, so it ends fully off its original
            // bounds.
            view.offsetLeftAndRight(if (z) -width else width)
            view.alpha = 0.0f
            val listener = behavior.listener
            listener?.x(view)
            return true
        }
        return false
    }

    override fun accept(o: zzp, o1: r6.k_2<*>) {
        val callback = Y5.b_2(o1)
        (o.service as zzs).zzc(callback, `val` as Z5.z_2)
    }

    override fun b() {}

    override fun c(): Array<String> {
        return (`val` as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return fd.a_2.b(
            StaticsBoundaryInterface::class.java,
            (`val` as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return fd.a_2.b(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (`val` as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface
    }

    override fun o(view: View, j0: u1.J0_2): u1.J0_2 {
        val themedCollapsingToolbarLayout = `val` as ThemedCollapsingToolbarLayout

        val fitsSystemWindows = themedCollapsingToolbarLayout.fitsSystemWindows
        // Insets are kept only when the layout fits system windows. Otherwise null is stored.
        val J0_2: u1.J0_2? = if (fitsSystemWindows) j0 else null

        // Layout is requested only when the stored insets actually change.
        if (themedCollapsingToolbarLayout.lastInsets != J0_2) {
            themedCollapsingToolbarLayout.lastInsets = J0_2
            themedCollapsingToolbarLayout.requestLayout()
        }
        return j0.a.c()
    }

    override fun e(f: Ub.f_2?, b: Ub.b_2?, f1: Ub.f_2?) {}

    override fun g(f: Ub.f_2?, f1: Zb.f_2?) {}

    override fun f(response: od.c_2): Any? {
        val headers = response.getHeaders()
        xd.d_2.a.b("Headers... start")
        for (entry in headers.d.entries) {
            val header = (entry.key as String) + ":" + entry.value
            xd.d_2.a.b(header)
        }
        val logger = xd.d_2.a
        logger.b("Headers... end")
        logger.b("response content length:" + response.getHeaders().c())
        val status = response.l()
        var reader: BufferedReader? = null
        var body: Any? = null
        // 204 and 304 responses carry no body, so reading is skipped and body stays null. The
        // status and ETag are still returned.
        if (status != nd.f_2.NO_CONTENT && response.l() != nd.f_2.NOT_MODIFIED) {
            val mapper = M9.d_2.j()
            val builder = StringBuilder()
            try {
                val readStart = System.currentTimeMillis()
                val stream = response.f()
                reader = BufferedReader(InputStreamReader(stream))
                while (true) {
                    // readLine() drops line breaks, so the body is joined without them before
                    // deserializing.
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                val readEnd = System.currentTimeMillis()
                // An empty body becomes null and is not deserialized.
                val content: String? = if (builder.length > 0) builder.toString() else null
                val responseLogger = xd.d_2.a
                responseLogger.b("Server response:" + content)
                responseLogger.b("Server response local read time: " + (readEnd - readStart) + " ms")
                val responseType = `val` as Class<*>?
                if (content != null && responseType != null) {
                    val start = System.currentTimeMillis()
                    responseLogger.b("Starting to serialize response!, response type:" + responseType)
                    body = mapper.n(builder.toString().toByteArray(Charset.defaultCharset()), responseType)
                    val end = System.currentTimeMillis()
                    responseLogger.b("Deserialized resource:" + body + " took:" + (end - start))
                } else {
                    if (responseType == null) {
                        responseLogger.b("Ignoring response as expected response type is null")
                    }
                    body = null
                }
            } finally {
                if (reader != null) {
                    try {
                        // A failure while closing is logged rather than thrown, so the parsed
                        // result is still returned.
                        reader.close()
                    } catch (e: Exception) {
                        xd.d_2.a.d(e, "failed to read server response")
                    }
                }
            }
        }
        val finalStatus = response.l()
        val etag = response.getHeaders().f("ETag")
        val code = finalStatus.d
        val responseInfo = Q9.b_2(code, etag, null)
        xd.d_2.a.b("ResponseInfo:" + responseInfo)
        return Q9.a_2(responseInfo, body)
    }

    fun findClassDescriptor(javaClass: n_2): wb.e_2? {
        val fqName = javaClass.c()
        val klass: Class<*> = javaClass.a
        val outerKlass = klass.declaringClass
        var descriptor: wb.e_2? = null
        val outerClass: n_2? = if (outerKlass != null) n_2(outerKlass) else null
        // A nested class is found by first resolving its outer class and then looking up its
        // simple name in that class's scope. If the outer class cannot be found, the result is
        // null.
        if (outerClass != null) {
            val parent: wb.e_2? = this.findClassDescriptor(outerClass)
            val outerScope = parent?.h0()
            val classifier = outerScope?.f(Ub.f_2.e(klass.simpleName), Eb.b_2.FROM_JAVA_LOADER)
            return classifier as? wb.e_2
        }
        val packageFqName = fqName.e()
        // A top-level class is looked up in the first package fragment returned for its package.
        // When there is none, the result is null.
        val packageFragment = (this.`val` as Ib.d_2).a(packageFqName).firstOrNull() as r_2?
        if (packageFragment != null) {
            val scope = packageFragment.y.d
            descriptor = scope.v(Ub.f_2.e(klass.simpleName), javaClass)
        }
        return descriptor
    }

    override fun m(key: R4.i_2): Any? {
        val owner = `val` as N_2
        val found = owner.n.z(key)
        // A is only called for a key that z found. A missing key returns null.
        return if (found != null) owner.n.A(key, found) else found
    }

    override fun u(f: Ub.f_2): Nb.l? {
        val name = f.b()
        if ("d1" == name) {
            return Ob.d_2(this, 0)
        }
        if ("d2" == name) {
            return Ob.d_2(this, 1)
        }
        return null
    }

    override fun w(b: Ub.b_2?, f: Ub.f_2?): Nb.k_2? {
        return null
    }

    override fun y(f: Ub.f_2, o: Any?) {
        val name = f.b()
        val isKind = "k" == name
        val header = `val` as Ob.f_2
        if (isKind) {
            if (o is Int) {
                // Unrecognised kind numbers fall back to UNKNOWN rather than leaving the field
                // unset.
                val kind = Ob.a_2.e.get(o) as Ob.a_2?
                header.g = kind ?: Ob.a_2.UNKNOWN
            }
        } else if ("mv" == name) {
            if (o is IntArray) {
                header.a = o
            }
        } else if ("xs" == name) {
            if (o is String) {
                // An empty string does not overwrite a previously stored value. Values of any
                // other type are ignored for every key.
                if (!o.isEmpty()) {
                    header.b = o
                }
            }
        } else if ("xi" == name) {
            if (o is Int) {
                header.c = o
            }
        } else if ("pn" == name && o is String && !o.isEmpty()) {
            // The package name is recognised but not stored.
        }
    }

    override fun h(f: i6.f_2?): View? {
        return null
    }

    override fun i(f: i6.f_2): View {
        val layoutInflater = `val` as LayoutInflater
        xd.d_2.a.b("Getting info window...")
        val v = layoutInflater.inflate(2131558528, null)
        val textView: TextView = v.findViewById(2131362334)
        textView.text = f.b()
        return v
    }

    override fun onError(e: C1.c_2) {
        @Suppress("UNCHECKED_CAST")
        val continuation = `val` as yc.k_2<Any?>
        if (continuation.w()) {
            continuation.resumeWith(Result.failure(e))
        }
    }

    override fun onResult(result: B1.d_2) {
        @Suppress("UNCHECKED_CAST")
        val continuation = `val` as yc.k_2<Any?>
        if (continuation.w()) {
            continuation.resumeWith(Result.success(result))
        }
    }

    fun obtain(): e3.b_2 {
        @Suppress("UNCHECKED_CAST")
        val pool = `val` as ArrayDeque<e3.b_2>
        val item = synchronized(pool) {
            pool.poll()
        }
        // An empty pool yields a new instance, so callers never get null.
        return item ?: e3.b_2()
    }

    fun recycle(item: e3.b_2) {
        @Suppress("UNCHECKED_CAST")
        val pool = `val` as ArrayDeque<e3.b_2>
        synchronized(pool) {
            // The pool keeps at most 10 items.
            if (pool.size < 10) {
                // Items recycled into a full pool are not kept.
                pool.offer(item)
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

    fun getOrCreateFlag(): J0_2<Boolean> {
        val emojiState = O1.j_2.a()
        val flag: J0_2<Boolean>
        // When the state reports 1, a fixed true flag is returned. Otherwise a false flag is
        // returned and registered with the state through a callback.
        if (emojiState.b() == 1) {
            flag = P0.j_2(true)
        } else {
            val mutableFlag = Q.d_2.F(false, Q_2.q)
            emojiState.g(P0.f_2(mutableFlag, this))
            flag = mutableFlag
        }
        return flag
    }

    /**
     * Parses the wrapped characters as a BigDecimal, splitting digit runs longer than [splitLength] in halves.
     */
    fun parseChunked(splitLength: Int): BigDecimal {
        val chars = `val` as CharArray
        var length = chars.size
        var exponentIndex = -1
        var scale = 0
        var dotIndex = -1
        var numberSignSeen = false
        var exponentSignSeen = false
        var start = 0
        var negative = false
        for (index in 0 until length) {
            when (chars[index]) {
                '+' -> {
                    if (exponentIndex < 0) {
                        if (numberSignSeen) {
                            throw NumberFormatException("Multiple signs in number")
                        }
                        // Digits are read from after the sign, and the sign is applied once at the
                        // end through negate().
                        start = index + 1
                        numberSignSeen = true
                    } else {
                        if (exponentSignSeen) {
                            throw NumberFormatException("Multiple signs in exponent")
                        }
                        exponentSignSeen = true
                    }
                }
                'E', 'e' -> {
                    if (exponentIndex >= 0) {
                        throw NumberFormatException("Multiple exponent markers")
                    }
                    exponentIndex = index
                }
                '-' -> {
                    if (exponentIndex < 0) {
                        if (numberSignSeen) {
                            throw NumberFormatException("Multiple signs in number")
                        }
                        start = index + 1
                        numberSignSeen = true
                        negative = true
                    } else {
                        if (exponentSignSeen) {
                            throw NumberFormatException("Multiple signs in exponent")
                        }
                        exponentSignSeen = true
                    }
                }
                '.' -> {
                    if (dotIndex >= 0) {
                        throw NumberFormatException("Multiple decimal points")
                    }
                    dotIndex = index
                }
                else -> {
                    // Only characters after the point and before the exponent marker count toward
                    // the scale. Exponent digits never do.
                    if (dotIndex >= 0 && exponentIndex == -1) {
                        scale++
                    }
                }
            }
        }
        val exponent: Int
        if (exponentIndex >= 0) {
            exponent = Integer.parseInt(String(chars, exponentIndex + 1, length - exponentIndex - 1))
            val exponentLong = exponent.toLong()
            // Computed in long because scale minus exponent can leave the int range that
            // BigDecimal scales require.
            val adjustedScale = scale - exponentLong
            if (adjustedScale > 2147483647L || adjustedScale < -2147483648L) {
                throw NumberFormatException(
                    "Scale out of range: " + adjustedScale + " while adjusting scale " + scale +
                        " to exponent " + exponentLong
                )
            }
            scale = adjustedScale.toInt()
            length = exponentIndex
        } else {
            exponent = 0
        }
        var result: BigDecimal
        if (dotIndex >= 0) {
            // The integer digits are shifted by the exponent, and the fraction digits by the
            // exponent minus their count. For "12.345e2" this is 12 moved 2 places, giving 1200,
            // plus 345 moved -1, giving 34.5, for 1234.5 in total.
            val integerPart = toBigDecimalRec(start, dotIndex - start, exponent, splitLength)
            val fractionLength = length - dotIndex - 1
            result = integerPart.add(toBigDecimalRec(dotIndex + 1, fractionLength, exponent - fractionLength, splitLength))
        } else {
            result = toBigDecimalRec(start, length - start, exponent, splitLength)
        }
        // Applies the scale implied by the text: digits after the point minus the exponent, e.g. 1
        // for "12.345e2". The sum already holds exactly those digits, so no rounding is involved.
        if (scale != 0) {
            result = result.setScale(scale)
        }
        return if (negative) result.negate() else result
    }

    /**
     * Sums the value in pieces so no single BigDecimal parse sees more than splitLength digits.
     * Each run is split in half and the left half is shifted by the length of the right half. For
     * "1234567" with splitLength 3 and scale 0, "123" moves right 4 places, and "4567" splits into
     * "45" moved 2 and "67". That gives 1230000 + 4500 + 67.
     */
    fun toBigDecimalRec(offset: Int, length: Int, scale: Int, splitLength: Int): BigDecimal {
        if (length > splitLength) {
            val half = length / 2
            return toBigDecimalRec(offset, half, scale + length - half, splitLength)
                .add(toBigDecimalRec(offset + half, length - half, scale, splitLength))
        }
        return if (length == 0) BigDecimal.ZERO else BigDecimal(`val` as CharArray, offset, length).movePointRight(scale)
    }

    constructor()

    companion object {
        @JvmField
        var instance: MultiTypeHolder? = null

        @JvmStatic
        @Synchronized
        fun getApplicationInstance(context: Context): MultiTypeHolder {
            return getInstance(context.applicationContext)
        }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MultiTypeHolder {
            val current = instance
            if (current != null) {
                return current
            }
            // Kind 0 takes the storage branch of the constructor. The first caller's context is
            // kept; getApplicationInstance passes the application context.
            val created = MultiTypeHolder(context, 0)
            instance = created
            return created
        }

        @JvmStatic
        fun parseBigDecimal(chars: CharArray): BigDecimal {
            val length = chars.size
            try {
                // Texts under 500 chars go straight to the constructor. Longer ones are split into
                // digit runs of at most length / 10 chars, e.g. 100 for a 1000-char number.
                if (length < 500) {
                    return BigDecimal(chars)
                }
                return MultiTypeHolder(chars).parseChunked(length / 10)
            } catch (e: NumberFormatException) {
                val message = e.message
                val reason = message ?: "Not a valid number representation"
                // Keeps the error message bounded by quoting at most the first 1000 chars of the
                // input.
                val shown = if (chars.size <= 1000) String(chars)
                else String(chars.copyOfRange(0, 1000)) + "(truncated, full length is " + chars.size + " chars)"
                throw NumberFormatException(
                    "Value \"" + shown + "\" can not be represented as `java.math.BigDecimal`, reason: " + reason
                )
            }
        }
    }
}
