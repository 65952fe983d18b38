/*
 * Passes a loyalty-reward collection result to the wrapped listener first, and only then, when the
 * result type is SUCCESS, starts a sync of the loyalty wallet types through the SDK's global
 * listener.
 */
package consumer;

import com.vallera.branovan.android.lib.command.impl.AppSettings;
import com.vallera.branovan.android.sdk.message.CollectLoyaltyRewardMessage;
import com.vallera.branovan.android.sdk.message.MessageListener;

public final class CollectRewardListener extends ListenerBase {

    public final BranovanSdkImpl service;

    public CollectRewardListener(BranovanSdkImpl branovanSdkImpl, MessageListener messageListener) {
        super(messageListener, 0);
        this.service = branovanSdkImpl;
    }

    @Override
    public final void afterMessage(Object obj) {
        CollectLoyaltyRewardMessage collectLoyaltyRewardMessage = (CollectLoyaltyRewardMessage) obj;
        super.afterMessage(collectLoyaltyRewardMessage);
        // Other result types end here with no sync. Because ListenerBase calls the wrapped
        // listener first, that listener never sees the sync start before the reward result.
        if (collectLoyaltyRewardMessage.getType() == CollectLoyaltyRewardMessage.Type.SUCCESS) {
            BranovanSdkImpl.startSync(this.service, BranovanSdkImpl.getListener(this.service),
                    AppSettings.loyaltyWalletTypes);
        }
    }
}
