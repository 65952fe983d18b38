/*
 * Writes a hero image screen as its enum constant name, which HeroImageScreenDeserializer reads
 * back through valueOf, so the two form a matching pair; a null value is written as JSON null.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonSerializer;

import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.IOException;

public class HeroImageScreenSerializer extends JsonSerializer<HeroImageScreen>
{

  @Override
  public void serialize( final HeroImageScreen value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException, JsonProcessingException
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
