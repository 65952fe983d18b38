package models

import android.os.Bundle
import com.vallera.branovan.android.client.whitelabel.lib.utils.MultiTypeHolder
import com.vallera.branovan.android.sdk.model.OfferAvailability
import com.vallera.branovan.android.sdk.model.OfferAvailabilities

/**
 * A model read from a Bundle; mode picks which model. The only mode is 11: the offer availabilities
 * that OfferBundler writes, one list of availability bundles a day under "o.mon" to "o.sun". The
 * holder turns each day's bundles back into availabilities; a day with no list gives null.
 */
class BundleModel(val mode: Int, val holder: MultiTypeHolder, val bundle: Bundle) : OfferAvailabilities {

    private fun day(key: String): List<OfferAvailability?>? {
        val bundles = bundle.getParcelableArrayList<Bundle>(key) ?: return null
        return with(holder) { bundles.toOfferAvailabilities() }
    }

    override fun getMonday(): List<OfferAvailability?>? = day("o.mon")

    override fun getTuesday(): List<OfferAvailability?>? = day("o.tue")

    override fun getWednesday(): List<OfferAvailability?>? = day("o.wed")

    override fun getThursday(): List<OfferAvailability?>? = day("o.thu")

    override fun getFriday(): List<OfferAvailability?>? = day("o.fri")

    override fun getSaturday(): List<OfferAvailability?>? = day("o.sat")

    override fun getSunday(): List<OfferAvailability?>? = day("o.sun")
}
