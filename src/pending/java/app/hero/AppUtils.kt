/*
 * Holds standalone helpers used across the app. They cover display scale info, range packing,
 * ASCII case helpers, a hand-written Base64 decoder and encoder, and JSON parsing with
 * full-document checks. Others build component definitions, read TLS session details into a
 * handshake object, and load the WebView provider factory by reflection. The two Base64 routines
 * mirror each other: encodeBase64 writes 4 characters per 3 bytes, with optional padding and line
 * breaks, and decodeBase64 reverses that while skipping ignorable characters. Most functions are
 * independent and share no state.
 */
package app.hero

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.Base64
import android.webkit.WebView
import app.actions.ActionDispatcher
import app.config.PermissionRequestCallback
import app.di.ComponentDefinition
import app.di.ComponentDependency
import app.di.ServiceProvider
import app.push.BeaconMapper
import app.tls.CertificateListSupplier
import app.tls.CertificateUtils
import app.tls.TlsCipherSuite
import app.tls.TlsHandshake
import app.util.Base64Tables
import app.util.DefaultFontScale
import app.util.DisplayScaleInfo
import app.util.FontScaleProvider
import app.util.RangeConstants
import app.webview.WebViewClassLoaderHolder
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.nio.charset.Charset
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import version.info.LibraryVersion

fun createDisplayInfo(context: Context): DisplayScaleInfo {
    val configuration = context.resources.configuration
    val fontScale = configuration.fontScale
    // forScale may return null for a font scale it has no converter for. In that case a
    // DefaultFontScale built from the same scale is used.
    val converter = FontScaleProvider.forScale(fontScale)
    val density = context.resources.displayMetrics.density
    return DisplayScaleInfo(density, fontScale, converter ?: DefaultFontScale(fontScale))
}

/**
 * Packs start into the high 32 bits and end into the low 32 bits. For example, start 1 and end 2
 * give 0x1_00000002 = 4294967298. Both must be non-negative, or require throws
 * IllegalArgumentException.
 */
fun packRange(start: Int, end: Int): Long {
    require(start >= 0) { "start cannot be negative. [start: $start, end: $end]" }
    require(end >= 0) { "end cannot be negative. [start: $start, end: $end]" }
    var i = RangeConstants.DEFAULT
    return (end.toLong() and 0xffffffffL) or (start.toLong() shl 32)
}
/**
 * When a transform is given, its result is cast to a non-null CharSequence, so it must not return
 * null or another type. Without one, null goes through append(CharSequence?), which appends the
 * text "null".
 */
fun StringBuilder.appendFormatted(obj: Any?, function: ((Any?) -> Any?)?) {
    if (function != null) {
        this.append(function.invoke(obj) as CharSequence)
    } else if (obj == null || obj is CharSequence) {
        this.append(obj as CharSequence?)
    } else if (obj is Char) {
        this.append(obj)
    } else {
        this.append(obj.toString())
    }
}

fun String.capitalize(): String {
    if (this.isEmpty()) {
        return this
    }
    var result = this
    val charAt: Char = result[0]
    // '{' follows 'z', so only an ASCII lowercase first letter is uppercased. For example, "hero"
    // becomes "Hero", while an accented first letter is left as is.
    if ('a' <= charAt && charAt < '{') {
        result = result.substring(1)
        result = charAt.uppercaseChar().toString() + result
    }
    return result
}

/**
 * Declares a LibraryVersion component of type 1 with no dependencies. Its factory wraps the given
 * name and version.
 */
fun createRequestTask(name: String, version: String): ComponentDefinition<LibraryVersion> {
    val libraryVersion = LibraryVersion(name, version)
    val builder = ComponentDefinition.builder(LibraryVersion::class.java)
    builder.type = 1
    builder.factory = PermissionRequestCallback(libraryVersion, 3)
    return builder.build()
}

fun decodeBase64(base64Encoded: String, flags: Int): ByteArray {
    val bytes = base64Encoded.toByteArray(Charset.defaultCharset())
    val bytesLen = bytes.size
    // Every 4 input characters yield at most 3 bytes, so 8 characters allocate 6 bytes. Padding
    // and skipped characters make the real length smaller, and the array is trimmed at the end.
    val capacity = bytesLen * 3 / 4
    var result = ByteArray(capacity)
    val decoder = when {
        (flags and 8) == 0 -> Base64Tables.DECODE
        else -> Base64Tables.DECODE_WEBSAFE
    }

    // state 0-3: characters read of the current quantum, 4: one '=' read, 5: padding complete
    var state = 0
    var current_val = 0
    var result_len = 0

    var byte_idx = 0
    while (byte_idx < bytesLen) {
        if (state == 0) {
            // fast path for whole quanta without whitespace or padding
            while (byte_idx + 4 <= bytesLen) {
                // Any negative table entry makes the combined value negative, because the sign bit
                // survives both the shift and the OR. That sends the quantum to the
                // character-by-character path below, which handles skips, padding and errors.
                current_val = (decoder[bytes[byte_idx].toInt() and 0xFF] shl 18) or
                        (decoder[bytes[byte_idx + 1].toInt() and 0xFF] shl 12) or
                        (decoder[bytes[byte_idx + 2].toInt() and 0xFF] shl 6) or
                        decoder[bytes[byte_idx + 3].toInt() and 0xFF]
                if (current_val < 0) {
                    break
                }
                result[result_len + 2] = current_val.toByte()
                result[result_len + 1] = (current_val shr 8).toByte()
                result[result_len] = (current_val shr 16).toByte()
                result_len += 3
                byte_idx += 4
            }
            if (byte_idx >= bytesLen) {
                break
            }
        }

        // In the slow path, entries of -1 are skipped in every state, -2 is treated as padding,
        // and any other negative value throws.
        val decoded_value = decoder[bytes[byte_idx].toInt() and 0xFF]
        byte_idx++

        when (state) {
            0 -> {
                if (decoded_value >= 0) {
                    current_val = decoded_value
                    state++
                } else if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
            1 -> {
                if (decoded_value >= 0) {
                    current_val = (current_val shl 6) or decoded_value
                    state++
                } else if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
            2 -> {
                if (decoded_value >= 0) {
                    current_val = (current_val shl 6) or decoded_value
                    state++
                } else if (decoded_value == -2) {
                    result[result_len++] = (current_val shr 4).toByte()
                    // With two characters and a '=', the 12 bits held carry one byte in their top
                    // 8 bits. A second '=' is then required, in state 4.
                    state = 4
                } else if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
            3 -> {
                if (decoded_value >= 0) {
                    current_val = (current_val shl 6) or decoded_value
                    result[result_len + 2] = current_val.toByte()
                    result[result_len + 1] = (current_val shr 8).toByte()
                    result[result_len] = (current_val shr 16).toByte()
                    result_len += 3
                    state = 0
                } else if (decoded_value == -2) {
                    // With three characters and a '=', the 18 bits held carry two bytes. Shifting
                    // right by 10 and by 2 drops the 2 filler bits.
                    result[result_len + 1] = (current_val shr 2).toByte()
                    result[result_len] = (current_val shr 10).toByte()
                    result_len += 2
                    state = 5
                } else if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
            4 -> {
                if (decoded_value == -2) {
                    state++
                } else if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
            5 -> {
                // After padding is complete, only skippable characters may follow.
                if (decoded_value != -1) {
                    throw IllegalArgumentException("bad base-64")
                }
            }
        }
    }

    when (state) {
        // Ending after one character, or after a single '=' in state 4, cannot form a byte and
        // throws. States 2 and 3 accept input that ends without padding.
        1, 4 -> {
            throw IllegalArgumentException("bad base-64")
        }
        2 -> {
            result[result_len++] = (current_val shr 4).toByte()
        }
        3 -> {
            result[result_len++] = (current_val shr 10).toByte()
            result[result_len++] = (current_val shr 2).toByte()
        }
    }

    if (result_len != capacity) {
        result = result.copyOf(result_len)
    }
    return result
}

fun encodeBase64(uncompressedBytes: ByteArray, flags: Int): ByteArray {
    val srcLen = uncompressedBytes.size
    // Padding and line breaks are on unless their flags are set. With NO_WRAP unset, output is
    // chunked with '\n'.
    val isPadded = (flags and Base64.NO_PADDING) == 0
    val isChunked = (flags and Base64.NO_WRAP) == 0
    val encoded = when{
        (flags and Base64.URL_SAFE) == 0 -> Base64Tables.ENCODE
        else -> Base64Tables.ENCODE_WEBSAFE
    }
    // a line break follows every 19 groups of four characters
    var lineIdx = if(isChunked) 19 else -1

    // For example, 4 input bytes, padded and chunked: one full group gives 4 characters. The
    // leftover byte adds 4 more. (4 - 1) / 57 + 1 = 1 newline, so 9 bytes in total. Each 57 input
    // bytes fill one 76-character line.
    var retLen = (srcLen / 3) * 4
    if(isPadded){
        if(srcLen % 3 >0){
            retLen += 4
        }
    } else {
        when(srcLen % 3){
            1 -> retLen += 2
            2 -> retLen += 3
        }
    }
    if(isChunked){
        if(srcLen > 0){
            retLen += (srcLen -1)/57 + 1
        }
    }

    var idx = 0
    var uidx = 0
    val output = ByteArray(retLen)

    while (uidx+3 <= srcLen){
        val byteBE = ((uncompressedBytes[uidx].toInt() and 255) shl 16) or
                     ((uncompressedBytes[uidx + 1].toInt() and 255) shl 8) or
                     (uncompressedBytes[uidx + 2].toInt() and 255)
        output[idx] = encoded[((byteBE shr 18) and 0x3F)]
        output[idx+1] = encoded[((byteBE shr 12) and 0x3F)]
        output[idx+2] = encoded[((byteBE shr 6) and 0x3F)]
        output[idx+3] = encoded[((byteBE) and 0x3F)]
        // lineIdx counts groups left on the current line. At zero a '\n' goes after the group and
        // the count restarts at 19.
        lineIdx--
        if(lineIdx == 0){
            output[idx+4] = '\n'.code.toByte()
            idx += 5
            lineIdx = 19
        } else {
            idx += 4
        }
        uidx += 3
    }
    if(uidx == srcLen-1){
        // One leftover byte is shifted left by 4 to make 12 bits, which become two characters.
        // Padding adds "==".
        val byteLE = (uncompressedBytes[uidx].toInt() and 255) shl 4
        output[idx] = encoded[((byteLE shr 6) and 0x3F)]

        var idxAdjust: Int

        output[idx+1] = encoded[((byteLE) and 0x3F)]
        idxAdjust = 2

        if(isPadded){
            output[idx+2] = '='.code.toByte()
            idxAdjust++
            output[idx+3] = '='.code.toByte()
            idxAdjust++
        }
        if(isChunked){
            // When chunked, the output always ends with '\n' after the final partial group.
            output[idx+idxAdjust] = '\n'.code.toByte()

        }
    } else if(uidx == srcLen -2 ){
        // Two leftover bytes form 18 bits with two zero filler bits, which become three characters
        // plus one '=' when padded.
        val byteLE = (uncompressedBytes[uidx].toInt() and 255) shl 10
        val bytePadded = (uncompressedBytes[uidx + 1].toInt() and 255) shl 2
        val byteLEextended = byteLE or bytePadded

        output[idx] = encoded[((byteLEextended shr 12) and 0x3F)]
        output[idx+1] = encoded[((byteLEextended shr 6) and 0x3F)]
        output[idx+2] = encoded[((byteLEextended) and 0x3F)]
        idx+=3

        if(isPadded){
            output[idx] = '='.code.toByte()
            idx++
        }
        if(isChunked){
            output[idx] = '\n'.code.toByte()
        }

    } else if(isChunked){
        // With no leftover bytes, a closing '\n' is added unless the last group already ended a
        // line (lineIdx back at 19). Empty input gets none.
        if((idx > 0) && lineIdx != 19){
            output[idx] = '\n'.code.toByte()
        }
    }
    return output
}

/**
 * The encoder emits only ASCII bytes, so the output converts to a String one character per byte.
 */
fun encodeBase64String(uncompressedBytes: ByteArray, flags: Int): String = try {
    String(encodeBase64(uncompressedBytes, flags), Charset.forName("US-ASCII"))
} catch (e: UnsupportedEncodingException) {
    throw AssertionError(e)
}

/**
 * On API 28 and above, the class is looked up in the WebView class loader from the holder. Below
 * that, the loader comes from the object returned by WebView's static getFactory, called
 * reflectively after making it accessible. Reflection failures in that older path are rethrown as
 * RuntimeException. The class is loaded without initialisation, and its static
 * createWebViewProviderFactory result is cast to InvocationHandler.
 */
@Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
fun loadProviderFactory(): InvocationHandler =
    Class.forName(
        "org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
        if (Build.VERSION.SDK_INT >= 28) WebViewClassLoaderHolder.getWebViewClassLoader() else {
            val factory = try {
                val declaredMethod = WebView::class.java.getDeclaredMethod("getFactory")
                declaredMethod.isAccessible = true
                declaredMethod.invoke(null as Any?)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException(e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            }
            factory!!.javaClass.getClassLoader()
        }
    ).getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler

/**
 * Unlike createRequestTask, this component declares a required Context dependency. Its factory
 * carries the name and provider.
 */
fun createServiceComponent(name: String, provider: ServiceProvider): ComponentDefinition<LibraryVersion> {
    val builder = ComponentDefinition.builder(LibraryVersion::class.java)
    builder.type = 1
    builder.add(ComponentDependency.required(Context::class.java))
    builder.factory = ActionDispatcher(15, name, provider)
    return builder.build()
}

@Throws(IOException::class)
fun handshakeFrom(sslSession: SSLSession): TlsHandshake {
    val emptyList = emptyList<Certificate>()
    // A missing cipher suite is an IllegalStateException. The two null-cipher names mean no real
    // cipher was negotiated and are reported as IOException.
    val cipherSuite: String = sslSession.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
    if (cipherSuite == "TLS_NULL_WITH_NULL_NULL" || cipherSuite == "SSL_NULL_WITH_NULL_NULL") {
        throw IOException("cipherSuite == $cipherSuite")
    }
    val suite = TlsCipherSuite.Companion.forJavaName(cipherSuite)
    val protocol: String = sslSession.protocol ?: throw IllegalStateException("tlsVersion == null")
    if ("NONE" == protocol) {
        throw IOException("tlsVersion == NONE")
    }
    val tlsVersion = BeaconMapper.tlsVersionFor(protocol)
    // Peer certificates fall back to an empty list both when the session reports them as null and
    // when the peer is unverified. So an unauthenticated peer yields a handshake rather than an
    // exception.
    val peerList: List<Certificate> = try {
        val peerCertificates: Array<Certificate>? = sslSession.peerCertificates
        if (peerCertificates != null) {
            CertificateUtils.immutableListOf(*peerCertificates)
        } else {
            emptyList
        }
    } catch (unused: SSLPeerUnverifiedException) {
        emptyList
    }
    val localCertificates: Array<Certificate>? = sslSession.localCertificates
    val localList: List<Certificate> = if (localCertificates != null) {
        CertificateUtils.immutableListOf(*localCertificates)
    } else {
        emptyList
    }
    return TlsHandshake(tlsVersion, suite, localList, CertificateListSupplier(peerList, 29))
}

fun isUpperLetter(index: Int, src: String): Boolean {
    val charAt = src[index]
    return 'A' <= charAt && charAt < '['
}

fun parseJsonElement(json: String): JsonElement {
    val stringReader = StringReader(json)
    try {
        val jsonReader = JsonReader(stringReader)
        val element = parseLenient(jsonReader)
        // Only JsonNull skips the trailing check. Any other element followed by more tokens fails
        // with "Did not consume the entire document."
        if (element !is JsonNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
            throw JsonSyntaxException("Did not consume the entire document.")
        }
        return element
    } catch (e: MalformedJsonException) {
        throw JsonSyntaxException(e)
    } catch (e2: IOException) {
        throw JsonIOException(e2)
    } catch (e3: NumberFormatException) {
        throw JsonSyntaxException(e3)
    }
}

/**
 * Parsing runs in lenient mode, and the reader's own leniency setting is restored in finally
 * whether parsing succeeds or throws. Stack overflow and out-of-memory errors from deeply nested
 * input become JsonParseException.
 */
fun parseLenient(reader: JsonReader): JsonElement {
    val isLenient = reader.isLenient()
    reader.isLenient = true
    try {
        return Streams.parse(reader)
    } catch (e2: StackOverflowError) {
        throw JsonParseException("Failed parsing JSON source: $reader to Json", e2)
    } catch (e3: OutOfMemoryError) {
        throw JsonParseException("Failed parsing JSON source: $reader to Json", e3)
    } finally {
        reader.isLenient = isLenient
    }
}

fun playAnimatorsTogether(animatorSet: AnimatorSet, animatorsList: ArrayList<Animator>){
    // The set's length is the latest end time among the animators. For example, one with a 300 ms
    // duration and a 100 ms delay and another with 250 ms and no delay give 400 ms.
    var totalDuration = 0L
    animatorsList.forEach{
        val delay = it.startDelay
        totalDuration = maxOf(totalDuration, (it.duration + delay))
    }
    val placeHolderAnimator = ValueAnimator.ofInt(0, 0).apply{
        duration = totalDuration
    }
    // A do-nothing animator of that length is inserted at index 0 of the caller's list, so the
    // list is modified. All are played together so the set runs for the full span.
    animatorsList.add(0, placeHolderAnimator)
    animatorSet.playTogether(animatorsList)
}

inline fun String.toLowerAscii(): String {
    var lowercasedString = ""
    for(i in 0 until this.length){
        var char = this[i]
        // '[' follows 'Z', so only ASCII A to Z are lowercased. Other characters, including
        // non-ASCII capitals, are copied unchanged.
        if ('A' <= char && char < '[') {
            char = this[i].lowercaseChar()
        }
        lowercasedString = lowercasedString.plus(char)
    }
    return lowercasedString
}

/**
 * Encodes a tri-state flag as true to 1, false to 0 and null to -1. byteToBoolean below maps 0 and
 * 1 back and turns every other byte, including -1, into null.
 */
fun Boolean?.booleanToByte() : Byte {
    return this?.let {
        if(it) 1.toByte() else 0.toByte()
    } ?: (-1).toByte()
}

fun Byte.byteToBoolean() : Boolean? {
    return when(this.toInt()) {
        0 -> false
        1 -> true
        else -> null
    }
}
