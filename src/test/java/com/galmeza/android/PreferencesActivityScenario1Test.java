/*
 * Launches the preferences screen and checks that the action bar shows the up affordance, and that
 * the headset switch under "pref_headslistener" starts unchecked. It then checks that tapping the
 * first list row stores true in the default shared preferences and that the home item finishes the
 * activity.
 */
package com.galmeza.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityScenario1Test {

    @Test
    public void headsetSwitchIsOffByDefaultTogglesTheSettingAndUpReturns() {
        PreferencesActivityScenario1 activity = Robolectric.setupActivity(PreferencesActivityScenario1.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The preference fragment sits in the content frame.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference headset = (SwitchPreference) fragment.findPreference("pref_headslistener");
        assertFalse(headset.isChecked());
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Row 0 is the headset switch, and clicking it saves the new value at once.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_headslistener", false));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
