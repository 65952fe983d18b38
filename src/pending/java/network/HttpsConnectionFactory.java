/*
 * Opens HttpURLConnections for https URIs only, through the shared INSTANCE: the URI is checked
 * for null and for the https scheme via Utils before any connection is made. The connection is
 * wrapped by FirebasePerfUrlConnection.instrument, cast to HttpURLConnection, and given a
 * 15-second connect timeout and a 10-second read timeout.
 */
package network;

import common.Utils;

import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public final class HttpsConnectionFactory implements ConnectionBuilder {
    public static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    public static final HttpsConnectionFactory INSTANCE = new HttpsConnectionFactory();
    public static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    @Override // network.ConnectionBuilder
    public final HttpURLConnection openConnection(Uri uri) throws IOException {
        Utils.checkNotNull(uri, "url must not be null");
        Utils.checkArgument("https".equals(uri.getScheme()), "only https connections are permitted");
        URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(uri.toString()).openConnection());
        HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
        httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        httpURLConnection.setReadTimeout(READ_TIMEOUT_MS);
        // With this off, a 3xx reply reaches the caller as is rather than being followed.
        httpURLConnection.setInstanceFollowRedirects(false);
        return httpURLConnection;
    }
}
