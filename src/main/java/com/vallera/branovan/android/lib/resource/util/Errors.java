/*
 * Turns the error body of a failed command into a list of code and description pairs. parse reads
 * the body bytes with the shared object mapper into a LoginRegistrationErrorResource, and toErrors
 * walks its errors map to build one Error per entry whose key is a whole number. A parse failure
 * is logged and swallowed rather than thrown, so the result is a list that may be empty.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.vallera.branovan.android.lib.resource.incentifi.LoginRegistrationErrorResource;

import response.CommandError;

import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class Errors
{
  /**
   * One coded error; the instances built here are anonymous classes that each capture a map entry
   * and its parsed code.
   */
  public interface Error
  {
    String getDescription();

    int getCode();
  }

  /**
   * Reads the coded errors of an error body, {"errors": {"<code>": "<description>"}}. A null
   * response or body, or a body without such a map, gives an empty list.
   */
  public static List<Error> parse( final CommandError response )
  {
    final List<Error> errors = new ArrayList<>();
    Timber.d( "Parsing errors!" );

    if ( response != null && ( byte[] ) ( ( CommandError ) response ).body != null )
    {
      final ObjectMapper jsonMapper = BranovanUtils.getObjectMapper();
      LoginRegistrationErrorResource errorsResource = null;
      try
      {
        errorsResource = jsonMapper.readValue( ( byte[] ) ( ( CommandError ) response ).body, LoginRegistrationErrorResource.class );
        Timber.d( "Parsed errors resource:" + errorsResource );
      }
      catch ( final Exception ex )
      {
        Timber.d( "Failed to parse errors from body, might be there is no errors element" );
      }
      // A body that did not parse leaves the resource null, and toErrors adds nothing for it.
      errors.addAll( toErrors( errorsResource ) );
    }

    return errors;
  }

  private static List<Error> toErrors( final LoginRegistrationErrorResource responseInfo )
  {
    final List<Error> errors = new ArrayList<>();
    Timber.d( "simple errors:" + responseInfo );
    if ( responseInfo != null )
    {
      // Only integer keys become errors: {"101": "Email taken", "abc": "x"} gives one Error with
      // code 101 and description "Email taken", while "abc" is logged and dropped.
      for ( final Map.Entry<String, String> entry : responseInfo.getErrors().entrySet() )
      {
        final int code;
        try
        {
          code = Integer.parseInt( entry.getKey() );
        }
        catch ( final NumberFormatException ex )
        {
          Timber.d( "Skipping error without a numeric code: %s", entry.getKey() );
          continue;
        }
        errors.add( new Error()
        {
          @Override
          public String getDescription()
          {
            // The description is read from the captured map entry each time it is asked for.
            return entry.getValue();
          }

          @Override
          public int getCode()
          {
            return code;
          }
        } );
      }
    }

    return errors;
  }
}
