/*
 * Describes a wallet item by its id and state, where the state enum falls back to UNKNOWN for
 * unrecognized input in both the Jackson and string paths.
 */
package com.vallera.branovan.android.sdk.model

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.Locale

import kotlin.jvm.JvmStatic

interface WalletItem {

    enum class State {
        @JsonProperty("DEFAULT")
        DEFAULT,
        @JsonProperty("LOADED")
        LOADED,
        @JsonProperty("UNLOADED")
        UNLOADED,
        @JsonProperty("HIDDEN")
        HIDDEN,
        /**
         * Jackson maps unrecognized text here only when the mapper enables
         * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
         */
        @JsonEnumDefaultValue UNKNOWN;

        companion object {

            @JvmStatic
            fun from(str: String?): State {
                // Matching ignores case, so "loaded" gives LOADED, while null or "gone" gives
                // UNKNOWN; Locale.ROOT keeps the uppercasing independent of the device locale.
                return values().firstOrNull { it.name == str?.uppercase(Locale.ROOT) } ?: UNKNOWN
            }
        }
    }

    val walletItemId: String
    val walletState: State
}
