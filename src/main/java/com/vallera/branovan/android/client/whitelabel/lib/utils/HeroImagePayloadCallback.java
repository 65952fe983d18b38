package com.vallera.branovan.android.client.whitelabel.lib.utils;

import timber.log.Timber;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallera.branovan.android.sdk.message.GetHeroImagePayloadMessage;
import com.vallera.branovan.android.sdk.model.HeroImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * AsyncMessageListener implementation for retrieving and load heroimage payload to web view.
 */
public final class HeroImagePayloadCallback extends AsyncMessageListener
{
    /** WebView where the payload is loaded into */
    @Nullable
    public final WebView webView;

    /** Hero image instance */
    public final HeroImage heroImage;

    /**
     * Constructor
     *
     * @param view WebView instance where the payload is loaded into
     * @param image HeroImage instance
     */
    public HeroImagePayloadCallback(@Nullable final WebView view, @NonNull final HeroImage image)
    {
        webView = view;
        heroImage = image;
    }

    /**
     * Non-success messages skip loading but still reach the removal from pendingPayloads at the
     * end.
     */
    @Override public final void handleMessage(final Object message)
    {
        //<1> Log end time of the post
        final long start = System.currentTimeMillis();
        // The message must be a GetHeroImagePayloadMessage, or the cast throws.
        final GetHeroImagePayloadMessage payloadMessage = (GetHeroImagePayloadMessage)message;
        Timber.d("Web view end post: %s", start);

        //<2> Handle success response
        if(payloadMessage.getType() == GetHeroImagePayloadMessage.Type.SUCCESS)
        {
            //<3> Get the payload
            final byte[] payload = payloadMessage.getPayload();

            //<4> Compress the payload
            final byte[] payloadCompressed;
            final int state = SmartTileWebViewClient.STATE_LOADING;
            {
                // If compression throws, the data sent is built from this empty array, not from
                // the uncompressed payload.
                byte[] targetArray = new byte[0];
                try
                {
                    // The payload is gzipped and then Base64-encoded, so 300 compressed bytes
                    // become 400 Base64 characters plus line breaks.
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream(payload.length);
                    final GZIPOutputStream gzip = new GZIPOutputStream(bos);
                    gzip.write(payload);
                    // close() must come before toByteArray so the gzip trailer is written; reading
                    // earlier gives a truncated stream.
                    gzip.close();
                    targetArray = bos.toByteArray();
                    bos.close();
                }
                catch (final IOException ex)
                {
                    Timber.e(ex, "gzip compression failed");
                }
                payloadCompressed = targetArray;
            }

            //<5> Encode the compressed payload as Base64
            Timber.d("Got payload: %s", new String(payload));
            // Base64.DEFAULT wraps lines, so the encoded data contains newline characters.
            final byte[] encodedPayload = Base64.encode(payloadCompressed, Base64.DEFAULT);

            //<6> Send post or get according to webView and payload existence
            if(webView != null && encodedPayload != null)
            {
                final String url = heroImage.getImageUrl();

                if(heroImage.isPost())
                {
                    Timber.d("Using url: %s handling as POST", url);
                    // POST sends the Base64 text itself as the request body.
                    webView.postUrl(url, encodedPayload);
                }
                else
                {
                    // GET keeps the URL's existing query and appends the data as the "data"
                    // parameter, which Uri.Builder percent-encodes.
                    final String urlWithPayload = Uri.parse(url).buildUpon()
                                                     .appendQueryParameter("data", new String(encodedPayload))
                                                     .toString();
                    Timber.d("Using url: %s handling as GET", urlWithPayload);
                    webView.loadUrl(urlWithPayload);
                }
            }
            else
            {
                //<7> Reject the url if any parameters are null
                Timber.w("Could not execute: webView: %s hero: %s, payload: %s",
                             webView, heroImage, encodedPayload);
            }
        }

        //<8> Remove the callback from pending payload list, if any
        HeroImageHelper.pendingPayloads.remove(this);
    }
}
