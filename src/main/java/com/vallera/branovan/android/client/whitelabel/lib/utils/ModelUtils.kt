/*
 * Converts the SDK's model objects (offers, sites, loyalty schemes, opening hours, transactions
 * and their parts) to and from android.os.Bundle trees. Each nested bundler has two constructors:
 * one flattens a model into a new Bundle, and the other takes an existing Bundle and wraps it in a
 * model object built over it. The getters return whichever pair results, and a null input on
 * either side gives null for both. Larger bundlers call smaller ones for their parts: an Offer's
 * site goes through SiteBundler, which uses AddressBundler, OpeningHoursBundler and
 * AttributesBundler. Lists are stored either under numbered keys such as "o.tag0", "o.tag1", read
 * back by probing until the first missing number, or as ArrayLists of Bundles. The key strings in
 * each companion object are the only contract between the writing and reading sides.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Bundle
import androidx.annotation.Keep
import logging.Log2
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder.Companion.toBundles
import com.vallera.branovan.android.lib.resource.core.Transaction
import com.vallera.branovan.android.sdk.model.Address
import com.vallera.branovan.android.sdk.model.Attributes
import com.vallera.branovan.android.sdk.model.Blackout
import com.vallera.branovan.android.sdk.model.LoyaltyScheme
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalance
import com.vallera.branovan.android.sdk.model.LoyaltySchemeBalanceStampCollection
import com.vallera.branovan.android.sdk.model.Offer
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OpeningHour
import com.vallera.branovan.android.sdk.model.OpeningHours
import com.vallera.branovan.android.sdk.model.RewardEvent
import com.vallera.branovan.android.sdk.model.RewardOffer
import com.vallera.branovan.android.sdk.model.RewardTier
import com.vallera.branovan.android.sdk.model.Site
import com.vallera.branovan.android.sdk.model.SiteGroup
import com.vallera.branovan.android.sdk.model.Tag
import com.vallera.branovan.android.sdk.model.TermsAndConditions
import java.util.Date

/**
 * Has no state or members of its own; it only groups the bundlers, which refer to each other by
 * their nested names.
 */
open class ModelUtils {

    /**
     * Pairs an Address with a flat Bundle under "a." keys. SiteBundler uses it to fill the child
     * bundle it stores under "s.address".
     */
    @Keep
    internal class AddressBundler {
        /**
         * Holds the source object when built from an Address, or the object built over the bundle
         * when built from a Bundle.
         */
        private val address: Address?
        private val bundle: Bundle?

        constructor(address: Address?) {

            // The given instance is kept as is, so getAddress returns that same object, not one
            // read back from the bundle.
            this.address = address
            if(address != null) {
                val bundle = Bundle()
                this.bundle = bundle

                // All six fields are written whenever an address is given. The text fields are
                // stored even when null.
                bundle.putString(KEY_ADD1, address.addressLineOne)
                bundle.putString(KEY_ADD2, address.addressLineTwo)
                bundle.putString(KEY_CITY , address.city)
                // Latitude and longitude go in as doubles on every call, so a bundle built here
                // always contains "a.lat" and "a.lon".
                bundle.putDouble(KEY_LAT, address.latitude)
                bundle.putDouble(KEY_LON, address.longitude)
                bundle.putString(KEY_POSTCODE, address.postCode)
            }else{
                bundle = null
            }

        }

        /**
         * This is the reading constructor. The bundle is kept unchanged, and no field is read
         * here.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // The Address is a RewardOfferBundle over this bundle with the selector 0. The
                // same class is used with 1 for Attributes and 3 for TermsAndConditions, so it
                // must be assignable to all three types.
                this.address = RewardOfferBundle(0, bundle)
            }else{
                this.address = null
            }
        }

        fun getAddress(): Address? {
            return address
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        /**
         * These strings are the stored format of an address. A bundle written under an old key
         * name will not supply that field once the name changes here.
         */
        private companion object {
            const val KEY_ADD1: String = "a.l1"
            const val KEY_ADD2: String = "a.l2"
            const val KEY_CITY: String = "a.city"
            const val KEY_LAT: String = "a.lat"
            const val KEY_LON: String = "a.lon"
            const val KEY_POSTCODE: String = "a.postCode"
        }
    }

    /**
     * Pairs an Attributes object with a Bundle of its five URL strings under "at." keys. Each URL
     * is written even when null, so every key is present in a bundle built here.
     */
    @Keep
    internal class AttributesBundler {
        private val bundle: Bundle?
        private val attributes: Attributes?
        constructor(attributes: Attributes?) {
            this.attributes = attributes
            if (attributes != null) {
                bundle = Bundle()
                bundle.putString(KEY_WEBSITE_URL, attributes.websiteURL)
                bundle.putString(KEY_BOOKING_URL, attributes.bookingURL)
                bundle.putString(KEY_TAKEAWAY_URL, attributes.takeawayURL)
                bundle.putString(KEY_EVENTS_URL, attributes.eventsURL)
                bundle.putString(KEY_IMAGE360_URL, attributes.image360URL)
            }else{
                bundle = null
            }
        }

        /**
         * This is the reading constructor. The Attributes object is built over the bundle without
         * copying any values out.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // Uses the same RewardOfferBundle class as AddressBundler, here with the selector
                // 1.
                this.attributes = RewardOfferBundle(1, bundle)
            }else{
                this.attributes = null
            }
        }

        fun getAttributes(): Attributes? {
            return attributes
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        private companion object {
            const val KEY_BOOKING_URL: String = "at.booking"
            const val KEY_EVENTS_URL: String = "at.events"
            const val KEY_IMAGE360_URL: String = "at.image360"
            const val KEY_TAKEAWAY_URL: String = "at.takeaway"
            const val KEY_WEBSITE_URL: String = "at.website"
        }
    }

    /**
     * Pairs one Blackout with its map key from Offer.blackouts. The key is stored inside the
     * blackout's own bundle under "b.key". OfferBundler stores blackouts under numbered keys and
     * needs the original map key back to rebuild its map.
     */
    @Keep
    internal class BlackoutBundler {
        private val blackout: Blackout?
        private val bundle: Bundle?
        private val key: String?

        constructor(key : String?, blackout: Blackout?) {
            this.blackout = blackout
            this.key = key
            // Only a non-null blackout produces a bundle. A map entry "x" to null is therefore
            // written as a null bundle, the key "x" is stored nowhere, and the entry reads back
            // through the Bundle constructor as null to null.
            if(blackout != null) {
                this.bundle = Bundle()
                // The key is written even when null, so a null map key survives the round trip as
                // null.
                this.bundle.putString(KEY_KEY, key)
                this.bundle.putString(KEY_DAY, blackout.day)
                this.bundle.putString(KEY_START, blackout.startTime)
                this.bundle.putString(KEY_END, blackout.endTime)
            }else{
                this.bundle = null
            }
        }

        /**
         * This is the reading constructor. The key is read directly from "b.key", and the Blackout
         * is a BlackoutBundle built over the same bundle.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // Bundle.getString returns null when "b.key" is absent, so a bundle without it
                // gives a null key.
                this.key = bundle.getString(KEY_KEY)
                this.blackout = BlackoutBundle(bundle)
            }else{
                this.blackout = null
                this.key = null
            }
        }

        fun getBlackout(): Blackout? {
            return blackout
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getKey() : String?{
            return key
        }

        /**
         * Unlike most bundlers here the companion is public, but all of its keys are private, so
         * nothing outside can reach them.
         */
        companion object {
            private const val KEY_KEY : String= "b.key"
            private const val KEY_DAY: String = "b.day"
            private const val KEY_START: String = "b.start"
            private const val KEY_END: String = "b.end"
        }
    }

    /**
     * Pairs one LoyaltySchemeBalanceStampCollection with a Bundle holding its collected flag,
     * stamp number and site. Both scheme writers nest these under "lb.collectionN". The
     * scheme-balance reader in BranovanResourceDisplayableBundler turns them back into
     * collections.
     */
    @Keep
    internal class LoyaltySchemeBalanceStampCollectionBundler{
        private val bundle : Bundle?
        private val collection : LoyaltySchemeBalanceStampCollection?

        constructor(stampCollection: LoyaltySchemeBalanceStampCollection?) {
            this.collection = stampCollection
            if(stampCollection != null) {
                this.bundle = Bundle()
                // The flag and the stamp number are primitives, so they are written on every call,
                // with no absent case.
                this.bundle.putBoolean(KEY_COLLECTED, stampCollection.isCollected);
                this.bundle.putInt(KEY_STAMP, stampCollection.stamp);
                // The site goes through SiteBundler, so a null site becomes a null entry under
                // "lsc.site" instead of a missing key.
                this.bundle.putBundle(KEY_SITE, SiteBundler(stampCollection.site).getBundle())
            }else{
                this.bundle = null
            }
        }

        /**
         * This is the reading constructor. The collection is a StampCollectionBundle over the
         * bundle. A null bundle gives a null collection, which the scheme-balance reader adds as a
         * null list item.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                this.collection = StampCollectionBundle(bundle)
            }else{
                collection = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getCollection() : LoyaltySchemeBalanceStampCollection?{
            return collection
        }

        /**
         * These keys are private to this bundler. Callers only exchange whole bundles, never
         * single fields.
         */
        private companion object{
            const val KEY_COLLECTED : String = "lsc.collected"
            const val KEY_STAMP : String = "lsc.stamp"
            const val KEY_SITE : String = "lsc.site"
        }
    }


    /**
     * Pairs an OfferAvailability (day, start time, end time) with a Bundle under "oa." keys.
     */
    @Keep
    internal class OfferAvailabilityBundler{
        private val bundle: Bundle?
        private val offerAvailability: OfferAvailability?
        constructor(offerAvailability: OfferAvailability?) {
            this.offerAvailability = offerAvailability
            // All three strings are written for a non-null availability, null values included.
            if (offerAvailability != null) {
                this.bundle = Bundle()
                this.bundle.putString(KEY_STARTTIME, offerAvailability.startTime)
                this.bundle.putString(KEY_ENDTIME, offerAvailability.endTime)
                this.bundle.putString(KEY_DAY, offerAvailability.day)
            }else{
                this.bundle = null
            }
        }

        /**
         * This is the reading constructor. The first debug line is logged only when a bundle is
         * given, and the second on every call.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                Log2.logger.debug("Tag bundler bundle creating new tag")
                // The availability is an OfferAvailabilityBundle built over the given bundle;
                // nothing is copied out here.
                this.offerAvailability = OfferAvailabilityBundle(bundle)
            }else{
                this.offerAvailability = null
            }
            Log2.logger.debug("Tag bundler DONE")
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getOfferAvailability() : OfferAvailability?{
            return offerAvailability
        }

        private companion object{
            const val KEY_STARTTIME : String = "oa.starttime"
            const val KEY_ENDTIME : String = "oa.endtime"
            const val KEY_DAY : String = "oa.key"
        }
    }


    /**
     * Converts an Offer to and from a Bundle under "o." keys. Scalars go in directly, dates as
     * epoch milliseconds and enums by name. Nested parts (site, terms, blackouts, tags,
     * availability, objectives) become child bundles, built by the other bundlers or inline. The
     * class is open, and its objective and voucher keys are protected, so subclasses can use them.
     */
    @Keep
    open class OfferBundler{
        /**
         * Holds the given Offer when built from one, or the BundleOffer built in the reading
         * constructor.
         */
        private val offer: Offer?
        private val bundle: Bundle?
        constructor(offer: Offer?) {
            this.offer = offer
            if(offer != null) {
                bundle = Bundle()
                // The amount is written only when set. A bundle without "o.amount" therefore
                // differs from one holding 0.0.
                if(offer.amount != null)
                    bundle.putDouble(KEY_AMOUNT,offer.amount)

                // i follows the map's iteration order. For a map of two blackouts this loop writes
                // "o.blackouts0" and "o.blackouts1" and stops.
                var i : Int = 0
                for ((key, value) in offer.blackouts) {
                    // The reader looks up KEY_BLACKOUTS+i ("o.blackouts0", "o.blackouts1", ...),
                    // so the key here has to have that same form.
                    bundle.putBundle(KEY_BLACKOUTS + i, BlackoutBundler(key, value).getBundle())
                    i++
                }

                // Tags are written in list order, and a null tag is stored as a null bundle rather
                // than skipped. For [A, null, B] the keys are o.tag0, o.tag1 (null) and o.tag2.
                // The reader still reaches o.tag2, because a key mapped to null counts as present
                // for containsKey.
                if(offer.tags != null) {
                    for(i in offer.tags.indices){
                        val tag: Tag? = offer.tags[i]
                        bundle.putBundle(KEY_TAG + i,
                              if(tag!=null) {
                                  val tagBundle = Bundle()
                                  // Tags are flattened inline under "t.name" and "t.key". The
                                  // scheme writers use the same two keys, and both readers turn
                                  // these child bundles back into BundleTag.
                                  tagBundle.putString("t.name", tag.name)
                                  tagBundle.putString("t.key", tag.tagKey)
                                  tagBundle
                              } else null
                        )
                    }
                }
                // SiteBundler returns null for a null site, so "o.site" is present in every offer
                // bundle, possibly mapped to null.
                bundle.putBundle(KEY_SITE, SiteBundler(offer.site).getBundle())
                bundle.putString(KEY_DESCRIPTION, offer.description)
                // A Bundle long cannot hold null, so each date is stored as Date.time milliseconds
                // when set and left out when null.
                if(offer.end != null)
                    bundle.putLong(KEY_END, offer.end.time)
                if(offer.createdOn != null)
                    bundle.putLong(KEY_CREATED, offer.createdOn.time)
                bundle.putString(KEY_IMAGEURL, offer.imageUri)
                bundle.putString(KEY_NAME, offer.name)
                bundle.putString(KEY_OFFERKEY, offer.offerKey)
                // The rating is stored by enum name, and a null rating is stored as a null string.
                bundle.putString(KEY_OFFERRATING, if(offer.offerRating!=null)offer.offerRating.name else null)
                bundle.putStringArrayList(KEY_SITEGROUPS, ArrayList(offer.siteGroups))
                if(offer.start != null)
                    bundle.putLong(KEY_START, offer.start.time)
                bundle.putString(KEY_STATUS, offer.status?.name)
                // The terms become a child bundle through TermsAndConditionsBundler, null when the
                // offer has none.
                bundle.putBundle(KEY_TERMSANDCONDITIONS, TermsAndConditionsBundler(offer.termsAndConditions).getBundle())
                bundle.putString(KEY_TIMEZONE, offer.timeZone)
                bundle.putString(KEY_TRANSACTIONID, offer.transactionId)
                // The booleans are written on every call, so they have no absent case.
                bundle.putBoolean(KEY_ISMULTIPLE, offer.isMultiple)
                bundle.putBoolean(KEY_ISWITHDRAWN, offer.isWithdrawn)
                bundle.putParcelable(KEY_LOCATION, offer.location)
                // Locations are written on every call, with a null list becoming an empty
                // ArrayList. A null list and an empty one therefore produce the same bundle.
                bundle.putParcelableArrayList(KEY_LOCATIONS, if (offer.locations != null) ArrayList(offer.locations) else ArrayList())
                // Availability becomes a child bundle with one list per weekday, each produced by
                // the toBundles extension from MultiTypeHolder. A missing availability is stored
                // as null under "o.availabilities".
                bundle.putBundle( KEY_AVAILABILITIES ,
                    if (offer.availability != null) {
                        val availBundle: Bundle = Bundle()
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_MON, offer.availability.monday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_TUE, offer.availability.tuesday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_WED, offer.availability.wednesday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_THU, offer.availability.thursday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_FRI, offer.availability.friday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_SAT, offer.availability.saturday.toBundles())
                        availBundle.putParcelableArrayList(KEY_AVAILABILITIES_SUN, offer.availability.sunday.toBundles())
                        availBundle
                    } else {
                      null
                    })
                bundle.putString(KEY_CODE, offer.code)
                // These flags are written even when false. A reader therefore gets the stored
                // value and not the Bundle default.
                bundle.putBoolean(KEY_REWARDOFFER, offer.isRewardOffer)
                if(offer.publishedOn != null)
                bundle.putLong(KEY_PUBLISHEDON, offer.publishedOn.time)
                bundle.putBoolean(KEY_VERIFICATIONREQUIRED, offer.verificationRequired)
                bundle.putBoolean(KEY_ADVERT, offer.advert)
                bundle.putBoolean(KEY_ISGIFTVOUCHER, offer.isGiftCard)

                // The currency code, balance and passbook URL are written only when present.
                // Description and name above are written even when null.
                if(offer.currencyCode != null)
                    bundle.putString(KEY_CURRENCYCODE, offer.currencyCode)

                if(offer.balance != null)
                    bundle.putDouble(KEY_BALANCE, offer.balance)

                if (offer.passbookUrl != null) {
                    bundle.putString(KEY_PASSBOOKURL, offer.passbookUrl)
                }

                bundle.putString(KEY_CAMPAIGN_TYPE, offer.campaignType)

                // Only Offer and LoyaltyScheme items are written, keyed by their position among
                // those items, so the reader finds them under consecutive indices from 0.
                val objectiveList : List<Any> = offer.getObjectives()
                // Example: objectives [offerA, someString, schemeB] filter to [offerA, schemeB].
                // This writes "o.objectives0.objective.offer" and
                // "o.objectives1.objective.scheme", and someString leaves no trace.
                for (iter in objectiveList.filter { it is Offer || it is LoyaltyScheme }.listIterator().withIndex()) {
                    val index = iter.index
                    val value = iter.value

                    // The isAssignableFrom checks also accept subclasses. An Offer objective goes
                    // through a new OfferBundler, so the child bundle gets the full "o." layout,
                    // including any objectives of its own.
                    if (Offer::class.java.isAssignableFrom(value.javaClass)) {
                        bundle.putBundle(KEY_OBJECTIVES_PREFIX + index + KEY_OBJECTIVES_OFFER, OfferBundler(value as Offer).getBundle())
                    } else if (LoyaltyScheme::class.java.isAssignableFrom(value.javaClass)) {
                        val s: String = KEY_OBJECTIVES_PREFIX + index + KEY_OBJECTIVES_SCHEME
                        val schemeObjective = value as LoyaltyScheme
                        // The scheme is flattened with the same "ls." keys as the scheme branch of
                        // BranovanResourceDisplayableBundler. A change to one layout has to be made
                        // in the other as well.
                        val objectiveBundle = Bundle()
                        // The terms are nested through TermsAndConditionsBundler, the same way as
                        // the offer's own terms under "o.terms".
                        objectiveBundle.putBundle("ls.termsAndConditions", TermsAndConditionsBundler(schemeObjective.getTermsAndConditions()).getBundle())

                        // Scheme tags use the same rule as offer tags: "ls.tagN" in list order,
                        // with a null tag kept as a null bundle so the numbering has no gap.
                        if (schemeObjective.getTags() != null) {
                            for (i1 in schemeObjective.getTags().indices) {
                                val tag: Tag? = schemeObjective.getTags()[i1]
                                objectiveBundle.putBundle("ls.tag" + i1,
                                    if (tag != null) {
                                        val tagBundle = Bundle()
                                        tagBundle.putString("t.name", tag.name)
                                        tagBundle.putString("t.key", tag.tagKey)
                                        tagBundle
                                    } else
                                        null)
                            }
                        }

                        // The state change time is written as milliseconds only when set. The
                        // state itself is written by enum name, or null.
                        if (schemeObjective.getStateChangedOn() != null)
                            objectiveBundle.putLong("ls.stateChangedOn", schemeObjective.getStateChangedOn().time)

                        objectiveBundle.putString("ls.schemeState", if (schemeObjective.getState() != null) schemeObjective.getState().name else null)
                        objectiveBundle.putString("ls.stampImageUrl", schemeObjective.getStampImageUrl())

                        // Each site group becomes a child bundle holding only "sg.key". A null
                        // group keeps its index as a null entry, which the display reader turns
                        // back into a null list item.
                        if (schemeObjective.getSiteGroups() != null) {
                            for (i2 in schemeObjective.getSiteGroups().indices) {
                                val group: SiteGroup? = schemeObjective.getSiteGroups()[i2]
                                objectiveBundle.putBundle("ls.siteGroup" + i2,
                                    if (group != null) {
                                        val groupBundle = Bundle()
                                        groupBundle.putString("sg.key", group.siteGroupKey)
                                        groupBundle
                                    } else
                                        null)
                            }
                        }

                        objectiveBundle.putBundle("ls.site", SiteBundler(schemeObjective.getSite()).getBundle())

                        // Reward tiers nest three levels deep. "ls.rewardTierN" holds a tier
                        // bundle of "rwt." fields, each tier holds "rwt.rewardEventM" event
                        // bundles, and each event may hold one "rwde.rewardOffer" bundle. At every
                        // level a null item is stored as a null bundle, so the indices have no
                        // gaps.
                        if (schemeObjective.getRewardTiers() != null) {
                            for (i3 in schemeObjective.getRewardTiers().indices) {
                                val s3: String = "ls.rewardTier" + i3
                                var nestedTierBundle: Bundle? = null
                                if (schemeObjective.getRewardTiers()[i3] != null) {
                                    val tierBundle : Bundle= Bundle()
                                    val rewardTier : RewardTier= schemeObjective.getRewardTiers()[i3]
                                    tierBundle.putInt("rwt.pointValue", rewardTier.pointValue)
                                    tierBundle.putString("rwt.type", if (rewardTier.type != null) rewardTier.type.name else null)
                                    tierBundle.putString("rwt.rewardTierKey", rewardTier.rewardTierKey)
                                    tierBundle.putString("rwt.name", rewardTier.name)
                                    tierBundle.putBoolean("rwt.autoTrigger", rewardTier.isAutoTrigger)

                                    // Event numbering restarts at 0 inside each tier, so tier 0
                                    // and tier 1 can both contain "rwt.rewardEvent0". The tier
                                    // bundle keeps them apart.
                                    for (i4 in rewardTier.rewardEvents.indices){
                                        val s4: String = "rwt.rewardEvent" + i4
                                        var nestedEventBundle: Bundle? = null
                                        if (rewardTier.rewardEvents[i4] != null) {
                                            val eventBundle: Bundle = Bundle()
                                            val rewardEvent: RewardEvent = rewardTier.rewardEvents[i4]
                                            eventBundle.putString("rwde.rewardEventKey", rewardEvent.rewardEventKey)
                                            eventBundle.putString("rwde.type", if (rewardEvent.type != null) rewardEvent.type.name else null)
                                            eventBundle.putString("rwde.screen", rewardEvent.screen)
                                            eventBundle.putString("rwde.name", rewardEvent.name)

                                            var nestedOfferBundle: Bundle? = null
                                            // The reward offer is reduced to its name, key and
                                            // stamp image URL.
                                            if (rewardEvent.rewardOffer != null) {
                                                val offerBundle: Bundle = Bundle()
                                                val rewardOffer: RewardOffer = rewardEvent.rewardOffer
                                                offerBundle.putString("rof.name", rewardOffer.name)
                                                offerBundle.putString("rof.rewardOfferKey", rewardOffer.rewardOfferKey)
                                                offerBundle.putString("rof.stampImageUrl", rewardOffer.stampImageUrl)
                                                nestedOfferBundle = offerBundle
                                            }

                                            // A missing reward offer is still written, as null
                                            // under "rwde.rewardOffer", so that key is present in
                                            // every event bundle.
                                            eventBundle.putBundle("rwde.rewardOffer", nestedOfferBundle)
                                            eventBundle.putString("rwde.message", rewardEvent.message)
                                            nestedEventBundle = eventBundle
                                        }
                                        tierBundle.putBundle(s4, nestedEventBundle)
                                    }
                                    nestedTierBundle = tierBundle
                                }
                                objectiveBundle.putBundle(s3, nestedTierBundle)
                            }
                        }

                        objectiveBundle.putString("ls.name", schemeObjective.getName())
                        objectiveBundle.putString("ls.loyaltySchemeKey", schemeObjective.getLoyaltySchemeKey())
                        // The location and locations follow the offer rules above. The locations
                        // list is written on every call, with null replaced by an empty list.
                        objectiveBundle.putParcelable("ls.location", schemeObjective.getLocation())
                        objectiveBundle.putParcelableArrayList("ls.locations", if (schemeObjective.getLocations() != null) ArrayList(schemeObjective.getLocations()) else ArrayList())
                        objectiveBundle.putString("ls.description", schemeObjective.getDescription())
                        objectiveBundle.putString("ls.collectionType", if (schemeObjective.getCollectionType() != null) schemeObjective.getCollectionType().name else null)
                        objectiveBundle.putString("ls.closedMessage", schemeObjective.getClosedMessage())
                        objectiveBundle.putString("ls.cardImageUrl", schemeObjective.getCardImageUrl())
                        objectiveBundle.putString("ls.accountName", schemeObjective.getAccountName())

                        // Loyalty points are stored under "ls.loyaltyPoints" as a child bundle of
                        // "lb." fields only when present. When absent the key is left out
                        // entirely.
                        if (schemeObjective.getLoyaltyPoints() != null) {
                            var loyaltyPointsBundle: Bundle? = null
                            if (schemeObjective.getLoyaltyPoints() != null) {
                                val lbBundle : Bundle = Bundle()
                                val lb : LoyaltySchemeBalance= schemeObjective.getLoyaltyPoints()
                                lbBundle.putString("lb.transactionId", lb.transactionId)
                                if (lb.stampCollection != null) {
                                    // Each stamp collection goes through
                                    // LoyaltySchemeBalanceStampCollectionBundler under
                                    // "lb.collectionN". These are the same numbered keys the
                                    // scheme-balance reader probes.
                                    for (i5 in lb.stampCollection.indices) {
                                        lbBundle.putBundle("lb.collection" + i5, LoyaltySchemeBalanceStampCollectionBundler(lb.stampCollection[i5]).getBundle())
                                    }
                                }

                                lbBundle.putInt("lb.pointsTotal", lb.pointsTotal)
                                lbBundle.putString("lb.passbookUrl", lb.passbookUrl)
                                lbBundle.putString("lb.walletItemId", lb.walletItemId)
                                // The wallet state is written by name only when set. The total,
                                // passbook URL, wallet item id and display value are written even
                                // when null or zero.
                                if (lb.walletState != null) {
                                    lbBundle.putString("lb.walletItemState", lb.walletState.name)
                                }
                                lbBundle.putString("lb.displayValue",lb.displayValue)
                                loyaltyPointsBundle = lbBundle
                            }

                            objectiveBundle.putBundle("ls.loyaltyPoints", loyaltyPointsBundle)
                        }

                        // stampsPerRow is an Int and is written on every call.
                        objectiveBundle.putInt("ls.stampsPerRow", schemeObjective.getStampsPerRow())

                        if(schemeObjective.getEnd() != null)
                            objectiveBundle.putLong("ls.end", schemeObjective.getEnd().time)
                        if (schemeObjective.getExpiryDate() != null)
                            objectiveBundle.putLong("ls.expiryDate", schemeObjective.getExpiryDate().time)
                        objectiveBundle.putString("ls.type", schemeObjective.getType().name)

                        // Transactions become an ArrayList of TransactionBundler bundles, written
                        // only when the history is non-empty. A null history and an empty one both
                        // leave "ls.transactions" absent.
                        if(schemeObjective.getTransactionHistory() != null && !schemeObjective.getTransactionHistory().isEmpty()) {
                            val transactions: ArrayList<Bundle?> = arrayListOf<Bundle?>()
                            for (transaction in schemeObjective.getTransactionHistory()) {
                                transactions.add(TransactionBundler(transaction).getBundle())
                            }
                            objectiveBundle.putParcelableArrayList("ls.transactions", transactions)
                        }

                        if (schemeObjective.getVoucherStart() != null)
                            objectiveBundle.putLong("ls.voucherStart", schemeObjective.getVoucherStart().time)
                        if (schemeObjective.getVoucherExpiry() != null)
                            objectiveBundle.putLong("ls.voucherExpiry", schemeObjective.getVoucherExpiry().time)
                        if (schemeObjective.getStatusChanged() != null)
                            objectiveBundle.putLong("ls.statusChanged", schemeObjective.getStatusChanged().time)
                        // The finished scheme bundle goes under the key built at the start of this
                        // branch, for example "o.objectives1.objective.scheme".
                        bundle.putBundle(s, objectiveBundle)
                    }
                }

                // The three voucher and status dates follow the same rule as the other dates:
                // milliseconds when set, no key when null.
                if (offer.voucherStart != null)
                    bundle.putLong(KEY_VOUCHER_START, offer.voucherStart.time)
                if(offer.voucherExpiry != null)
                    bundle.putLong(KEY_VOUCHER_EXPIRY, offer.voucherExpiry.time)
                if(offer.statusChanged != null)
                    bundle.putLong(KEY_STATUS_CHANGED, offer.statusChanged.time)
                // The wallet item id is written even when null. The wallet state, transaction
                // limit and transaction type are written only when set.
                bundle.putString(KEY_WALLET_ITEM_ID, offer.walletItemId)
                if (offer.walletState != null)
                    bundle.putString(KEY_WALLET_ITEM_STATE, offer.walletState.name)
                // The limit is left out when null, so a bundle without "o.transactionLimit" cannot
                // be confused with a limit of 0.
                if (offer.transactionLimit != null)
                    bundle.putInt(KEY_TRANSACTION_LIMIT, offer.transactionLimit)
                if (offer.transactionType != null)
                    bundle.putString(KEY_TRANSACTION_TYPE, offer.transactionType.name)
            }else {
                this.bundle = null
            }
        }

        /**
         * This is the reading constructor. Only blackouts and tags are rebuilt here, each by
         * probing numbered keys up to the first missing one. Every other field stays in the bundle
         * that is handed to BundleOffer.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // Blackouts are rebuilt into a HashMap keyed by each stored "b.key". The write
                // order is lost, and two child bundles with the same key keep only the later one.
                // A null child adds a null-to-null entry.
                val blackouts: HashMap<String?, Blackout?> = HashMap()
                var i = 0
                while(bundle.containsKey(KEY_BLACKOUTS+i)) {
                    val n = bundle.getBundle(KEY_BLACKOUTS+i)
                    val bundler = BlackoutBundler(n)
                    blackouts[bundler.getKey()] = bundler.getBlackout()
                    i++
                }

                // Probing stops at the first absent index. Tags written as o.tag0 to o.tag2 give a
                // list of three, and a null child becomes a null item at its position.
                val tags = ArrayList<BundleTag?>()
                var n=0
                while(bundle.containsKey("o.tag$n")){
                    val t = bundle.getBundle("o.tag$n")
                    tags.add(
                        if(t!=null){
                            Log2.logger.debug("Tag bundler bundle creating new tag")
                            BundleTag(t)
                        } else
                            null
                    )
                    n++
                }
                // BundleOffer receives this bundler along with the bundle and the rebuilt
                // blackouts and tags.
                this.offer = BundleOffer(this, bundle, blackouts, tags)
            }else{
                this.offer = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getOffer() : Offer?{
            return offer
        }

        /**
         * The public companion exposes nothing private. Only the protected keys are visible to
         * subclasses of this open class.
         */
        companion object{
            private const val KEY_AMOUNT : String = "o.amount"
            private const val KEY_BLACKOUTS : String = "o.blackouts"
            private const val KEY_TAG : String = "o.tag"
            private const val KEY_SITE: String = "o.site"
            private const val KEY_DESCRIPTION: String = "o.description"
            private const val KEY_END: String = "o.end"
            private const val KEY_CREATED: String = "o.created"
            private const val KEY_IMAGEURL: String = "o.imageUrl"
            private const val KEY_NAME: String = "o.name"
            private const val KEY_OFFERKEY: String = "o.offerKey"
            private const val KEY_OFFERRATING: String = "o.offerRating"
            private const val KEY_SITEGROUPS: String = "o.siteGroups"
            private const val KEY_START: String = "o.start"
            private const val KEY_STATUS: String = "o.status"
            private const val KEY_TERMSANDCONDITIONS: String = "o.terms"
            private const val KEY_TIMEZONE: String = "o.timezone"
            private const val KEY_TRANSACTIONID: String = "o.transactionId"
            private const val KEY_ISMULTIPLE: String = "o.isMultiple"
            private const val KEY_ISWITHDRAWN: String = "o.isWithdrawn"
            private const val KEY_LOCATION: String = "o.location"
            private const val KEY_LOCATIONS: String = "o.locations"
            private const val KEY_AVAILABILITIES: String = "o.availabilities"
            private const val KEY_AVAILABILITIES_MON: String = "o.mon"
            private const val KEY_AVAILABILITIES_TUE: String = "o.tue"
            private const val KEY_AVAILABILITIES_WED: String = "o.wed"
            private const val KEY_AVAILABILITIES_THU: String = "o.thu"
            private const val KEY_AVAILABILITIES_FRI: String = "o.fri"
            private const val KEY_AVAILABILITIES_SAT: String = "o.sat"
            private const val KEY_AVAILABILITIES_SUN: String = "o.sun"
            private const val KEY_CODE: String = "o.code"
            private const val KEY_REWARDOFFER: String = "o.rewardOffer"
            private const val KEY_PUBLISHEDON: String = "o.publishedOn"
            private const val KEY_VERIFICATIONREQUIRED: String = "o.verificationRequired"
            private const val KEY_ADVERT: String = "o.advert"
            private const val KEY_ISGIFTVOUCHER: String = "o.giftVoucher"
            private const val KEY_CURRENCYCODE: String = "o.currenctCode"
            private const val KEY_BALANCE: String = "o.balance"
            private const val KEY_PASSBOOKURL: String = "o.passbookUrl"
            private const val KEY_CAMPAIGN_TYPE: String = "o.campaignType"
            /**
             * An objective key is KEY_OBJECTIVES_PREFIX + index + KEY_OBJECTIVES_OFFER or
             * KEY_OBJECTIVES_SCHEME, for example "o.objectives0.objective.offer".
             */
            protected const val KEY_OBJECTIVES_PREFIX: String = "o.objectives"
            protected const val KEY_OBJECTIVES_OFFER: String = ".objective.offer"
            protected const val KEY_OBJECTIVES_SCHEME: String = ".objective.scheme"
            protected const val KEY_VOUCHER_START: String = "o.voucherStart"
            protected const val KEY_VOUCHER_EXPIRY: String = "o.voucherExpiry"
            protected const val KEY_STATUS_CHANGED: String = "o.statusChanged"
            private const val KEY_WALLET_ITEM_ID: String = "o.walletItemId"
            private const val KEY_WALLET_ITEM_STATE: String = "o.walletItemState"
            private const val KEY_TRANSACTION_LIMIT: String = "o.transactionLimit"
            private const val KEY_TRANSACTION_TYPE: String = "o.transactionType"
        }
    }

    /**
     * Pairs one OpeningHour with a Bundle under "d." keys holding the open time, close time and
     * day. OpeningHoursBundler uses it for each list item, in both directions.
     */
    @Keep
    internal class OpeningHourBundler{
        private val openingHour: OpeningHour?
        private val bundle: Bundle?

        constructor(openingHour: OpeningHour?) {
            this.openingHour = openingHour
            if(openingHour != null) {
                this.bundle = Bundle()
                this.bundle.putString(KEY_START, openingHour.startTime)
                this.bundle.putString(KEY_END, openingHour.endTime)
                this.bundle.putString(KEY_DAY, openingHour.day)
            }else{
                this.bundle = null
            }
        }

        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // The OpeningHour is an OpeningHourBundle over the given bundle; no values are
                // copied out here.
                this.openingHour = OpeningHourBundle(bundle)
            }else{
                this.openingHour = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getOpeningHour() : OpeningHour?{
            return openingHour
        }

        private companion object{
            const val KEY_START : String = "d.open"
            const val KEY_END : String = "d.close"
            const val KEY_DAY : String = "d.day"
        }
    }

    /**
     * Pairs a week of OpeningHours with a Bundle of eight ArrayLists of OpeningHour bundles, one
     * per weekday plus bank holidays. The reading side does not decode the lists up front. It
     * hands this bundler to a MultiTypeHolder, and getBundlesFor decodes one day's list from the
     * held bundle each time it is called.
     */
    @Keep
    internal class OpeningHoursBundler{
        private val bundle: Bundle?
        private val openingHours: OpeningHours?
        constructor(openingHours: OpeningHours?) {
            this.openingHours = openingHours
            if (openingHours != null) {
                this.bundle = Bundle()

                // A null day list is stored as a null entry, not as an empty list. getBundles
                // reads a null entry back as an empty list.
                bundle.putParcelableArrayList(KEY_MON, getHourBundleList(openingHours.monday))
                bundle.putParcelableArrayList(KEY_TUE, getHourBundleList(openingHours.tuesday))
                bundle.putParcelableArrayList(KEY_WED, getHourBundleList(openingHours.wednesday))
                bundle.putParcelableArrayList(KEY_THU, getHourBundleList(openingHours.thursday))
                bundle.putParcelableArrayList(KEY_FRI, getHourBundleList(openingHours.friday))
                bundle.putParcelableArrayList(KEY_SAT, getHourBundleList(openingHours.saturday))
                bundle.putParcelableArrayList(KEY_SUN, getHourBundleList(openingHours.sunday))
                bundle.putParcelableArrayList(KEY_BANK, getHourBundleList(openingHours.bankHolidays))
            }else{
                this.bundle = null
            }
        }

        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // MultiTypeHolder receives this bundler and the selector 1. The bundle itself is
                // not read in this constructor.
                this.openingHours = MultiTypeHolder(this, 1)
            }else{
                this.openingHours = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getOpeningHours() : OpeningHours?{
            return openingHours
        }

        companion object{
            private const val KEY_MON : String= "ot.mon"
            private const val KEY_TUE : String = "ot.tue"
            private const val KEY_WED : String = "ot.wed"
            private const val KEY_THU : String = "ot.thu"
            private const val KEY_FRI : String = "ot.fri"
            private const val KEY_SAT : String = "ot.sat"
            private const val KEY_SUN : String = "ot.sun"
            private const val KEY_BANK : String = "ot.ban"

            /**
             * Maps each OpeningHour through OpeningHourBundler, keeping list order and turning
             * null items into null bundles. It returns null only when the list itself is null.
             */
            private fun getHourBundleList(list : List<OpeningHour?>?) : ArrayList<Bundle?>?{
                return if (list!=null) {
                    val peakBundles = ArrayList<Bundle?>()
                    for (peak in list) {
                        peakBundles.add(OpeningHourBundler(peak).getBundle())
                    }
                    peakBundles
                } else
                    null
            }

            /**
             * Static entry point that lets code outside this class call the private getBundles for
             * one day key such as "ot.mon". The key constants are private, so callers must pass
             * the literal string.
             */
            @JvmStatic
            fun getBundlesFor(bundler: OpeningHoursBundler,s: String) : MutableList<OpeningHour?> {
                return bundler.getBundles(s)
            }
        }

        /**
         * Decodes the named list on every call into a new mutable list, so changes to the returned
         * list do not touch the bundle. A missing key or a null entry gives an empty list, and a
         * null item bundle gives a null OpeningHour. Example: two stored bundles under "ot.tue"
         * yield two OpeningHour objects in the same order.
         */
        private fun getBundles(s: String) : MutableList<OpeningHour?> {
            val b = bundle?.getParcelableArrayList<Bundle>(s)
            val l = mutableListOf<OpeningHour?>()
            if(b != null) {
                for (bundle in b) {
                    l.add(OpeningHourBundler(bundle).getOpeningHour())
                }
            }
            return l
        }
    }

    /**
     * Converts a Displayable, which pairs a display site with one item, to and from a Bundle under
     * "prdb." keys. The item goes under a key that names its kind, and the reader picks the kind
     * by which of those keys is present.
     */
    @Keep
    internal class BranovanResourceDisplayableBundler{
        private val displayable: Displayable?
        private val bundle: Bundle?
        constructor(displayable: Displayable?) {
            this.displayable = displayable
            if(displayable != null){
                bundle = Bundle()
                // The display site is written on every call, as null when missing. The reader's
                // containsKey check therefore passes for bundles built here, and a null site
                // simply reads back as null.
                bundle.putBundle(KEY_DISPLAY_SITE, SiteBundler(displayable.site).getBundle())
                val nestedObject:Any? = displayable.item
                // Only the first matching kind is written, checked in the order site, offer,
                // scheme. If none matches, the bundle holds only the display site, and the reader
                // wraps a null item.
                if (displayable.isSite()) {
                    bundle.putBundle(KEY_DISPLAY_OBJ_SITE, SiteBundler(nestedObject as Site).getBundle())
                } else if (displayable.isOffer()) {
                    bundle.putBundle(KEY_DISPLAY_OBJ_OFFER, OfferBundler(nestedObject as Offer).getBundle())
                } else if (displayable.isLoyaltyScheme()) {
                    // The cast is to a nullable type, so a null item in this branch does not fail
                    // the cast.
                    val scheme : LoyaltyScheme? = nestedObject as LoyaltyScheme?
                    var dataBundle: Bundle? = null
                    if (scheme != null) {
                        // The reading constructor below rebuilds the tag, site group and tier
                        // lists from this bundle and passes the bundle itself on for everything
                        // else.
                        dataBundle = Bundle()
                        dataBundle.putBundle("ls.termsAndConditions", TermsAndConditionsBundler(scheme.getTermsAndConditions()).getBundle())

                        if (scheme.getTags() != null) {
                            for (i1 in scheme.getTags().indices) {
                                val tag: Tag? = scheme.getTags()[i1]
                                dataBundle.putBundle("ls.tag" + i1,
                                    if (tag != null) {
                                        val tagBundle = Bundle()
                                        tagBundle.putString("t.name", tag.name)
                                        tagBundle.putString("t.key", tag.tagKey)
                                        tagBundle
                                    } else
                                        null)
                            }
                        }

                        if (scheme.getStateChangedOn() != null)
                            dataBundle.putLong("ls.stateChangedOn", scheme.getStateChangedOn().time)

                        dataBundle.putString("ls.schemeState", if (scheme.getState() != null) scheme.getState().name else null)
                        dataBundle.putString("ls.stampImageUrl", scheme.getStampImageUrl())

                        if (scheme.getSiteGroups() != null) {
                            for (i2 in scheme.getSiteGroups().indices) {
                                val group: SiteGroup? = scheme.getSiteGroups()[i2]
                                dataBundle.putBundle("ls.siteGroup" + i2,
                                    if (group != null) {
                                        val groupBundle = Bundle()
                                        groupBundle.putString("sg.key", group.siteGroupKey)
                                        groupBundle
                                    } else
                                        null)
                            }
                        }

                        dataBundle.putBundle("ls.site", SiteBundler(scheme.getSite()).getBundle())

                        if (scheme.getRewardTiers() != null) {
                            for (i3 in scheme.getRewardTiers().indices) {
                                val s3: String = "ls.rewardTier" + i3
                                var nestedTierBundle: Bundle? = null
                                if (scheme.getRewardTiers()[i3] != null) {
                                    val tierBundle : Bundle= Bundle()
                                    val rewardTier : RewardTier= scheme.getRewardTiers()[i3]
                                    tierBundle.putInt("rwt.pointValue", rewardTier.pointValue)
                                    tierBundle.putString("rwt.type", if (rewardTier.type != null) rewardTier.type.name else null)
                                    tierBundle.putString("rwt.rewardTierKey", rewardTier.rewardTierKey)
                                    tierBundle.putString("rwt.name", rewardTier.name)
                                    tierBundle.putBoolean("rwt.autoTrigger", rewardTier.isAutoTrigger)

                                    for (i4 in rewardTier.rewardEvents.indices){
                                        val s4: String = "rwt.rewardEvent" + i4
                                        var nestedEventBundle: Bundle? = null
                                        if (rewardTier.rewardEvents[i4] != null) {
                                            val eventBundle : Bundle= Bundle()
                                            val rewardEvent : RewardEvent = rewardTier.rewardEvents[i4]
                                            eventBundle.putString("rwde.rewardEventKey", rewardEvent.rewardEventKey)
                                            eventBundle.putString("rwde.type", if (rewardEvent.type != null) rewardEvent.type.name else null)
                                            eventBundle.putString("rwde.screen", rewardEvent.screen)
                                            eventBundle.putString("rwde.name", rewardEvent.name)

                                            var nestedOfferBundle: Bundle? = null
                                            if (rewardEvent.rewardOffer != null) {
                                                val offerBundle : Bundle = Bundle()
                                                val rewardOffer : RewardOffer = rewardEvent.rewardOffer
                                                offerBundle.putString("rof.name", rewardOffer.name)
                                                offerBundle.putString("rof.rewardOfferKey", rewardOffer.rewardOfferKey)
                                                offerBundle.putString("rof.stampImageUrl", rewardOffer.stampImageUrl)
                                                nestedOfferBundle = offerBundle
                                            }

                                            eventBundle.putBundle("rwde.rewardOffer", nestedOfferBundle)
                                            eventBundle.putString("rwde.message", rewardEvent.message)
                                            nestedEventBundle = eventBundle
                                        }
                                        tierBundle.putBundle(s4, nestedEventBundle)
                                    }
                                    nestedTierBundle = tierBundle
                                }
                                dataBundle.putBundle(s3, nestedTierBundle)
                            }
                        }

                        dataBundle.putString("ls.name", scheme.getName())
                        dataBundle.putString("ls.loyaltySchemeKey", scheme.getLoyaltySchemeKey())
                        dataBundle.putParcelable("ls.location", scheme.getLocation())
                        dataBundle.putParcelableArrayList("ls.locations", if (scheme.getLocations() != null) ArrayList(scheme.getLocations()) else ArrayList())
                        dataBundle.putString("ls.description", scheme.getDescription())
                        dataBundle.putString("ls.collectionType", if (scheme.getCollectionType() != null) scheme.getCollectionType().name else null)
                        dataBundle.putString("ls.closedMessage", scheme.getClosedMessage())
                        dataBundle.putString("ls.cardImageUrl", scheme.getCardImageUrl())
                        dataBundle.putString("ls.accountName", scheme.getAccountName())

                        if (scheme.getLoyaltyPoints() != null) {
                            var loyaltyPointsBundle: Bundle? = null
                            if (scheme.getLoyaltyPoints() != null) {
                                val lbBundle : Bundle= Bundle()
                                val lb : LoyaltySchemeBalance= scheme.getLoyaltyPoints()
                                lbBundle.putString("lb.transactionId", lb.transactionId)
                                if (lb.stampCollection != null) {
                                    for (i5 in lb.stampCollection.indices) {
                                        lbBundle.putBundle("lb.collection" + i5, LoyaltySchemeBalanceStampCollectionBundler(lb.stampCollection[i5]).getBundle())
                                    }
                                }

                                lbBundle.putInt("lb.pointsTotal", lb.pointsTotal)
                                lbBundle.putString("lb.passbookUrl", lb.passbookUrl)
                                lbBundle.putString("lb.walletItemId", lb.walletItemId)
                                if (lb.walletState != null) {
                                    lbBundle.putString("lb.walletItemState", lb.walletState.name)
                                }
                                lbBundle.putString("lb.displayValue",lb.displayValue)
                                loyaltyPointsBundle = lbBundle
                            }

                            dataBundle.putBundle("ls.loyaltyPoints", loyaltyPointsBundle)
                        }

                        dataBundle.putInt("ls.stampsPerRow", scheme.getStampsPerRow())

                        if(scheme.getEnd() != null)
                            dataBundle.putLong("ls.end", scheme.getEnd().time)
                        if (scheme.getExpiryDate() != null)
                            dataBundle.putLong("ls.expiryDate", scheme.getExpiryDate().time)
                        dataBundle.putString("ls.type", scheme.getType().name)

                        if(scheme.getTransactionHistory() != null && !scheme.getTransactionHistory().isEmpty()) {
                            val transactions: ArrayList<Bundle?> = arrayListOf<Bundle?>()
                            for (transaction in scheme.getTransactionHistory()) {
                                transactions.add(TransactionBundler(transaction).getBundle())
                            }
                            dataBundle.putParcelableArrayList("ls.transactions", transactions)
                        }

                        if (scheme.getVoucherStart() != null)
                            dataBundle.putLong("ls.voucherStart", scheme.getVoucherStart().time)
                        if (scheme.getVoucherExpiry() != null)
                            dataBundle.putLong("ls.voucherExpiry", scheme.getVoucherExpiry().time)
                        if (scheme.getStatusChanged() != null)
                            dataBundle.putLong("ls.statusChanged", scheme.getStatusChanged().time)
                    }
                    // Stored even when the scheme is null. The reader then takes the scheme
                    // branch, finds a null child and sets a null item.
                    bundle.putBundle(KEY_DISPLAY_OBJ_SCHEME , dataBundle)
                }
            }else{
                bundle = null
            }
        }

        /**
         * This is the reading constructor. It logs the whole bundle at debug level, then rebuilds
         * the display site, then the single item, then the Displayable that joins them.
         */
        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if (bundle != null) {
                Log2.logger.debug("Displayable bundler bundle: %s", bundle)

                // Stays null when "prdb.displaySite" is absent or mapped to null, and a null site
                // skips the rewrap step below.
                var site: Site? = null
                if (bundle.containsKey(KEY_DISPLAY_SITE)) {
                    site = SiteBundler(bundle.getBundle(KEY_DISPLAY_SITE)).getSite()
                }

                var nestedObject: Any? = null
                // The item keys are tested in the order site, offer, scheme, scheme balance. A
                // bundle holding more than one item key is read as the first kind found.
                if (bundle.containsKey(KEY_DISPLAY_OBJ_SITE)) {
                    nestedObject = SiteBundler(bundle.getBundle(KEY_DISPLAY_OBJ_SITE)).getSite()
                } else if (bundle.containsKey(KEY_DISPLAY_OBJ_OFFER)) {
                    nestedObject = OfferBundler(bundle.getBundle(KEY_DISPLAY_OBJ_OFFER)).getOffer()
                } else if (bundle.containsKey(KEY_DISPLAY_OBJ_SCHEME)) {

                    // The scheme's three numbered lists are rebuilt by probing "ls.tagN",
                    // "ls.siteGroupN" and "ls.rewardTierN" up to the first missing index, keeping
                    // null children as null items.
                    val s_data : Bundle?= bundle.getBundle(KEY_DISPLAY_OBJ_SCHEME);
                    if(s_data!= null) {
                        val tags = ArrayList<Tag?>()
                        var n = 0
                        while (s_data.containsKey("ls.tag$n")) {
                            val t = s_data.getBundle("ls.tag$n")
                            tags.add(
                                if (t != null) {
                                    Log2.logger.debug("Tag bundler bundle creating new tag")
                                    BundleTag(t)
                                } else
                                    null
                            )
                            n++
                        }

                        // Each non-null child becomes a SiteGroupBundle over it, and a null child
                        // becomes a null SiteGroup in the same position.
                        val siteGroups: ArrayList<SiteGroup?> = arrayListOf()
                        var n1 = 0;
                        while (s_data.containsKey("ls.siteGroup$n1")) {
                            val nxt_sg = s_data.getBundle("ls.siteGroup$n1")
                            siteGroups.add(
                                if (nxt_sg != null) {
                                    SiteGroupBundle(nxt_sg)
                                } else
                                    null
                            )
                            n1++
                        }

                        // Tiers are passed on as RewardTierBundle wrappers over their tier
                        // bundles, so their "rwt.rewardEventN" children are not decoded here.
                        val tiers: ArrayList<RewardTier?> = arrayListOf()
                        var n2 = 0;
                        while (s_data.containsKey("ls.rewardTier$n2")) {
                            val nxt_rt = s_data.getBundle("ls.rewardTier$n2")
                            tiers.add(
                                if (nxt_rt != null) {
                                    RewardTierBundle(nxt_rt)
                                } else
                                    null
                            )
                            n2++
                        }

                        // BundledLoyaltyScheme receives the scheme bundle, the three rebuilt lists
                        // and a null last argument.
                        nestedObject = BundledLoyaltyScheme(s_data, tags, siteGroups, tiers, null)
                    } else {
                        nestedObject = null
                    }
                } else if (bundle.containsKey(KEY_DISPLAY_OBJ_SCHEME_BALANCE)) {
                    val s_data : Bundle?= bundle.getBundle(KEY_DISPLAY_OBJ_SCHEME_BALANCE)
                    if(s_data!= null) {
                        Log2.logger.debug("Scheme balance init bundle is:" + s_data)
                        val collections = arrayListOf<LoyaltySchemeBalanceStampCollection?>()
                        var n2 = 0;
                        // Collections are rebuilt from "lb.collection0", "lb.collection1" and
                        // onward until a gap. A null child yields a null collection in its
                        // position.
                        while (s_data.containsKey("lb.collection$n2")) {
                            val nxt_rt = s_data.getBundle("lb.collection$n2")
                            collections.add(LoyaltySchemeBalanceStampCollectionBundler(nxt_rt).getCollection())
                            n2++
                        }
                        nestedObject = LoyaltySchemeBalanceBundle(
                            s_data,
                            collections
                        )
                    } else {
                        nestedObject = null;
                    }
                }

                // Displayable.wrap builds the wrapper from the item alone. When no item key was
                // present, nestedObject is still null here.
                var display = Displayable.wrap(nestedObject)
                // A stored display site is set on a fresh wrapper of the item
                if (site != null) {
                    // If wrap returned null, display stays null and the stored site is dropped
                    // along with it.
                    display =
                        if (display != null)
                            Displayable.wrap(display.item)
                        else
                            null

                    if (display != null) {
                        display.site = site
                    }
                }

                // The wrapper, or null, is kept for getDisplayble. The bundle field keeps the
                // given bundle unchanged.
                displayable = display
            } else {
                displayable = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getDisplayble() : Displayable?{
            return displayable
        }

        private companion object{
            const val KEY_DISPLAY_SITE: String = "prdb.displaySite"
            const val KEY_DISPLAY_OBJ_SITE: String = "prdb.site"
            const val KEY_DISPLAY_OBJ_OFFER: String = "prdb.offer"
            const val KEY_DISPLAY_OBJ_SCHEME: String = "prdb.scheme"
            const val KEY_DISPLAY_OBJ_SCHEME_BALANCE: String = "prdb.schemeBalance"
        }
    }

    /**
     * Pairs a Site with a Bundle under "s." keys. The address, opening hours and attributes become
     * child bundles from their own bundlers, each null when that part is null.
     */
    @Keep
    internal class SiteBundler {
        private val bundle: Bundle?
        private val site: Site?
        constructor(site: Site?) {
            this.site = site
            if (site != null) {
                this.bundle = Bundle()
                // The child bundlers return null for a missing part, so "s.address", "s.ohours"
                // and "s.attributes" are present in every site bundle, possibly mapped to null.
                this.bundle.putBundle(KEY_ADDRESS, AddressBundler(site.address).getBundle())
                this.bundle.putString(KEY_DESCRIPTION, site.description)
                this.bundle.putString(KEY_IMAGEURL, site.imageUrl);
                this.bundle.putString(KEY_NAME, site.name);
                this.bundle.putBundle(KEY_OPENINGHOURS, OpeningHoursBundler(site.openingHours).getBundle())
                // Site group keys and pods are left out when null, while the plain string fields
                // around them are written even when null.
                if(site.siteGroupKeys !=null) {
                    this.bundle.putStringArrayList(KEY_SITEGROUP, ArrayList(site.siteGroupKeys))
                }
                this.bundle.putString(KEY_TELEPHONE, site.contactPhone)
                this.bundle.putString(KEY_ACCOUNT, site.accountKey)
                this.bundle.putString(KEY_EMAIL, site.contactEmail)
                this.bundle.putString(KEY_CONTACTNAME, site.contactName)
                this.bundle.putString(KEY_OPENINGDETAILS, site.openingDetails)
                this.bundle.putString(KEY_SITEKEY, site.siteKey)
                this.bundle.putParcelable(KEY_LOCATION, site.location)
                if(site.pods != null)
                    this.bundle.putStringArrayList(KEY_PODS, ArrayList(site.pods))
                // The hidden flag is written on every call, so a site bundle built here never
                // falls back to the Bundle default for it.
                this.bundle.putBoolean(KEY_HIDDEN, site.isHidden)
                this.bundle.putString(KEY_LOCATION_RADIUS, site.locationRadius)
                this.bundle.putBundle(KEY_ATTRIBUTES, AttributesBundler(site.attributes).getBundle())
            }else{
                bundle = null
            }
        }

        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // The Site is a SiteBundle over the given bundle. Nested address, hours and
                // attributes bundles are not unpacked here.
                this.site = SiteBundle(bundle)
            }else{
                this.site = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getSite() : Site?{
            return site
        }

        private companion object{
            const val KEY_ACCOUNT : String = "s.accountkey"
            const val KEY_ADDRESS: String = "s.address"
            const val KEY_CONTACTNAME: String = "s.contactname"
            const val KEY_DESCRIPTION: String = "s.desc"
            const val KEY_EMAIL: String = "s.email"
            const val KEY_HIDDEN: String = "s.hidden"
            const val KEY_IMAGEURL: String = "s.imageurl"
            const val KEY_LOCATION: String = "s.location"
            const val KEY_NAME: String = "s.name"
            const val KEY_OPENINGDETAILS: String = "s.openingdetails"
            const val KEY_OPENINGHOURS: String = "s.ohours"
            const val KEY_PODS: String = "s.pods"
            const val KEY_SITEGROUP: String = "s.sg"
            const val KEY_SITEKEY: String = "s.sitekey"
            const val KEY_TELEPHONE: String = "s.tel"
            const val KEY_LOCATION_RADIUS: String = "s.locationRadius"
            const val KEY_ATTRIBUTES: String = "s.attributes"
        }
    }

    /**
     * Pairs TermsAndConditions with a Bundle under "tc." keys for its key, name, details and
     * account. Offers and both scheme writers nest it.
     */
    @Keep
    internal class TermsAndConditionsBundler{
        private val termsAndConditions: TermsAndConditions?
        private val bundle: Bundle?

        constructor(termsAndConditions: TermsAndConditions?) {
            this.termsAndConditions = termsAndConditions
            if(termsAndConditions != null) {
                this.bundle = Bundle()
                this.bundle.putString(KEY_TC, termsAndConditions.termsAndConditionsKey);
                this.bundle.putString(KEY_NAME, termsAndConditions.name);
                this.bundle.putString(KEY_DETAILS, termsAndConditions.details);
                this.bundle.putString(KEY_ACCOUNT, termsAndConditions.accountKey);
            }else{
                bundle = null
            }
        }

        constructor(bundle: Bundle?) {
            this.bundle = bundle
            if(bundle != null) {
                // Uses the same RewardOfferBundle class as AddressBundler and AttributesBundler,
                // here with the selector 3.
                this.termsAndConditions = RewardOfferBundle(3, bundle)
            }else{
                this.termsAndConditions = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getTermsAndConditions() : TermsAndConditions?{
            return termsAndConditions
        }

        private companion object{
            const val KEY_TC : String= "tc.tc"
            const val KEY_NAME : String = "tc.name"
            const val KEY_DETAILS : String = "tc.details"
            const val KEY_ACCOUNT : String = "tc.account"
        }
    }

    /**
     * Pairs a Transaction with a Bundle under "tr." keys. Both scheme writers use it for each item
     * of "ls.transactions".
     */
    @Keep
    internal class TransactionBundler{
        private val transaction: Transaction?
        private val bundle: Bundle?

        constructor(transaction: Transaction?) {
            this.transaction = transaction
            if(transaction != null) {
                this.bundle = Bundle()
                this.bundle.putInt(KEY_VALUE, transaction.value)
                // The date is stored as epoch milliseconds and read back with Date(millis), so it
                // survives to the millisecond.
                this.bundle.putLong(KEY_DATE, transaction.transactionDate.time)
                this.bundle.putString(KEY_SITE, transaction.site)
                this.bundle.putString(KEY_DISPLAY_VALUE, transaction.displayValue)
                this.bundle.putString(KEY_TYPE, transaction.type)
            }else{
                this.bundle = null
            }
        }

        constructor(bundle: Bundle?){
            this.bundle = bundle
            if(bundle != null) {
                // Unlike the other bundlers, this one copies the values out into a new Transaction
                // at once, so later changes to the bundle do not reach it. The arguments go in the
                // order date, value, site, display value, type. A missing "tr.date" gives Date(0),
                // a missing "tr.value" gives 0, and a missing string gives null.
                this.transaction = Transaction(Date(bundle.getLong(KEY_DATE)), bundle.getInt(KEY_VALUE),
                    bundle.getString(KEY_SITE), bundle.getString(KEY_DISPLAY_VALUE), bundle.getString(KEY_TYPE))
            }else{
                this.transaction = null
            }
        }

        fun getBundle(): Bundle? {
            return bundle
        }

        fun getTransaction() : Transaction?{
            return transaction
        }

        private companion object{
            const val KEY_VALUE : String = "tr.value"
            const val KEY_DATE : String = "tr.date"
            const val KEY_SITE: String = "tr.site"
            const val KEY_DISPLAY_VALUE: String = "tr.displayValue"
            const val KEY_TYPE: String = "tr.type"
        }
    }
}
