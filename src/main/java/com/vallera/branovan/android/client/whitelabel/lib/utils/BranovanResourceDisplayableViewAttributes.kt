package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.IdRes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stores view attributes to be displayed for the given resource.
 *
 * @property validityTitle title describing the validity of the resource
 * @property validityDate the date the resource will be valid from, in form of [Date]
 * @property hasColorChanges signifies whether the colors should be changed for the resource view
 * @property contentBackgroundColor the background prop of the resource view
 * @property validityDateDisplayStr text shown for the validity date instead of the formatted [validityDate], if set
 */
data class BranovanResourceDisplayableViewAttributes(
    val validityTitle: String?,
    val validityDate: Date?,
    val hasColorChanges: Boolean,
    val contentBackgroundColor: Int,
    val validityDateDisplayStr: String?
) : Parcelable {
    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        // No file descriptors or other special objects are written.
        return 0
    }

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // The order must match CREATOR. The strings and the date may be null, since writeString
        // and writeSerializable accept null.
        with(dest) {
            writeString(validityTitle)
            writeSerializable(validityDate)
            writeInt(if (hasColorChanges) 1 else 0)
            writeInt(contentBackgroundColor)
            writeString(validityDateDisplayStr)
        }
    }

    /**
     * Apply the [contentBackgroundColor] to the background color of [view] if [hasColorChanges]
     * @param view
     */
    fun applyBackground(view: View?) {
        // When hasColorChanges is false, contentBackgroundColor is ignored whatever it holds. A
        // null view does nothing.
        if (hasColorChanges){
            view?.setBackgroundColor(contentBackgroundColor)
        }
    }

    /**
     * Apply the [contentBackgroundColor] to the background color of the child of [view] with [viewId] if [hasColorChanges]
     * @param view
     * @param viewId the id of the child to be given the background color
     */
    fun applyBackgroundToChild(view: View?, @IdRes viewId: Int) {
        if (hasColorChanges){
            // A null view or a missing child does nothing.
            val it = view?.findViewById<View>(viewId)
            it?.setBackgroundColor(contentBackgroundColor)
        }
    }

    /**
     * String representation of the validity date
     *
     * @return [validityDateDisplayStr] if set, else [validityDate] formatted as text, or null if both are null
     */
    fun getValidityDateText(): String? {
        // The display string wins even when a date is set. The formatter is built per call in the
        // default time zone, giving day, month and four-digit year separated by slashes.
        // Locale.ENGLISH keeps the digits the same on every device locale.
        return validityDateDisplayStr ?: validityDate?.let {
            SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.ENGLISH
            ).format(it)
        }
    }

    companion object {
        /**
         * {@inheritDoc}
         */
        @JvmField
        val CREATOR = createParcel { createFromParcel ->
            BranovanResourceDisplayableViewAttributes(
                validityTitle=createFromParcel.readString(),
                validityDate=createFromParcel.readSerializable() as Date?,
                hasColorChanges=createFromParcel.readInt()==1,
                contentBackgroundColor=createFromParcel.readInt(),
                validityDateDisplayStr=createFromParcel.readString()
            )
        }
    }
}
