package com.vallera.branovan.android.lib.resource.core

/**
 * Consumer answer of the login, registration and update calls: `{"consumer": {...}}`.
 */
class ConsumerResourceWrapper {
    var consumer: ConsumerResource? = null
}
