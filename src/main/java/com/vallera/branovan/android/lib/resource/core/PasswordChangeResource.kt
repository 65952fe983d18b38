package com.vallera.branovan.android.lib.resource.core

/**
 * Body of a password update. A reset completes with the token of the reset link in place of the
 * old password's proof.
 */
class PasswordChangeResource(
        val username: String?,
        val channelKey: String?,
        val oldPassword: String?,
        val newPassword: String?,
        val token: String?)
