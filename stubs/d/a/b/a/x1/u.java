// Stand-in for the player engine's progressive media source: reads the URI itself.
package d.a.b.a.x1;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.w;

public class u extends MediaSource {
    private u(m.a dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static class b_2 {
        private final m.a dataSourceFactory;

        public b_2(m.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Load-error policy. */
        public b_2 c(w loadErrorPolicy) {
            // The policy is ignored; ExoPlayer's factory applies it to loads.
            return this;
        }

        public u a(Uri uri) {
            return new u(dataSourceFactory, uri);
        }
    }
}
