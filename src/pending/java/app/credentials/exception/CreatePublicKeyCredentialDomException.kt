/*
 * Credential DOM exception for creating a public key credential, whose type string is a fixed
 * prefix followed by the DOM error name.
 */
package app.credentials.exception

import credentialerrors.DomErrorType
import credentialexceptions.CredentialDomException

class CreatePublicKeyCredentialDomException(
    type: DomErrorType,
    errorMessage: CharSequence?,
) : CredentialDomException(errorMessage, typeName(type)) {
    init {
        require(typeName(type).isNotEmpty()) { "type must not be empty" }
    }

    companion object {
        const val errorCode = 0
        const val domErrorCode = 0

        /**
         * The prefix is not empty, so the require check in init always passes.
         */
        private fun typeName(type: DomErrorType): String = "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" + type.name
    }
}
