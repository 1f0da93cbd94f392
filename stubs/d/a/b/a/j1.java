// Stand-in for the player engine (a device, not rebuilt). It opens and reads the prepared source
// on a worker thread and makes no sound. States: 1 idle, 2 buffering, 3 ready.
package d.a.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.a.b.a.x1.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class j1 {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<a1.a> listeners = new CopyOnWriteArrayList<a1.a>();
    private volatile Thread loader;
    private boolean playWhenReady;
    private int state = 1;

    /** Adds a listener, called on the main thread. */
    public void I(a1.a listener) {
        listeners.add(listener);
    }

    /** Prepares the source, replacing what was loading: buffering until its first bytes arrive. */
    public void T(final MediaSource source) {
        loader = null;
        report(playWhenReady, 2);
        loader = new Thread() {
            @Override
            public void run() {
                final Thread self = this;
                try (InputStream in = source.open()) {
                    byte[] buffer = new byte[8192];
                    boolean first = true;
                    // Reaching the end of the stream reports nothing, so state 4 never occurs
                    // here; ExoPlayer moves to ended.
                    while (loader == self && in.read(buffer) != -1) {
                        if (first) {
                            first = false;
                            onMain(self, new Runnable() {
                                @Override
                                public void run() {
                                    report(playWhenReady, 3);
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    onMain(self, new Runnable() {
                        @Override
                        public void run() {
                            // The state drops to idle without calling e; ExoPlayer also reports
                            // the idle state change alongside the error.
                            state = 1;
                            for (a1.a listener : listeners) {
                                listener.l(new h0(e));
                            }
                        }
                    });
                }
            }
        };
        loader.start();
    }

    /** Play when ready. */
    public void a0(boolean playWhenReady) {
        report(playWhenReady, state);
    }

    /** Stops loading. */
    public void k() {
        loader = null;
        report(playWhenReady, 1);
    }

    /** Releases the player. */
    public void V() {
        k();
        listeners.clear();
    }

    private void onMain(final Thread from, final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loader == from) {
                    task.run();
                }
            }
        });
    }

    private void report(boolean playWhenReady, int state) {
        if (playWhenReady == this.playWhenReady && state == this.state) {
            return;
        }
        this.playWhenReady = playWhenReady;
        this.state = state;
        for (a1.a listener : listeners) {
            listener.e(playWhenReady, state);
        }
    }

    public static class b_2 {
        /**
         * Context and renderers factory are ignored.
         */
        public b_2(Context context, RenderersFactory renderersFactory) {
        }

        /** Builds the player. */
        public j1 u() {
            return new j1();
        }
    }
}
