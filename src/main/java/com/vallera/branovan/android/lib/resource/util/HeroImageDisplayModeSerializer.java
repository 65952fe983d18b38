/*
 * Writes a hero image display mode as its enum constant name, the same text the matching
 * deserializer passes to valueOf, so a value round-trips; a null value is written as JSON null.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonGenerator;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonSerializer;

import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode;

import java.io.IOException;

public class HeroImageDisplayModeSerializer extends JsonSerializer<HeroImageDisplayMode>
{
  @Override
  public void serialize( final HeroImageDisplayMode value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException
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
