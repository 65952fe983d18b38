/*
 * Companion helpers for HTTP and a channel lookup. sendHttpRequest opens a connection for the
 * given Uri, sets the caller's headers, and writes the optional body. It then passes the input
 * stream, or the error stream on failure, to u0_2.b, flattens the response headers with
 * flattenHeaders, and lets the caller's parser build the result. findChannelType matches a string
 * against the ga.c_2 entries.
 */
package app.factory

import C7.u0_2

import android.net.Uri
import com.urbanairship.UAirship

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.util.LinkedHashMap

// Left out of the build: the Urban Airship roles of ShareHelper (channel type lookup, HTTP request, header flattening); nothing in the app reaches them.
class ShareHelper(
  @JvmField val kind: Int
) : ObjectConstructor<Any>, x3.a_2, Qa.a_2, h2.c_2, j0.M, j3.p_2, E_2 {

  companion object {

    @JvmStatic
    @Throws(ma.a_2::class)
    fun findChannelType(value: ma.e_2): ga.c_2 {
      // The lookup lowercases the value and compares it with each entry's d. When nothing matches,
      // ma.a_2 is thrown with the lowercased key in its message.
      val key = value.r().lowercase()
      return ga.c_2.r.firstOrNull {
        it.d == key
      } ?: throw ma.a_2("invalid channel type $key", 0)
    }

    @JvmStatic
    @Throws(IOException::class, ParseException::class, ka.q_2::class, ma.a_2::class)
    fun sendHttpRequest(
      url: Uri,
      method: String,
      requestHeaders: LinkedHashMap<String, String>,
      requestData: ka.p_2?,
      followRedirects: Boolean,
      responseParser: ka.t
    ): ka.s_2 {
      // A Uri that does not form a valid URL is rethrown as ka.q_2, keeping the original exception
      // as the cause.
      val requestUrl = try {
        URL(url.toString())
      } catch (e: MalformedURLException) {
        throw ka.q_2("Failed to build URL", e)
      }
      val connection = ua.f_2.p(UAirship.a(), requestUrl) as HttpURLConnection
      try {
        connection.requestMethod = method
        connection.doInput = true
        connection.useCaches = false
        // Both timeouts are 60,000 ms, one minute each.
        connection.connectTimeout = 60 * 1000
        connection.readTimeout = 60 * 1000
        connection.allowUserInteraction = false
        connection.instanceFollowRedirects = followRedirects

        // Caller headers are set before the body headers, so a caller-supplied Content-Type is
        // replaced by application/json whenever data is sent.
        for ((key, value) in requestHeaders) {
          connection.setRequestProperty(key, value)
        }

        requestData?.let {
          val isCompressed = it.c

          connection.doOutput = true
          connection.setRequestProperty("Content-Type", "application/json")

          // gzip is declared only when the data's c flag is set, and the same flag is passed to
          // the writer, so the header and the encoding agree.
          if (isCompressed) {
            connection.setRequestProperty(
              "Content-Encoding", "gzip")
          }

          connection.outputStream.use { output ->
            u0_2.c(output, requestData.b,
              isCompressed)
          }
        }

        // For error status codes, getInputStream throws IOException, so in that case the error
        // stream supplies the body.
        val response = try {
          u0_2.b(connection.inputStream)
        } catch (e: IOException) {
          u0_2.b(connection.errorStream)
        }

        val headers = flattenHeaders(connection.headerFields)
        val responseData = responseParser.a(
          connection.responseCode, headers, response
        )
        return ka.s_2(connection.responseCode, responseData, response, headers)
      } finally {
        // The finally block runs even when writing, reading or parsing throws, so the connection
        // is released on every path.
        connection.disconnect()
      }
    }

    @JvmStatic
    fun flattenHeaders(map: Map<String, List<String>>): LinkedHashMap<String, String> {
      // Sized through Ua.D_2.w from the map's size; the LinkedHashMap keeps the input's header
      // order.
      val out = LinkedHashMap<String, String>(Ua.D_2.w(map.size))
      for ((key, value) in map) {
        // An empty list becomes "", a single value is used as it is, and several values are
        // combined through ma.e_2.y and its toString.
        val tmpHeaders = when {
          value.isEmpty() -> {
            ""
          }
          value.size > 1 -> {
            ma.e_2.y(value).toString()
          }
          else -> {
            Ua.p_2.c0(value) as String
          }
        }
        out[key] = tmpHeaders
      }
      return out
    }
  }
}
