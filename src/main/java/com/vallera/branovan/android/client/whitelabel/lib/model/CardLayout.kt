/*
 * Jackson model for a card layout: image_position and expiry_date map to enum constants by their
 * JsonProperty names, and default to TOP and SINGLE.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model

import com.fasterxml.jackson.annotation.JsonProperty
import androidx.annotation.Keep

@Keep
data class CardLayout(

    @JsonProperty("image_position")
    val imagePosition: ImagePosition = ImagePosition.TOP,

    @JsonProperty("expiry_date")
    val expiryDateMode: ExpiryDateMode = ExpiryDateMode.SINGLE
) {

    /**
     * value holds the same text as each constant's JsonProperty name.
     */
    @Keep
    enum class ImagePosition(val value: String) {

        @JsonProperty("top") TOP("top"),

        @JsonProperty("left") LEFT("left")
    }

    @Keep
    enum class ExpiryDateMode(val value: String) {

        @JsonProperty("single") SINGLE("single"),

        @JsonProperty("pair") PAIR("pair")
    }
}
