/*
 * Writes a reward event type as its enum constant name, the same text RewardEventTypeDeserializer
 * passes back to valueOf, so values round-trip; a null value is written as JSON null.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonSerializer;

import com.vallera.branovan.android.sdk.model.RewardEventType;

import java.io.IOException;

public class RewardEventTypeSerializer extends JsonSerializer<RewardEventType>
{

  @Override
  public void serialize( final RewardEventType value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException, JsonProcessingException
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
