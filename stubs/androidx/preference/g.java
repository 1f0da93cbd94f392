// Stand-in for the shrunk preference fragment: a framework PreferenceFragment, which shows and
// writes the default shared preferences.
package androidx.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public abstract class g extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always passes a null root key; PreferenceFragmentCompat reads it from the arguments.
        Z1(savedInstanceState, null);
    }

    /** Called on create to build the screen. */
    public abstract void Z1(Bundle savedInstanceState, String rootKey);

    /** Inflates the XML, showing the screen under rootKey when one is given. */
    public void h2(int preferencesResId, String rootKey) {
        addPreferencesFromResource(preferencesResId);
        if (rootKey != null) {
            setPreferenceScreen((PreferenceScreen) findPreference(rootKey));
        }
    }
}
