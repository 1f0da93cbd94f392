// Stand-in for the compat playback state: wraps the framework PlaybackState, with its values.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public class PlaybackStateCompat {
    /**
     * The framework state sits in a public field here; the support class keeps its fields private
     * and hands that object out through getPlaybackState().
     */
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final int STATE_SKIPPING_TO_PREVIOUS = PlaybackState.STATE_SKIPPING_TO_PREVIOUS;
    public static final int STATE_SKIPPING_TO_NEXT = PlaybackState.STATE_SKIPPING_TO_NEXT;
    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_SEEK_TO = PlaybackState.ACTION_SEEK_TO;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;
    public static final long ACTION_PLAY_FROM_MEDIA_ID = PlaybackState.ACTION_PLAY_FROM_MEDIA_ID;
    public static final long ACTION_PLAY_FROM_SEARCH = PlaybackState.ACTION_PLAY_FROM_SEARCH;
    public static final long PLAYBACK_POSITION_UNKNOWN = PlaybackState.PLAYBACK_POSITION_UNKNOWN;

    public final PlaybackState state;

    private PlaybackStateCompat(PlaybackState state) {
        this.state = state;
    }

    /** Builder. */
    public static class b_2 {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        /** Allowed actions. */
        public b_2 b(long actions) {
            builder.setActions(actions);
            return this;
        }

        /** State, position and speed. */
        public b_2 c(int state, long position, float speed) {
            builder.setState(state, position, speed);
            return this;
        }

        public PlaybackStateCompat a() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
