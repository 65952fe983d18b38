package com.vallera.branovan.android.sdk.model

/**
 * What the app should do after a redemption: open a screen or resource and/or show a message.
 */
interface Action {
    val screen: String?
    val resource: String?
    val message: String?
}
