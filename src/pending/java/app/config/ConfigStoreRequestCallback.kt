/*
 * Prepares an outgoing request in two steps. First it builds the Accept header from the media
 * types of every converter on the client that can read Void, with charsets stripped and the types
 * sorted by specificity. Then it writes the entity's body with the first converter able to write
 * it, copying the entity's headers across, or, when there is no body, copies the headers and sets
 * a zero Content-Length if none is set. context and cache hold the same RestClient, and properties
 * holds the RequestEntity.
 */
package app.config

import android.util.Log

import callbacks.UserInfoCallback

import client.OutgoingRequest

import converter.BodyConverter

import http.ContentType
import http.RequestEntity

import rest.RestClient
import rest.RestClientError
import rest.WeakFragmentHolder

import text.TextBuilder

import java.util.ArrayList
import java.util.Collections

// Left out of the build: ConfigStore's request callback role (Spring Android RestTemplate internals: Accept header, body write); nothing in the app reaches it.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    constructor(restClient: RestClient?, requestEntity: RequestEntity?) {
        this.context = restClient
        this.cache = restClient
        this.properties = requestEntity
    }

    override fun writeBody(outputMessage: OutgoingRequest) {
        val allSupportedMediaTypes: MutableList<ContentType> = ArrayList()
        for (messageConverter in (this.cache as RestClient).messageConverters as ArrayList<BodyConverter>) {
            // Only converters that can read Void contribute media types.
            if (messageConverter.canRead(Void::class.java, null)) {
                val supportedMediaTypes = messageConverter.getSupportedMediaTypes() as List<ContentType>
                val supportedClone: MutableList<ContentType> = ArrayList(supportedMediaTypes.size)
                for (mediaType in supportedMediaTypes) {
                    var modifiedMediaType = mediaType
                    // A type with a charset is rebuilt from its type and subtype, so
                    // text/plain;charset=UTF-8 becomes text/plain.
                    if (mediaType.getCharset() != null) {
                        modifiedMediaType = ContentType(mediaType.type, mediaType.subtype)
                    }
                    supportedClone.add(modifiedMediaType)
                }
                allSupportedMediaTypes.addAll(supportedClone)
            }
        }
        if (!allSupportedMediaTypes.isEmpty()) {
            val all = ContentType.ALL
            if (allSupportedMediaTypes.size > 1) {
                // Sorting by specificity puts more specific types first.
                Collections.sort(allSupportedMediaTypes, ContentType.SPECIFICITY_ORDER)
            }

            if (Log.isLoggable("RestTemplate", Log.DEBUG)) {
                Log.d("RestTemplate", "Setting request Accept header to $allSupportedMediaTypes")
            }
            val acceptHeaders = outputMessage.headers
            val sb = StringBuilder()
            // The types are joined with ", ", for example "application/json, text/plain".
            val iterator = allSupportedMediaTypes.iterator()
            while (iterator.hasNext()) {
                iterator.next().appendTo(sb)
                if (iterator.hasNext()) {
                    sb.append(", ")
                }
            }
            acceptHeaders.set("Accept", sb.toString())
        }
        val requestEntity = this.properties as RequestEntity
        val requestBody: Any? = requestEntity.body
        val thisRequestHeaders = requestEntity.headers
        if (requestBody != null) {
            val requestType: Class<*> = requestBody.javaClass
            val requestContentType = thisRequestHeaders.getContentType()
            for (messageConverter in (this.context as RestClient).messageConverters as ArrayList<BodyConverter>) {
                // The first converter in the client's list that can write the body's class and
                // content type wins, so converter order decides which one writes.
                if (messageConverter.canWrite(requestType, requestContentType)) {
                    // Entity headers are copied before writing, so they are in place when the
                    // converter writes.
                    if (!thisRequestHeaders.headerMap.isEmpty()) {
                        outputMessage.headers.putAll(thisRequestHeaders)
                    }
                    if (Log.isLoggable("RestTemplate", Log.DEBUG)) {
                        if (requestContentType != null) {
                            Log.d(
                                "RestTemplate",
                                "Writing [" + requestBody + "] as \"" + requestContentType + "\" using [" + messageConverter + "]"
                            )
                        } else {
                            Log.d(
                                "RestTemplate",
                                "Writing [" + requestBody + "] using [" + messageConverter + "]"
                            )
                        }
                    }
                    messageConverter.write(
                        requestBody,
                        requestContentType,
                        outputMessage
                    )
                    return
                }
            }
            // When no converter matches, the error names the body's class and, when one is set,
            // the content type.
            var message = TextBuilder.appendClass(
                requestType,
                StringBuilder("Could not write request: no suitable HttpMessageConverter found for request type ["),
                "]"
            )
            if (requestContentType != null) {
                message = message + " and content type [" + requestContentType + "]"
            }
            throw RestClientError(message, 1)
        } else {
            val headers = outputMessage.headers
            if (!thisRequestHeaders.headerMap.isEmpty()) {
                headers.putAll(thisRequestHeaders)
            }
            // A length of -1 means none is set, and then 0 is written so the empty request states
            // its size.
            if (headers.getContentLength() == -1L) {
                val contentLength = 0L
                headers.set("Content-Length", contentLength.toString())
            }
        }
    }
}
