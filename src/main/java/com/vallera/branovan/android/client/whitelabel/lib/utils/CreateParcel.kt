/*
 * Inline with a reified T, so each call site gets its own anonymous Creator, and crossinline lets
 * the lambda run inside that object.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * Builds a Parcelable.Creator whose createFromParcel is the given function.
 */
inline fun <reified T : Parcelable> createParcel(crossinline createFromParcel: (Parcel) -> T?): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T? = createFromParcel(source)
        // Returns a null-filled array of the requested size.
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
