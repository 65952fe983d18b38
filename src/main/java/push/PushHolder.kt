package push

import android.os.Parcel
import android.os.Parcelable
import com.vallera.branovan.android.client.whitelabel.lib.push.PushStylePayload

/**
 * What the app shows for a push (or a beacon, see app.push.BeaconMapper): the screen and resource
 * to open, the texts, the badge and points, and whether the notification is shown expanded. It
 * travels to the main activity in an intent extra.
 */
data class PushHolder(
    val screen: String?,
    val action: String?,
    val title: String?,
    val screenTitle: String?,
    val resource: String?,
    val alert: String?,
    val badgeCount: Int?,
    val points: Int?,
    val siteKey: String?,
    val isPost: Boolean,
    val expanded: Boolean,
    val source: PushSource,
    val stylePayload: PushStylePayload?,
) : Parcelable {

    override fun describeContents(): Int = 0

    /** Fields are written in constructor order; CREATOR reads them back in the same order. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(screen)
        dest.writeString(action)
        dest.writeString(title)
        dest.writeString(screenTitle)
        dest.writeString(resource)
        dest.writeString(alert)
        dest.writeValue(badgeCount)
        dest.writeValue(points)
        dest.writeString(siteKey)
        dest.writeInt(if (isPost) 1 else 0)
        dest.writeInt(if (expanded) 1 else 0)
        dest.writeString(source.name)
        dest.writeParcelable(stylePayload, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushHolder> = object : Parcelable.Creator<PushHolder> {
            override fun createFromParcel(source: Parcel): PushHolder = PushHolder(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readInt() != 0,
                source.readInt() != 0,
                PushSource.valueOf(source.readString()!!),
                source.readParcelable(PushStylePayload::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<PushHolder?> = arrayOfNulls(size)
        }
    }
}
