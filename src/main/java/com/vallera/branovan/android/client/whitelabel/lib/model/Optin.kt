package com.vallera.branovan.android.client.whitelabel.lib.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One opt-in field of the registration form, read from the configuration's opt-ins JSON. [type] is
 * "radio" or "checkbox"; [name] is the consumer attribute it writes.
 */
@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
class Optin {

    var name: String = ""

    var label: String? = null

    var text: String? = null

    var type: String? = null

    var mandatory: Boolean = false

    var editable: Boolean = true
}
