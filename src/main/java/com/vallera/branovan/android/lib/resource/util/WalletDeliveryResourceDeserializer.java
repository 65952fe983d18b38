/*
 * Builds the wallet from a JSON array whose elements differ in kind, picking each element's target
 * class from its "type" field. The array is read into a tree with the shared object mapper, and
 * each element is converted on its own: "MONETARY" becomes an OfferDeliveryResource, and "STAMP",
 * "POINT" or "STORED_VALUE" a LoyaltySchemeBalanceResource. The result is a List<Object> holding
 * both classes in array order.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.core.JsonParser;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import branovan.support.BranovanUtils;

import com.fasterxml.jackson.databind.node.ValueNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDeliveryResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WalletDeliveryResourceDeserializer extends JsonDeserializer<List<Object>>
{
  @Override
  public List<Object> deserialize( final JsonParser p, final DeserializationContext ctxt ) throws IOException
  {
    final List<Object> deserializedItems = new ArrayList<>();

    final ObjectMapper jm = BranovanUtils.getObjectMapper();

    final JsonNode node = jm.readTree( p );
    Timber.d( "TreeNode size: %s", node.size() );

    // Each element has its own try block, so one that is malformed or fails to bind is logged and
    // dropped without losing the rest: an array of three with one broken element returns two
    // items.
    for ( int i = 0, size = node.size(); i < size; i++ )
    {
      Object value = null;

      try
      {
        final JsonNode curElement = node.get( i );
        final JsonNode typeNode = curElement.get( "type" );
        // only a value node carries the type name; ordinals 0, 3 and 6 are skipped
        final int typeNodeKind = typeNode != null ? typeNode.getNodeType().ordinal() : -1;

        if ( typeNode != null && typeNodeKind != 0 && typeNodeKind != 3 && typeNodeKind != 6 )
        {
          final String type = ( ( ValueNode ) typeNode ).asText();
          Timber.d( "Type: %s", type );
          // Matching ignores case, so "monetary" and "Stored_Value" are accepted too; any other
          // type, such as "trail", is logged together with its node and left out.
          if ( type.equalsIgnoreCase( "MONETARY" ) )
          {
            // traverse() gives a parser over the element's tree, letting the mapper bind it as if
            // reading the original JSON.
            value = jm.readValue( ( ( ObjectNode ) curElement ).traverse(), OfferDeliveryResource.class );
          }
          else if ( type.equalsIgnoreCase( "STAMP" ) || type.equalsIgnoreCase( "POINT" ) || type.equalsIgnoreCase( "STORED_VALUE" ) )
          {
            value = jm.readValue( ( ( ObjectNode ) curElement ).traverse(), LoyaltySchemeBalanceResource.class );
          }
          else
          {
            Timber.w( "Unknown type, not deserializing: %s, node: %s", type, curElement );
          }
        }
        else
        {
          Timber.d( "No type node: %s", curElement );
        }

        // value stays null for an unknown or missing type, so only elements that were bound reach
        // the list.
        if ( value != null )
        {
          deserializedItems.add( value );
          Timber.d( "Deserialized value of type: %s", value.getClass() );
        }
      }
      catch ( final Exception ex )
      {
        Timber.e( ex, "Could not deserialize!" );
      }
    }

    Timber.d( "Returning wallet of size [%s]", deserializedItems.size() );

    return deserializedItems;

  }
}
