/*
 * Turns a JSON array of mixed nearby items into a list of typed objects, choosing each element's
 * class from its "type" field. The whole value is read into a tree with the shared object mapper,
 * then each element is converted on its own: "monetary" becomes an OfferResource, and "stamp" or
 * "point" a LoyaltySchemeResource. Elements with an unknown or missing type are skipped, so the
 * List<Object> holds entries of both classes in array order.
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

import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NearbyDeserializer extends JsonDeserializer<List<Object>>
{
  @Override
  public List<Object> deserialize( final JsonParser p, final DeserializationContext ctxt ) throws IOException
  {
    final List<Object> deserializedNearby = new ArrayList<>();
    final ObjectMapper jm = BranovanUtils.getObjectMapper();
    final JsonNode node = jm.readTree( p );

    Timber.d( "TreeNode size: " + node.size() );

    // size() counts the array's elements. Each element is handled in its own try block, so a
    // malformed one is logged and dropped while the rest are still returned.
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
          Timber.d( "Type:" + type );
          // Type names match ignoring case: [{"type":"MONETARY"}, {"type":"Stamp"},
          // {"type":"trail"}] gives an OfferResource and a LoyaltySchemeResource, and the "trail"
          // element is logged and left out.
          if ( type.equalsIgnoreCase( "monetary" ) )
          {
            // traverse() opens a fresh parser over the element's tree, so the mapper binds it as
            // if reading raw JSON.
            value = jm.readValue( ( ( ObjectNode ) curElement ).traverse(), OfferResource.class );
          }
          else if ( type.equalsIgnoreCase( "stamp" ) || type.equalsIgnoreCase( "point" ) )
          {
            value = jm.readValue( ( ( ObjectNode ) curElement ).traverse(), LoyaltySchemeResource.class );
          }
          else
          {
            Timber.w( "Unknown type, not deserializing: " + type );
          }
        }
        else
        {
          Timber.d( "No type node: %s", curElement );
        }

        if ( value != null )
        {
          deserializedNearby.add( value );
          Timber.d( "Deserialized value of type: " + value.getClass() );
        }
      }
      catch ( final Exception ex )
      {
        Timber.e( ex, "Could not deserialize!" );
      }
    }

    Timber.d( "Returning nearby of size [%s]", deserializedNearby.size() );
    return deserializedNearby;
  }
}
