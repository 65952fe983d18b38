/*
 * Wraps four server calls behind one gateway: creating a consumer, updating one, running a search
 * and posting a loyalty event. Each call builds its URL from the configuration and a path through
 * AuthorityHelpersKt.app. It then packs a RequestParams from the consumer, the configuration's
 * channel key and whitelabel version, a request body and the location provider's current location.
 * That goes to ModeWrapper.executeRequest together with a numeric method code and a
 * MultiTypeHolder naming the expected body type. The three fields are set once in the constructor
 * and shared by every call.
 */
package branovan.client;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import response.ApiResponse;

import app.core.ModeWrapper;

import consumer.LocationProvider;

import logging.Logger;

import request.RequestParams;

import holder.MultiTypeHolder;

import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.lib.resource.core.ConsumerResourceWrapper;
import com.vallera.branovan.android.lib.resource.core.SearchResource;
import com.vallera.branovan.android.lib.resource.core.SearchResultResource;
import com.vallera.branovan.android.lib.resource.fortifi.LoyaltyEventResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;

public final class BranovanClient {
    public final BranovanSdkConfiguration config;
    public final ModeWrapper gateway;
    /**
     * Read through getLocation on every request, so each call sends the location current at that
     * moment.
     */
    public final LocationProvider tokenProvider;

    public BranovanClient(ModeWrapper modeWrapper, BranovanSdkConfiguration branovanSdkConfiguration, LocationProvider locationProvider) {
        this.gateway = modeWrapper;
        this.config = branovanSdkConfiguration;
        this.tokenProvider = locationProvider;
    }

    public final ConsumerResource createConsumer(ConsumerResource consumerResource) {
        BranovanSdkConfiguration branovanSdkConfiguration = this.config;
        Logger.tree.debug("Server url:%s", new Object[]{branovanSdkConfiguration.getServerUrl()});
        // Method code 2 is shared with search and postLoyaltyEvent, while updateConsumer uses 3;
        // the consumer is passed both as the first RequestParams argument and as the request body,
        // and the body is cast to ConsumerResourceWrapper to match the holder.
        ConsumerResourceWrapper consumerResourceWrapper = (ConsumerResourceWrapper) this.gateway.executeRequest(AuthorityHelpersKt.app(branovanSdkConfiguration, new StringBuilder(), "core/consumer"), 2, new RequestParams(consumerResource, branovanSdkConfiguration.getChannelKey(), consumerResource, branovanSdkConfiguration.getWhitelabelVersion(), this.tokenProvider.getLocation(), 5), new MultiTypeHolder(ConsumerResourceWrapper.class), new Object[0]).body;
        ConsumerResource consumer = consumerResourceWrapper.getConsumer();
        // A user name from the server is kept; only when the response has none is the caller's
        // name copied in.
        if (consumer.getUserName() == null) {
            consumer.setUserName(consumerResource.getUserName());
        }
        // The password is always overwritten with the one that was sent, whatever the response
        // held.
        consumer.setPassword(consumerResource.getPassword());
        return consumer;
    }

    /**
     * Sends the consumer's profile (with its device) to the server and returns the server's copy,
     * which keeps the password sent, as createConsumer does.
     */
    public final ConsumerResource updateConsumer(ConsumerResource consumerResource) {
        BranovanSdkConfiguration branovanSdkConfiguration = this.config;
        // The user key goes in as the trailing argument to executeRequest, next to the {userKey}
        // template in the path; unlike createConsumer, no user name is filled back in.
        ConsumerResourceWrapper consumerResourceWrapper = (ConsumerResourceWrapper) this.gateway.executeRequest(AuthorityHelpersKt.app(branovanSdkConfiguration, new StringBuilder(), "core/consumer/{userKey}"), 3, new RequestParams(consumerResource, branovanSdkConfiguration.getChannelKey(), consumerResource, branovanSdkConfiguration.getWhitelabelVersion(), this.tokenProvider.getLocation(), 5), new MultiTypeHolder(ConsumerResourceWrapper.class), consumerResource.getUserKey()).body;
        ConsumerResource consumer = consumerResourceWrapper.getConsumer();
        consumer.setPassword(consumerResource.getPassword());
        return consumer;
    }

    public final SearchResultResource search(ConsumerResource consumerResource, SearchResource searchResource) {
        BranovanSdkConfiguration branovanSdkConfiguration = this.config;
        ApiResponse executeRequest = this.gateway.executeRequest(AuthorityHelpersKt.app(branovanSdkConfiguration, new StringBuilder(), "search"), 2, new RequestParams(consumerResource, branovanSdkConfiguration.getChannelKey(), searchResource, branovanSdkConfiguration.getWhitelabelVersion(), this.tokenProvider.getLocation(), 5), new MultiTypeHolder(SearchResultResource.class), new Object[0]);
        // A null response from the gateway yields null; otherwise the body is returned as the
        // SearchResultResource the holder asked for.
        return executeRequest != null ? (SearchResultResource) executeRequest.body : null;
    }

    public final Boolean postLoyaltyEvent(ConsumerResource consumerResource, LoyaltyEventResource loyaltyEventResource) {
        Boolean bool = Boolean.FALSE;
        BranovanSdkConfiguration branovanSdkConfiguration = this.config;
        ApiResponse executeRequest = this.gateway.executeRequest(AuthorityHelpersKt.app(branovanSdkConfiguration, new StringBuilder(), "fortifi/loyaltyevent"), 2, new RequestParams(consumerResource, branovanSdkConfiguration.getChannelKey(), loyaltyEventResource, branovanSdkConfiguration.getWhitelabelVersion(), this.tokenProvider.getLocation(), 5), new MultiTypeHolder(null), new Object[0]);
        HttpStatus status = (HttpStatus) executeRequest.info.status;
        // TRUE only for HttpStatus.OK; any other status, or none, leaves the FALSE set at the
        // start.
        if (status != null && status == HttpStatus.OK) {
            bool = Boolean.TRUE;
        }
        return bool;
    }
}
