/*
 * Tests PlayerService directly against local HTTP servers. Each test binds a fresh service,
 * records every action broadcast by its short name and every path the server is asked for, and
 * gives the service stations that point at that server. Assertions read AppState, the last
 * foreground notification, the private mediaSession field through reflection, and the audio focus
 * requests Robolectric records. Network work runs on real threads, so tests poll the main looper
 * until an expected broadcast arrives, and the internet check is pointed at an open or a closed
 * local port through its system property.
 */
package com.galmeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import radio.common.model.RadioStation;
import radio.common.util.AppState;
import radio.common.util.InternetChecker;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private static final String ACTION = "com.galmeza.Action_";

    /**
     * Server handler threads append while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<String>();
    /**
     * Filled by a receiver that runs only when the test thread idles the main looper, so a plain
     * list is enough.
     */
    private final List<String> broadcasts = new ArrayList<String>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    /**
     * Read once per test instance, before any test changes it, and put back in tearDown.
     */
    private final String checkSetting = System.getProperty(InternetChecker.SETTING);
    private Application app;
    private ServiceController<PlayerService> controller;
    private PlayerService service;
    private int port;

    @Before
    public void setUp() throws Exception {
        // AppState is static and survives from one test to the next, so each test starts stopped,
        // at index 0, with no sleep timer fired.
        AppState.isPlaying = false;
        AppState.currentIndex = 0;
        AppState.sleepTimerFired = false;

        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"Update", "Play", "Pause", "Buffering", "Error", "Network_Failure"}) {
            filter.addAction(ACTION + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().substring(ACTION.length()));
            }
        }, filter);
        // Port 0 lets the system pick a free port; stations() builds its URLs from the port stored
        // here.
        port = serve(0).getAddress().getPort();
        controller = Robolectric.buildService(PlayerService.class).create().bind();
        service = controller.get();
    }

    @After
    public void tearDown() {
        for (HttpServer server : servers) {
            // A delay of 0 closes the socket at once, so the port is free again.
            server.stop(0);
        }
        if (checkSetting != null) {
            System.setProperty(InternetChecker.SETTING, checkSetting);
        }
    }

    @Test
    public void playsAnHlsStationWithItsNotification() {
        // Index 1 selects the HLS station. The request list then shows that only the playlist and
        // its one segment were fetched: "seg1.aac" resolves against "/live/index.m3u8" to
        // "/live/seg1.aac", and "/radio.mp3" at index 0 is never requested.
        AppState.currentIndex = 1;
        service.setStationsAndPlay(stations("/radio.mp3", "/live/index.m3u8"));
        awaitBroadcast("Play");

        assertEquals(Arrays.asList("/live/index.m3u8", "/live/seg1.aac"), requested);
        assertTrue(AppState.isPlaying);
        assertEquals("Station 1", AppState.stationName);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Station 1", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification text adds a "Bitrate " prefix to the station's bitrate string.
        assertEquals("Bitrate 64 kbps", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("Previous", "Pause", "Next", "Close"), actionNames(notification));
    }

    @Test
    public void takesTheHlsSourceOnlyForM3u8Urls() {
        service.setStationsAndPlay(stations("/radio.mp3"));
        awaitBroadcast("Play");
        // A non-HLS URL is fetched directly, with one request and no playlist.
        assertEquals(Arrays.asList("/radio.mp3"), requested);
    }

    @Test
    public void anEmptyListToastsAndPlaysNothing() {
        // No stations were ever set, so the service has nothing to play.
        service.startPlayback();
        assertEquals("Please select a radio from main playlist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(AppState.isPlaying);
    }

    @Test
    public void nextAndPreviousWrapAroundByCallAndByIntent() {
        // Index 2 of three stations: Next wraps to 0, then Previous from 0 wraps back to 2, by
        // direct call and by intent alike.
        AppState.currentIndex = 2;
        service.setStations(stations("/a.mp3", "/b.mp3", "/c.mp3"));
        service.playNext();
        assertEquals(0, AppState.currentIndex);
        assertEquals("Station 0", title());

        service.onStartCommand(new Intent(ACTION + "Previous"), 0, 1);
        assertEquals(2, AppState.currentIndex);
        assertEquals("Station 2", title());
        assertEquals(PlaybackState.STATE_SKIPPING_TO_PREVIOUS, session().playbackState.state.getState());

        service.onStartCommand(new Intent(ACTION + "Next"), 0, 1);
        assertEquals(0, AppState.currentIndex);
        assertEquals(PlaybackState.STATE_SKIPPING_TO_NEXT, session().playbackState.state.getState());
    }

    @Test
    public void anIndexPastTheEndRestartsAtZero() {
        // Index 7 is past both stations; playSelected restarts at 0 instead of failing.
        AppState.currentIndex = 7;
        service.setStations(stations("/a.mp3", "/b.mp3"));
        service.playSelected();
        assertEquals(0, AppState.currentIndex);
        assertEquals("Station 0", title());
    }

    @Test
    public void pauseAndPlayIntentsGoThroughTheSessionAndFlipTheButton() {
        service.setStationsAndPlay(stations("/radio.mp3"));
        awaitBroadcast("Play");

        service.onStartCommand(new Intent(ACTION + "Pause"), 0, 1);
        // Lets the Pause broadcast reach the receiver before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isPlaying);
        assertEquals("Pause", broadcasts.get(broadcasts.size() - 1));
        assertEquals(PlaybackState.STATE_PAUSED, session().playbackState.state.getState());
        // The second notification action flips between Pause and Play with the playback state.
        assertEquals("Play", actionNames(shadowOf(service).getLastForegroundNotification()).get(1));

        service.onStartCommand(new Intent(ACTION + "Play"), 0, 1);
        assertTrue(AppState.isPlaying);
        assertEquals(PlaybackState.STATE_PLAYING, session().playbackState.state.getState());
        assertEquals("Pause", actionNames(shadowOf(service).getLastForegroundNotification()).get(1));
    }

    @Test
    public void closeFromTheNotificationShutsDownAndDestroyReleasesAll() throws Exception {
        service.setStationsAndPlay(stations("/radio.mp3"));
        // Replays the intent stored in the notification's delete intent, which here carries the
        // Close action.
        Intent close = shadowOf(shadowOf(service).getLastForegroundNotification().deleteIntent).getSavedIntent();
        service.onStartCommand(close, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isPlaying);
        assertEquals("Pause", broadcasts.get(broadcasts.size() - 1));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Session and focus listener are read before destroy, which drops both.
        MediaSessionCompat session = session();
        AudioManager.OnAudioFocusChangeListener focusListener = focusListener();
        controller.destroy();
        assertEquals("", AppState.stationName);
        assertFalse(session.active);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).isEmpty());
        // The service must abandon focus with the same listener it requested focus with.
        assertEquals(focusListener, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void offlineErrorRetriesEveryTenSecondsUntilTheConnectionIsBack() throws Exception {
        int closedPort = playOffline();
        assertEquals("Internet Unavailable, Please Check your Internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isPlaying);

        // Reopening the closed port makes both the probe and the stream reachable.
        serve(closedPort);
        // After 300 ms of real time with no fake time passed, nothing has been fetched, so the
        // retry waits on the looper clock rather than running at once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(requested.isEmpty());
        // Advancing the looper clock ten seconds fires the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        awaitBroadcast("Play");
        assertEquals(Arrays.asList("/radio.mp3"), requested);
        assertTrue(AppState.isPlaying);
    }

    @Test
    public void closeAndDestroyEachEndTheRetryLoop() throws Exception {
        // Runs twice with the same service: first Close ends the retry loop, then destroy does.
        // Each round gets a newly closed port, so the retry has a live server to reach.
        for (boolean destroy : new boolean[]{false, true}) {
            int closedPort = playOffline();
            if (destroy) {
                controller.destroy();
            } else {
                service.onStartCommand(new Intent(ACTION + "Close"), 0, 1);
            }
            serve(closedPort);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // A live server and ten full seconds with no request show that no retry was left
            // pending.
            assertTrue(requested.isEmpty());
        }
    }

    @Test
    public void onlineErrorReportsTheServerUnavailable() {
        // The probe reaches the live server, so the failure of "/missing" (a 404) is reported as a
        // server error, not as a network failure.
        System.setProperty(InternetChecker.SETTING, "127.0.0.1:" + port);
        service.setStationsAndPlay(stations("/missing"));
        awaitBroadcast("Error");
        assertEquals("Station 0 - Server Unavailable. Try Again Later.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isPlaying);
        assertEquals("Play", actionNames(shadowOf(service).getLastForegroundNotification()).get(1));
    }

    @Test
    public void focusGainResumesOnlyAfterAFocusLoss() {
        service.setStationsAndPlay(stations("/radio.mp3"));
        // LOSS pauses, and the following GAIN resumes only because that loss did the pausing.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(AppState.isPlaying);
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AppState.isPlaying);

        // After a pause through togglePlayback, GAIN leaves playback stopped.
        service.togglePlayback();
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(AppState.isPlaying);
    }

    @Test
    public void playingAgainAfterAFocusLossAsksForFocusAndReportsErrors() {
        System.setProperty(InternetChecker.SETTING, "127.0.0.1:" + port);
        service.setStationsAndPlay(stations("/missing"));
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Object lastRequest = shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest();
        service.onStartCommand(new Intent(ACTION + "Play"), 0, 1);
        // Identity comparison: Play after a focus loss must make a new focus request, not reuse
        // the old one.
        assertNotSame(lastRequest, shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
        awaitBroadcast("Error");
        assertFalse(AppState.isPlaying);
    }

    @Test
    public void headsetUnplugPausesOnlyWhenTheSettingIsOn() {
        service.setStationsAndPlay(stations("/radio.mp3"));
        Intent unplug = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        app.sendBroadcast(unplug);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppState.isPlaying);

        // The setting defaults to off; commit writes it synchronously, so the next broadcast sees
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_headslistener", true).commit();
        app.sendBroadcast(unplug);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isPlaying);
        assertEquals("Headset Unplugged! Radio Stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sleepTimerPausesAfterItsDelayUnlessCancelled() {
        service.setStationsAndPlay(stations("/radio.mp3"));
        // 60000 ms. The cancelled timer never fires, even after two minutes; the next one pauses
        // at exactly 60 s, not at 59 s.
        service.startSleepTimer(60000);
        service.cancelSleepTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(AppState.isPlaying);

        service.startSleepTimer(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(AppState.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppState.isPlaying);
        assertTrue(AppState.sleepTimerFired);
    }

    @Test
    public void bluetoothA2dpPublishesTheStationToTheSession() {
        // With A2DP on, the service publishes the station name as the title and the bitrate text
        // as the album.
        app.getSystemService(AudioManager.class).setBluetoothA2dpOn(true);
        service.setStationsAndPlay(stations("/radio.mp3"));
        MediaMetadata metadata = session().metadata.metadata;
        assertEquals("Station 0", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Bitrate 64 kbps", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
    }

    /**
     * Finds a port with nothing listening by binding port 0 and closing the socket at once. Both
     * the probe and the station URL point there, since stations() reads the port field, so the
     * service ends with Network_Failure.
     */
    private int playOffline() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(InternetChecker.SETTING, "127.0.0.1:" + closedPort);
        port = closedPort;
        // Cleared so the awaited Network_Failure is from this round, not an earlier one.
        broadcasts.clear();
        service.setStationsAndPlay(stations("/radio.mp3"));
        awaitBroadcast("Network_Failure");
        // Lets results from the service's worker threads be posted and delivered before the caller
        // goes on.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return closedPort;
    }

    private String title() {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private MediaSessionCompat session() {
        try {
            // Reads the private field by name, so renaming it in PlayerService breaks this helper.
            Field field = PlayerService.class.getDeclaredField("mediaSession");
            field.setAccessible(true);
            return (MediaSessionCompat) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private AudioManager.OnAudioFocusChangeListener focusListener() {
        // The listener from the most recent focus request, so callers always get the current one.
        return shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
    }

    private Vector<RadioStation> stations(String... paths) {
        Vector<RadioStation> stations = new Vector<RadioStation>();
        for (int i = 0; i < paths.length; i++) {
            // Station i is named "Station i" and points at the current port, so names in
            // assertions follow list indices.
            stations.add(new RadioStation("Station " + i, "64 kbps", "http://127.0.0.1:" + port + paths[i]));
        }
        return stations;
    }

    private HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            // A playlist path gets a one-segment playlist; any other path gets 4096 zero bytes.
            byte[] body = path.endsWith(".m3u8") ? "#EXTM3U\n#EXTINF:10,\nseg1.aac\n".getBytes() : new byte[4096];
            boolean found = path.endsWith(".m3u8") || path.endsWith(".aac") || path.endsWith(".mp3");
            // A length of -1 sends no body, so "/missing" yields an empty 404; found paths declare
            // their exact length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        servers.add(server);
        return server;
    }

    private void awaitBroadcast(String action) {
        // Polls every 10 ms for up to 10 s, idling the main looper each time so broadcasts are
        // delivered.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (broadcasts.contains(action)) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("No " + action + " broadcast; got " + broadcasts);
    }

    private static List<String> actionNames(Notification notification) {
        List<String> names = new ArrayList<String>();
        for (Notification.Action action : notification.actions) {
            // Action titles carry the full prefix: "com.galmeza.Action_Pause" becomes "Pause".
            names.add(action.title.toString().substring(ACTION.length()));
        }
        return names;
    }
}
