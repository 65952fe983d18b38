package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;
import C4.JsonToken;
import C4.l;

import J4.DeserializationContext;
import J4.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.IOException;

import xd.d_2;

public class HeroImageScreenDeserializer extends JsonDeserializer<HeroImageScreen>
{
  /**
   * Returns null for a non-string token or an unknown name. The lookup is case-sensitive, and a
   * failure is only logged, never thrown.
   */
  @Override
  public HeroImageScreen deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, l
  {
    if ( jp.z() == JsonToken.VALUE_STRING )
    {
      final String val = jp.P();
      d_2.a.b( "name is:" + val );

      try
      {
        return HeroImageScreen.valueOf( val );
      }
      catch ( final Exception ex )
      {
        d_2.a.k( ex, "Could not find enum constant for screen:" + val );
      }
    }

    return null;
  }
}
