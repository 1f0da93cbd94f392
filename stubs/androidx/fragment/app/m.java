// Stand-in for the shrunk fragment manager: hands on to the framework FragmentManager.
package androidx.fragment.app;

import android.app.FragmentManager;

public class m {
    private final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public u i() {
        return new u(manager.beginTransaction());
    }
}
