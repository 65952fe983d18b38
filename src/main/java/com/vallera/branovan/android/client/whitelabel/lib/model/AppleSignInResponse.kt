/*
 * Builds an AppleSignInResponse from a Base64-encoded JSON body: the text is decoded to bytes, and
 * the shared ObjectMapperHolder mapper reads those bytes into this data class. Any failure is
 * logged and yields null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model

import timber.log.Timber

import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import android.util.Base64
import androidx.annotation.Keep
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder
import kotlin.jvm.JvmStatic

@Keep
data class AppleSignInResponse(
    val state: String,
    val code: String? = null,
    val error: String? = null,
    @get:JsonSerialize(using = JsonSerializer.None::class)
    @get:JsonDeserialize(using = JsonDeserializer.None::class)
    val user: BaseModel? = null
) {
    companion object {
        @JvmStatic
        fun fromBase64String(rawBody: String?): AppleSignInResponse? {
            return try {
                // Base64 decoding with the DEFAULT flag throws IllegalArgumentException on
                // malformed input, and the catch below absorbs it.
                val decoded = Base64.decode(rawBody.toString(), Base64.DEFAULT)
                ObjectMapperHolder.mapper.readValue(decoded, AppleSignInResponse::class.java)
            } catch (e: Exception) {
                // Every exception, from decoding or from mapping, is logged here, so the caller
                // only ever sees null.
                Timber.e(e, "Error converting to ${AppleSignInResponse::class.simpleName}")
                null
            }
        }
    }
}
