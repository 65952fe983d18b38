/*
 * Turns offers and loyalty schemes into card display attributes: a status text, a status date, a
 * tint colour and an expiry label, all taken from the app theme. It also builds a progress-bar
 * theme, starts a file download through DownloadManager, and creates an empty collection chosen by
 * an integer type. buildCard looks up the theme from the application's data store and hands it to
 * buildCardWithTheme, which combines getDisplayExpiry with the AppUtils date helpers. Methods that
 * take a Context cast its applicationContext to WhiteLabelApplication, so any other Application
 * makes them throw ClassCastException.
 */
package app.factory

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.ContextCompat
import app.channel.ChannelManager
import app.listitem.ProgressWithTextTheme
import com.vallera.branovan.android.client.whitelabel.lib.R
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication
import com.vallera.branovan.android.client.whitelabel.lib.utils.AppUtils
import com.vallera.branovan.android.client.whitelabel.lib.utils.Displayable
import com.vallera.branovan.android.client.whitelabel.lib.utils.DownloadCompleteReceiver
import com.vallera.branovan.android.client.whitelabel.lib.utils.BranovanResourceDisplayableViewAttributes
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeAttr
import com.vallera.branovan.android.client.whitelabel.lib.utils.ThemeResources as ThemeHolder
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferStatus
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet

/**
 * A factory for objects selected by type.
 */
class ObjectFactory(@JvmField val type: Int) {
    /**
     * Always uses type 12, which matches no case in construct, so it takes its default branch.
     */
    constructor(channelManager: ChannelManager?) : this(12) {}

    companion object {
        /**
         * Gets the voucher's expiry date.
         */
        @JvmStatic
        fun getDisplayExpiry(displayable: Displayable): Date? {
            // A safe cast gives null for any other item type, so at most one of these two casts is
            // non-null.
            val offer = displayable.item as? Offer
            val loyalty = displayable.item as? LoyaltyScheme

            if (offer != null) {
                // The voucher expiry wins, and the offer end date is used only when it is null.
                return offer.voucherExpiry ?: offer.end
            } else if (loyalty != null) {
                return loyalty.voucherExpiry
                    ?: loyalty.expiryDate
            }
            // Items that are neither offers nor loyalty schemes have no expiry.
            return null
        }

        /**
         * Builds the resource view attributes for the display item's view.
         */
        @JvmStatic
        fun buildCard(context: Context?, displayable: Displayable?): BranovanResourceDisplayableViewAttributes? {
            // A missing context or item gives null instead of throwing.
            if (displayable == null || context == null) {
                return null
            }
            val theme = (context.applicationContext as WhiteLabelApplication).dataStore
                .configuration.resolver

            return buildCardWithTheme(displayable, theme)
        }

        /**
         * Builds the colours and font of a list card's progress bar from the app theme.
         */
        @JvmStatic
        fun createProgressTheme(context: Context): ProgressWithTextTheme {
            val theme = (context.applicationContext as WhiteLabelApplication).dataStore
                .configuration.resolver
            // The arguments go in this order: indicator colour, track colour, label colour, then
            // the default font.
            return ProgressWithTextTheme(
                Color(theme.getColor(ThemeAttr.progressIndicator)),
                Color(theme.getColor(ThemeAttr.progressIndicatorTrack)),
                Color(theme.getColor(ThemeAttr.textSecondary)),
                FontFamily.Default,
            )
        }

        /**
         * Builds the resource view attributes for the display item's view using a given theme holder.
         */
        @JvmStatic
        fun buildCardWithTheme(
            displayable: Displayable,
            theme: ThemeHolder
        ): BranovanResourceDisplayableViewAttributes {
            // The branches are tried in order: a future start date gives queued, USED status gives
            // used or completed, a past end date gives expired, and anything else counts as active
            // and gets a countdown label.
            var text: String?
            var date = getDisplayExpiry(displayable)
            var expiryText: String? = null
            val baseColor = theme.getColor(ThemeAttr.cardBase)
            var resourceColor = baseColor
            // This default text covers only offers and loyalty schemes, and any later branch may
            // overwrite it. Other items keep null unless a branch sets it.
            text =
                if (displayable.isOffer || displayable.isLoyaltyScheme) theme.getText(
                    R.string.usage_status_to_be_redeemed
                ) else null
            val offerStatus = (displayable.item as? Offer)?.status
            val now = Date()
            var statusDate =
                AppUtils.getVoucherStartDate(
                    displayable
                )
            val endDate = AppUtils.getEndDate(displayable)
            // Queued takes precedence, so an offer whose start is tomorrow shows queued even when
            // its status is USED or its end has passed.
            if (statusDate != null && statusDate.compareTo(now) > 0) {
                text = theme.getText(R.string.usage_status_queued)
                resourceColor = theme.getColor(ThemeAttr.cardBaseFuture)
            } else if (offerStatus != null && offerStatus == OfferStatus.USED) {
                text =
                    if (AppUtils.isQuestOffer(displayable)) theme.getText(R.string.offer_status_completed) else theme.getText(
                        R.string.offer_status_used
                    )

                // For used items, the date shown is when the status changed, not the expiry.
                statusDate =
                    AppUtils.getStatusChangedDate(
                        displayable
                    )
                resourceColor = theme.getColor(ThemeAttr.cardBasePast)
            } else if (endDate != null && endDate.compareTo(now) < 0) {
                text = theme.getText(R.string.usage_status_expired)
                resourceColor = theme.getColor(ThemeAttr.cardBasePast)
                statusDate = endDate
            } else {
                // This recomputes the same value that was assigned when date was declared.
                date = getDisplayExpiry(displayable)
                if (date != null) {
                    val daysMilliseconds = 86400000 // 1 day
                    val expiresIn =
                        (date.time - Date().time)
                    // If the expiry has already passed, expiresIn is negative and expiryText stays
                    // null.
                    if (expiresIn >= 0) {
                        if (expiresIn < daysMilliseconds) {
                            expiryText =
                                AppUtils.getThemeString(theme.context, R.string.expires_very_soon)
                        } else {
                            // Work out how many days left
                            val days = (expiresIn / daysMilliseconds).toInt()
                            if (days <= 7) {
                                expiryText = AppUtils.getThemeString(theme.context, R.string.campaign_day)
                                val expiryDaysText =
                                    AppUtils.getThemeString(theme.context, R.string.campaign_days)
                                // Exactly one day uses the singular string, for example "1 day".
                                // From 2 to 7 days the plural string is used, for example "5
                                // days".
                                expiryText = if (days == 1) {
                                    "$days $expiryText"
                                } else {
                                    "$days $expiryDaysText"
                                }
                            } else {
                                // Just show the date
                                val format = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                                expiryText = format.format(date)
                            }
                        }
                    }
                }

                // Active cards show the expiry date as the status date, which may be null.
                statusDate = date
            }
            // The background is shown only when a branch picked a colour different from the base.
            // If the theme's past or future colour equals the base, no background appears.
            val showBg = resourceColor != baseColor
            // now, return the view attributes
            return BranovanResourceDisplayableViewAttributes(
                text,
                statusDate,
                showBg,
                resourceColor,
                expiryText
            )
        }
    }

    fun downloadFile(application: WhiteLabelApplication, url: String) {
        val app = application.applicationContext
        val filename = File(url).name
        val downloadManager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUrl = Uri.parse(url)
        val request = DownloadManager.Request(downloadUrl)
        request.setTitle(filename)
        request.setDescription(filename)
        // The notification stays visible while downloading and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            filename
        )
        // The download id returned by enqueue is not kept. The receiver is given the
        // DownloadManager, the application and this factory instead.
        downloadManager.enqueue(request)

        // Register download broadcast receiver
        ContextCompat.registerReceiver(
            app, DownloadCompleteReceiver(downloadManager, application, this),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Returns a new empty collection: 2 gives a TreeMap and 3 gives a TreeSet, both with natural
     * ordering, so their keys or elements must be Comparable. Any other value gives an ArrayList.
     */
    fun construct(): Any {
        when (type) {
            2 -> return TreeMap<Any, Any>()
            3 -> return TreeSet<Any>()
            else -> return ArrayList<Any>()
        }
    }
}
