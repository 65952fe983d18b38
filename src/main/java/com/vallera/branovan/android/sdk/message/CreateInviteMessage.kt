package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Invite

/**
 * Result of createInvite: the name sent and, on success, the invite the server created.
 */
class CreateInviteMessage(val type: Type, val name: String?, val invite: Invite?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
