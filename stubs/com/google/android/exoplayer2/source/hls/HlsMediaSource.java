// Stand-in for the player engine's HLS source: reads the m3u8 playlist, then the first media URI
// it lists (relative to the playlist), following nested playlists.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.w;

import d.a.b.a.x1.MediaSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

public class HlsMediaSource extends MediaSource {
    private HlsMediaSource(m.a dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public InputStream open() throws IOException {
        Uri media = uri;
        // Only each playlist's first entry is followed and one URI opened; ExoPlayer picks
        // variants and loads every segment.
        while (media.toString().contains("m3u8")) {
            media = firstEntry(media);
        }
        return dataSourceFactory.a().a(media);
    }

    private Uri firstEntry(Uri playlist) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(dataSourceFactory.a().a(playlist)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    return Uri.parse(URI.create(playlist.toString()).resolve(line).toString());
                }
            }
        }
        throw new IOException("No media in playlist " + playlist);
    }

    public static class Factory {
        private final m.a dataSourceFactory;

        public Factory(m.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Chunkless preparation: the stand-in always reads the playlist first. */
        public Factory c(boolean allowChunklessPreparation) {
            // Ignored here; ExoPlayer's factory applies it.
            return this;
        }

        /** Load-error policy. */
        public Factory d(w loadErrorPolicy) {
            // Ignored here; ExoPlayer's factory applies it.
            return this;
        }

        public HlsMediaSource a(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
