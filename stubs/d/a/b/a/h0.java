// Stand-in for the player engine's playback error.
package d.a.b.a;

import java.io.IOException;

public class h0 extends Exception {
    /** The error type: 0 for a source error. */
    public final int c;

    public h0(IOException cause) {
        super(cause);
        c = 0;
    }
}
