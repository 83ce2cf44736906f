/*
 * Keeps the process-wide playback state: the track list, the index being played, the lazily
 * created ExoMedia audio player, a preparing flag, and the playlist's title, id, query and type.
 * init must run before getInstance returns anything; MusicBubble calls it from onCreate and
 * rebuildPlayer. PlayerService reads and changes this state, so code that sets the tracks and the
 * service see the same object. PlaylistType maps playlist kinds to stable integer codes.
 */
package com.zalvalin.musicbubbleforvk;

import android.content.Context;

import com.devbrackets.android.exomedia.EMAudioPlayer;
import com.zalvalin.musicbubbleforvk.model.AudioTrack;

import java.util.ArrayList;

public class Player {

    private static Player instance;

    public static Player getInstance() {
        return Player.instance;
    }

    /**
     * Every call creates a new singleton; the previous one's audio player is not released here.
     */
    public static Player init(Context context) {
        instance = new Player();
        instance.context = context;
        return instance;
    }

    private Context context;
    private ArrayList<AudioTrack> audioTracks;
    /**
     * -1 means no track has been chosen; PlayerService then titles the notification "Player".
     */
    private int nowPlaying = -1;
    private EMAudioPlayer audioPlayer;
    /**
     * True from the start of playTrack until the audio player reports it is prepared.
     */
    private boolean preparing;
    private String playListTitle;
    private String playListId;
    private String playListQuery;
    private PlaylistType playlistType;

    public ArrayList<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public void setAudioTracks(ArrayList<AudioTrack> audioTracks) {
        this.audioTracks = audioTracks;
    }

    /**
     * Appends in order but skips tracks already present by AudioTrack.equals. For example, [A, B]
     * plus [B, C] gives [A, B, C]. A null argument throws in the loop.
     */
    public void addAudioTracks(ArrayList<AudioTrack> audioTracks) {
        if (this.audioTracks == null) {
            this.audioTracks = new ArrayList<>();
        }
        for (AudioTrack audioTrack : audioTracks) {
            if (!this.audioTracks.contains(audioTrack))
                this.audioTracks.add(audioTrack);
        }
    }

    public int getNowPlaying() {
        return nowPlaying;
    }

    public void setNowPlaying(int nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    /**
     * Builds the audio player on first use with the context given to init; after releasePlease the
     * next call builds a new one.
     */
    public EMAudioPlayer getAudioPlayer() {
        if (audioPlayer == null) {
            Player.instance.audioPlayer = new EMAudioPlayer(context);
        }
        return audioPlayer;
    }

    public void setAudioPlayer(EMAudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public boolean isPlaying() {
        // && binds tighter than ||, so this is true when a non-null audio player is playing or a
        // track is still being prepared.
        return audioPlayer != null && audioPlayer.isPlaying() || audioPlayer != null && preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    /**
     * Nulls the field after release so the next getAudioPlayer call starts over instead of using a
     * released player.
     */
    public void releasePlease() {
        if (audioPlayer!=null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    public String getPlayListTitle() {
        return playListTitle;
    }

    public void setPlayListTitle(String playListTitle) {
        this.playListTitle = playListTitle;
    }

    public String getPlayListId() {
        return playListId;
    }

    public void setPlayListId(String playListId) {
        this.playListId = playListId;
    }

    public PlaylistType getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(PlaylistType playlistType) {
        this.playlistType = playlistType;
    }

    public String getPlayListQuery() {
        return playListQuery;
    }

    public void setPlayListQuery(String playListQuery) {
        this.playListQuery = playListQuery;
    }

    public enum PlaylistType {
        USER (0), GROUP (1), SEARCH (2);
        private int code;
        PlaylistType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }
        /**
         * Unknown codes fall through default into case 0, so getByCode(7) returns USER.
         */
        public static PlaylistType getByCode (int code) {
            switch (code) {
                default:
                case 0:
                    return USER;
                case 1:
                    return GROUP;
                case 2:
                    return SEARCH;
            }
        }
    }

}
