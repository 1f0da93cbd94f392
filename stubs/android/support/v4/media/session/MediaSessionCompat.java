// Stand-in for the compat media session: keeps its flags, active state, metadata and playback
// state, and hands the transport controls of its controller to its callback in-process.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

    public int flags;
    public boolean active;
    public MediaMetadataCompat metadata;
    public PlaybackStateCompat playbackState;
    c_2 callback;
    private final MediaControllerCompat controller = new MediaControllerCompat(this);

    /**
     * Context and tag are ignored here; the support library builds a framework MediaSession from
     * them.
     */
    public MediaSessionCompat(Context context, String tag) {
    }

    /** The controller. */
    public MediaControllerCompat b() {
        return controller;
    }

    /** Flags. */
    public void i(int flags) {
        this.flags = flags;
    }

    /** Active. */
    public void f(boolean active) {
        this.active = active;
    }

    /** Callback for the transport controls. */
    public void g(c_2 callback) {
        this.callback = callback;
    }

    /** Release. */
    public void e() {
        active = false;
        callback = null;
    }

    /** Metadata. */
    public void j(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    /** Playback state. */
    public void k(PlaybackStateCompat state) {
        playbackState = state;
    }

    /** Session callback: g media button, B stop, h pause, i play, y next, z previous. */
    public abstract static class c_2 {
        /**
         * Always false without reading the intent, where the support library's default handles
         * media key events itself.
         */
        public boolean g(Intent mediaButtonEvent) {
            return false;
        }

        public void B() {
        }

        public void h() {
        }

        public void i() {
        }

        public void y() {
        }

        public void z() {
        }
    }
}
