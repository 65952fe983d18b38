package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.vallera.branovan.android.sdk.message.SearchResultMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback to handle post wallet retrieval and URL load
 */
public final class WalletUrlCallback extends AsyncMessageListener
{
    /** URL template */
    @NonNull
    public final String urlTemplate;

    /** Flag to indicate whether POST or GET should be used */
    public final boolean usePost;

    /** WebView used to execute the URL load */
    public final WebView webView;

    /**
     * Constructor
     *
     * @param view WebView instance
     * @param template URL template containing <pre>${wallet}</pre> which will be replaced with the URL encoded wallet json
     * @param post true if POST must be used, false to use GET
     */
    public WalletUrlCallback(final WebView view, @NonNull final String template, final boolean post)
    {
        urlTemplate = template;
        usePost = post;
        webView = view;
    }

    /**
     * The URL is always loaded. A failed search, an empty wallet or a serialisation error all
     * replace the placeholder with an empty string.
     */
    @Override public final void handleMessage(final Object message)
    {
        //<1> search result depending on null or success or fail
        final SearchResultMessage searchResult = (SearchResultMessage)message;

        // Starts empty so that every failure path substitutes an empty value for ${wallet}.
        String walletJson = "";

        if(searchResult != null
           && searchResult.getType() == SearchResultMessage.Type.SUCCESS
           && searchResult.getResult() != null)
        {
            //<2> Get the wallet
            final List<Object> walletList = searchResult.getResult().getWallet();

            if(walletList.size() > 0)
            {
                Timber.d("Got %s items in wallet", walletList.size());

                //<3> Map the wallet items if both constraints are satisfied
                // a) wallet is greater than zero and
                // b) search is a success
                final List<HeroImageUtils$WalletItem> walletQueryItemList = new ArrayList<>();
                for (final Object item : walletList)
                {
                    //<4> collect and Map the item
                    walletQueryItemList.add(new HeroImageUtils$WalletItem(Displayable.wrap(item)));
                }

                try
                {
                    //<5> Write the list as json
                    walletJson = ObjectMapperHolder.mapper.writeValueAsString(walletQueryItemList);
                    Timber.d("Wallet param after processing: %s", walletJson);
                }
                catch (final Exception ex)
                {
                    Timber.e(ex, "Failed to write wallet param");
                }
            }
            else
            {
                Timber.d("0 items in wallet");
            }
        }
        else
        {
            Timber.d("Wallet search failed");
        }

        //<6> Encode json if necessary
        if (walletJson.length() > 0) {
            try {
                // Spaces become %20. For example, {"a":1} becomes %7B%22a%22%3A1%7D.
                walletJson = HeroImageHelper.urlEncode(walletJson);
                Timber.d("Wallet param after encoding: %s", walletJson);
            } catch (final Exception e) {
                Timber.e(e, "Failed to encode wallet param");
            }
        }

        //<7> Replace the ${wallet} with the actual json during the construction of the URL
        final String updatedUrl = urlTemplate.replace("${wallet}", walletJson);
        Timber.d("Updated url: %s", updatedUrl);
        // Once the placeholder is replaced by empty or URL-encoded text, the URL no longer
        // contains ${wallet`}`, so loadUrl loads it directly instead of starting another wallet
        // search.
        HeroImageHelper.loadUrl(webView, updatedUrl, usePost);
    }
}
