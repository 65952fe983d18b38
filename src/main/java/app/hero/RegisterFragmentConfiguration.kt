/*
 * Carries register-screen settings between components as a Parcelable. writeToParcel writes every
 * field in a fixed order: booleans as 1 or 0 ints, and the nullable DisplayAttributes behind a 1/0
 * presence flag. The creator in CREATOR must read the fields back in that same order.
 */
package app.hero

import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelableCreator
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

data class RegisterFragmentConfiguration(
    val registrationFields: List<String>,
    val mandatoryFields: List<String>,
    val message: String?,
    val hideCloseButton: Boolean,
    val hideLogoutButton: Boolean,
    val continueWithHeroKey: String?,
    val continueWithHeroDisplayAttributes: DisplayAttributes?,
    val bannerButtonTitle: String?,
    val saveButtonTitle: String?,
    val hideSectionHeaders: Boolean
) : Parcelable {

    override fun toString(): String {
        return "RegisterFragmentConfiguration(registrationFields=$registrationFields, mandatoryFields=$mandatoryFields, message=$message, hideCloseButton=$hideCloseButton, hideLogoutButton=$hideLogoutButton, continueWithHeroKey=$continueWithHeroKey, continueWithHeroDisplayAttributes=$continueWithHeroDisplayAttributes, bannerButtonTitle=$bannerButtonTitle, saveButtonTitle=$saveButtonTitle, hideSectionHeaders=$hideSectionHeaders)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(registrationFields)
        parcel.writeStringList(mandatoryFields)
        parcel.writeString(message)
        // Booleans go out as 1 for true and 0 for false.
        parcel.writeInt(if (hideCloseButton) 1 else 0)
        parcel.writeInt(if (hideLogoutButton) 1 else 0)
        parcel.writeString(continueWithHeroKey)
        // The flag comes first so the reader knows whether DisplayAttributes data follows; 0 means
        // the value was null and nothing else is written for it.
        if (continueWithHeroDisplayAttributes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            continueWithHeroDisplayAttributes.writeToParcel(parcel, flags)
        }
        parcel.writeString(bannerButtonTitle)
        parcel.writeString(saveButtonTitle)
        parcel.writeInt(if (hideSectionHeaders) 1 else 0)
    }

    companion object {
        /**
         * Whatever this creator builds must read the parcel in the order writeToParcel writes it,
         * or later fields are misread.
         */
        @JvmField
        val CREATOR : Parcelable.Creator<RegisterFragmentConfiguration> = ParcelableCreator(6)
    }
}
