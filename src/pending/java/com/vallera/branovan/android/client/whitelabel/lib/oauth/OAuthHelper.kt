package com.vallera.branovan.android.client.whitelabel.lib.oauth

import B4.I_2
import androidx.annotation.Keep

class OAuthHelper {

    /**
     * Every field has a default, so the class also gets a no-argument constructor.
     */
    @Keep
    data class OAuthConfig(

        @I_2("client_id")
        val clientId: String = "",

        @I_2("issuer")
        val issuer: String = "",

        @I_2("authorization_endpoint")
        val authorizationEndpoint: String = "",

        @I_2("scopes")
        val scopes: List<String> = listOf()
    )
}
