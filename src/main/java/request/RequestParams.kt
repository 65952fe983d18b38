package request

import android.location.Location

import com.vallera.branovan.android.lib.resource.core.ConsumerResource

import org.springframework.http.HttpBasicAuthentication
import org.springframework.http.HttpHeaders

/**
 * What a backend call sends besides its path: the signed-in consumer (null for calls made before
 * sign-in), the channel key, the body, the whitelabel version and the device location. kind picks
 * the role of this merged class; the calls reach only 5, a request's parameters.
 */
class RequestParams(
        @JvmField val consumer: ConsumerResource?,
        @JvmField val channelKey: String?,
        @JvmField val body: Any?,
        @JvmField val whitelabelVersion: String?,
        @JvmField val location: Location?,
        @JvmField val kind: Int = 5) {

    /**
     * The consumer's username and password as HTTP basic authentication; none without a consumer.
     */
    fun addAuthHeaders(headers: HttpHeaders) {
        val username = consumer?.userName ?: return
        headers.setAuthorization(HttpBasicAuthentication(username, consumer.password ?: ""))
    }

    /**
     * Channel key, whitelabel version and location ("lat,lng"), each only when known.
     */
    fun addClientHeaders(headers: HttpHeaders) {
        channelKey?.let { headers.set("X-Channel-Key", it) }
        whitelabelVersion?.let { headers.set("X-Whitelabel-Version", it) }
        location?.let { headers.set("X-Location", "${it.latitude},${it.longitude}") }
    }
}
