package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallera.branovan.android.client.whitelabel.lib.R;
import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.sdk.model.HeroImage;
import com.vallera.branovan.android.sdk.model.HeroImageScreen;
import com.vallera.branovan.android.sdk.model.LoyaltyScheme;
import com.vallera.branovan.android.sdk.model.Offer;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;
import com.vallera.branovan.android.sdk.model.Site;
import com.vallera.branovan.android.sdk.model.Tag;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.config.ConfigStore;

/**
 * Helper methods for components using hero images.
 */
public abstract class HeroImageHelper
{
    /** Pending hero image payload callbacks */
    @NonNull
    public static final ArrayList<HeroImagePayloadCallback> pendingPayloads = new ArrayList<>();

    /** Hero images waiting to be shown in the pager */
    @NonNull
    public static final ArrayList<HeroImage> sPendingHeroImages = new ArrayList<>();

    /**
     * Get the appropriate description and set it to view according to <pre>image</pre>
     *
     * @param image HeroImage instance
     * @param view target view
     * @param dataStore ConfigStore instance
     */
    public static void setHeroImageDescription(@Nullable final HeroImage image,
                                               @Nullable final View view,
                                               @Nullable final ConfigStore dataStore)
    {
        //<1> Finish early if image, view, dataStore or view context are not provided
        if(image == null || view == null || view.getContext() == null || dataStore == null)
            return;

        final Context context = view.getContext();
        String description = null;

        // Any exception from string lookups or store queries is logged and leaves description
        // null.
        try
        {
            //<2> Determine description by screen
            switch(image.getScreen())
            {
                case HOME:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_home_title);
                    break;

                case BROWSE:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_browse_title);
                    break;

                // A theme title T and tag name N give "T N". A blank resource or unknown tag
                // leaves no description.
                case TAG:
                    if(!AppUtils.isStringBlank(image.getResource()))
                    {
                        //<4> Collect Tag
                        final Tag tag = dataStore.findTag(image.getResource());
                        if(tag != null)
                        {

                            //<5> Get template and append the Tag's name
                            final String tempTitle =
                                AppUtils.getThemeString(context, R.string.smart_tile_browse_title);
                            description = tempTitle + " " + tag.getName();
                        }
                    }
                    break;

                // Unlike OFFER and LOYALTY, there is no fallback; an unknown site or blank name
                // leaves the description unset.
                case LOCATION:
                    if(!AppUtils.isStringBlank(image.getResource()))
                    {
                        //<6> Collect Site
                        final Site site = dataStore.findSite(image.getResource());
                        if(site != null && !AppUtils.isStringBlank(site.getName()))
                        {
                            description = site.getName();
                        }
                    }
                    break;

                case OFFER:
                    if(!AppUtils.isStringBlank(image.getResource()))
                    {
                        //<7> Collect Offer
                        final Offer offer = dataStore.findOffer(image.getResource());
                        if(offer != null && !AppUtils.isStringBlank(offer.getName()))
                        {
                            description = offer.getName();
                        }
                    }
                    // OFFER and LOYALTY fall back to a generic title when the resource is blank,
                    // unknown or unnamed.
                    if (description == null)
                    {
                        //<3> Set default offer string if invalid offer resource is found
                        description = AppUtils.getThemeString(context, R.string.smart_tile_offer_title);
                    }
                    break;

                case LOYALTY:
                    if (!AppUtils.isStringBlank(image.getResource()))
                    {
                        //<8> Collect LoyaltyScheme
                        final LoyaltyScheme scheme =
                            dataStore.findLoyaltyScheme(image.getResource(), true);
                        if (scheme != null && !AppUtils.isStringBlank(scheme.getName()))
                        {
                            description = scheme.getName();
                        }
                    }
                    if (description == null)
                    {
                        //<3> Set default loyalty string if invalid loyalty resource is found
                        description = AppUtils.getThemeString(context, R.string.smart_tile_loyalty_title);
                    }
                    break;

                case WALLET:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_wallet_title);
                    break;

                // Joined with a comma and no space: title T and screen title N give "T,N".
                case WEB:
                    final String webTitle =
                        AppUtils.getThemeString(context, R.string.smart_tile_web_title);

                    //<9> Collect possible WEB screen name
                    final String title = image.getScreenTitle();
                    if(!AppUtils.isStringBlank(title))
                    {
                        description = webTitle + "," + title;
                    }
                    else
                    {
                        description = webTitle;
                    }
                    break;

                case FACEBOOK:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_facebook_title);
                    break;

                case TWITTER:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_twitter_title);
                    break;

                case MAP:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_map_title);
                    break;

                case ACCOUNT:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_account_title);
                    break;

                case PROMOTION:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_promotion_title);
                    break;

                case MEMBERSHIP:
                    description = AppUtils.getThemeString(context, R.string.smart_tile_membership_title);
                    break;

                // Screens with no case here, such as BARCODE, VERIFICATION and RESET_PASSWORD, get
                // no description.
                default:
                    break;
            }
        }
        catch(Exception ex)
        {
            //<10> Log the error
            Timber.e("Exception when processsing content description for hero image: %s",
                         ex.getMessage());
        }
        // A null description leaves the view's existing content description unchanged.
        if(description != null)
            view.setContentDescription(description);
    }

    /**
     * Request the payload of a hero image and load it into a web view once it arrives.
     *
     * @param application the app instance. Will be used to load image payload
     * @param webView WebView to load the payload into
     * @param heroImage HeroImage instance
     */
    public static void loadHeroImagePayload(@Nullable final WhiteLabelApplication application,
                                            @Nullable final WebView webView,
                                            @NonNull final HeroImage heroImage)
    {
        if(application == null)
        {
            Timber.w("Cannot load tile as app parameter is null");
            return;
        }

        final long start = System.currentTimeMillis();

        // Defaults to 0 when no geo value is stored.
        final int geo = application.getPreferences().sharedPreferences.getInt(AppPreferences.KEY_GEO, 0);

        Timber.d("Web view start post: %s", start);

        final HeroImagePayloadCallback callback =
            new HeroImagePayloadCallback(webView, heroImage);
        // Listed before the request is made, so it is present even if the response is handled at
        // once; it removes itself in handleMessage.
        pendingPayloads.add(callback);
        application.getSdk().getHeroImagePayload(callback, heroImage, geo);
    }

    /**
     * Find the menu image based on screen enum and resource text, if any
     *
     * @param dataStore ConfigStore instance
     * @param screen HeroImageScreen instance
     * @param resource searchable text, blank matches menu images without resource
     * @return the hero image found or null if not found
     */
    @Nullable
    public static HeroImage findMenuImage(final ConfigStore dataStore,
                                          final HeroImageScreen screen,
                                          @Nullable final String resource)
    {
        // Both finders read the same list key, and the list must not be null.
        final List<HeroImage> allMenuImages = dataStore.getList("list.menuimages");

        //<2> Find the menu image satisfying the parameters
        for(HeroImage heroImage : allMenuImages)
        {
            // A null screen never matches, so the result is then null.
            if(screen != null && screen == heroImage.getScreen())
            {
                //<3> return menu image with the same resource
                if(resource != null && resource.equals(heroImage.getResource()))
                {
                    return heroImage;
                }

                //<4> return menu image if both resources are blank
                else if(AppUtils.isStringBlank(resource) && AppUtils.isStringBlank(heroImage.getResource()))
                {
                    return heroImage;
                }
            }
        }

        return null;
    }

    /**
     * Find the menu image based on key
     *
     * @param dataStore ConfigStore instance
     * @param heroImageKey non-empty key
     * @return the hero image found or null if not found
     */
    @Nullable
    public static HeroImage findMenuImageByKey(final ConfigStore dataStore, final String heroImageKey)
    {
        final List<HeroImage> allMenuImages = dataStore.getList("list.menuimages");

        //<2> Find allMenuImages, sweep and filter base on key
        for(HeroImage heroImage : allMenuImages)
        {
            // heroImageKey must be non-null or equals throws; images with a null key never match.
            if(heroImageKey.equals(heroImage.getHeroImageKey()))
            {
                return heroImage;
            }
        }

        return null;
    }

    /**
     * Load URL to a web view.
     *
     * @param webView instance
     * @param url construct to handle
     * @param usePost true if POST should be used. If false GET will be used instead
     */
    public static void loadUrl(@Nullable final WebView webView, @Nullable final String url,
                               final boolean usePost)
    {
        //<1> Reject a null request.
        if(webView == null || url == null)
        {
            Timber.w("Cannot handle url load as there is no webview or no url");
            return;
        }

        Timber.d("Using url: %s use post: %s", url, usePost);

        //<2> Detect placeholder for wallet
        final String wallet_param = "${wallet}";
        // Only the literal ${wallet} triggers the wallet search. WalletUrlCallback later calls
        // this method again with the placeholder replaced.
        final boolean requiresWallet = url.contains(wallet_param);

        if(requiresWallet)
        {
            Timber.d("URL has %s", wallet_param);
            //<3> Get the application context
            final WhiteLabelApplication freshContect =
                (WhiteLabelApplication)webView.getContext().getApplicationContext();

            final Search walletSearch = new Search.Builder().addType(SearchResourceTypes.walletType()).build();

            Timber.d("Executing search for wallet");

            //<4> Get wallet info
            freshContect.getSdk().search(new WalletUrlCallback(webView, url, usePost), walletSearch);
        }
        else
        {
            try
            {
                //<5> Handle GET
                if(!usePost)
                {
                    Timber.d("GET fallback now, Using url: %s", url);
                    webView.loadUrl(url);
                }
                else
                {
                    //<6> Handle POST: query parameters become the URL encoded body,
                    // the URL is posted without its query
                    Uri uri = Uri.parse(url);

                    final StringBuilder postQueryParam = new StringBuilder();
                    for (String param : uri.getQueryParameterNames())
                    {
                        if (postQueryParam.length() > 0)
                        {
                            postQueryParam.append("&");
                        }
                        List<String> paramValues = uri.getQueryParameters(param);
                        if (paramValues.isEmpty())
                        {
                            postQueryParam.append(param).append("=");
                        }
                        else
                        {
                            for (int i = 0; i < paramValues.size(); i++)
                            {
                                if (i > 0)
                                {
                                    postQueryParam.append("&");
                                }
                                postQueryParam.append(HeroImageHelper.urlEncode(param))
                                              .append("=")
                                              .append(HeroImageHelper.urlEncode(paramValues.get(i)));
                            }
                        }

                    }
                    // java.net.URI may throw on malformed parts; the catch then falls back to GET
                    // with the full URL.
                    final String postUrl = new URI(uri.getScheme(),
                                                   uri.getAuthority(),
                                                   uri.getPath(),
                                                   null,
                                                   uri.getFragment())
                        .toString();
                    Timber.d("Posting Using url: %s handling as POST with body: %s", postUrl, postQueryParam.toString());

                    webView.postUrl(postUrl, postQueryParam.toString().getBytes());
                }
            }
            catch (final Exception e)
            {
                //<7> Fallback with GET
                Timber.e(e, "Failed to handle load url");
                // Any failure while building the POST falls back to GET of the original URL, query
                // included.
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Encode the str to be url-safe. Spaces are transformed to %20 instead of +.
     *
     * @param str to encode
     * @return encoded string, or the input parameter if encoding failed (the failure is logged)
     */
    public static String urlEncode(@NonNull final String str)
    {
        String result;
        try {
            // URLEncoder turns spaces into "+" and a literal "+" into %2B, so this replace affects
            // only spaces. For example, "a b+c" becomes "a%20b%2Bc".
            result = URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        }
        catch (final Exception e) {
            Timber.e(e, "failed to URL encode value");
            result = str;
        }
        return result;
    }

    /**
     * Find if the list has negative order
     *
     * @param allHeroImages list of hero images to filter
     * @return true if the list has negative order, false otherwise
     */
    public static boolean hasNegativeOrder(@NonNull final List<HeroImage> allHeroImages)
    {
        // True if any order is below 0. Zero is not negative, and an empty list gives false.
        boolean retVal = false;
        for (final HeroImage heroImage : allHeroImages)
        {
            if (heroImage.getOrder() < 0)
            {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Filter negative ordered hero images
     *
     * @param allHeroImages original list to filter from. list will not be modified!
     * @return a filtered list where all items have negative ordering
     */
    @NonNull
    public static ArrayList<HeroImage> filterNegativeOrder(@NonNull final List<HeroImage> allHeroImages)
    {
        // Keeps input order; items with order 0 or above are dropped.
        final ArrayList<HeroImage> negativeOrderedList = new ArrayList<>();
        for (final HeroImage item : allHeroImages)
        {
            if (item.getOrder() < 0)
            {
                negativeOrderedList.add(item);
            }
        }
        return negativeOrderedList;
    }

    /**
     * Determine menu hero image key by the resource and screen. If corresponding menu hero image is found
     * return its key otherwise return an empty string.
     *
     * @param screen hero image screen (e.g. OFFER, LOCATION)
     * @param resource resource associated with the screen
     * @param application application instance
     * @return the key or empty string
     */
    public static String findMenuImageKey(final HeroImageScreen screen,
                                          @Nullable final String resource,
                                          @NonNull final WhiteLabelApplication application)
    {
        final HeroImage menuImage = findMenuImage(application.getDataStore(),
                                                  screen,
                                                  resource);

        // Empty when no image matches; if the matching image has a null key, null is returned.
        String menuImageKey = "";
        if (menuImage != null)
        {
            menuImageKey = menuImage.getHeroImageKey();
        }
        return menuImageKey;
    }

    /**
     * Determine the image URL of the menu hero image for the screen and resource.
     *
     * @param screen hero image screen (e.g. HOME)
     * @param resource resource associated with the screen
     * @param application application instance
     * @return the URL or empty string when no menu image matches
     */
    public static String getHeroImageUrl(final HeroImageScreen screen,
                                         @Nullable final String resource,
                                         @NonNull final WhiteLabelApplication application)
    {
        final HeroImage menuImage = findMenuImage(application.getDataStore(), screen, resource);
        return menuImage != null ? menuImage.getImageUrl() : "";
    }
}
