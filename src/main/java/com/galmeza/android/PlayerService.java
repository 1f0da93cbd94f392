/*
 * Plays internet radio streams in the background and exposes transport controls through
 * notification buttons, plus a media session from Lollipop on or a RemoteControlClient before it.
 * A bound client reaches the service through LocalBinder, hands over a station list with
 * setStations or setStationsAndPlay, and selects one through AppState.currentIndex. startPlayback
 * then takes audio focus and the locks, builds an HLS or other media source, broadcasts the new
 * station and posts the notification. Notification buttons come back as start commands that
 * handleAction sends to the same play, pause, next, previous and close paths. Focus changes,
 * headset unplugging and the sleep timer call togglePlayback, while player errors may start a
 * retry loop that calls startPlayback.
 */
package com.galmeza.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.w;

import d.a.b.a.a1;
import d.a.b.a.a2.d0;
import d.a.b.a.h0;
import d.a.b.a.j1;
import d.a.b.a.x1.r0;
import d.a.b.a.x1.u;
import d.a.b.a.y0;
import d.a.b.a.z1.k;
import radio.common.model.RadioStation;
import radio.common.util.AppState;
import radio.common.util.InternetChecker;
import radio.common.util.RadioRenderersFactory;

import java.util.Vector;

/**
 * Foreground service that plays one station from a list set by a bound client. Playback state is
 * shared through the AppState statics and announced to the UI by broadcasts whose actions start
 * with "com.galmeza.Action_". Every startForeground call uses id 101, so each call replaces
 * the same notification instead of adding one.
 */
public class PlayerService extends Service {
    private final IBinder binder = new LocalBinder();
    m.a dataSourceFactory;
    HlsMediaSource hlsSource;
    Uri streamUri;
    private Context context;
    private j1 player;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.g transportControls;
    AudioManager audioManager;
    RemoteControlClient remoteControl;
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    /**
     * One Intent is reused for every broadcast, and each send sets its action first, so the action
     * left from an earlier send never leaks into a later one.
     */
    Intent broadcastIntent;
    private Handler handler = new Handler();
    Runnable retryRunnable;
    /**
     * Set by the error handler when the connection is missing. It keeps the retry loop running and
     * stops a second loop from being started.
     */
    boolean retrying = false;
    String appName = "Tamil FM Radio";
    String title = "";
    String bitrateText = "";
    String bitrate = "";
    AudioNoisyReceiver noisyReceiver;
    IntentFilter noisyFilter;
    SharedPreferences preferences;
    /**
     * Static, so every instance of the service in the process shares the value.
     */
    private static boolean pausedByFocus = false;
    /**
     * Starts empty so the play methods' guards show a toast instead of indexing. setStations and
     * setStationsAndPlay replace it by reference.
     */
    private Vector<RadioStation> stations = new Vector<RadioStation>();
    private Handler sleepHandler = new Handler();
    Runnable sleepRunnable;

    /**
     * Starts true but does nothing until startSleepTimer posts sleepRunnable. cancelSleepTimer
     * clears it so that a run which still fires does nothing.
     */
    private boolean sleepTimerActive = true;


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        PlayerService getService() {
            // Return this instance of PlayerService so clients can call public methods
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        player = new j1.b_2(context, new RadioRenderersFactory(context)).u();

        String userAgent = d0.b0(context, context.getPackageName());
        dataSourceFactory = new t(context, userAgent);

        player.I(playerListener);
        broadcastIntent = new Intent();
        // requestAudioFocus also assigns audioManager, which the pre-Lollipop branch below needs
        // for registerRemoteControlClient, so this call has to come first.
        requestAudioFocus(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            if (remoteControl == null) {
                //Register MediaButton
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControl = new RemoteControlClient(broadcast);
                audioManager.registerRemoteControlClient(remoteControl);
            }
        } else {
            // From Lollipop on, the media session takes the place of the RemoteControlClient, and
            // transportControls, which handleAction uses, exists only after initMediaSession.
            if (mediaSession == null) {
                initMediaSession();
            }
        }

        // While retrying is set, this checks connectivity every 10000 ms (10 s). The first
        // positive result restarts playback and clears the flag, and a later run then returns
        // without rescheduling. shutdown and onDestroy clear the flag too, which ends the loop.
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                if (retrying) {
                    new InternetChecker(new InternetChecker.Callback() {
                        @Override
                        public void onResult(Boolean isAvailable) {
                            if (isAvailable && retrying) {
                                AppState.isPlaying = true;
                                startPlayback();
                                retrying = false;
                                handler.removeCallbacks(retryRunnable);
                            }
                        }
                    });
                    handler.postDelayed(this, 10000);
                }
            }
        };
        // The receiver stays registered for the life of the service. onDestroy unregisters it and
        // nulls the field, so a second pass through onDestroy skips it.
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new AudioNoisyReceiver();
        context.registerReceiver(noisyReceiver, noisyFilter);
    }

    @Override
    public void onDestroy() {
        // Releases whichever media-button route onCreate set up for this API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioManager.unregisterRemoteControlClient(remoteControl);
        } else {
            mediaSession.e();
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Passes the same listener object that requestAudioFocus registered, because
        // abandonAudioFocus matches the request by its listener.
        audioManager.abandonAudioFocus(audioFocusListener);
        // After release the field is nulled, and the error handler's null check then skips the
        // player.
        if (this.player != null) {
            this.player.k();
            this.player.V();
            this.player = null;
        }
        retrying = false;
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if ((wifiLock != null) && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (null != noisyReceiver) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
        stopForeground(true);
        stopSelf();
        // Resets the shared AppState so that the UI shows no station as playing once the service
        // is gone.
        AppState.isPlaying = false;
        AppState.stationName = "";
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart a killed service with a null intent, which is
        // skipped here.
        if (intent != null) {
            handleAction(intent);
        }
        return START_STICKY;
    }

    public void startPlayback() {
        // Does nothing but show a toast when no stations are set. AppState.currentIndex is used
        // below without bounds checks, so callers keep it between 0 and size minus one, as
        // playNext, playPrevious and playSelected do.
        if (stations != null && !stations.isEmpty() && stations.size() != 0) {
            // A permanent focus loss ends the earlier request, so focus is asked for at each start,
            // and a start by any path ends a pause that came from losing focus.
            requestAudioFocus(context);
            pausedByFocus = false;

            // Each start creates a new lock object. Any lock still held from an earlier start is
            // released first, because once the field is reassigned it could no longer be reached
            // to release.
            if ((wifiLock != null) && wifiLock.isHeld()) {
                wifiLock.release();
            }
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "TR::MyWifiLock");
            wifiLock.acquire();


            if ((wakeLock != null) && wakeLock.isHeld()) {
                wakeLock.release();
            }
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TR::MyWakelockTag");
            wakeLock.acquire();

            if (AppState.isPlaying) {
                if (player != null) {
                    player.k();
                }
            }

            // The title and bitrate feed the notification text and the shared AppState, which the
            // Action_Update broadcast sent next announces.
            title = stations.get(AppState.currentIndex).getName();
            bitrate=stations.get(AppState.currentIndex).getBitrate();
            bitrateText = "Bitrate " + bitrate;
            AppState.stationName = title;
            AppState.bitrate=bitrate;
            // Play is stored before the stream is ready. The player listener later overwrites it
            // with Pause, or sets Play again once the player reports ready.
            AppState.playbackAction = "com.galmeza.Action_Play";
            broadcastIntent.setAction("com.galmeza.Action_Update");
            sendBroadcast(broadcastIntent);
            streamUri = Uri.parse(stations.get(AppState.currentIndex).getStreamUrl());
            int detectHLS = streamUri.toString().lastIndexOf("m3u8");
            if (detectHLS != -1) {
                player.k();
                hlsSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .c(true)
                        .d(new w() {})
                        .a(streamUri);
                player.T(hlsSource);
            } else {
                u mediaSource =
                        new u.b_2(dataSourceFactory)
                                .c(new w() {})
                                .a(streamUri);
                player.T(mediaSource);
            }
            player.a0(true);
            // Set after the source is handed over and before buildNotification, so the rebuilt
            // notification offers Pause.
            AppState.isPlaying = true;
            startForeground(101, buildNotification());
        } else {
            Toast.makeText(context, "Please select a radio from main playlist", Toast.LENGTH_LONG).show();
        }


    }

    public void playNext() {
        if (stations != null && !stations.isEmpty()) {
            if (stations.size() > 0) {
                // Wraps past the last station to the first. With 3 stations, index 2 becomes 3,
                // which is not below the size, so it resets to 0.
                AppState.currentIndex++;
                if (stations.size() <= AppState.currentIndex) {
                    AppState.currentIndex = 0;
                }

                startPlayback();
            } else {
                Toast.makeText(context, "Please select a radio from main playlist", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void playPrevious() {

        if (stations != null && !stations.isEmpty()) {
            if (stations.size() > 0) {
                AppState.currentIndex--;
                // Wraps before the first station to the last. With 3 stations, index 0 becomes -1
                // and is set to 2.
                if (AppState.currentIndex == -1) {
                    AppState.currentIndex = stations.size() - 1;
                }
                startPlayback();
            } else {
                Toast.makeText(context, "Please select a radio from main playlist", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * The direction comes only from AppState.isPlaying. Focus loss, the sleep timer, the headset
     * receiver and the session callbacks all depend on that flag matching the player.
     */
    public void togglePlayback() {
        if (AppState.isPlaying) {
            stopPlayback();
        } else {
            startPlayback();
        }

    }

    public void stopPlayback() {
        // Releasing the locks lets the device sleep again, and startPlayback takes new ones on the
        // next start.
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if ((wifiLock != null) && wifiLock.isHeld()) {
            wifiLock.release();
        }
        player.a0(false);
        player.k();
        // Cleared before buildNotification so the rebuilt notification offers Play instead of
        // Pause. Unlike shutdown, the foreground notification stays.
        AppState.isPlaying = false;
        startForeground(101, buildNotification());
    }


    private a1.a playerListener = new a1.a() {

        @Override
        public void D(r0 trackGroup, k trackSelections) {

        }

        @Override
        public void f(boolean isLoading) {

        }

        // Maps playWhenReady and playbackState to a broadcast. Any state other than the ready one
        // while playWhenReady is set is sent as Buffering without touching
        // AppState.playbackAction, so the stored value stays the last Play or Pause.
        @Override
        public void e(boolean playWhenReady, int playbackState) {

            // 3: player is ready
            if (playWhenReady && playbackState == 3) {
                AppState.playbackAction = "com.galmeza.Action_Play";
                broadcastIntent.setAction(AppState.playbackAction);

                sendBroadcast(broadcastIntent);
            } else if (playWhenReady) {
                broadcastIntent.setAction("com.galmeza.Action_Buffering");
                sendBroadcast(broadcastIntent);
            } else if (!playWhenReady) {
                AppState.playbackAction = "com.galmeza.Action_Pause";
                broadcastIntent.setAction(AppState.playbackAction);
                sendBroadcast(broadcastIntent);
            }

        }

        @Override
        public void c(y0 playbackParameters) {

        }

        // Runs on a player error. A connectivity check then tells a network failure, which starts
        // the retry loop, apart from a server error, which is only reported.
        @Override
        public void l(h0 error) {
            if(player!=null){
                player.k();
            }

            // The outcome is handled inside the callback, while the wake and Wi-Fi locks below are
            // released as soon as the check has been started, whatever its result.
            new InternetChecker(new InternetChecker.Callback() {
                @Override
                public void onResult(Boolean isAvailable) {
                    if (!isAvailable) {
                        Toast.makeText(context, "Internet Unavailable, Please Check your Internet connection.", Toast.LENGTH_LONG).show();
                        AppState.playbackAction = "com.galmeza.Action_Network_Failure";
                        broadcastIntent.setAction(AppState.playbackAction);

                        sendBroadcast(broadcastIntent);
                        AppState.isPlaying = false;
                        startForeground(101, buildNotification());
                        // Guarded so that repeated errors while offline post retryRunnable only
                        // once, because a second post would run two checking loops side by side.
                        if (!retrying) {
                            retrying = true;
                            handler.post(retryRunnable);
                        }
                    } else {
                        // An error after a focus pause is not reported as a server failure, and
                        // the pause is left as it is.
                        if (!pausedByFocus) {
                            Toast.makeText(context, AppState.stationName + " - Server Unavailable. Try Again Later.", Toast.LENGTH_LONG).show();
                                AppState.playbackAction = "com.galmeza.Action_Error";
                                broadcastIntent.setAction(AppState.playbackAction);
                                sendBroadcast(broadcastIntent);
                                AppState.isPlaying = false;
                                startForeground(101, buildNotification());

                        }
                    }
                }
            });
            if ((wakeLock != null) && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if ((wifiLock != null) && wifiLock.isHeld()) {
                wifiLock.release();
            }

        }
    };


    /**
     * Dispatches notification button intents. From Lollipop on, each action goes through
     * transportControls, taken from the media session in initMediaSession. Earlier versions call
     * the service methods directly, and there Play and Pause both toggle, so either button flips
     * the current state. Actions are compared ignoring case, and unknown ones are dropped.
     */
    private void handleAction(Intent intent) {

        String intentAction = intent.getAction();
        if (intentAction == null) return;

        if (intentAction.equalsIgnoreCase("com.galmeza.Action_Play")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transportControls.b();
            } else {
                togglePlayback();
            }

        } else if (intentAction.equalsIgnoreCase("com.galmeza.Action_Pause")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transportControls.a();
            } else {
                togglePlayback();
            }

        } else if (intentAction.equalsIgnoreCase("com.galmeza.Action_Previous")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transportControls.d();
            } else {
                playPrevious();
            }

        } else if (intentAction.equalsIgnoreCase("com.galmeza.Action_Next")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transportControls.c();
            } else {
                playNext();
            }

        } else if (intentAction.equalsIgnoreCase("com.galmeza.Action_Close")) {
            // The media session only exists from Lollipop on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transportControls.e();
            }
            // shutdown runs on every API level after the close request.
            shutdown();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSession() {

        mediaSession = new MediaSessionCompat(this, PlayerService.class.getSimpleName());
        // transportControls has to be set here before handleAction uses it. It stays null before
        // Lollipop, which is why handleAction checks the version first.
        transportControls = mediaSession.b().a();
        mediaSession.i(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.f(true);
        // mediaSession is already assigned at this point, which setPlaybackState needs. The
        // callback is attached only after the initial STATE_PLAYING is set.
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        mediaSession.g(mediaSessionCallback);
    }

    /**
     * Each override runs the service's own method, then reports a state to the session through
     * setPlaybackState, then calls the superclass. The two toggling overrides flip playback
     * whichever way AppState.isPlaying stands and report a fixed state.
     */
    private MediaSessionCompat.c_2 mediaSessionCallback = new MediaSessionCompat.c_2() {
        @Override
        public boolean g(Intent mediaButtonEvent) {
            return false;
        }

        @Override
        public void B() {
        }

        @Override
        public void h() {
            togglePlayback();
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            super.h();
        }

        @Override
        public void i() {
            togglePlayback();
            setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            super.i();
        }

        @Override
        public void y() {
            playNext();
            // STATE_SKIPPING_TO_NEXT, like the skipping-to-previous state below, falls to the
            // default case of setPlaybackState, which adds the play-pause, play, pause and stop
            // actions.
            setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
            super.y();
        }

        @Override
        public void z() {
            playPrevious();
            setPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
            super.z();
        }
    };

    /**
     * Pushes track details to whichever remote-control route this API level uses.
     * buildNotification calls it only while Bluetooth A2DP is on, passing the station title as
     * track and artist, bitrateText as album, and zero for duration, progress and index.
     */
    private void updateMetadata(String track, String artist, String album, long duration, long progress, long index) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RemoteControlClient.MetadataEditor mediaEditor = remoteControl.editMetadata(true);
            mediaEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track);
            mediaEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            mediaEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
            mediaEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            mediaEditor.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, index);
            mediaEditor.apply();

            // setPlaybackState with a position argument exists only from API 18, so older devices
            // get the metadata without a progress value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, progress, 1.0f);
            }
        } else {
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, track)
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER, index)
                    .build();
            mediaSession.j(MediaMetadataCompat.b(metadata));
        }
    }

    /**
     * Builds a notification button that sends intentAction to this service as a start command,
     * which onStartCommand passes to handleAction. Every button shares request code 1, but their
     * PendingIntents stay distinct because intent matching compares the action, and with flags 0
     * an existing matching one is reused.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private Notification.Action createAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Also refreshes the audioManager field that buildNotification and onDestroy use. Asks for
     * lasting focus on the music stream and returns true only when the request is granted.
     */
    private boolean requestAudioFocus(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            return true;
        }
        return false;
    }

    /**
     * pausedByFocus records that the pause came from losing focus. Only then does regaining focus
     * resume playback, and the error handler skips the server-unavailable report while it is set.
     * startPlayback clears it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChanged) {
            switch (focusChanged) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resumes only if the pause came from losing focus, so a pause the user chose
                    // is not undone when focus returns.
                    if (pausedByFocus) {
                        togglePlayback();
                        pausedByFocus = false;
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time: stop playback

                    if (AppState.isPlaying) {
                        // togglePlayback stops playback here because isPlaying is true, and the
                        // flag is set afterwards. The else branch clears a leftover flag when
                        // nothing was playing.
                        togglePlayback();
                        pausedByFocus = true;
                    } else {
                        pausedByFocus = false;
                    }

                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus for a short time, but we have to stop
                    // playback. We don't release the media player because playback
                    // is likely to resume
                    if (AppState.isPlaying) {
                        togglePlayback();
                        pausedByFocus = true;
                    } else {
                        pausedByFocus = false;
                    }

                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time; playback continues

                    break;
            }
        }

    };

    /**
     * actions holds the bitmask of allowed actions. Skip, search and media-id actions are always
     * allowed, and each state adds more: for example, STATE_PAUSED adds PLAY and STOP. The
     * position is reported as unknown at speed 0.
     */
    private void setPlaybackState(int state) {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
                break;

            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP;
                break;

            default:
                actions |= PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
                break;
        }


        PlaybackStateCompat.b_2 pbStateBuilder = new PlaybackStateCompat.b_2();
        pbStateBuilder.b(actions);
        pbStateBuilder.c(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);

        // Reached only from initMediaSession and the session callbacks, both of which exist only
        // from Lollipop on, so mediaSession is set whenever this runs.
        mediaSession.k(pbStateBuilder.a());
    }

    /**
     * Rebuilds the whole notification from title, bitrateText and AppState.isPlaying on each call,
     * so those must be updated before startPlayback, stopPlayback or the error handler pass the
     * result to startForeground.
     */
    private Notification buildNotification() {

        // audioManager must already be set, which requestAudioFocus in onCreate ensures.
        if (audioManager.isBluetoothA2dpOn()) {
            updateMetadata(title, title, bitrateText, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.MediaStyle style = new Notification.MediaStyle();

            Intent mainIntent = new Intent("android.intent.action.MAIN");
            mainIntent.setClass(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent actionClose = new Intent(getApplicationContext(), PlayerService.class);
            actionClose.setAction("com.galmeza.Action_Close");
            PendingIntent pendingCloseIntent = PendingIntent.getService(getApplicationContext(), 1, actionClose, 0);

            // The splash image is decoded and scaled to 128 by 128 pixels on every rebuild.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
            Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_tr)
                    .setLargeIcon(scaledIcon)
                    .setContentTitle(title).setContentText(bitrateText)
                    .setContentIntent(resultPendingIntent)
                    .setDeleteIntent(pendingCloseIntent)
                    .setStyle(style);

            // The order in which actions are added matters. Previous, play or pause, next and
            // close become indices 0 to 3, which the compact view set below refers to.
            builder.addAction(createAction(R.drawable.ic_skip_previous_black_24dp, "com.galmeza.Action_Previous", "com.galmeza.Action_Previous"));
            if (!AppState.isPlaying) {
                builder.addAction(createAction(R.drawable.ic_play_circle_filled_black_24dp, "com.galmeza.Action_Play", "com.galmeza.Action_Play"));
            } else {
                builder.addAction(createAction(R.drawable.ic_pause_circle_filled_black_24dp, "com.galmeza.Action_Pause", "com.galmeza.Action_Pause"));
            }
            builder.addAction(createAction(R.drawable.ic_skip_next_black_24dp, "com.galmeza.Action_Next", "com.galmeza.Action_Next"));
            builder.addAction(createAction(R.drawable.ic_baseline_cancel_24, "com.galmeza.Action_Close", "com.galmeza.Action_Close"));

            style.setShowActionsInCompactView(0, 1, 2, 3);

            // A channel is required from Android O on. Creating it again with the same id on each
            // rebuild adds no second channel, and low importance keeps it silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "3333";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, appName, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(appName);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(CHANNEL_ONE_ID);
            } else {
                builder.setPriority(Notification.PRIORITY_LOW);
            }
            return builder.build();

        } else {

            // Before Lollipop the PendingIntents are built directly instead of through
            // createAction. Previous, play or pause and next all use request code 0 and differ
            // only in their action, which keeps them distinct.
            Intent mainIntent = new Intent("android.intent.action.MAIN");
            mainIntent.setClass(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent previousIntent = new Intent(this, PlayerService.class);
            previousIntent.setAction("com.galmeza.Action_Previous");
            PendingIntent pendingIntentPrev = PendingIntent.getService(this, 0, previousIntent, 0);

            Intent actionPause = new Intent(this, PlayerService.class);

            Intent actionClose = new Intent(getApplicationContext(), PlayerService.class);
            actionClose.setAction("com.galmeza.Action_Close");
            PendingIntent pendingCloseIntent = PendingIntent.getService(getApplicationContext(), 1, actionClose, 0);
            if (!AppState.isPlaying) {
                actionPause.setAction("com.galmeza.Action_Pause");
            } else {
                actionPause.setAction("com.galmeza.Action_Play");
            }
            PendingIntent pendingActionIntent = PendingIntent.getService(this, 0, actionPause, 0);

            Intent nextIntent = new Intent(this, PlayerService.class);
            nextIntent.setAction("com.galmeza.Action_Next");
            PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

            // The compat builder takes a channel id as well, but the id only matters on Android O
            // and later, and this branch runs only below Lollipop.
            String CHANNEL_ONE_ID = "3333";

            // Compat notification builder for older devices
            androidx.core.app.i.c_2 builderC = new androidx.core.app.i.c_2(this, CHANNEL_ONE_ID);

            builderC.h(title);
            builderC.n(title);
            builderC.g(bitrateText);
            builderC.m(R.drawable.ic_stat_tr);
            builderC.i(pendingCloseIntent);
            builderC.l(Notification.PRIORITY_LOW);
            builderC.f(resultPendingIntent);
            builderC.k(true);
            builderC.a(android.R.drawable.ic_media_previous, "Prev", pendingIntentPrev);
            if (!AppState.isPlaying) {
                builderC.a(android.R.drawable.ic_media_play, "Play", pendingActionIntent);
            } else {
                builderC.a(android.R.drawable.ic_media_pause, "Pause", pendingActionIntent);
            }
            builderC.a(android.R.drawable.ic_media_next, "Next", pendingNextIntent);
            builderC.a(android.R.drawable.ic_notification_clear_all, "Close", pendingCloseIntent);

            return builderC.b();
        }
    }

    /**
     * Pauses the player, clears isPlaying and the retry flag, sends a Pause broadcast to the UI,
     * then removes the notification and stops the service. The player itself is released in
     * onDestroy, not here.
     */
    public void shutdown() {
        this.player.a0(false);
        AppState.isPlaying = false;
        retrying = false;

        broadcastIntent.setAction("com.galmeza.Action_Pause");
        sendBroadcast(broadcastIntent);

        stopForeground(true);
        stopSelf();
    }

    /**
     * Stores the caller's Vector itself, so later changes the caller makes to it show up here.
     * AppState.currentIndex is not reset.
     */
    public void setStations(Vector<RadioStation> stations) {
        this.stations = stations;
    }

    /**
     * Calls onDestroy directly, which runs its whole teardown.
     */
    public void destroy() {
        this.onDestroy();
    }

    public void playSelected() {
        if (stations != null && !stations.isEmpty() && stations.size() > 0) {
            // Only an index past the end is reset. With 2 stations, an index of 5 becomes 0.
            if (stations.size() <= AppState.currentIndex) {
                AppState.currentIndex = 0;
            }
            startPlayback();
        }

    }

    /**
     * Plays AppState.currentIndex of the new list, so the caller must set an index within its
     * range first.
     */
    public void setStationsAndPlay(Vector<RadioStation> stations) {
        this.stations = stations;
        startPlayback();
    }

    public void startSleepTimer(long durationInMillis) {
        if (sleepHandler != null) {
            // Only one timer is pending at a time, because any earlier sleepRunnable is removed
            // before the new one is posted.
            sleepHandler.removeCallbacks(sleepRunnable);
        }
        sleepTimerActive = true;
        sleepHandler.postDelayed(sleepRunnable = new Runnable() {
            @Override
            public void run() {
                // For example, 1800000 ms stops playback after 30 minutes, and only if something
                // is playing then. sleepTimerFired records in AppState that the timer did the
                // stop.
                if (sleepTimerActive) {
                    if (AppState.isPlaying) {
                        togglePlayback();
                        AppState.sleepTimerFired = true;
                    }
                }
            }
        }, durationInMillis);
    }

    public void cancelSleepTimer() {
        if (sleepHandler != null) {
            // Clearing the flag as well as removing the callback means a run that still reaches
            // run does nothing.
            sleepTimerActive = false;
            sleepHandler.removeCallbacks(sleepRunnable);
        }
    }

    /**
     * Reacts to ACTION_AUDIO_BECOMING_NOISY, sent when audio is about to move to the speaker, for
     * example when a headset is unplugged. It acts only while playing and only if the
     * pref_headslistener preference is on, and that preference defaults to false.
     */
    private class AudioNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

                if (AppState.isPlaying) {
                    if (preferences.getBoolean("pref_headslistener", false)) {
                        togglePlayback();
                        Toast.makeText(PlayerService.this.context, "Headset Unplugged! Radio Stopped", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }

    }


}
