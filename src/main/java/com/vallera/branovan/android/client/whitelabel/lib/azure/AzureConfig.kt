/*
 * Holds an Azure client id and scopes read from the JSON keys client_id and scopes; either may be
 * null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.azure

import com.fasterxml.jackson.annotation.JsonProperty

import androidx.annotation.Keep

@Keep
data class AzureConfig(
        @JsonProperty("client_id")
        val clientId: String?,
        @JsonProperty("scopes")
        val scopes: List<String>?
)
