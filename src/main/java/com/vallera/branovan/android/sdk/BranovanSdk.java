/*
 * Declares the public operations of the SDK: consumer account actions (register, verify, log in
 * and out, update, delete, password reset), offers, loyalty schemes, invites, wallet item state,
 * search, promotion codes, redemptions, beacon checks, push handling and server sync. Results come
 * back through the MessageListener passed to each call, and its type parameter fixes the message
 * class the caller receives. Only getConsumer and the nested LocationProvider hand back values
 * directly.
 */
package com.vallera.branovan.android.sdk;

import android.location.Location;

import com.vallera.branovan.android.sdk.message.CheckBeaconMessage;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.message.CreateInviteMessage;
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage;
import com.vallera.branovan.android.sdk.message.DeleteInviteMessage;
import com.vallera.branovan.android.sdk.message.DeleteOfferMessage;
import com.vallera.branovan.android.sdk.message.DwellTimeMessage;
import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.branovan.android.sdk.message.HandlePushMessage;
import com.vallera.branovan.android.sdk.message.IssueLoyaltySchemeMessage;
import com.vallera.branovan.android.sdk.message.IssueOfferMessage;
import com.vallera.branovan.android.sdk.message.LoginConsumerMessage;
import com.vallera.branovan.android.sdk.message.LogoutConsumerMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage;
import com.vallera.branovan.android.sdk.message.PromotionCodeResultMessage;
import com.vallera.branovan.android.sdk.message.RedemptionResultMessage;
import com.vallera.branovan.android.sdk.message.RegisterConsumerMessage;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.message.SetWalletItemStateMessage;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.message.UpdateConsumerMessage;
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage;
import com.vallera.branovan.android.sdk.model.AccessToken;
import com.vallera.branovan.android.sdk.model.Beacon;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.ConsumerPasswordReset;
import com.vallera.branovan.android.sdk.model.ConsumerVerification;
import com.vallera.branovan.android.sdk.model.DwellTime;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.Invite;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.PushMessage;
import com.vallera.branovan.android.sdk.model.Redemption;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.WalletItem;

/**
 * Entry point to the SDK, returned by BranovanSdkFactory.get. Every operation returns void and takes
 * a MessageListener typed to the message it reports with, so callers read that message's Type
 * rather than a return value.
 */
public interface BranovanSdk {

    /**
     * Unlike the operations below, this returns its value directly rather than through a listener.
     */
    Consumer getConsumer();

    void checkBeacon(final MessageListener<CheckBeaconMessage> messageListener, final Beacon beacon);

    void createInvite(final MessageListener<CreateInviteMessage> messageListener, final String email);

    void deleteConsumer(final MessageListener<DeleteConsumerMessage> messageListener);

    void deleteInvite(final MessageListener<DeleteInviteMessage> messageListener, final Invite invite);

    void deleteOffer(final MessageListener<DeleteOfferMessage> messageListener, final Offer offer);

    void getHeroImagePayload(final MessageListener<GetHeroImagePayloadMessage> messageListener, final HeroImage heroImage, final int type);

    /**
     * Callers pass the push already wrapped in the SDK's own PushMessage model type.
     */
    void handlePush(final MessageListener<HandlePushMessage> messageListener, final PushMessage message);

    void issueOffer(final MessageListener<IssueOfferMessage> messageListener, final Offer offer);

    void issueLoyaltyScheme(final MessageListener<IssueLoyaltySchemeMessage> messageListener, final LoyaltyScheme scheme);

    /**
     * Both overloads report through the same LoginConsumerMessage listener type, one taking a
     * Consumer and the other an AccessToken, so a single listener class can handle either way of
     * logging in.
     */
    void loginConsumer(final MessageListener<LoginConsumerMessage> messsageListener, final Consumer consumer);

    void loginConsumer(final MessageListener<LoginConsumerMessage> messsageListener, final AccessToken accessToken);

    void logoutConsumer(final MessageListener<LogoutConsumerMessage> messageListener);

    void postPromotionCode(final MessageListener<PromotionCodeResultMessage> messageListener, final String promoCode);

    void redeem(final MessageListener<RedemptionResultMessage> messageListener, final Redemption redemption);

    void registerConsumer(final MessageListener<RegisterConsumerMessage> messageListener, final Consumer consumer);

    void resetConsumerPassword(final MessageListener<PasswordChangeMessage> messageListener, final ConsumerPasswordReset resetPasswordOrder);

    /**
     * Both the loyalty scheme and a RewardTier are required to say which reward is being
     * collected.
     */
    void collectLoyaltyReward(final MessageListener<CollectLoyaltyRewardMessage> messageListener, final LoyaltyScheme loyaltyScheme, final RewardTier rewardTier);

    /**
     * SearchResultMessage holds both the Search and its SearchResult, which lets one listener
     * match each result to the request that produced it.
     */
    void search(final MessageListener<SearchResultMessage> messageListener, final Search search);

    /**
     * The SyncWithServerMessage reply exposes a hasUpdates flag and may carry a
     * SearchResultMessage. That message is null when the reply is built with its two-argument
     * constructor.
     */
    void syncWithServer(final MessageListener<SyncWithServerMessage> messageListener);

    void updateConsumer(final MessageListener<UpdateConsumerMessage> messageListener, final Consumer currentConsumer);

    void verifyConsumer(final MessageListener<VerifyConsumerMessage> messageListener, final ConsumerVerification consumerVerification);

    /**
     * The target state is given as WalletItem.State, a type nested in the item model.
     */
    void setWalletItemState(final MessageListener<SetWalletItemStateMessage> messageListener, final WalletItem walletItem, final WalletItem.State state);

    /**
     * Marked deprecated, so calls compile with a warning, but it still takes a listener like the
     * other operations.
     */
    @Deprecated
    void reportDwellTime(final MessageListener<DwellTimeMessage> messageListener, final DwellTime dwellTime);

    /**
     * Supplies the device location on request; one is passed to BranovanSdkFactory.get.
     */
    public interface LocationProvider {

        Location getLocation();
    }
}
