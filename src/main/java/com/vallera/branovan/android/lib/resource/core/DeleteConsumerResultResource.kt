/*
 * Holds the confirmation code from a consumer deletion response, read by Jackson from the JSON key
 * "confirmation_code".
 */
package com.vallera.branovan.android.lib.resource.core

import com.fasterxml.jackson.annotation.JsonProperty
import com.vallera.branovan.android.sdk.model.DeleteConsumerResult

data class DeleteConsumerResultResource(
        @JsonProperty("confirmation_code")
        override val confirmationCode: String?
) : DeleteConsumerResult
