/*
 * Wraps the latest AuthorizationService so a later launch can dispose it.
 */
package auth.flow

import net.openid.appauth.AuthorizationService

data class AuthorizationServiceHolder(
    val authorizationService: AuthorizationService,
)
