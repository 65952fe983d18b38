/*
 * Reads a loyalty scheme collection type from a JSON string that matches a constant name exactly.
 * Unknown text or a non-string token returns null instead of failing.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;

import java.io.IOException;

import timber.log.Timber;

public class LoyaltySchemeCollectionTypeDeserializer extends JsonDeserializer<LoyaltySchemeCollectionType>
{
  @Override
  public LoyaltySchemeCollectionType deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, JsonProcessingException
  {
    // "ANY" maps to ANY, while "any" or an unknown name is logged and, like a number or null
    // token, gives null.
    if ( jp.currentToken() == JsonToken.VALUE_STRING )
    {
      final String val = jp.getText();
      Timber.d( "name is:" + val );

      try
      {
        return LoyaltySchemeCollectionType.valueOf( val );
      }
      catch ( final Exception ex )
      {
        Timber.w( ex, "Could not find enum constant for LoyaltySchemeCollectionType:" + val );
      }
    }

    return null;
  }
}
