package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import androidx.annotation.NonNull;

import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.util.List;

import app.camera.HomeView;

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
     * @param navigator HomeView instance
     */
    public MenuSearchResultHandler(@NonNull final DeepLinkForwarder context, @NonNull final HomeView navigator)
    {
        super(navigator);
        parentContext = context;
    }

    /**
     * Does nothing if the navigator has already been collected.
     */
    @Override public final void onSearchResult(@NonNull final SearchResultMessage result)
    {
        final HomeView navigator = (HomeView)parentContext.getNavigatorRef().get();
        if(navigator != null)
        {
            //<1> Get menu list.
            final List<HeroImage> menuList = result.getResult().getMenuImages();

            //<2> Show menu if the list is not empty
            if(menuList != null && !menuList.isEmpty())
            {
                Timber.d("Found menu! now forwarding");
                // Only the first menu image is shown; any further entries are ignored.
                navigator.openHero(menuList.get(0));
            }
            else
            {
                //<3> Show retry in case the menu list is empty
                Timber.d("Menu not found after search");
                // A null or empty menu list leads to the retry screen rather than to no
                // navigation.
                navigator.onScreenResourceForwardingFailed();
            }
        }
    }
}
