package com.vallera.branovan.android.client.whitelabel.lib.utils

suspend fun CredentialController.savePassword(request: B1.f_2) {
    try {
        val result: B1.d_2 = (this.credentialClient as B1.n_2).d(this.activity, request)
        xd.d_2.a.b("Saved password result: $result")
    } catch (e: C1.c_2) {
        // Only C1.c_2 is caught; other exceptions reach the caller's scope.
        xd.d_2.a.d(e, "Failed to save password")
    }
}
