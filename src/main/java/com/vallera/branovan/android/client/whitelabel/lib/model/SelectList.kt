/*
 * Labelled list of string options; multiple defaults to false.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model

import androidx.annotation.Keep

@Keep
data class SelectList(
    var label: String,
    var values: List<String>,
    val multiple: Boolean = false,
)
