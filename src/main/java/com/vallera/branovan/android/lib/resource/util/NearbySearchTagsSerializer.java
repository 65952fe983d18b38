/*
 * Writes a list of search tags as a JSON array of strings in list order, so "cafe" and "bakery"
 * become ["cafe","bakery"]. An empty list, like a null one, is written as JSON null rather than
 * [].
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonGenerator;

import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.JsonSerializer;

import java.io.IOException;
import java.util.List;

public class NearbySearchTagsSerializer extends JsonSerializer<List<String>>
{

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
