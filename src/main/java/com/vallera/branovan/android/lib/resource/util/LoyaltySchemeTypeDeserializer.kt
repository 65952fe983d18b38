/*
 * Jackson deserializer that maps a JSON string to the LoyaltyScheme.Type constant of exactly that
 * name, falling back to UNKNOWN instead of failing.
 */
package com.vallera.branovan.android.lib.resource.util

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

import com.vallera.branovan.android.sdk.model.LoyaltyScheme

import timber.log.Timber

class LoyaltySchemeTypeDeserializer : JsonDeserializer<LoyaltyScheme.Type>() {
    override fun deserialize(parser: JsonParser, ctx: DeserializationContext): LoyaltyScheme.Type {
        // UNKNOWN stays the result for any token that is not a string, such as a number.
        var type = LoyaltyScheme.Type.UNKNOWN
        if (parser.currentToken === JsonToken.VALUE_STRING) {
            val str = parser.text
            Timber.d("type is: %s", str)
            try {
                // valueOf is case-sensitive and throws on any name that is not a constant;
                // catching it keeps UNKNOWN.
                type = LoyaltyScheme.Type.valueOf(str!!)
            } catch (e: Exception) {
                Timber.e(e, "Could not find enum constant for type: %s", str)
            }

        }

        return type
    }
}
