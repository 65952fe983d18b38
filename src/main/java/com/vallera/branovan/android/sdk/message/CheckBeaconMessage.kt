package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Beacon

/**
 * Result of checkBeacon: the beacon the server knows, or the one that was passed in when the check
 * failed.
 */
class CheckBeaconMessage(val type: Type, val beacon: Beacon?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_NO_CONNECTION
    }
}
