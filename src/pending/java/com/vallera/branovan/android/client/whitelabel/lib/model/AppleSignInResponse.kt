package com.vallera.branovan.android.client.whitelabel.lib.model

import J4.i_2
import J4.o_2
import K4.e_2
import K4.j_2
import android.util.Base64
import androidx.annotation.Keep
import com.vallera.branovan.android.client.whitelabel.lib.utils.ObjectMapperHolder
import kotlin.jvm.JvmStatic

@Keep
data class AppleSignInResponse(
    val state: String,
    val code: String? = null,
    val error: String? = null,
    @get:j_2(using = o_2::class)
    @get:e_2(using = i_2::class)
    val user: BaseModel? = null
) {
    companion object {
        @JvmStatic
        fun fromBase64String(rawBody: String?): AppleSignInResponse? {
            return try {
                // A null rawBody becomes the text "null" here, not an empty input.
                val decoded = Base64.decode(rawBody.toString(), Base64.DEFAULT)
                ObjectMapperHolder.objectMapper.n(decoded, AppleSignInResponse::class.java)
            } catch (e: Exception) {
                xd.d_2.a.c("Error converting to ${AppleSignInResponse::class.simpleName}", e)
                null
            }
        }
    }
}
