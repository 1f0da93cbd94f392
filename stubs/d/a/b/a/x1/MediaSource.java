// Stand-in supertype of the player engine's media sources, the type its player prepares.
package d.a.b.a.x1;

import java.io.IOException;
import java.io.InputStream;

public abstract class MediaSource {
    /** Opens the media bytes. */
    public abstract InputStream open() throws IOException;
}
