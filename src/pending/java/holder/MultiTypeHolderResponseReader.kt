package holder

import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset

// Left out of the build: the REST response reader role of MultiTypeHolder (f); the SDK's calls now read answers through response.ResponseType.
class MultiTypeHolder : u1.i_2, m_2<B1.d_2, C1.c_2>, x_2, u_2, P0_2, q_2, g6.a_2, Nb.k_2, vd.f_2, M,
    com.google.android.gms.common.api.internal.u_2<zzp, r6.k_2<*>> {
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
}
