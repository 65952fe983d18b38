/*
 * Reads a hero image display mode from a JSON string by its exact enum constant name, falling back
 * to DEFAULT instead of failing.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode;

import java.io.IOException;

import timber.log.Timber;

public class HeroImageDisplayModeDeserializer extends JsonDeserializer<HeroImageDisplayMode>
{
  @Override
  public HeroImageDisplayMode deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException
  {
    HeroImageDisplayMode displayMode = HeroImageDisplayMode.DEFAULT;

    // Any other token, such as a number or null, keeps DEFAULT, and a string that matches no
    // constant exactly, including a case mismatch, is logged and also yields DEFAULT.
    if ( jp.currentToken() == JsonToken.VALUE_STRING )
    {
      final String val = jp.getText();
      Timber.d( "display mode is:%s", val );

      try
      {
        displayMode = HeroImageDisplayMode.valueOf( val );
      }
      catch ( final Exception ex )
      {
        Timber.w( ex, "Could not find enum constant for display mode:%s", val );
      }
    }

    return displayMode;
  }
}
