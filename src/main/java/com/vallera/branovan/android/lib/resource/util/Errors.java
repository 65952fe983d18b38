package com.vallera.branovan.android.lib.resource.util;

import J4.w_2;

import response.ErrorResponse;
import response.ResponseInfoWithBody;

import verification.VerificationState;

import branovan.support.BranovanUtils;

import java.util.ArrayList;
import java.util.List;

import xd.d_2;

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
    d_2.a.b( "Parsing errors!" );

    if ( response != null && ( byte[] ) ( ( ErrorResponse ) response ).body != null )
    {
      final w_2 jsonMapper = BranovanUtils.getObjectMapper();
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
          d_2.a.b( "Parsed errors resource:null" );
        }
      }
      catch ( final Exception ex )
      {
        d_2.a.b( "Failed to parse errors from body, might be there is no errors element" );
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
    d_2.a.b( "simple errors:" + responseInfo );

    return errors;
  }
}
