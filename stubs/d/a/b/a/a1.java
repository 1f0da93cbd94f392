// Stand-in for the player engine's player interface and its event listener a.
package d.a.b.a;

import d.a.b.a.x1.r0;
import d.a.b.a.z1.k;

public interface a1 {

    /** Player events; states: 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface a {
        void D(r0 trackGroups, k trackSelections);

        void f(boolean isLoading);

        void e(boolean playWhenReady, int playbackState);

        void c(y0 playbackParameters);

        void l(h0 error);
    }
}
