package app.config;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;

/**
 * On each server sync message, starts a new SDK search limited to the wallet resource type and
 * sends its results to the application's location search callback. Only the message's arrival
 * matters; its content is never read.
 */
public final class WalletSearchListener implements MessageListener<SyncWithServerMessage> {
    public final WhiteLabelApplication app;

    public WalletSearchListener(WhiteLabelApplication application) {
        super();
        this.app = application;
    }

    @Override
    public final void onMessage(SyncWithServerMessage message) {
        SyncWithServerMessage syncMessage = (SyncWithServerMessage) message;
        WhiteLabelApplication application = this.app;
        // A fresh builder is made per message, so each search carries only the wallet type.
        Search.Builder builder = new Search.Builder();
        builder.addType(SearchResourceTypes.walletType());
        application.sdk.search(application.getLocationSearchCallback(), builder.build());
    }
}
