package com.vallera.branovan.android.client.whitelabel.lib.azure

import B4.I_2

import androidx.annotation.Keep

@Keep
data class AzureConfig(
        @I_2("client_id")
        val clientId: String?,
        @I_2("scopes")
        val scopes: List<String>?
)
