/*
 * Pairs a Mutex with an optional, reassignable Subscriber.
 */
package session.state

import app.firebase.identity.Subscriber
import sync.Mutex

data class Dependency(
    val mutex: Mutex,
    var subscriber: Subscriber? = null,
)
