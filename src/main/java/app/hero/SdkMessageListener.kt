/*
 * Turns SDK message callbacks into UI reactions, and the constructor's kind decides both how msg
 * and target are cast and what is done. Kinds 0, 2, 3 and 4 take a consumer-verification result:
 * they hide the target fragment's loading indicators and post a DispatchRunnable with its own code
 * onto the host activity's UI thread. Kind 1 handles a password-change result, kind 5 a
 * server-sync result, and every other kind a push-handling result that starts a wallet search. The
 * casts are unchecked, so a kind paired with the wrong target or message type fails with
 * ClassCastException at runtime.
 */
package app.hero

import timber.log.Timber

import app.actions.DispatchRunnable
import app.camera.HomeView
import app.push.BeaconMapper
import app.push.PushHandler
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppPreferences
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.BannerRetryClickListener
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayUtils
import com.vallera.branovan.android.sdk.message.HandlePushMessage
import com.vallera.branovan.android.sdk.message.MessageListener
import com.vallera.branovan.android.sdk.message.SearchResultMessage
import com.vallera.branovan.android.sdk.message.PasswordChangeMessage
import com.vallera.branovan.android.sdk.message.SyncWithServerMessage
import com.vallera.branovan.android.sdk.message.VerifyConsumerMessage
import com.vallera.branovan.android.sdk.model.Search
import com.vallera.branovan.android.sdk.model.SearchResourceTypes
import java.util.Date

class SdkMessageListener<T>(target: Any?, kind: Int) : MessageListener<T> {
    @JvmField
    val target = target
    @JvmField
    val kind = kind

    override fun onMessage(msg: T) {
        when (kind) {
            0 -> {
                val message = msg as VerifyConsumerMessage
                val view = target as HeroImageFragment
                view.hideLoadingIndicators()
                val activity = view.hostActivity as WhiteLabelMainActivity
                // Passes the message before the view, the reverse of the argument order used by
                // kinds 2 to 4.
                activity.runOnUiThread(
                    DispatchRunnable(
                        3,
                        message,
                        view
                    )
                )
            }
            1 -> {
                val message = msg as PasswordChangeMessage
                val view = target as PasswordResetFragment
                // Throws if the fragment has no application attached by the time the result
                // arrives.
                val application = view.whiteLabelApplication!!
                if (message.type == PasswordChangeMessage.Type.SUCCESS) {
                    // On success the user sees the reset-password resource message and the
                    // activity navigates back.
                    DisplayUtils.showResourceMessage(
                        application.applicationContext,
                        R.string.RESET_PASSWORD_DIALOG
                    )
                    BeaconMapper.navigateBack(view.hostActivity as WhiteLabelMainActivity)
                } else {
                    // On failure the stored password preference is overwritten with an empty
                    // string before the error is shown.
                    application.preferences.sharedPreferences
                        .edit()
                        .putString(AppPreferences.KEY_PASSWORD, "")
                        .apply()
                    val errorMessage = message.errorMessage
                    // Prefers the error text from the server message; when it is null, falls back
                    // to the themed localized incorrect-email string.
                    if (errorMessage != null) {
                        DisplayUtils.showToast(application, errorMessage)
                    } else {
                        DisplayUtils.showToast(
                            application,
                            AppUtils.getThemeString(application, R.string.RESET_PASSWORD_INCORRECT_EMAIL)
                        )
                    }
                }
            }
            2 -> {
                val message = msg as VerifyConsumerMessage
                val view = target as HeroImageFragment2
                view.hideLoadingIndicators()
                val activity = view.hostActivity as WhiteLabelMainActivity
                activity.runOnUiThread(DispatchRunnable(9, view, message))
            }
            3 -> {
                val message = msg as VerifyConsumerMessage
                val view = target as WalletListFragment
                view.hideLoadingIndicators()
                val activity = view.hostActivity as WhiteLabelMainActivity
                activity.runOnUiThread(DispatchRunnable(11, view, message))
            }
            4 -> {
                val message = msg as VerifyConsumerMessage
                val view = target as OfferDetailFragment2
                view.hideLoadingIndicators()
                val activity = view.hostActivity as WhiteLabelMainActivity
                activity.runOnUiThread(DispatchRunnable(12, view, message))
            }
            5 -> {
                val message = msg as SyncWithServerMessage
                val view = target as BannerRetryClickListener
                // Enum constants are singletons, so the identity comparison behaves like equality
                // here.
                if (message.type === SyncWithServerMessage.Type.SUCCESS) {
                    val helper = view.application.preferences
                    val editor = helper.sharedPreferences.edit()
                    // Records the sync time as milliseconds since the epoch, next to the success
                    // flag, in one editor commit.
                    editor.putLong(AppPreferences.WALLET_SYNC_DATE, Date().time)
                    editor.putBoolean(
                        AppPreferences.WALLET_SYNC_SUCCESS,
                        true
                    ) // clear sync failed error
                    editor.apply()
                    val searchMessage = message.searchResultMessage
                    // The search result carried inside the sync message is passed on to the
                    // application with the flag set to false.
                    view.application.handleSearchResult(searchMessage, false)
                } else {
                    //sync failed- clear prefs
                    view.application.preferences.setWalletSyncFailed()
                }
                // Built and posted to the main thread after both the success and failure branches,
                // so the banner is refreshed either way; the banner view is passed twice alongside
                // the listener's helper, with kind 4.
                val runnable =
                    PendingAction(view.helper, view.bannerView, view.bannerView, 4)
                DisplayUtils.runOnMainThread(runnable)
            }
            else -> {
                // Catch-all for any kind other than 0 to 5; msg must be a HandlePushMessage.
                val message = msg as HandlePushMessage
                Timber.d("Sdk Push message handling result: %s", message.type)
                // The target must be a PushHandler whose primary object is the
                // WhiteLabelApplication.
                val application = (target as PushHandler).primary as WhiteLabelApplication
                val builder = Search.Builder()
                builder.addType(SearchResourceTypes.walletType())
                // The search is limited to the wallet resource type, and results go to the
                // application's locationSearchCallback through an unchecked cast.
                application.sdk.search(application.locationSearchCallback as MessageListener<SearchResultMessage>, builder.build())
            }
        }
    }
}
