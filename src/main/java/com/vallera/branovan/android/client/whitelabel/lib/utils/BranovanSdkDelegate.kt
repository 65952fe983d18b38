/*
 * Implements the SDK interface as a pass-through to the SDK object stored on the application,
 * looking that object up again on each call rather than at construction. Callers can keep one
 * delegate while the application's SDK field is reassigned. Each override hands its listener and
 * arguments over unchanged and returns nothing, except getConsumer. Results therefore arrive only
 * through the listeners the real SDK calls. The application's SDK must be set before any method
 * here runs.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.sdk.BranovanSdk
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.CheckBeaconMessage
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage
import com.vallera.branovan.android.sdk.message.CreateInviteMessage
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage
import com.vallera.branovan.android.sdk.message.DeleteInviteMessage
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage
import com.vallera.branovan.android.sdk.message.DwellTimeMessage
import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage
import com.vallera.branovan.android.sdk.message.HandlePushMessage
import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage
import com.vallera.branovan.android.sdk.message.IssueOfferMessage
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage
import com.vallera.branovan.android.sdk.message.RedemptionResultMessage
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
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
class BranovanSdkDelegate(val app: WhiteLabelApplication) : BranovanSdk {

    /**
     * Read fresh on every access, with no caching. If the application's sdk is null at that
     * moment, the !! throws NullPointerException from whichever forwarding method was called.
     */
    val sdk: BranovanSdk
        get() = app.sdk!!

    /**
     * Listeners are nullable throughout and passed on as given; what happens with a null listener
     * is decided by the SDK.
     */
    override fun syncWithServer(listener: MessageListener<SyncWithServerMessage>?) {
        sdk.syncWithServer(listener)
    }

    override fun checkBeacon(listener: MessageListener<CheckBeaconMessage>?, beacon: Beacon?) {
        sdk.checkBeacon(listener, beacon)
    }

    override fun deleteConsumer(listener: MessageListener<DeleteConsumerMessage>?) {
        sdk.deleteConsumer(listener)
    }

    override fun updateConsumer(listener: MessageListener<UpdateConsumerMessage>?, consumer: Consumer?) {
        sdk.updateConsumer(listener, consumer)
    }

    /**
     * The only synchronous call here: it returns the current SDK's consumer directly instead of
     * through a listener, and the result may be null.
     */
    override fun getConsumer(): Consumer? {
        return sdk.consumer
    }

    override fun registerConsumer(listener: MessageListener<RegisterConsumerMessage>?, consumer: Consumer?) {
        sdk.registerConsumer(listener, consumer)
    }

    override fun verifyConsumer(listener: MessageListener<VerifyConsumerMessage>?, verification: ConsumerVerification?) {
        sdk.verifyConsumer(listener, verification)
    }

    /**
     * Credential login; the overload below takes an access token instead. Both report through the
     * same LoginConsumerMessage listener type, such as LoginConsumerListener.
     */
    override fun loginConsumer(listener: MessageListener<LoginConsumerMessage>?, consumer: Consumer?) {
        sdk.loginConsumer(listener, consumer)
    }

    override fun loginConsumer(listener: MessageListener<LoginConsumerMessage>?, token: AccessToken?) {
        sdk.loginConsumer(listener, token)
    }

    override fun logoutConsumer(listener: MessageListener<LogoutConsumerMessage>?) {
        sdk.logoutConsumer(listener)
    }

    override fun resetConsumerPassword(listener: MessageListener<PasswordChangeMessage>?, reset: ConsumerPasswordReset?) {
        sdk.resetConsumerPassword(listener, reset)
    }

    override fun search(listener: MessageListener<SearchResultMessage>?, search: Search?) {
        sdk.search(listener, search)
    }

    override fun reportDwellTime(listener: MessageListener<DwellTimeMessage>?, dwellTime: DwellTime?) {
        sdk.reportDwellTime(listener, dwellTime)
    }

    override fun redeem(listener: MessageListener<RedemptionResultMessage>?, redemption: Redemption?) {
        sdk.redeem(listener, redemption)
    }

    /**
     * availableWidth is forwarded untouched with no range check, so any scaling or validation is
     * left to the SDK.
     */
    override fun getHeroImagePayload(listener: MessageListener<GetHeroImagePayloadMessage>?, heroImage: HeroImage?, availableWidth: Int) {
        sdk.getHeroImagePayload(listener, heroImage, availableWidth)
    }

    /**
     * The target state travels as a separate argument from the wallet item, so the item itself is
     * not changed here before forwarding.
     */
    override fun setWalletItemState(
        listener: MessageListener<SetWalletItemStateMessage>?,
        item: WalletItem?,
        state: WalletItem.State?
    ) {
        sdk.setWalletItemState(listener, item, state)
    }

    /**
     * Both the scheme and the chosen reward tier are forwarded; the delegate does not check that
     * the tier belongs to the scheme.
     */
    override fun collectLoyaltyReward(
        listener: MessageListener<CollectLoyaltyRewardMessage>?,
        loyaltyScheme: LoyaltyScheme?,
        rewardTier: RewardTier?
    ) {
        sdk.collectLoyaltyReward(listener, loyaltyScheme, rewardTier)
    }

    override fun issueOffer(listener: MessageListener<IssueOfferMessage>?, offer: Offer?) {
        sdk.issueOffer(listener, offer)
    }

    override fun issueLoyaltyScheme(listener: MessageListener<IssueLoyaltySchemeMessage>?, scheme: LoyaltyScheme?) {
        sdk.issueLoyaltyScheme(listener, scheme)
    }

    /**
     * Handling of the push payload happens entirely in the SDK; the delegate only supplies the
     * current instance.
     */
    override fun handlePush(listener: MessageListener<HandlePushMessage>?, pushMessage: PushMessage?) {
        sdk.handlePush(listener, pushMessage)
    }

    /**
     * The promotion code string is passed as is, without trimming or a null check.
     */
    override fun postPromotionCode(listener: MessageListener<PromotionCodeResultMessage>?, promotionCode: String?) {
        sdk.postPromotionCode(listener, promotionCode)
    }

    /**
     * Takes an offer id string, unlike deleteInvite and deleteOffer, which take model objects.
     */
    override fun createInvite(listener: MessageListener<CreateInviteMessage>?, offerId: String?) {
        sdk.createInvite(listener, offerId)
    }

    override fun deleteInvite(listener: MessageListener<DeleteInviteMessage>?, invite: Invite?) {
        sdk.deleteInvite(listener, invite)
    }

    override fun deleteOffer(listener: MessageListener<DeleteOfferMessage>?, offer: Offer?) {
        sdk.deleteOffer(listener, offer)
    }
}
