/*
 * Reads the raw stations resource into RadioStation objects and a parallel list of names, shows
 * the names in a ListView, then starts and binds PlayerService and gives it the station list once
 * the connection arrives. A tap stores the row position in AppState.currentIndex and, when the
 * service is bound, asks it to play. The service's playback broadcasts are caught by a receiver
 * registered for ACTION_PREFIX actions and shown in the status TextView. onDestroy undoes the
 * receiver registration and the binding made in onCreate.
 */
package com.galmeza.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import radio.common.model.RadioStation;
import radio.common.util.AppState;

/**
 * The main playlist: lists the stations of res/raw/stations.csv ("name,bitrate,stream URL" a
 * line), hands them to the bound PlayerService, plays the tapped one and shows the service's
 * broadcasts in the status line.
 */
public class MainActivity extends androidx.appcompat.app.c_2 {
    /**
     * The receiver strips exactly this many characters from each action, so
     * "com.galmeza.Action_Buffering" is shown as "Buffering".
     */
    private static final String ACTION_PREFIX = "com.galmeza.Action_";
    private static final int MENU_SETTINGS = 1;

    /**
     * Filled completely in onCreate before bindService is called, so the list handed over in
     * onServiceConnected is already whole; its indices match the adapter's rows because each line
     * is added to both lists or to neither.
     */
    private final Vector<RadioStation> stations = new Vector<RadioStation>();
    /**
     * Null before the connection arrives and again after a disconnect; the tap handler checks it,
     * so a tap in that window only records the index.
     */
    private PlayerService playerService;
    private TextView status;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast to PlayerService.LocalBinder works only for a binder from the same process.
            playerService = ((PlayerService.LocalBinder) binder).getService();
            playerService.setStations(stations);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The station name is read from AppState when the broadcast arrives, so with station
            // "Jazz" and action "com.galmeza.Action_Pause" the line reads "Jazz: Pause".
            status.setText(AppState.stationName + ": " + intent.getAction().substring(ACTION_PREFIX.length()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = (TextView) findViewById(R.id.status);

        List<String> names = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.stations)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split(",", 3);
                if (fields.length == 3) {
                    stations.add(new RadioStation(fields[0].trim(), fields[1].trim(), fields[2].trim()));
                    names.add(fields[0].trim());
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked, so the activity fails to create rather than showing an empty
            // playlist.
            throw new IllegalStateException("Cannot read the station list", e);
        }
        ListView list = (ListView) findViewById(R.id.stations);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the station list directly, because names and stations were
                // filled in step.
                AppState.currentIndex = position;
                if (playerService != null) {
                    playerService.playSelected();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        // Only these actions reach the status line; any other action the service sends is not
        // received here.
        for (String action : new String[]{"Update", "Play", "Pause", "Buffering", "Error", "Network_Failure"}) {
            filter.addAction(ACTION_PREFIX + action);
        }
        registerReceiver(receiver, filter);

        Intent service = new Intent(this, PlayerService.class);
        // Starting before binding keeps the service running after onDestroy unbinds, until it
        // stops itself or is stopped.
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, PreferencesActivityScenario1.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver and bindService in onCreate; both must be undone before the
        // activity is gone.
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }
}
