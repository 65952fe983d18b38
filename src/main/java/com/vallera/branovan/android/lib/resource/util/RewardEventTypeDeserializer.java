package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;
import C4.JsonToken;
import C4.l;

import J4.DeserializationContext;
import J4.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.RewardEventType;

import java.io.IOException;

import xd.d_2;

public class RewardEventTypeDeserializer extends JsonDeserializer<RewardEventType>
{
  /**
   * Returns null when the token is not a string or the name has no exact constant match. valueOf
   * is case-sensitive, and the failure is only logged.
   */
  @Override
  public RewardEventType deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, l
  {
    if ( jp.z() == JsonToken.VALUE_STRING )
    {
      final String val = jp.P();
      d_2.a.b( "type is:" + val );

      try
      {
        return RewardEventType.valueOf( val );
      }
      catch ( final Exception ex )
      {
        d_2.a.k( ex, "Could not find enum constant for type:" + val );
      }
    }

    return null;
  }
}
