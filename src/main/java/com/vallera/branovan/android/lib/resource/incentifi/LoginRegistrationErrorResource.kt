package com.vallera.branovan.android.lib.resource.incentifi

/**
 * Error body of a refused login or registration: `{"errors": {"<code>": "<message>"}}`.
 */
class LoginRegistrationErrorResource {
    var errors: Map<String, String>? = null
        get() = field ?: emptyMap()
}
