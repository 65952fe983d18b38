package com.vallera.branovan.android.client.whitelabel.lib.model

import B4.I_2
import androidx.annotation.Keep

/**
 * Omitted values fall back to a top image and a single expiry date.
 */
@Keep
data class CardLayout(

    @I_2("image_position")
    val imagePosition: ImagePosition = ImagePosition.TOP,

    @I_2("expiry_date")
    val expiryDateMode: ExpiryDateMode = ExpiryDateMode.SINGLE
) {

    @Keep
    enum class ImagePosition(val value: String) {

        @I_2("top") TOP("top"),

        @I_2("left") LEFT("left")
    }

    @Keep
    enum class ExpiryDateMode(val value: String) {

        @I_2("single") SINGLE("single"),

        @I_2("pair") PAIR("pair")
    }
}
