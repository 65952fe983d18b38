package com.vallera.branovan.android.lib.resource.util;

import C4.JsonGenerator;
import C4.l;

import J4.SerializerProvider;
import J4.JsonSerializer;

import com.vallera.branovan.android.sdk.model.HeroImageScreen;

import java.io.IOException;

public class HeroImageScreenSerializer extends JsonSerializer<HeroImageScreen>
{

  /**
   * Writes the constant name so HeroImageScreenDeserializer can read it back. A null value is
   * written as JSON null.
   */
  @Override
  public void serialize( final HeroImageScreen value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException, l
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
