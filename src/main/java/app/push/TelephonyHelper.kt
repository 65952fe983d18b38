package app.push

import android.content.Context
import app.country.CountryCode
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.lang.ref.WeakReference

/**
 * Built as TelephonyHelper(context, 11) by the registration form: the context, held weakly, for
 * reading the SIM's country, and the countries with their dialling prefixes, so the form can
 * show the prefix of the SIM's country next to the mobile number.
 */
class TelephonyHelper(context: Context, @JvmField val mode: Int) {
    @JvmField val contextRef: WeakReference<Context> = WeakReference(context)

    /** Every region the phone number metadata knows, with "+" and its calling code. */
    val countries: Array<CountryCode> by lazy {
        val util = PhoneNumberUtil.getInstance()
        util.supportedRegions.sorted()
            .map { CountryCode(it, "+" + util.getCountryCodeForRegion(it)) }
            .toTypedArray()
    }
}
