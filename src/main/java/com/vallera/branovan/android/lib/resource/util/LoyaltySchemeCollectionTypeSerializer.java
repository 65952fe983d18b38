/*
 * Writes a loyalty scheme collection type as its constant name, the exact text
 * LoyaltySchemeCollectionTypeDeserializer accepts back, so a value such as ORDERED round-trips
 * unchanged; null is written as JSON null.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonSerializer;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;

import java.io.IOException;

public class LoyaltySchemeCollectionTypeSerializer extends JsonSerializer<LoyaltySchemeCollectionType>
{

  @Override
  public void serialize( final LoyaltySchemeCollectionType value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException, JsonProcessingException
  {
    if ( value == null )
    {
      gen.writeNull();
    }
    else
    {
      gen.writeString( value.name() );
    }
  }
}
