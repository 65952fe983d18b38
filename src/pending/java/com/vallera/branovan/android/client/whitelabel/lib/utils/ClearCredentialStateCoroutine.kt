package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * Clears the current credential state using the provided credential client.
 */
internal class ClearCredentialStateCoroutine(private val provider: B1.l) {

    /**
     * Invokes the clearing operation and logs the result or the error.
     */
    suspend operator fun invoke() {
        // Any Exception is logged and swallowed, so callers never see a failed clear.
        try {
            val request = B1.a_2()
            val result: Unit = provider.c(request)
            xd.d_2.a.b("Successfully cleared credential state: $result")
        } catch (e: Exception) {
            xd.d_2.a.d(e, "Failed to clear credential state")
        }
    }
}
