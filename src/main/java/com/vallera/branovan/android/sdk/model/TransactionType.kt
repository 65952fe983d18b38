package com.vallera.branovan.android.sdk.model

import serialization.WireName

enum class TransactionType {
    /**
     * Explicit wire names keep serialized values stable if constants are renamed.
     */
    @WireName("TOTAL_SPEND")
    TOTAL_SPEND,
    @WireName("TOTAL_COUNT")
    TOTAL_COUNT,
    @WireName("TOTAL_UNITS")
    TOTAL_UNITS
}
