package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;

import J4.DeserializationContext;
import J4.JsonDeserializer;
import J4.JsonNode;
import J4.w_2;

import branovan.support.BranovanUtils;

import Y4.A_2;
import Y4.b_2;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xd.d_2;

/**
 * Reads a JSON array of mixed items and keeps, in input order, only those whose type node names a
 * known kind.
 */
public class NearbyDeserializer extends JsonDeserializer<List<Object>>
{
  @Override
  public List<Object> deserialize( final JsonParser p, final DeserializationContext ctxt ) throws IOException
  {
    final List<Object> deserializedNearby = new ArrayList<>();
    final w_2 jm = BranovanUtils.getObjectMapper();
    final JsonNode node = jm.j( p );

    d_2.a.b( "TreeNode size: " + node.size() );

    for ( int i = 0, size = node.size(); i < size; i++ )
    {
      Object value = null;
      // Each element is tried on its own. An exception is logged and that element is dropped, so
      // one bad item never empties the whole list.
      try
      {
        final JsonNode curElement = node.q( i );
        final JsonNode typeNode = curElement.p();
        // only a value node carries the type name; ordinals 0, 3 and 6 are skipped
        final int typeNodeKind = typeNode != null ? typeNode.getNodeType().ordinal() : -1;

        if ( typeNode != null && typeNodeKind != 0 && typeNodeKind != 3 && typeNodeKind != 6 )
        {
          final String type = ( ( A_2 ) typeNode ).e();
          d_2.a.b( "Type:" + type );
          // Type names match regardless of case. "monetary" gives OfferResource, and "stamp" or
          // "point" gives LoyaltySchemeResource. Any other name is logged and skipped.
          if ( type.equalsIgnoreCase( "monetary" ) )
          {
            value = jm.k( ( ( b_2 ) curElement ).y(), OfferResource.class );
          }
          else if ( type.equalsIgnoreCase( "stamp" ) || type.equalsIgnoreCase( "point" ) )
          {
            value = jm.k( ( ( b_2 ) curElement ).y(), LoyaltySchemeResource.class );
          }
          else
          {
            d_2.a.m( "Unknown type, not deserializing: " + type );
          }
        }
        else
        {
          d_2.a.b( "No type node: %s", curElement );
        }

        if ( value != null )
        {
          deserializedNearby.add( value );
          d_2.a.b( "Deserialized value of type: " + value.getClass() );
        }
      }
      catch ( final Exception ex )
      {
        d_2.a.d( ex, "Could not deserialize!" );
      }
    }

    d_2.a.b( "Returning nearby of size [%s]", deserializedNearby.size() );
    return deserializedNearby;
  }
}
