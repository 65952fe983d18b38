/*
 * Reports the outcome of changing a wallet item's state and always carries the affected item.
 */
package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.WalletItem

class SetWalletItemStateMessage(val type: Type, val walletItem: WalletItem) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION
    }

    /**
     * Only the type is printed; the wallet item is left out.
     */
    override fun toString(): String {
        return "SetWalletItemStateMessage type: $type"
    }
}
