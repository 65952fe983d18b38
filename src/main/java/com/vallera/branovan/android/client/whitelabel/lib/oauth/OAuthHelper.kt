/*
 * Wraps OAuthConfig, a Jackson model that maps the snake_case client, issuer, endpoint and scope
 * fields, each of which defaults to empty.
 */
package com.vallera.branovan.android.client.whitelabel.lib.oauth

import com.fasterxml.jackson.annotation.JsonProperty
import androidx.annotation.Keep

class OAuthHelper {

    /**
     * Empty defaults let an instance be built without arguments.
     */
    @Keep
    data class OAuthConfig(

        @JsonProperty("client_id")
        val clientId: String = "",

        @JsonProperty("issuer")
        val issuer: String = "",

        @JsonProperty("authorization_endpoint")
        val authorizationEndpoint: String = "",

        @JsonProperty("scopes")
        val scopes: List<String> = listOf()
    )
}
