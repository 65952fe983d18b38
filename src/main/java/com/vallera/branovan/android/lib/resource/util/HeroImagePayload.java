/*
 * Builds the JSON body that describes the user's current context for a hero image: the user, the
 * current time, the device position, a nearest and a preferred site, and a wallet summary. The
 * public constructor fills it in one pass, converting SDK resources into small nested classes
 * whose annotated fields carry the JSON names. Sites get today's opening hours and a distance from
 * the device, loyalty entries get stamp progress worked out from their reward tiers, and the
 * wallet counts reward offers as they are added.
 */
package com.vallera.branovan.android.lib.resource.util;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;

import android.location.Location;

import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.SiteResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltySchemeBalanceResource;
import com.vallera.branovan.android.lib.resource.incentifi.OfferDelivery;
import com.vallera.branovan.android.lib.resource.incentifi.OfferResource;
import com.vallera.branovan.android.sdk.model.Consumer;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.OpeningHour;
import com.vallera.branovan.android.sdk.model.OpeningHours;
import com.vallera.branovan.android.sdk.model.RewardTier;
import com.vallera.branovan.android.sdk.model.Sex;
import com.vallera.branovan.android.sdk.model.Site;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeroImagePayload
{
  @JsonProperty( "user" )
  private HeroImagePayloadUser user;

  /**
   * The timestamp is taken when the payload object is constructed.
   */
  @JsonProperty( "date_time" )
  private Date dateTime = new Date();

  @JsonProperty( "lat_long" )
  private String latLong;

  @JsonProperty( "preferred_site" )
  private HeroImagePayloadSite preferredSite;

  @JsonProperty( "nearest_site" )
  private HeroImagePayloadSite nearestSite;

  @JsonProperty( "wallet" )
  private HeroImagePayloadWallet wallet;

  public static class HeroImagePayloadSite
  {
    @JsonProperty( "key" )
    private String key;

    @JsonProperty( "name" )
    private String name;

    @JsonProperty( "opening_hours_today" )
    private List<String> openingHoursToday;

    @JsonProperty( "distance" )
    private String distance;

    public HeroImagePayloadSite()
    {
    }

    /**
     * Each opening hour becomes its start and end times joined by a hyphen; a null or empty list
     * gives an empty list, never null.
     */
    private List<String> getOpeningHoursArray( final List<OpeningHour> openingHour )
    {
      final List<String> result = new ArrayList<>();

      if ( openingHour != null && !openingHour.isEmpty() )
      {
        for ( final OpeningHour oh : openingHour )
        {
          result.add( oh.getStartTime() + "-" + oh.getEndTime() );
        }
      }

      return result;
    }

    public HeroImagePayloadSite( final Site localSite, final Location location )
    {
      this.key = localSite.getSiteKey();
      this.name = localSite.getName();

      // Distance stays null unless both the device and the site have a location; distanceTo gives
      // metres, formatted to two decimals, so 1234.567 becomes "1234.57".
      if ( location != null && localSite.getLocation() != null )
      {
        distance = String.format( "%.2f", location.distanceTo( localSite.getLocation() ) );
      }

      final OpeningHours openingHours = localSite.getOpeningHours();

      if ( openingHours != null )
      {
        // The weekday comes from the device calendar at construction time; with no opening hours
        // at all openingHoursToday stays null, while a day without entries gives an empty list.
        final Calendar calendar = Calendar.getInstance();

        switch ( calendar.get( Calendar.DAY_OF_WEEK ) )
        {
          case Calendar.SUNDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getSunday() );
            break;
          case Calendar.MONDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getMonday() );
            break;
          case Calendar.TUESDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getTuesday() );
            break;
          case Calendar.WEDNESDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getWednesday() );
            break;

          case Calendar.THURSDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getThursday() );
            break;

          case Calendar.FRIDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getFriday() );
            break;
          case Calendar.SATURDAY:
            openingHoursToday = getOpeningHoursArray( openingHours.getSaturday() );
            break;
          default:
            break;
        }
      }
    }
  }

  public static class HeroImagePayloadUser
  {
    @JsonProperty( "first_name" )
    private String firstName;

    @JsonProperty( "last_name" )
    private String lastName;

    @JsonProperty( "key" )
    private String key;

    @JsonProperty( "dob" )
    private String dob;

    @JsonProperty( "sex" )
    private String sex;

    public HeroImagePayloadUser()
    {
    }

    public HeroImagePayloadUser( final ConsumerResource user )
    {
      // A null user leaves every field null, and a user without a sex is sent as "UNKNOWN".
      if ( user != null )
      {
        this.key = user.getUserKey();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.dob = user.getDob();

        Sex usedSex = user.getSex();

        if ( usedSex == null )
        {
          usedSex = Sex.UNKNOWN;
        }

        this.sex = usedSex.name();
      }
    }
  }

  /**
   * Wallet summary: newCount comes straight from the caller, rewardCount is raised by addOffer for
   * each reward offer, and the offer and loyalty counts are reported from the list sizes.
   */
  public static class HeroImagePayloadWallet
  {
    @JsonProperty( "new_count" )
    private int newCount;

    @JsonProperty( "offer_list" )
    private List<HeroImagePayloadOffer> offerList = new ArrayList<>();

    @JsonProperty( "loyalty_list" )
    private List<HeroImagePayloadLoyalty> loyaltyList = new ArrayList<>();

    @JsonProperty( "offer_count" )
    private int offerCount;

    @JsonProperty( "reward_count" )
    private int rewardCount;

    @JsonProperty( "loyalty_count" )
    private int loyaltyCount;

    public static class HeroImagePayloadLoyalty
    {
      @JsonProperty( "key" )
      private String key;

      @JsonProperty( "name" )
      private String name;

      @JsonProperty( "type" )
      private String type;

      @JsonProperty( "stamps_got" )
      private int stampsGot;

      @JsonProperty( "stamps_total" )
      private int stampsTotal;

      @JsonProperty( "next_reward_in" )
      private int nextRewardIn;

      @JsonProperty( "end_date" )
      private Date end_date;

      public HeroImagePayloadLoyalty()
      {
      }

      public HeroImagePayloadLoyalty( final LoyaltySchemeBalanceResource loyalty )
      {
        final LoyaltyScheme scheme = loyalty.getLoyaltyScheme();
        this.key = scheme.getLoyaltySchemeKey();
        this.name = scheme.getName();
        this.end_date = scheme.getEnd();

        // ORDERED and UNIQUE share "trail"; a constant outside these cases leaves type null.
        switch ( scheme.getCollectionType() )
        {
          case ANY:
            this.type = "stamp";
            break;
          case SURPRISE:
            this.type = "surprise";
            break;
          case ORDERED:
          case UNIQUE:
            this.type = "trail";
            break;
        }

        this.stampsGot = loyalty.getPointsTotal();

        // One pass over the tiers finds the highest point value, sent as stampsTotal, and the
        // lowest, used for nextRewardIn. With tiers of 5, 10 and 3 points and 2 points collected,
        // stampsTotal is 10 and nextRewardIn is 3 - 2 = 1; with 4 points collected nextRewardIn
        // stays 0, because only the lowest tier is compared.
        RewardTier max = null;
        int minNextRewardIn = 0;

        for ( final RewardTier tier : scheme.getRewardTiers() )
        {
          if ( max == null || max.getPointValue() < tier.getPointValue() )
          {
            max = tier;
          }

          // Zero doubles as "no minimum yet", so the first tier, or any tier after a zero-point
          // tier, is taken as it is.
          if ( minNextRewardIn == 0 )
          {
            minNextRewardIn = tier.getPointValue();
          }
          else if ( minNextRewardIn > tier.getPointValue() )
          {
            minNextRewardIn = tier.getPointValue();
          }
        }

        // With no tiers, stampsTotal and nextRewardIn both stay 0.
        if ( max != null )
        {
          this.stampsTotal = max.getPointValue();
        }

        if ( minNextRewardIn > stampsGot )
        {
          this.nextRewardIn = minNextRewardIn - stampsGot;
        }
      }
    }

    public static class HeroImagePayloadOffer
    {
      @JsonProperty( "key" )
      private String key;

      @JsonProperty( "name" )
      private String name;

      @JsonProperty( "end_date" )
      private Date endDate;

      @JsonProperty( "reward" )
      private boolean reward;

      public HeroImagePayloadOffer()
      {
      }

      public HeroImagePayloadOffer( final OfferResource offer )
      {
        this.key = offer.getOfferKey();
        this.name = offer.getName();
        this.endDate = offer.getEnd();
        this.reward = offer.isRewardOffer();
      }
    }

    /**
     * Every added offer joins offerList and only reward offers also raise rewardCount, so
     * rewardCount never exceeds the list size.
     */
    public void addOffer( final OfferResource offer )
    {
      this.offerList.add( new HeroImagePayloadOffer( offer ) );

      if ( offer.isRewardOffer() )
      {
        ++this.rewardCount;
      }
    }

    public void addLoyalty( final LoyaltySchemeBalanceResource loyalty )
    {
      this.loyaltyList.add( new HeroImagePayloadLoyalty( loyalty ) );
    }

    public HeroImagePayloadWallet()
    {

    }

    /**
     * Jackson pairs this public getter with the offerCount field, so offer_count is written from
     * the list size.
     */
    public int getOfferCount()
    {
      return this.offerList.size();
    }

    public int getLoyaltyCount()
    {
      return this.loyaltyList.size();
    }

    /**
     * After the default field setup, offers are added through addOffer so rewardCount is counted.
     * newOffers and loyalties must not be null.
     */
    public HeroImagePayloadWallet( final int newCount, final List<OfferDelivery> newOffers, final List<LoyaltySchemeBalanceResource> loyalties )
    {
      this();
      this.newCount = newCount;
      for ( final OfferDelivery newOffer : newOffers )
      {
        addOffer( newOffer.getOffer() );
      }

      for ( final LoyaltySchemeBalanceResource loyaltyBalanceResource : loyalties )
      {
        addLoyalty( loyaltyBalanceResource );
      }
    }
  }

  /**
   * Joins the doubles' default string forms: latitude 51.5 and longitude -0.12 give "51.5,-0.12".
   * A null location leaves latLong null.
   */
  @JsonIgnore
  private void setLatLong( final Location location )
  {
    if ( location != null )
    {
      this.latLong = String.valueOf( location.getLatitude() ) + "," + String.valueOf( location.getLongitude() );
    }
  }

  @JsonIgnore
  private void setNearestSite( final Site site, final Location location )
  {
    this.nearestSite = new HeroImagePayloadSite( site, location );
  }

  /**
   * Keeps the first local site whose key equals the consumer's "site" attribute, which must be a
   * String. With no consumer, no sites, no attribute or no match, preferredSite stays null.
   */
  @JsonIgnore
  private void setPreferredSite( final Consumer consumer, final List<SiteResource> localSites, final Location location )
  {
    if ( consumer != null && !localSites.isEmpty() )
    {
      final String siteKey = ( String ) consumer.getAttributes().get( "site" );

      if ( siteKey != null )
      {
        for ( final SiteResource site : localSites )
        {
          if ( siteKey.equals( site.getSiteKey() ) )
          {
            this.preferredSite = new HeroImagePayloadSite( site, location );
            return;
          }
        }
      }
    }
  }

  /**
   * The user is passed twice: as a ConsumerResource for the user block and as a Consumer for the
   * preferred site lookup. localSites, newOffers and trails must not be null.
   */
  public HeroImagePayload( final ConsumerResource user, final Location location, final int newCount, final List<SiteResource> localSites, final List<OfferDelivery> newOffers, final List<LoyaltySchemeBalanceResource> trails )
  {
    this.user = new HeroImagePayloadUser( user );
    setLatLong( location );

    // The first local site is taken as nearest; nothing here sorts the list, so the caller's order
    // decides it.
    if ( !localSites.isEmpty() )
    {
      setNearestSite( localSites.get( 0 ), location );
    }

    setPreferredSite( user, localSites, location );

    this.wallet = new HeroImagePayloadWallet( newCount, newOffers, trails );
  }
}
