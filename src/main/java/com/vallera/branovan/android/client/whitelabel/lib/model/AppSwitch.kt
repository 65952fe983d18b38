/*
 * Mutable holder pairing a channel key with a title; both start null.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model

import androidx.annotation.Keep

@Keep
class AppSwitch {

    var channelKey: String? = null

    var title: String? = null
}
