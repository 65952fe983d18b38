package com.vallera.branovan.android.client.whitelabel.lib.utils

suspend fun CredentialController.preparePasswordCredential() {
    try {
        this.preparedCredential = (this.credentialClient as B1.n_2).g(
            B1.x_2(
                listOf(
                    B1.A_2(),
                ),
            ),
        )
    } catch (e: Exception) {
        // A failure is only logged and leaves preparedCredential unchanged.
        xd.d_2.a.d(e, "Exception when preparing password credentials")
    }
}
