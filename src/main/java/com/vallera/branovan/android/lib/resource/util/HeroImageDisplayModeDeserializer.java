package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;
import C4.JsonToken;

import J4.DeserializationContext;
import J4.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode;

import java.io.IOException;

import xd.d_2;

public class HeroImageDisplayModeDeserializer extends JsonDeserializer<HeroImageDisplayMode>
{
  /**
   * Falls back to DEFAULT, never null, when the token is not a string or the name matches no
   * constant. valueOf is case-sensitive, so "default" fails.
   */
  @Override
  public HeroImageDisplayMode deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException
  {
    HeroImageDisplayMode displayMode = HeroImageDisplayMode.DEFAULT;

    if ( jp.z() == JsonToken.VALUE_STRING )
    {
      final String val = jp.P();
      d_2.a.b( "display mode is:%s", val );

      try
      {
        displayMode = HeroImageDisplayMode.valueOf( val );
      }
      catch ( final Exception ex )
      {
        d_2.a.k( ex, "Could not find enum constant for display mode:%s", val );
      }
    }

    return displayMode;
  }
}
