package picker

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of a selection dialog: the shown title, the key reported back when chosen (the site key
 * for sites, the value itself for plain lists), and optional subtitle, detail and search text.
 * Travels in the dialog's argument and result bundles.
 */
data class SelectionItem(
    val title: String,
    val key: String? = null,
    val subtitle: String? = null,
    val detail: String? = null,
    val searchText: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(key)
        parcel.writeString(subtitle)
        parcel.writeString(detail)
        parcel.writeString(searchText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectionItem> = object : Parcelable.Creator<SelectionItem> {
            override fun createFromParcel(parcel: Parcel) = SelectionItem(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<SelectionItem?> = arrayOfNulls(size)
        }
    }
}
