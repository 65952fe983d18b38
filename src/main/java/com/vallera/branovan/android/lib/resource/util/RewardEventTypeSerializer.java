package com.vallera.branovan.android.lib.resource.util;

import C4.JsonGenerator;
import C4.l;

import J4.SerializerProvider;
import J4.JsonSerializer;

import com.vallera.branovan.android.sdk.model.RewardEventType;

import java.io.IOException;

public class RewardEventTypeSerializer extends JsonSerializer<RewardEventType>
{

  /**
   * Writes the exact constant name that RewardEventTypeDeserializer looks up. A null value becomes
   * JSON null.
   */
  @Override
  public void serialize( final RewardEventType value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException, l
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
