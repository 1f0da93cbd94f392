// Stand-in for the compat media controller: its transport controls reach the session's callback.
package android.support.v4.media.session;

public class MediaControllerCompat {
    private final g controls;

    MediaControllerCompat(MediaSessionCompat session) {
        controls = new g(session);
    }

    /** Transport controls. */
    public g a() {
        return controls;
    }

    /** Transport controls: b play, a pause, c next, d previous, e stop. */
    public static class g {
        private final MediaSessionCompat session;

        g(MediaSessionCompat session) {
            this.session = session;
        }

        /**
         * Calls the session's callback at once on the calling thread, where the support library
         * dispatches through the framework session asynchronously.
         */
        public void b() {
            if (session.callback != null) session.callback.i();
        }

        public void a() {
            if (session.callback != null) session.callback.h();
        }

        public void c() {
            if (session.callback != null) session.callback.y();
        }

        public void d() {
            if (session.callback != null) session.callback.z();
        }

        public void e() {
            if (session.callback != null) session.callback.B();
        }
    }
}
