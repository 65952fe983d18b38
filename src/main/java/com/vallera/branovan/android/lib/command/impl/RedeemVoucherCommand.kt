/*
 * Redeems a voucher code with the server, merges any wallet entries it returns into the cached
 * wallet, and reports the result as a RedemptionResultMessage. execute sends the request and
 * decodes a RedemptionResultResource. Offer deliveries are matched to stored entries by
 * transactionId and loyalty balances by key; returned entries replace matching stored ones, and
 * the rest are appended before the wallet is saved. Every message, failures included, carries the
 * original redemption back to the receiver.
 */
package com.vallera.branovan.android.lib.command.impl

import request.RequestParams
import holder.MultiTypeHolder
import timber.log.Timber
import com.microsoft.identity.common.java.authorities.app
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler
import com.vallera.branovan.android.lib.persistence.impl.WalletWrapper
import com.vallera.branovan.android.lib.resource.core.RedemptionResultClientAdapter
import com.vallera.branovan.android.lib.resource.core.RedemptionResultResource
import com.vallera.branovan.android.sdk.message.RedemptionResultMessage
import com.vallera.branovan.android.sdk.model.Redemption
import response.CommandError
import branovan.client.BranovanClient
import branovan.support.BranovanResource
import branovan.support.BranovanUtils

class RedeemVoucherCommand(
        private val walletStore: CachingDatabaseHandler,
        private val platformClientUtils: BranovanClient,
        private val redemption: Redemption?) : BaseCommand(walletStore, true, true) {

    override fun execute() {
        Timber.d("Executing redemption: %s", redemption)
        // With no redemption there is no voucher code to send, so FAILED is posted and no request
        // is made.
        if (redemption == null) {
            Timber.w("Redemption is null, cannot redeem")
            sendFailure()
            return
        }
        val uri = app(platformClientUtils.config, StringBuilder(), "search/redeem?voucherCode={voucherCode}")
        Timber.d("Using uri:%s", uri)
        // The voucher code is the extra argument matching the {voucherCode} placeholder in the
        // URI.
        val response = platformClientUtils.gateway.executeRequest(uri,
                2,
                RequestParams(consumer, platformClientUtils.config.channelKey, "", platformClientUtils.config.whitelabelVersion, platformClientUtils.tokenProvider.location),
                MultiTypeHolder(RedemptionResultResource::class.java),
                redemption.voucherCode
        )
        val result = response.body as RedemptionResultResource
        // An empty returned wallet leaves the stored wallet untouched, but SUCCESS is still sent.
        if (result.wallet.isNotEmpty()) {
            // Stored entries are replaced in place by returned ones with the same key; the rest are appended
            val full = BranovanUtils.toBranovanResources(walletStore.wallet)
            val newItems = BranovanUtils.toBranovanResources(result.wallet)
            val toUpdate = HashMap<String?, BranovanResource>()
            // Returned entries that are neither offer deliveries nor loyalty balances are left out
            // of the merge. If two returned entries share a key, associateByTo keeps the later
            // one.
            newItems.filter { it.isOfferDelivery || it.isLoyaltyBalance }.associateByTo(toUpdate) { when (it.isOfferDelivery) {
                true -> it.transactionId
                false -> it.key
            } }
            val items = mutableListOf<BranovanResource>()
            // Example: stored [A(tx1), B(balance k1), C] and returned [A2(tx1), D(tx2)] give [A2,
            // B, C, D]. remove lets each returned entry replace only one stored entry, so a second
            // stored entry with tx1 stays unchanged.
            for (wrapper in full) {
                when {
                    wrapper.isOfferDelivery && toUpdate.contains(wrapper.transactionId) -> {
                        items += toUpdate.remove(wrapper.transactionId)!!
                    }
                    wrapper.isLoyaltyBalance && toUpdate.contains(wrapper.key) -> {
                        items += toUpdate.remove(wrapper.key)!!
                    }
                    else -> {
                        items += wrapper
                    }
                }
            }
            // Unmatched returned entries are appended in HashMap iteration order, not in response
            // order.
            items += toUpdate.values
            walletStore.saveObject(WalletWrapper.get(items), "wallet")
        }
        // The adapter turns the raw result into the client model that the message carries.
        sendMessage(RedemptionResultMessage(RedemptionResultMessage.Type.SUCCESS, redemption, RedemptionResultClientAdapter(result)))
    }

    override fun onConnectionFailure() {
        sendMessage(RedemptionResultMessage(RedemptionResultMessage.Type.FAILED_NO_CONNECTION, redemption, null))
    }

    override fun sendFailure() {
        sendMessage(RedemptionResultMessage(RedemptionResultMessage.Type.FAILED, redemption, null))
    }

    override fun onBranovanException(error: CommandError) {
        sendMessageWithResponse(RedemptionResultMessage(RedemptionResultMessage.Type.FAILED, redemption, null), error)
    }
}
