/*
 * Immutable value holding a single session identifier string.
 */
package session.state

data class SessionDetails(
    val sessionId: String,
)
