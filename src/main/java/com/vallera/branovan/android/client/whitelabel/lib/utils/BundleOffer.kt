/*
 * Rebuilds an Offer, which is also a wallet item, from an Android Bundle whose values sit under
 * keys starting with "o.". Each getter reads its own key on every call and caches nothing. Nested
 * values such as availabilities, site, terms and objectives are rebuilt on each call by passing
 * sub-bundles to other bundler classes. Blackouts and tags arrive already rebuilt from the caller
 * and are returned as given. Nullable numbers and dates check containsKey first, so an absent key
 * reads as null rather than a zero default.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.location.Location
import android.os.Bundle
import com.vallera.branovan.android.sdk.model.Blackout
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferAvailabilities
import com.vallera.branovan.android.sdk.model.OfferStatus
import com.vallera.branovan.android.sdk.model.Rating
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.Tag
import com.vallera.branovan.android.sdk.model.TermsAndConditions
import com.vallera.branovan.android.sdk.model.TransactionType
import com.vallera.branovan.android.sdk.model.WalletItem
import java.util.ArrayList
import java.util.Date

/**
 * Blackouts and tags are built by the caller and handed in, while every other field is read from
 * the bundle on demand. The same bundle can therefore back many reads, and it must not be changed
 * while this object is in use.
 */
class BundleOffer(
    private val bundler: ModelUtils.OfferBundler,
    private val bundle: Bundle,
    private val blackouts1: HashMap<String?, Blackout?>,
    private val tags: ArrayList<BundleTag?>,
) :
    Offer {

    override fun getAdvert(): Boolean {
        // Bundle.getBoolean returns false for a missing key, so an absent flag reads as false. The
        // other boolean getters below behave the same way.
        return bundle.getBoolean("o.advert")
    }

    override fun getAmount(): Double? {
        // getDouble returns 0.0 for a missing key, so the containsKey check is what tells a stored
        // 0.0 apart from no amount.
        return if (bundle.containsKey("o.amount")) bundle.getDouble("o.amount") else null
    }

    override fun getAvailability(): OfferAvailabilities? {
        // When the sub-bundle is absent, getBundle gives null, the holder's target stays null, and
        // the cast yields null.
        return MultiTypeHolder(
            bundle.getBundle("o.availabilities")
        ).target as OfferAvailabilities?
    }

    /**
     * The writer omits a null balance, so a missing key reads back as null.
     */
    override fun getBalance(): Double? {
        return if (bundle.containsKey("o.balance")) bundle.getDouble("o.balance") else null
    }

    override fun getCampaignType(): String? {
        return bundle.getString("o.campaignType")
    }


    override fun getCode(): String? {
        return bundle.getString("o.code")
    }

    override fun getCreatedOn(): Date? {
        // Dates are stored as epoch milliseconds in a long, and each Date getter here follows the
        // same containsKey-or-null pattern.
        return if (bundle.containsKey("o.created")) Date(bundle.getLong("o.created")) else null
    }

    override fun getCurrencyCode(): String? {
        return bundle.getString("o.currenctCode")
    }

    override fun getDescription(): String? {
        return bundle.getString("o.description")
    }

    override fun getEnd(): Date? {
        return if (bundle.containsKey("o.end")) Date(bundle.getLong("o.end")) else null
    }

    override fun getImageUri(): String? {
        return bundle.getString("o.imageUrl")
    }

    override fun getBlackouts(): Map<String?, Blackout?> {
        // This returns the map passed to the constructor itself, so the caller's later changes to
        // that map show through.
        return blackouts1
    }

    override fun getLocation(): Location? {
        return bundle.getParcelable<Location>("o.location")
    }

    /**
     * This is null when the key is absent, and the list read back is the one held in the bundle.
     */
    override fun getLocations(): List<Location>? {
        return bundle.getParcelableArrayList<Location>("o.locations")
    }

    override fun getName(): String? {
        return bundle.getString("o.name")
    }

    /**
     * Objectives are read at indices 0, 1, 2 and so on, and the loop stops at the first index that
     * has neither an offer nor a scheme sub-bundle. For example, with entries at 0 and 1 and then
     * 3, the result has two items and index 3 is never reached. The result mixes Offer and scheme
     * objects in index order.
     */
    override fun getObjectives(): List<Any?> {
        val result = ArrayList<Any?>()
        var ii = 0
        while (true) {
            val ioffer = "o.objectives$ii.objective.offer"
            val istatic = "o.objectives$ii.objective.scheme"
            if (bundle.containsKey(ioffer)) {
                // When both keys exist for one index, the nested offer wins and the scheme is
                // ignored. Each nested offer is rebuilt through its own OfferBundler.
                result.add(ModelUtils.OfferBundler(bundle.getBundle(ioffer)).getOffer())
            } else {
                if (bundle.containsKey(istatic)) {
                    result.add(
                        LoyaltySchemeBundler(
                            bundle.getBundle(istatic),
                            null
                        ).scheme
                    )
                } else {
                    break
                }
            }
            ii++
        }
        return result
    }

    override fun getOfferKey(): String? {
        return bundle.getString("o.offerKey")
    }

    override fun getOfferRating(): Rating? {
        val rstr = bundle.getString("o.offerRating")
        // Enum valueOf throws IllegalArgumentException for a string that names no Rating constant.
        // Only a missing key gives null.
        return if (rstr == null) null else Rating.valueOf(rstr)
    }

    override fun getPassbookUrl(): String? {
        return bundle.getString("o.passbookUrl")
    }

    override fun getPublishedOn(): Date? {
        // The writer omits a null date, so a missing key reads back as null, not 1970.
        return if (bundle.containsKey("o.publishedOn")) Date(bundle.getLong("o.publishedOn")) else null
    }

    override fun getSite(): Site? {
        return ModelUtils.SiteBundler(bundle.getBundle("o.site")).getSite()
    }

    override fun getSiteGroups(): List<String?>? {
        return bundle.getStringArrayList("o.siteGroups")
    }

    override fun getStart(): Date? {
        return if (bundle.containsKey("o.start")) Date(bundle.getLong("o.start")) else null
    }

    override fun getStatus(): OfferStatus? {
        val s = bundle.getString("o.status")
        // As with the rating, a stored string that is not an OfferStatus name throws instead of
        // returning null.
        return if (s != null) OfferStatus.valueOf(s) else null
    }

    override fun getStatusChanged(): Date? {
        return if (bundle.containsKey("o.statusChanged")) Date(
            bundle.getLong("o.statusChanged")
        ) else null
    }

    override fun getTags(): List<Tag?> {
        // This returns the list passed to the constructor itself, not a copy.
        return tags
    }

    override fun getTermsAndConditions(): TermsAndConditions? {
        return ModelUtils.TermsAndConditionsBundler(bundle.getBundle("o.terms")).getTermsAndConditions()
    }

    override fun getTimeZone(): String? {
        return bundle.getString("o.timezone")
    }


    override fun getTransactionId(): String? {
        return bundle.getString("o.transactionId")
    }

    override fun getTransactionLimit(): Int? {
        // The containsKey check separates a limit of 0 from no limit, because getInt returns 0 for
        // a missing key.
        return if (bundle.containsKey("o.transactionLimit")) bundle.getInt("o.transactionLimit") else null
    }

    override fun getTransactionType(): TransactionType? {
        // The presence of the key alone selects the valueOf path, so a present key must hold a
        // string that names a TransactionType constant.
        return if (bundle.containsKey("o.transactionType")) TransactionType.valueOf(
            bundle.getString("o.transactionType")!!
        ) else null
    }


    override fun getVerificationRequired(): Boolean {
        return bundle.getBoolean("o.verificationRequired")
    }

    override fun getVoucherExpiry(): Date? {
        return if (bundle.containsKey("o.voucherExpiry")) Date(
            bundle.getLong("o.voucherExpiry")
        ) else null
    }

    override fun getVoucherStart(): Date? {
        return if (bundle.containsKey("o.voucherStart")) Date(bundle.getLong("o.voucherStart")) else null
    }


    // WalletItem declares both as non-null: a missing id reads as "" and a missing state as
    // UNKNOWN.
    override val walletItemId: String
        get() = bundle.getString("o.walletItemId") ?: ""

    /**
     * A present state string is mapped through WalletItem.State.from, and only a missing key gives
     * UNKNOWN.
     */
    override val walletState: WalletItem.State
        get() = if (bundle.containsKey("o.walletItemState")) WalletItem.State.from(
            bundle.getString(
                "o.walletItemState"
            )
        ) else WalletItem.State.UNKNOWN

    override fun isGiftCard(): Boolean {
        return bundle.getBoolean("o.giftVoucher")
    }

    override fun isMultiple(): Boolean {
        return bundle.getBoolean("o.isMultiple")
    }

    override fun isRewardOffer(): Boolean {
        return bundle.getBoolean("o.rewardOffer")
    }


    override fun isWithdrawn(): Boolean {
        return bundle.getBoolean("o.isWithdrawn")
    }
}
