// Stand-in for the player engine's data source (a device part, not rebuilt): opens a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface m {
    /** Opens the URI for reading. */
    InputStream a(Uri uri) throws IOException;

    /** Data source factory. */
    interface a {
        m a();
    }
}
