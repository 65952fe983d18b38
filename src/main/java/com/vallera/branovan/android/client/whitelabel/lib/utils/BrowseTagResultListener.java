package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import androidx.annotation.NonNull;

import com.vallera.branovan.android.sdk.message.MessageListener;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.camera.MainNavigator;
import app.config.ConfigStore;

/**
 * MessageListener for a browse tag search. Forwards the navigator to the tag
 * whose key matches the search text.
 */
public final class BrowseTagResultListener implements MessageListener<SearchResultMessage>
{
    /** Forwarder holding the navigator reference and the model store */
    @NonNull
    public final DeepLinkForwarder forwarder;

    /**
     * Constructor
     *
     * @param forwarder forwarder holding the navigator reference and the model store
     */
    public BrowseTagResultListener(@NonNull final DeepLinkForwarder forwarder)
    {
        this.forwarder = forwarder;
    }

    /**
     * The message must be a SearchResultMessage; any other type throws ClassCastException before
     * anything is logged.
     */
    @Override public final void onMessage(@NonNull final SearchResultMessage message)
    {
        //<1> Cast to the search result
        final SearchResultMessage searchResultMessage = (SearchResultMessage)message;
        Timber.d("Browse tag result:" + searchResultMessage.getType());

        // The forwarder holds the navigator weakly, so it may already be cleared; in that case the
        // result is only logged and dropped.
        final MainNavigator navigator = forwarder.getNavigatorRef().get();
        if(navigator != null)
        {
            switch(searchResultMessage.getType())
            {

                //<2> depending on success or error, forward
                case SUCCESS:

                    //<3> Find the correct tag
                    final List<Tag> tagList = searchResultMessage.getResult().getTags();
                    Timber.d("Got number of tags:" + tagList.size());

                    // Only the first tag whose key equals the search text exactly, case included,
                    // is used; later matches are ignored.
                    Tag theTag = null;
                        if(!tagList.isEmpty())
                        {
                            //<4> The tag is found if the search text matches the tag key
                            for(Tag tag : tagList)
                            {
                                if(searchResultMessage.getSearch().getSearchText().equals(tag.getTagKey()))
                                {
                                    theTag = tag;
                                    break;
                                }
                            }

                            if(theTag != null)
                            {
                                Timber.d("Propagating to load tag view now");

                                //<5> Cache the tag
                                makeTheOnlyMember(theTag);

                                //<6> Forward navigator to Tag screen
                                navigator.showTag(theTag);
                            }
                            else
                            {
                                //<7> Failed to find the Tag
                                Timber.e("Did not find tag");
                                // A missing match is still reported to the navigator, as a null
                                // tag.
                                navigator.showTag(null);
                            }
                        }
                        else
                        {
                            // An empty tag list is treated like no match, so showTag also receives
                            // null here.
                            navigator.showTag(null);
                        }
                    break;

                //<8> In case of search error, show retry screen
                case FAILED:
                case FAILED_NO_CONNECTION:
                    navigator.onScreenResourceForwardingFailed();
                    break;

                // Any other result type causes no navigation.
                default:
                    break;
            }
        }
        else
        {
            Timber.w("not navigating further as navigator is null!");
        }
    }

    /**
     * ensure only one single instance of a tag exist in the model store.
     * Replaces any tag with the same key and sets all tags again.
     *
     * @param theTag Tag to append to tags
     */
    private void makeTheOnlyMember(@NonNull final Tag theTag)
    {
        //<1> Synchronously lock the ModelStore cache
        final ConfigStore dataStore = forwarder.getPoshCache();
        // Locking on the store instance serialises this read, modify and write with other code
        // synchronising on it; without the lock, a concurrent setTags between the copy and the
        // write would be lost.
        synchronized (dataStore) {
            //<2> Get a cloned copy of tags in cache
            final List<Tag> tags = new ArrayList<>(dataStore.getTags());

            //<3> Remove the tag in the cloned copy if its key equals to that of theTag
            for (final Iterator<Tag> iterator = tags.iterator(); iterator.hasNext(); )
            {
                final Tag tmp = iterator.next();
                // Every cached tag needs a non-null key, or equals throws here.
                if (tmp.getTagKey().equals(theTag.getTagKey()))
                    iterator.remove();
            }

            //<4> Re-add the tag and set the ModelStore with cloned and modified tag list
            tags.add(theTag);

            // The store gets a new list, and the list from getTags is never changed. Afterwards
            // exactly one tag with this key exists, and it is last.
            dataStore.setTags(tags);
        }
    }
}
