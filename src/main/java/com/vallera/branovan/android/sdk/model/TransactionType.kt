/*
 * Lists the kinds of transaction totals, each read from and written to JSON by Jackson under its
 * own constant name.
 */
package com.vallera.branovan.android.sdk.model

import com.fasterxml.jackson.annotation.JsonProperty

enum class TransactionType {
    @JsonProperty("TOTAL_SPEND")
    TOTAL_SPEND,
    @JsonProperty("TOTAL_COUNT")
    TOTAL_COUNT,
    @JsonProperty("TOTAL_UNITS")
    TOTAL_UNITS
}
