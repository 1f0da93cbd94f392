/*
 * Holds the three strings given to its constructor, unchanged and unchecked, and returns them
 * through its getters; callers trim them before construction.
 */
package radio.common.model;

/**
 * A station of the playlist: its name, its bitrate as shown to the user, and its stream URL.
 */
public class RadioStation {
    private final String name;
    private final String bitrate;
    private final String streamUrl;

    public RadioStation(String name, String bitrate, String streamUrl) {
        this.name = name;
        this.bitrate = bitrate;
        this.streamUrl = streamUrl;
    }

    public String getName() {
        return name;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
