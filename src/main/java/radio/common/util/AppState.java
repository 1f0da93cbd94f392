/*
 * Static fields with one copy per process that the service and screens read and write directly;
 * their values outlive activities and tests, so tests reset them.
 */
package radio.common.util;

/**
 * Playback state shared by PlayerService and the screens.
 */
public class AppState {
    public static boolean isPlaying = false;
    public static String stationName = "";
    public static String bitrate = "";
    /** Index of the current station in the service's list. */
    public static int currentIndex = 0;
    /** The last "com.galmeza.Action_" playback broadcast. */
    public static String playbackAction = "";
    /** Set when the sleep timer has paused playback. */
    public static boolean sleepTimerFired = false;
}
