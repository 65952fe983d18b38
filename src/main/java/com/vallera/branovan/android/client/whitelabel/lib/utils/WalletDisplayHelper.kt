package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.content.Context
import com.vallera.branovan.android.sdk.model.WalletItem

/**
 * Helper object for functions needing to determine if a button which loads/unloads points should be shown
 */
object WalletDisplayHelper {
    /**
     * Determines whether a button which loads/unloads points for a wallet item is needed
     *
     * @param context current context
     * @param displayable the displayable holding the wallet item
     * @return true if the button is needed
     */
    @JvmStatic
    fun shouldToggleWalletLoad(
        context: Context?,
        displayable: Displayable
    ): Boolean {
        return if (displayable.hasPoints() && (displayable.isOffer() || displayable.isLoyaltyScheme())) {
            // A null item or any state other than LOADED or UNLOADED gives false; only whether the
            // mapping is null is used.
            val walletItem = displayable.item as WalletItem?
            val itemWalletState = when (walletItem?.walletState) {
                WalletItem.State.LOADED -> WalletItem.State.UNLOADED
                WalletItem.State.UNLOADED -> WalletItem.State.LOADED
                else -> null
            }
            // Even then, the button is needed only if the walletLoadUnload preference is set
            // (default false). A missing application gives false.
            if (itemWalletState != null) {
                val application = AppVersionUtils.getWhiteLabelApplication(context)
                application != null && application.dataStore!!.configuration.configuration
                    .getBoolean("walletLoadUnload", false)
            } else {
                false
            }
        } else {
            false
        }
    }
}
