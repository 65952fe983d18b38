package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;
import C4.JsonToken;
import C4.l;

import J4.DeserializationContext;
import J4.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.LoyaltySchemeCollectionType;

import java.io.IOException;

import xd.d_2;

public class LoyaltySchemeCollectionTypeDeserializer extends JsonDeserializer<LoyaltySchemeCollectionType>
{
  /**
   * Returns null, not an exception, when the token is not a string or the name matches no constant
   * exactly. valueOf is case-sensitive, and a failure is only logged.
   */
  @Override
  public LoyaltySchemeCollectionType deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, l
  {
    if ( jp.z() == JsonToken.VALUE_STRING )
    {
      final String val = jp.P();
      d_2.a.b( "name is:" + val );

      try
      {
        return LoyaltySchemeCollectionType.valueOf( val );
      }
      catch ( final Exception ex )
      {
        d_2.a.k( ex, "Could not find enum constant for LoyaltySchemeCollectionType:" + val );
      }
    }

    return null;
  }
}
