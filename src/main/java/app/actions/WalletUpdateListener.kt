package app.actions

import app.config.ConfigListener
import app.hero.ViewVisibilityTask
import app.hero.WalletListFragment
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils

/**
 * Keeps a WalletListFragment's list in step with the store's wallet: the fragment registers it
 * in onResume and removes it in onPause. Updates are applied on the main thread.
 */
class WalletUpdateListener(val fragment: WalletListFragment) : ConfigListener() {

    override fun onMyStuffUpdated() {
        DisplayUtils.runOnMainThread(Runnable { fragment.updateWalletList() })
        // The wallet has come back from the server: a pull's refresh spinner stops.
        DisplayUtils.runOnMainThread(ViewVisibilityTask(fragment, 4))
    }

    override fun onDisplayablesChanged() {
        DisplayUtils.runOnMainThread(Runnable { fragment.updateWalletList() })
    }
}
