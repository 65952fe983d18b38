package app.parcel

import android.os.Parcel
import android.os.Parcelable
import app.hero.RegisterFragmentConfiguration
import com.vallera.branovan.android.client.whitelabel.lib.utils.DisplayAttributes

/**
 * Parcelable creator shared by several classes; the kind picks which class it reads. Kind 6 reads
 * a RegisterFragmentConfiguration, in the order its writeToParcel writes it.
 */
class ParcelableCreator<T>(val kind: Int) : Parcelable.Creator<T> {

    @Suppress("UNCHECKED_CAST")
    override fun createFromParcel(parcel: Parcel): T {
        return when (kind) {
            6 -> RegisterFragmentConfiguration(
                parcel.createStringArrayList() ?: arrayListOf(),
                parcel.createStringArrayList() ?: arrayListOf(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                // A 0/1 flag tells whether nested attributes follow.
                if (parcel.readInt() != 0) DisplayAttributes.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            ) as T
            else -> throw IllegalStateException("No parcelable of kind $kind")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> {
        return when (kind) {
            6 -> arrayOfNulls<RegisterFragmentConfiguration>(size) as Array<T?>
            else -> throw IllegalStateException("No parcelable of kind $kind")
        }
    }
}
