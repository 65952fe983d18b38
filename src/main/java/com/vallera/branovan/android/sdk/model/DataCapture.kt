package com.vallera.branovan.android.sdk.model

/**
 * Profile fields a hero image asks the consumer to fill in, with the message shown for it.
 */
interface DataCapture {
    val fields: List<String>
    val message: String?
}
