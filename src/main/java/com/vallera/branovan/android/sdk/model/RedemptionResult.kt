package com.vallera.branovan.android.sdk.model

/**
 * Answer to a voucher redemption: an optional follow-up action and the wallet items it changed.
 */
interface RedemptionResult {
    val action: Action?
    val wallet: List<Any>
}
