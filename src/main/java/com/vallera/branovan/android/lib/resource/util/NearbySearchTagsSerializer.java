package com.vallera.branovan.android.lib.resource.util;

import C4.JsonGenerator;

import J4.SerializerProvider;
import J4.JsonSerializer;

import java.io.IOException;
import java.util.List;

public class NearbySearchTagsSerializer extends JsonSerializer<List<String>>
{

  /**
   * An empty list is written as null rather than [], so a reader cannot tell empty tags from
   * absent ones.
   */
  @Override
  public void serialize( final List<String> value, final JsonGenerator gen, final SerializerProvider serializers ) throws IOException
  {
    if ( value == null || value.isEmpty() )
    {
      gen.writeNull();
    }
    else
    {
      gen.writeStartArray();

      for ( final String item : value )
      {
        gen.writeString( item );
      }

      gen.writeEndArray();
    }
  }
}
