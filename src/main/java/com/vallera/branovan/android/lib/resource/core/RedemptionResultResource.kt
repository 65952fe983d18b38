/*
 * Redemption response with an optional action and a mixed-type wallet. WalletResourceDeserializer
 * decodes the wallet, which defaults to an empty list.
 */
package com.vallera.branovan.android.lib.resource.core

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.vallera.branovan.android.lib.resource.util.WalletResourceDeserializer
import com.vallera.branovan.android.sdk.model.RedemptionResult

data class RedemptionResultResource(
        override var action: ActionResource?,
        @JsonDeserialize(using = WalletResourceDeserializer::class)
        override var wallet: List<Any> = emptyList()
) : RedemptionResult
