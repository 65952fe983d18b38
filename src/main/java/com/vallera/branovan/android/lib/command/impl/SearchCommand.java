/*
 * Runs a search and reports its result. Before searching, it falls back to the configured channel
 * key when the search names no channel keys. A search for the wallet type alone is answered from
 * the locally cached wallet with no server call. Otherwise the wallet type is taken out of the
 * type list for the server call and put back afterwards. The cached wallet is then laid over the
 * server results. When the server gives no result, a cached search result is used instead. The
 * result is wrapped in a SearchResultClientAdapter, sent as a SearchResultMessage and returned.
 */
package com.vallera.branovan.android.lib.command.impl;

import timber.log.Timber;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.SearchResource;
import com.vallera.branovan.android.lib.resource.core.SearchResultClientAdapter;
import com.vallera.branovan.android.lib.resource.core.SearchResultResource;
import com.vallera.branovan.android.sdk.message.SearchResultMessage;
import com.vallera.branovan.android.sdk.model.Search;
import com.vallera.branovan.android.sdk.model.SearchResourceTypes;
import branovan.client.PlatformException;
import branovan.client.BranovanClient;

import java.util.ArrayList;
import java.util.List;

public final class SearchCommand
		extends BaseCommand
  {
	
	public final BranovanClient api;
	public final Search search;
	
	public SearchCommand(
			final CachingDatabaseHandler pStorage,
					final BranovanClient pApi,
					final Search pSearch){
		super(pStorage,false,true);

		this.api = pApi;
		this.search = pSearch;
	}
	
	
	
	@Override
	public final Object execute(){
		final Search search=this.search;
		final SearchResource searchResource = SearchResource.get(search);
		List<String> channelKeys=searchResource.getChannelKeys();

		// A null or empty key list is replaced by a one-element list holding the configured
		// channel key; a non-empty list is left as is.
		if ((channelKeys==null)||(channelKeys!=null && channelKeys.isEmpty()))
		{
			final ArrayList<String> keys=new ArrayList<String>();
			keys.add(this.api.config.getChannelKey());
			searchResource.setChannelKeys(keys);
		}
		
		// walletFirst is read from the Search, while the size check and removal below act on the
		// SearchResource's type list. Example: types {wallet, offers} give walletFirst true and
		// size 2. Wallet is removed, only offers go to the server, then wallet is re-added and the
		// cached wallet overlaid.
		final boolean walletFirst=search.getTypes().contains(SearchResourceTypes.walletType());
		SearchResultResource resource = null;
		
		if(walletFirst){
			// A wallet-only search succeeds only when a consumer is cached. The result then holds
			// just the wallet; with no consumer, a FAILED message is sent and null returned.
			if(searchResource.getTypes().size()==1)
			{
				final CachingDatabaseHandler cachingDatabaseHandler=(CachingDatabaseHandler)this.consumerStorage;
				
				if(cachingDatabaseHandler.getConsumer()!=null)
				{
					resource=new SearchResultResource();
					resource.setWallet(cachingDatabaseHandler.getWallet());
				}
				if (null != resource) {
					final SearchResultClientAdapter ret = new SearchResultClientAdapter(resource);
					final SearchResultMessage.Type type = SearchResultMessage.Type.SUCCESS;
					sendMessage(new SearchResultMessage(type, search, ret));
					return ret;
				}else{
					sendFailure();
					return null;
				}
			}
			else{
				searchResource.getTypes().remove(SearchResourceTypes.walletType());
			}
		}
		
		Timber.d("Executing search now!");
		SearchResultMessage.Type searchResultMessageType = SearchResultMessage.Type.SUCCESS;

		try{
			resource = this.api.search(this.consumer, searchResource);
		}catch (final PlatformException e) {
			Timber.e(e, "Platform exception when searching");
			// A status in the response means the server answered with an error, giving FAILED. No
			// status is treated as no connection. In both cases resource stays null and the cache
			// fallback below applies.
			if ((e.responseInfo != null) && (e.responseInfo.status != null)) {
				searchResultMessageType = SearchResultMessage.Type.FAILED;
			} else {
				searchResultMessageType = SearchResultMessage.Type.FAILED_NO_CONNECTION;
			}
		}
		
		if(walletFirst){
			searchResource.getTypes().add(SearchResourceTypes.walletType());
		}
		
		// The cached result is used whenever resource is null, so the message can carry cached
		// data with a FAILED type. If the API returned null without throwing, the type stays
		// SUCCESS.
		if (null == resource) {
			//Search fetch failed
			resource = ((CachingDatabaseHandler) this.consumerStorage).getSearchResult(searchResource);
		}else if(walletFirst)
		{	
			//Overlay wallet
			resource.setWallet(((CachingDatabaseHandler)this.consumerStorage).getWallet());
		}
		final SearchResultClientAdapter ret = new SearchResultClientAdapter(resource);

		sendMessage(new SearchResultMessage(searchResultMessageType, search, ret));

		return ret;
	}
	

	@Override
	public final void onConnectionFailure(){
		sendMessage(new SearchResultMessage(
			SearchResultMessage.Type.FAILED_NO_CONNECTION,
				this.search,null));
	}
	

	@Override
	public final void sendFailure(){
		sendMessage(new SearchResultMessage(
				SearchResultMessage.Type.FAILED,this.search,null));
	}
}
