// Stand-in for the compat media metadata: wraps the framework MediaMetadata.
package android.support.v4.media;

import android.media.MediaMetadata;

public class MediaMetadataCompat {
    public final MediaMetadata metadata;

    private MediaMetadataCompat(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /** From a framework MediaMetadata. */
    public static MediaMetadataCompat b(MediaMetadata metadata) {
        return new MediaMetadataCompat(metadata);
    }
}
