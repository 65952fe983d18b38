package com.vallera.branovan.android.sdk.model

import serialization.Fallback
import serialization.WireName

import java.util.Locale

import kotlin.jvm.JvmStatic

interface WalletItem {

    enum class State {
        @WireName("DEFAULT")
        DEFAULT,
        @WireName("LOADED")
        LOADED,
        @WireName("UNLOADED")
        UNLOADED,
        @WireName("HIDDEN")
        HIDDEN,
        @Fallback UNKNOWN;

        companion object {

            @JvmStatic
            fun from(str: String?): State {
                // Case-insensitive match, so "loaded" gives LOADED; null or unknown input gives
                // UNKNOWN. Locale.ROOT avoids locale-specific casing.
                return values().firstOrNull { it.name == str?.uppercase(Locale.ROOT) } ?: UNKNOWN
            }
        }
    }

    val walletItemId: String
    val walletState: State
}
