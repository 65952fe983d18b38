package com.vallera.branovan.android.client.whitelabel.lib.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One additional text field of the registration form, read from the configuration's texts JSON.
 * [name] is the consumer attribute it writes; [text] is the hint.
 */
@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
class AdditionalText {

    var name: String = ""

    var label: String? = null

    var text: String? = null

    var mandatory: Boolean = false

    var editable: Boolean = true
}
