/*
 * Holds one untyped value in `val` and reinterprets it for each entry point: a SharedPreferences
 * store cleared after an app restore, a continuation resumed by credential callbacks, a
 * LayoutInflater for map marker contents, a response Class for deserializing HTTP bodies, or a
 * char array parsed into a BigDecimal. The constructor that ran decides which methods are usable,
 * because each method casts `val` to its own expected type and throws ClassCastException
 * otherwise. Long numbers go through parseBigDecimal, which wraps the array in a new holder and
 * calls parseChunked, which uses toBigDecimalRec to split long digit runs and then sums the
 * pieces.
 */
package holder

import androidx.credentials.CredentialManagerCallback

import androidx.credentials.GetCredentialResponse

import androidx.credentials.exceptions.GetCredentialException

import kotlinx.coroutines.CancellableContinuation

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import org.springframework.http.client.ClientHttpResponse
import org.springframework.web.client.ResponseExtractor

import branovan.client.HttpStatus
import branovan.support.BranovanUtils

import response.ApiResponse
import response.CommandError

import timber.log.Timber

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.nio.charset.Charset
import java.util.ArrayDeque

/**
 * Wraps a single object whose type depends on the constructor used; each callback casts it to the type it expects.
 */
class MultiTypeHolder : CredentialManagerCallback<GetCredentialResponse, GetCredentialException>, GoogleMap.InfoWindowAdapter,
    ResponseExtractor<ApiResponse> {
    /**
     * Set by a constructor and read by most methods, each of which casts it to the type it needs.
     */
    @JvmField
    var `val`: Any? = null

    /**
     * Synchronized on the holder, the same monitor the constructor locks while checking emptiness;
     * commit writes synchronously before returning.
     */
    @Synchronized
    fun clearPreferences() {
        (`val` as SharedPreferences).edit().clear().commit()
    }

    /**
     * Only kind 25 sets anything; any other kind leaves `val` null. The no-backup directory is
     * excluded from backups, so a restored install has its preferences back but no marker file; a
     * marker created now next to non-empty preferences signals restored state.
     */
    constructor(context: Context, kind: Int) {
        when (kind) {
            25 -> {
                val sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0)
                this.`val` = sharedPreferences
                val noBackupFilesDir = ContextCompat.getNoBackupFilesDir(context)
                val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
                if (!file.exists()) {
                    try {
                        // createNewFile returns false if the file already exists, so only the call
                        // that actually creates the marker can clear the preferences.
                        if (file.createNewFile()) {
                            val empty = synchronized(this) {
                                sharedPreferences.all.isEmpty()
                            }
                            if (!empty) {
                                Log.i("FirebaseMessaging", "App restored, clearing state")
                                clearPreferences()
                            }
                        }
                    } catch (e: IOException) {
                        // An IO failure is only logged; the marker still does not exist, so a
                        // later construction tries again.
                        if (Log.isLoggable("FirebaseMessaging", 3)) {
                            Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores any value as is; parseBigDecimal uses it to wrap a char array.
     */
    constructor(arg: Any?) {
        this.`val` = arg
    }

    /**
     * Kind 28 gives an empty ArrayDeque; every other kind gives a main-looper Handler built with
     * HandlerCompat.createAsync.
     */
    constructor(kind: Int) {
        when (kind) {
            28 -> this.`val` = ArrayDeque<Any?>()
            else -> this.`val` = HandlerCompat.createAsync(Looper.getMainLooper())
        }
    }

    /**
     * `val` must be the target Class or null; with null the body is still read and logged but not
     * deserialized. The result pairs a CommandError built from the status with the body or null.
     */
    override fun extractData(response: ClientHttpResponse): ApiResponse {
        val headers = response.getHeaders()
        Timber.d("Headers... start")
        for (entry in headers.entries) {
            // The value is the header's value list rendered with toString, e.g.
            // "Accept:[application/json]".
            val header = (entry.key as String) + ":" + entry.value
            Timber.d(header)
        }
        val logger = Timber.Forest
        logger.d("Headers... end")
        logger.d("response content length:" + response.getHeaders().getContentLength())
        val status = HttpStatus.fromCode(response.getRawStatusCode())
        var reader: BufferedReader? = null
        var body: Any? = null
        // 204 and 304 responses carry no body, so reading is skipped and body stays null. The
        // status is still returned.
        if (status != HttpStatus.NO_CONTENT && status != HttpStatus.NOT_MODIFIED) {
            val mapper = BranovanUtils.getObjectMapper()
            val builder = StringBuilder()
            try {
                val readStart = System.currentTimeMillis()
                val stream = response.getBody()
                reader = BufferedReader(InputStreamReader(stream))
                while (true) {
                    // Lines are appended without separators, so line breaks in the body are
                    // dropped before parsing.
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                val readEnd = System.currentTimeMillis()
                // An empty body becomes null, which sends control to the branch that leaves body
                // null.
                val content: String? = if (builder.length > 0) builder.toString() else null
                val responseLogger = Timber.Forest
                responseLogger.d("Server response:" + content)
                responseLogger.d("Server response local read time: " + (readEnd - readStart) + " ms")
                val responseType = `val` as Class<*>?
                if (content != null && responseType != null) {
                    val start = System.currentTimeMillis()
                    responseLogger.d("Starting to serialize response!, response type:" + responseType)
                    // Re-encodes with the platform default charset, the same one the
                    // InputStreamReader used to decode the stream.
                    body = mapper.readValue(builder.toString().toByteArray(Charset.defaultCharset()), responseType)
                    val end = System.currentTimeMillis()
                    responseLogger.d("Deserialized resource:" + body + " took:" + (end - start))
                } else {
                    if (responseType == null) {
                        responseLogger.d("Ignoring response as expected response type is null")
                    }
                    body = null
                }
            } finally {
                // Closing the reader also closes the body stream; a close failure is logged, not
                // rethrown, so it cannot replace an exception from reading or parsing.
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: Exception) {
                        Timber.e(e, "failed to read server response")
                    }
                }
            }
        }
        val finalStatus = HttpStatus.fromCode(response.getRawStatusCode())
        val responseInfo = CommandError(finalStatus, null)
        Timber.d("ResponseInfo:" + responseInfo)
        return ApiResponse(responseInfo, body)
    }

    /**
     * Returning null makes the map draw its default frame and call getInfoContents for the inner
     * view.
     */
    override fun getInfoWindow(f: Marker): View? {
        return null
    }

    /**
     * `val` must be a LayoutInflater; the layout is inflated with no parent and the marker title
     * goes into its text view.
     */
    override fun getInfoContents(f: Marker): View {
        val layoutInflater = `val` as LayoutInflater
        Timber.d("Getting info window...")
        val v = layoutInflater.inflate(2131558528, null)
        val textView: TextView = v.findViewById(2131362334)
        textView.text = f.title
        return v
    }

    override fun onError(e: GetCredentialException) {
        @Suppress("UNCHECKED_CAST")
        val continuation = `val` as CancellableContinuation<Any?>
        // Resuming only while active skips a continuation that was already cancelled or completed.
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(e))
        }
    }

    override fun onResult(result: GetCredentialResponse) {
        @Suppress("UNCHECKED_CAST")
        val continuation = `val` as CancellableContinuation<Any?>
        // Same guard as onError, so only the first outcome reaches a waiting coroutine.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(result))
        }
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
        // One pass records the sign, dot and exponent positions and counts characters after the
        // dot and before any exponent as scale; digit validity is left to parseInt and the
        // BigDecimal constructor.
        for (index in 0 until length) {
            when (chars[index]) {
                '+' -> {
                    // A sign before the exponent marker moves start past it, e.g. "-12.5" gives
                    // start 1 and negative true.
                    if (exponentIndex < 0) {
                        if (numberSignSeen) {
                            throw NumberFormatException("Multiple signs in number")
                        }
                        start = index + 1
                        numberSignSeen = true
                    } else {
                        // A sign after the marker is only counted; parseInt reads it as part of
                        // the exponent text.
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
                    if (dotIndex >= 0 && exponentIndex == -1) {
                        scale++
                    }
                }
            }
        }
        val exponent: Int
        if (exponentIndex >= 0) {
            // For "1.25E3": dotIndex 1, scale 2, exponent 3, so adjustedScale is -1; length
            // becomes 4 so that later slices stop before the marker.
            exponent = Integer.parseInt(String(chars, exponentIndex + 1, length - exponentIndex - 1))
            val exponentLong = exponent.toLong()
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
            // Continuing "1.25E3": integer run "1" moved right 3 gives 1000, fraction run "25"
            // moved right 3-2=1 gives 250, and the sum is 1250.
            val integerPart = toBigDecimalRec(start, dotIndex - start, exponent, splitLength)
            val fractionLength = length - dotIndex - 1
            result = integerPart.add(toBigDecimalRec(dotIndex + 1, fractionLength, exponent - fractionLength, splitLength))
        } else {
            result = toBigDecimalRec(start, length - start, exponent, splitLength)
        }
        if (scale != 0) {
            // movePointRight never leaves a negative scale, so this restores the scale the plain
            // constructor would give; 1250 with scale -1 is 1.25E+3, exact with no rounding.
            result = result.setScale(scale)
        }
        // Negation comes last because the digit runs are sliced after the sign.
        return if (negative) result.negate() else result
    }

    /**
     * Halves a run until each piece is at most splitLength, shifting the left half by the right
     * half's length; e.g. "1234" with splitLength 2 gives "12" moved right 2, which is 1200, plus
     * 34, which is 1234. An empty run, such as the integer part of ".5", is ZERO. Reads `val`, so
     * it must be called on a holder wrapping the chars.
     */
    fun toBigDecimalRec(offset: Int, length: Int, scale: Int, splitLength: Int): BigDecimal {
        if (length > splitLength) {
            val half = length / 2
            return toBigDecimalRec(offset, half, scale + length - half, splitLength)
                .add(toBigDecimalRec(offset + half, length - half, scale, splitLength))
        }
        return if (length == 0) BigDecimal.ZERO else BigDecimal(`val` as CharArray, offset, length).movePointRight(scale)
    }

    /**
     * Leaves `val` null.
     */
    constructor()

    companion object {
        @JvmStatic
        fun parseBigDecimal(chars: CharArray): BigDecimal {
            val length = chars.size
            try {
                // Under 500 chars goes straight to BigDecimal; longer input splits at a tenth of
                // its length, e.g. 2000 chars allow runs of up to 200.
                if (length < 500) {
                    return BigDecimal(chars)
                }
                return MultiTypeHolder(chars).parseChunked(length / 10)
            } catch (e: NumberFormatException) {
                val message = e.message
                val reason = message ?: "Not a valid number representation"
                // Input longer than 1000 chars is cut to its first 1000 in the message, with the
                // full length appended.
                val shown = if (chars.size <= 1000) String(chars)
                else String(chars.copyOfRange(0, 1000)) + "(truncated, full length is " + chars.size + " chars)"
                throw NumberFormatException(
                    "Value \"" + shown + "\" can not be represented as `java.math.BigDecimal`, reason: " + reason
                )
            }
        }
    }
}
