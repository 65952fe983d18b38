package com.vallera.branovan.android.lib.resource.util;

import C4.JsonGenerator;

import J4.SerializerProvider;
import J4.JsonSerializer;

import com.vallera.branovan.android.sdk.model.HeroImageDisplayMode;

import java.io.IOException;

public class HeroImageDisplayModeSerializer extends JsonSerializer<HeroImageDisplayMode>
{
  /**
   * Writes the exact constant name, which is the form the valueOf lookup in the deserializer
   * expects. A null value becomes JSON null.
   */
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
