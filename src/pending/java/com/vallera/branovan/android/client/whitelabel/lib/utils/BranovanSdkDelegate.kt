package com.vallera.branovan.android.client.whitelabel.lib.utils

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.model.AccessToken
import com.vallera.branovan.android.sdk.model.Beacon
import com.vallera.branovan.android.sdk.model.Consumer
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset
import com.vallera.branovan.android.sdk.model.ConsumerVerification
import com.vallera.branovan.android.sdk.model.DwellTime
import com.vallera.branovan.android.sdk.model.HeroImage
import com.vallera.branovan.android.sdk.model.Invite
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.PushMessage
import com.vallera.branovan.android.sdk.model.Redemption
import com.vallera.branovan.android.sdk.model.RewardTier
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.WalletItem

//Forwards every call to the SDK instance the application holds at call time
internal class BranovanSdkDelegate(val app: WhiteLabelApplication) : BranovanSdk {

    /**
     * Read from the application on every call and never cached, so a replacement of app.sdk
     * applies to the very next forwarded call.
     */
    val sdk: BranovanSdk
        get() = app.sdk

    /**
     * Every override passes its arguments through unchanged, nulls included. How null listeners or
     * payloads are handled is left to the held SDK.
     */
    override fun syncWithServer(listener: MessageListener?) {
        sdk.syncWithServer(listener)
    }

    override fun checkBeacon(listener: MessageListener?, beacon: Beacon?) {
        sdk.checkBeacon(listener, beacon)
    }

    override fun deleteConsumer(listener: MessageListener?) {
        sdk.deleteConsumer(listener)
    }

    override fun updateConsumer(listener: MessageListener?, consumer: Consumer?) {
        sdk.updateConsumer(listener, consumer)
    }

    /**
     * Kotlin property syntax for the SDK's getConsumer(), so the consumer comes from whichever
     * instance is current.
     */
    override fun getConsumer(): Consumer? {
        return sdk.consumer
    }

    override fun registerConsumer(listener: MessageListener?, consumer: Consumer?) {
        sdk.registerConsumer(listener, consumer)
    }

    override fun verifyConsumer(listener: MessageListener?, verification: ConsumerVerification?) {
        sdk.verifyConsumer(listener, verification)
    }

    override fun loginConsumer(listener: MessageListener?, consumer: Consumer?) {
        sdk.loginConsumer(listener, consumer)
    }

    /**
     * Overload of the consumer login for token-based sign-in. Kotlin picks between the two by the
     * declared type of the second argument.
     */
    override fun loginConsumer(listener: MessageListener?, token: AccessToken?) {
        sdk.loginConsumer(listener, token)
    }

    override fun logoutConsumer(listener: MessageListener?) {
        sdk.logoutConsumer(listener)
    }

    override fun resetConsumerPassword(listener: MessageListener?, reset: ConsumerPasswordReset?) {
        sdk.resetConsumerPassword(listener, reset)
    }

    override fun search(listener: MessageListener?, search: Search?) {
        sdk.search(listener, search)
    }

    override fun reportDwellTime(listener: MessageListener?, dwellTime: DwellTime?) {
        sdk.reportDwellTime(listener, dwellTime)
    }

    override fun redeem(listener: MessageListener?, redemption: Redemption?) {
        sdk.redeem(listener, redemption)
    }

    /**
     * availableWidth is forwarded as given, with no range check or scaling here.
     */
    override fun getHeroImagePayload(listener: MessageListener?, heroImage: HeroImage?, availableWidth: Int) {
        sdk.getHeroImagePayload(listener, heroImage, availableWidth)
    }

    override fun setWalletItemState(
        listener: MessageListener?,
        item: WalletItem?,
        state: WalletItem.State?
    ) {
        sdk.setWalletItemState(listener, item, state)
    }

    override fun collectLoyaltyReward(
        listener: MessageListener?,
        loyaltyScheme: LoyaltyScheme?,
        rewardTier: RewardTier?
    ) {
        sdk.collectLoyaltyReward(listener, loyaltyScheme, rewardTier)
    }

    override fun issueOffer(listener: MessageListener?, offer: Offer?) {
        sdk.issueOffer(listener, offer)
    }

    override fun issueLoyaltyScheme(listener: MessageListener?, scheme: LoyaltyScheme?) {
        sdk.issueLoyaltyScheme(listener, scheme)
    }

    override fun handlePush(listener: MessageListener?, pushMessage: PushMessage?) {
        sdk.handlePush(listener, pushMessage)
    }

    override fun postPromotionCode(listener: MessageListener?, promotionCode: String?) {
        sdk.postPromotionCode(listener, promotionCode)
    }

    override fun createInvite(listener: MessageListener?, offerId: String?) {
        sdk.createInvite(listener, offerId)
    }

    override fun deleteInvite(listener: MessageListener?, invite: Invite?) {
        sdk.deleteInvite(listener, invite)
    }

    override fun deleteOffer(listener: MessageListener?, offer: Offer?) {
        sdk.deleteOffer(listener, offer)
    }
}
