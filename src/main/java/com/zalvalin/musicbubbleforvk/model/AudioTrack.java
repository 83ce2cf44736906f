package com.zalvalin.musicbubbleforvk.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * One track of a list or a search page; the same track is the same owner id and track id.
 */
public class AudioTrack {

    private int id;
    @SerializedName("owner_id")
    private int ownerId;
    private String artist;
    private String title;
    private int duration;
    private String url;

    public AudioTrack(int id, int ownerId, String artist, String title, int duration, String url) {
        this.id = id;
        this.ownerId = ownerId;
        this.artist = artist;
        this.title = title;
        this.duration = duration;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFullTitle() {
        return artist + " - " + title;
    }

    /**
     * The duration as m:ss, e.g. 185 seconds gives 3:05.
     */
    public String getLength() {
        // Minutes aren't wrapped into hours: 3725 seconds gives 62:05.
        return String.format(Locale.US, "%d:%02d", duration / 60, duration % 60);
    }

    public int getTotalSecs() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        // Names, duration and URL are ignored, so a track reloaded with a new URL still equals the
        // old one.
        return o instanceof AudioTrack && id == ((AudioTrack) o).id && ownerId == ((AudioTrack) o).ownerId;
    }

    @Override
    public int hashCode() {
        // Agrees with equals; owner 9 and id 4 give 31 * 9 + 4 = 283.
        return 31 * ownerId + id;
    }
}
