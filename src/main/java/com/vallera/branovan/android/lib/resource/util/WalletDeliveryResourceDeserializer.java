package com.vallera.branovan.android.lib.resource.util;

import C4.JsonParser;

import J4.DeserializationContext;
import J4.JsonDeserializer;
import J4.JsonNode;
import J4.w_2;

import branovan.support.BranovanUtils;

import Y4.A_2;
import Y4.b_2;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xd.d_2;

/**
 * Works like NearbyDeserializer but yields OfferDeliveryResource and LoyaltySchemeBalanceResource
 * items, and also accepts STORED_VALUE as a balance type.
 */
public class WalletDeliveryResourceDeserializer extends JsonDeserializer<List<Object>>
{
  @Override
  public List<Object> deserialize( final JsonParser p, final DeserializationContext ctxt ) throws IOException
  {
    final List<Object> deserializedItems = new ArrayList<>();

    final w_2 jm = BranovanUtils.getObjectMapper();

    final JsonNode node = jm.j( p );
    d_2.a.b( "TreeNode size: %s", node.size() );

    for ( int i = 0, size = node.size(); i < size; i++ )
    {
      Object value = null;

      // Failures stay per element. The exception is logged, the element is dropped and the loop
      // moves on, so the result may be shorter than the input array.
      try
      {
        final JsonNode curElement = node.q( i );
        final JsonNode typeNode = curElement.p();
        // only a value node carries the type name; ordinals 0, 3 and 6 are skipped
        final int typeNodeKind = typeNode != null ? typeNode.getNodeType().ordinal() : -1;

        if ( typeNode != null && typeNodeKind != 0 && typeNodeKind != 3 && typeNodeKind != 6 )
        {
          final String type = ( ( A_2 ) typeNode ).e();
          d_2.a.b( "Type: %s", type );
          // Matching ignores case, so "monetary" equals "MONETARY". Names outside these four are
          // logged together with their node and left out.
          if ( type.equalsIgnoreCase( "MONETARY" ) )
          {
            value = jm.k( ( ( b_2 ) curElement ).y(), OfferDeliveryResource.class );
          }
          else if ( type.equalsIgnoreCase( "STAMP" ) || type.equalsIgnoreCase( "POINT" ) || type.equalsIgnoreCase( "STORED_VALUE" ) )
          {
            value = jm.k( ( ( b_2 ) curElement ).y(), LoyaltySchemeBalanceResource.class );
          }
          else
          {
            d_2.a.m( "Unknown type, not deserializing: %s, node: %s", type, curElement );
          }
        }
        else
        {
          d_2.a.b( "No type node: %s", curElement );
        }

        if ( value != null )
        {
          deserializedItems.add( value );
          d_2.a.b( "Deserialized value of type: %s", value.getClass() );
        }
      }
      catch ( final Exception ex )
      {
        d_2.a.d( ex, "Could not deserialize!" );
      }
    }

    d_2.a.b( "Returning wallet of size [%s]", deserializedItems.size() );

    return deserializedItems;

  }
}
