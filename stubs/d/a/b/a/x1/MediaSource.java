// Stand-in supertype of the player engine's media sources, the type its player prepares. It
// reads its URI through the data source; the HLS source reads its playlist first.
package d.a.b.a.x1;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.m;

import java.io.IOException;
import java.io.InputStream;

public class MediaSource {
    protected final m.a dataSourceFactory;
    protected final Uri uri;

    protected MediaSource(m.a dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** Opens the media bytes. */
    public InputStream open() throws IOException {
        return dataSourceFactory.a().a(uri);
    }
}
