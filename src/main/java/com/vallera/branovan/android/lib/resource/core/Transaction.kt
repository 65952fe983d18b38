/*
 * Immutable transaction record: date, integer value, and optional site, display value and type.
 */
package com.vallera.branovan.android.lib.resource.core

import java.util.Date

data class Transaction (
        val transactionDate: Date,
        val value: Int,
        val site: String?,
        val displayValue: String?,
        val type: String?
)
