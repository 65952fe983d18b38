/*
 * Pairs the outcome with a nullable Invite; errorMessage and the type extension come from
 * BaseMessage.
 */
package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Invite

/**
 * Result of deleteInvite.
 */
class DeleteInviteMessage(val type: Type, val invite: Invite?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED
    }
}
