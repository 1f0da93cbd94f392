// Stand-in for the player engine's playback error.
package d.a.b.a;

import java.io.IOException;

public class h0 extends Exception {
    public h0(IOException cause) {
        super(cause);
    }
}
