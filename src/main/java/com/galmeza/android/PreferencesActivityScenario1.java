/*
 * Shows a settings screen. onCreate puts a new SettingsFragment in a fragment transaction together
 * with android.R.id.content, and the fragment loads its entries from the preferences_scenario1 XML
 * resource.
 */
package com.galmeza.android;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.u;
import androidx.preference.g;

public class PreferencesActivityScenario1 extends androidx.appcompat.app.c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable the "Up" button for more consistent navigation
        androidx.appcompat.app.a actionBar = E();
        if (actionBar != null) {
            actionBar.r(true);
        }

        u transaction = v().i();
        transaction.n(android.R.id.content, new SettingsFragment());
        transaction.h();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the Up item's id. It is handled as a back press, and any other item
        // goes to the superclass.
        if (id == android.R.id.home) {
            // Handle the "Up" button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends g {
        @Override
        public void Z1(Bundle savedInstanceState, String rootKey) {
            h2(R.xml.preferences_scenario1, rootKey);
        }

    }
}
