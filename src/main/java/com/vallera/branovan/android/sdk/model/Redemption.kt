/*
 * Identifies a redemption by its voucher code alone.
 */
package com.vallera.branovan.android.sdk.model

data class Redemption(val voucherCode: String) {

    override fun toString(): String {
        return "Redemption(voucherCode=$voucherCode)"
    }
}
