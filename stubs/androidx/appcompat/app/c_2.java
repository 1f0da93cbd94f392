// Stand-in for the shrunk AppCompat activity base: hands on to the framework Activity.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

import androidx.fragment.app.m;

public class c_2 extends Activity {

    /** The action bar, or null when the theme has none. */
    public a E() {
        ActionBar bar = getActionBar();
        // New wrapper each call; AppCompat keeps one.
        return bar == null ? null : new a(bar);
    }

    /** The fragment manager. */
    public m v() {
        return new m(getFragmentManager());
    }
}
