package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import response.ErrorResponse;
import response.ResponseInfoWithBody;

import verification.VerificationState;

import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class Errors
{
  public interface Error
  {
    String getDescription();

    int getCode();
  }

  /**
   * Always returns an empty list. A null response or body skips parsing. Otherwise the outcome of
   * parsing is only logged, and toErrors(null) adds nothing.
   */
  public static List<Error> parse( final ResponseInfoWithBody response )
  {
    final List<Error> errors = new ArrayList<>();
    Timber.d( "Parsing errors!" );

    if ( response != null && ( byte[] ) ( ( ErrorResponse ) response ).body != null )
    {
      final ObjectMapper jsonMapper = BranovanUtils.getObjectMapper();
      try
      {
        final VerificationState errorsResource = jsonMapper.n( ( byte[] ) ( ( ErrorResponse ) response ).body, VerificationState.class );
        // a parsed resource is rejected as the wrong type
        if ( errorsResource != null )
        {
          throw new ClassCastException();
        }
        else
        {
          Timber.d( "Parsed errors resource:null" );
        }
      }
      catch ( final Exception ex )
      {
        Timber.d( "Failed to parse errors from body, might be there is no errors element" );
      }
      // Runs whether parsing succeeded or failed, and always passes null, so no parsed resource
      // ever reaches toErrors.
      errors.addAll( toErrors( null ) );
    }

    return errors;
  }

  private static List<Error> toErrors( final VerificationState responseInfo )
  {
    final List<Error> errors = new ArrayList<>();
    Timber.d( "simple errors:" + responseInfo );

    return errors;
  }
}
