package com.vallera.branovan.android.client.whitelabel.lib.utils;

import androidx.annotation.NonNull;

import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.util.List;

import navigation.Navigator;

/**
 * SearchResultListener implementation for handling Menu search result
 */
public final class MenuSearchResultHandler extends SearchResultListener
{
    /** DeepLinkForwarder instance */
    @NonNull
    public final DeepLinkForwarder parentContext;

    /**
     * Constructor
     *
     * @param context Parent context
     * @param navigator Navigator instance
     */
    public MenuSearchResultHandler(@NonNull final DeepLinkForwarder context, @NonNull final Navigator navigator)
    {
        super(navigator);
        parentContext = context;
    }

    /**
     * Does nothing if the navigator has already been collected.
     */
    @Override public final void onSearchResult(@NonNull final SearchResultMessage result)
    {
        final Navigator navigator = (Navigator)parentContext.navigatorRef.get();
        if(navigator != null)
        {
            //<1> Get menu list.
            final List<HeroImage> menuList = result.getResult().getMenuImages();

            //<2> Show menu if the list is not empty
            if(menuList != null && !menuList.isEmpty())
            {
                xd.d_2.a.b("Found menu! now forwarding");
                // Only the first menu image is shown; any further entries are ignored.
                navigator.showHeroImage(menuList.get(0));
            }
            else
            {
                //<3> Show retry in case the menu list is empty
                xd.d_2.a.b("Menu not found after search");
                // A null or empty menu list leads to the retry screen rather than to no
                // navigation.
                navigator.showRetry();
            }
        }
    }
}
