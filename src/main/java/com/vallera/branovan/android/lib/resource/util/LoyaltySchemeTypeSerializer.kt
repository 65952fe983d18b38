/*
 * Jackson serializer that writes a LoyaltyScheme.Type as its constant name, the form the matching
 * deserializer reads back.
 */
package com.vallera.branovan.android.lib.resource.util

import com.fasterxml.jackson.core.JsonGenerator

import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

import com.vallera.branovan.android.sdk.model.LoyaltyScheme

class LoyaltySchemeTypeSerializer : JsonSerializer<LoyaltyScheme.Type>() {

    override fun serialize(type: LoyaltyScheme.Type?, gen: JsonGenerator, provider: SerializerProvider) {
        // A null type becomes JSON null rather than a string.
        if (type == null) {
            gen.writeNull()
        } else {
            gen.writeString(type.name)
        }
    }
}
