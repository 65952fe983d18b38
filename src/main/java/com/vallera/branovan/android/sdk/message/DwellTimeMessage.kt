package com.vallera.branovan.android.sdk.message

import com.vallera.branovan.android.sdk.model.Beacon

/**
 * Result of reportDwellTime: the beacon the server answered with.
 */
class DwellTimeMessage(val type: Type, val beacon: Beacon?) : BaseMessage() {
    enum class Type {
        SUCCESS,
        FAILED,
        FAILED_INVALID
    }
}
