/*
 * Reads a reward event type from a JSON string that names an enum constant exactly. Unknown or
 * differently cased text and non-string tokens give null instead of an error.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import com.vallera.branovan.android.sdk.model.RewardEventType;

import java.io.IOException;

import timber.log.Timber;

public class RewardEventTypeDeserializer extends JsonDeserializer<RewardEventType>
{
  @Override
  public RewardEventType deserialize( final JsonParser jp, final DeserializationContext ctxt ) throws IOException, JsonProcessingException
  {
    if ( jp.currentToken() == JsonToken.VALUE_STRING )
    {
      final String val = jp.getText();
      Timber.d( "type is:" + val );

      try
      {
        // valueOf throws IllegalArgumentException on an unknown name; the catch logs it and falls
        // through to the null return.
        return RewardEventType.valueOf( val );
      }
      catch ( final Exception ex )
      {
        Timber.w( ex, "Could not find enum constant for type:" + val );
      }
    }

    return null;
  }
}
