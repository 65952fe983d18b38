package com.vallera.branovan.android.lib.resource.core

/**
 * Body of a password reset request: the server sends the user of this channel a reset link.
 */
class PasswordResetResource(val username: String?, val channelKey: String?)
