/*
 * Sets the state of one wallet item on the server and mirrors the confirmed state in the local
 * cache. An Offer is looked up by transactionId through OfferReader. A LoyaltyScheme is looked up
 * as the cached loyalty balance whose key matches its loyaltySchemeKey. If no local entry exists,
 * FAILED is posted without a request. Otherwise fetchRemoteState sends the requested state. When
 * the server answers with a known state, that state is written into the local entry and saved, and
 * SUCCESS is posted with the updated item.
 */
package com.vallera.branovan.android.lib.command.impl

import request.RequestParams
import holder.MultiTypeHolder
import timber.log.Timber
import com.microsoft.identity.common.java.authorities.app
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource
import com.vallera.branovan.android.lib.resource.util.WalletResource
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.WalletItem
import response.CommandError
import branovan.client.BranovanClient
import branovan.support.OfferDeliveryWrapper
import branovan.support.BranovanUtils

class UpdateWalletItemStateCommand(handler: CachingDatabaseHandler,
                                   private val platformClientUtils: BranovanClient,
                                   private val walletItem: WalletItem,
                                   private val newState: WalletItem.State) : BaseCommand(handler, true, true) {

    override fun execute() {
        if (walletItem is Offer) {
            val handler = consumerStorage as CachingDatabaseHandler
            val reader = com.vallera.branovan.android.lib.persistence.impl.OfferReader(handler)
            val offer = reader.getOffer(walletItem.transactionId)
            if (offer == null) {
                sendFailure()
                return
            }

            // This local shadows the newState field: it holds the state the server confirmed,
            // while the field is the requested state that fetchRemoteState sends.
            val newState = fetchRemoteState(walletItem)
            if (newState != null) {
                offer.setWalletState(newState)
                handler.updateWalletItem(offer)
                val result = OfferDeliveryWrapper(offer)
                sendMessage(SetWalletItemStateMessage(SetWalletItemStateMessage.Type.SUCCESS, result))
            }
        } else if (walletItem is LoyaltyScheme) {
            val handler = consumerStorage as CachingDatabaseHandler
            val wallet = BranovanUtils.toBranovanResources(handler.wallet)
            // A matching entry whose item is not a LoyaltySchemeBalanceResource becomes null
            // through as? and is handled as missing.
            val toUpdate = wallet.firstOrNull {
                it.isLoyaltyBalance && it.key == walletItem.loyaltySchemeKey
            }?.item as? LoyaltySchemeBalanceResource
            if (toUpdate == null) {
                sendFailure()
                return
            }

            val newState = fetchRemoteState(walletItem)
            if (newState != null) {
                toUpdate.setWalletState(newState)
                handler.updateWalletItem(toUpdate)
                // The balance must have a scheme attached, or !! throws. The reply is reshaped so
                // the scheme holds the balance as loyaltyPoints and the balance's link back is
                // cleared. This matches the shape that RedemptionResultClientAdapter produces and
                // leaves no scheme-to-balance-to-scheme loop.
                val result = toUpdate.loyaltyScheme!!
                result.loyaltyPoints = toUpdate
                toUpdate.loyaltyScheme = null
                sendMessage(SetWalletItemStateMessage(SetWalletItemStateMessage.Type.SUCCESS, result))
            }
        }
    }

    override fun onConnectionFailure() {
        sendMessage(SetWalletItemStateMessage(SetWalletItemStateMessage.Type.FAILED_NO_CONNECTION, walletItem))
    }

    override fun sendFailure() {
        sendMessage(SetWalletItemStateMessage(SetWalletItemStateMessage.Type.FAILED, walletItem))
    }

    override fun onBranovanException(error: CommandError) {
        sendMessageWithResponse(SetWalletItemStateMessage(SetWalletItemStateMessage.Type.FAILED, walletItem), error)
    }

    /**
     * Sends the requested state as the "state" parameter, with the channel key and the item's
     * walletItemId filling the URI placeholders. It returns the server's state, or null when the
     * body is missing or its state maps to UNKNOWN.
     */
    fun fetchRemoteState(item: WalletItem): WalletItem.State? {
        val uri = app(platformClientUtils.config, StringBuilder(), "search/channel/{channelKey}/wallet/{walletItemId}/state")
        Timber.d("Using uri:%s", uri)

        val params = HashMap<String, String>()
        params["state"] = newState.name

        val response = platformClientUtils.gateway.executeRequest(uri,
                3,
                RequestParams(consumer, platformClientUtils.config.channelKey, params, platformClientUtils.config.whitelabelVersion, platformClientUtils.tokenProvider.location),
                MultiTypeHolder(WalletResource::class.java),
                platformClientUtils.config.channelKey,
                item.walletItemId
        )
        // The nullable cast lets an empty body fall through to State.from with a null value.
        val result = response.body as WalletResource?
        val state = WalletItem.State.from(result?.state)
        return if (state != WalletItem.State.UNKNOWN) state else null
    }
}
