package com.vallera.branovan.android.client.whitelabel.lib.push

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import parcel.PayloadCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Parsed representation of a notification "style" object, which contains
 * visual style definitions for rich notifications, such as big-picture
 * notifications.
 */
@Keep
data class PushStylePayload(val type: String?, @JsonProperty("big_picture") val bigPicture: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written as type, then bigPicture, and the creator must read them back in that
     * same order. An extra field has to be added on both sides at matching positions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(bigPicture)
    }

    companion object {
        const val BIG_PICTURE_TYPE = "big_picture"

        // shared creator; 14 identifies this payload type
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<PushStylePayload> =
            PayloadCreator(14) as Parcelable.Creator<PushStylePayload>
    }
}
