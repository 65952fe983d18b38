/*
 * Reads a hero image screen from a JSON string that must equal one of the enum constant names
 * exactly; anything else yields null rather than an error.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.IOException;

import timber.log.Timber;

public class HeroImageScreenDeserializer extends JsonDeserializer<HeroImageScreen>
{
  @Override
  public HeroImageScreen deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, JsonProcessingException
  {
    // A non-string token returns null. An unknown or differently cased name is logged as a warning
    // and also returns null.
    if ( jp.currentToken() == JsonToken.VALUE_STRING )
    {
      final String val = jp.getText();
      Timber.d( "name is:" + val );

      try
      {
        return HeroImageScreen.valueOf( val );
      }
      catch ( final Exception ex )
      {
        Timber.w( ex, "Could not find enum constant for screen:" + val );
      }
    }

    return null;
  }
}
