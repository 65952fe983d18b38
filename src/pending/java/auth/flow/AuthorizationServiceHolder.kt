package auth.flow

import app.tasks.TaskHolder

/**
 * Kept by the launcher so the next attempt can dispose this service.
 */
data class AuthorizationServiceHolder(
    val authorizationService: TaskHolder,
)
