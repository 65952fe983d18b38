package app.core;

import android.graphics.Typeface;

import app.optin.ui.SiteActionListener;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.vallera.branovan.android.client.whitelabel.lib.ui.views.LoyaltyTrailMapView;
import com.vallera.branovan.android.sdk.model.Site;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import branovan.client.HttpStatus;
import branovan.client.PlatformException;
import branovan.support.BranovanUtils;
import holder.MultiTypeHolder;
import logging.Log2;
import request.RequestParams;
import response.ApiResponse;
import response.CommandError;

import java.util.Collections;

/**
 * One class for several roles, picked by mode. The SDK reaches mode 0: the REST gateway over the
 * RestTemplate held in transport, through which every backend call goes. The app reaches modes 7
 * and 8.
 */
public class ModeWrapper implements GoogleMap.OnInfoWindowClickListener {
    /**
     * Request method codes the commands pass: 1 GET, 2 POST, 3 PUT, 4 DELETE.
     */
    private static final HttpMethod[] METHODS = {null, HttpMethod.GET, HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE};

    public final Object transport;
    public final int mode;
    /**
     * Mode 7 (transport: a Context): the card font, made when first asked for; the platform's default.
     */
    public final Lazy<Typeface> typefaceLazy = LazyKt.lazy(() -> Typeface.DEFAULT);

    public ModeWrapper(final Object transport, final int mode) {
        this.transport = transport;
        this.mode = mode;
    }

    /**
     * Mode 8 (transport: a LoyaltyTrailMapView): a tap on a trail site's info window opens that
     * site through the view's navigator.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        final LoyaltyTrailMapView mapView = (LoyaltyTrailMapView) transport;
        final SiteActionListener navigator = mapView.navigatorRef.get();
        for (final Object site : mapView.sites.keySet()) {
            if (navigator != null && marker.equals(mapView.siteMarkers.get(((Site) site).getSiteKey()))) {
                navigator.onSiteAction((Site) site, mapView.scheme.getLoyaltySchemeKey());
            }
        }
    }

    /**
     * Sends one call: the URL's {placeholders} take vars in order, the parameters give the headers
     * and the JSON body, and the answer is read as responseType says. An error status or a failed
     * connection throws PlatformException, with the status and error body or with the cause.
     */
    public ApiResponse executeRequest(final String url, final int method, final RequestParams params,
                                      final MultiTypeHolder responseType, final Object... vars) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        params.addAuthHeaders(headers);
        params.addClientHeaders(headers);
        final byte[] body = params.body != null ? BranovanUtils.serialize(params.body) : null;
        if (body != null) {
            headers.setContentType(MediaType.APPLICATION_JSON);
        }
        Log2.logger.debug("%s %s", METHODS[method], url);
        try {
            return ((RestTemplate) transport).execute(url, METHODS[method], request -> {
                request.getHeaders().putAll(headers);
                if (body != null) {
                    request.getBody().write(body);
                }
            }, responseType != null ? responseType : new MultiTypeHolder(null), vars);
        } catch (HttpStatusCodeException e) {
            throw new PlatformException(new CommandError(HttpStatus.fromCode(e.getStatusCode().value()),
                    e.getResponseBodyAsByteArray()));
        } catch (RestClientException e) {
            // A connection failure arrives wrapped; its cause tells an SSL failure from the rest.
            throw new PlatformException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
