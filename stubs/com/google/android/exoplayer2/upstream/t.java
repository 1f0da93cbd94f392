// Stand-in for the player engine's default data source factory: opens http(s) URIs with the
// given user agent.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class t implements m.a {
    private final String userAgent;

    public t(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public m a() {
        return new m() {
            @Override
            public InputStream a(Uri uri) throws IOException {
                // Only http(s) URIs open here; DefaultDataSourceFactory also reads files, assets
                // and content URIs.
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("Response code " + code + " for " + uri);
                }
                return connection.getInputStream();
            }
        };
    }
}
