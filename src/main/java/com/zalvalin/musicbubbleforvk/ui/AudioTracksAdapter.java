/*
 * Shows audio tracks as RecyclerView rows, each with a title, a length, a play/pause button and a
 * download button. Clicks and reaching the final row are passed by position to one
 * AudioTrackInteractionListener, which the host sets. Playback state is read from the Player
 * singleton during binding. updatePlayingTrack and clearPlayingTrack mark the affected rows
 * changed so their icons are redrawn, and a row shows the pause icon only while
 * shouldUpdateTrackButtons is set.
 */
package com.zalvalin.musicbubbleforvk.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalin.musicbubbleforvk.Player;
import com.zalvalin.musicbubbleforvk.R;
import com.zalvalin.musicbubbleforvk.model.AudioTrack;

import java.util.ArrayList;

/**
 * Adapter for showing list of audio tracks
 */

public class AudioTracksAdapter extends RecyclerView.Adapter<AudioTracksAdapter.ViewHolder> {

    /**
     * Holds the row's views, found once when the row is created, so each later binding of a
     * recycled row reuses them instead of searching the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textLength;
        ImageButton buttonPlay;
        ImageView buttonDownload;
        View view;

        ViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.textTitle);
            textLength = (TextView) itemView.findViewById(R.id.textLength);
            buttonPlay = (ImageButton) itemView.findViewById(R.id.buttonPlay);
            buttonDownload = (ImageView) itemView.findViewById(R.id.buttonDownload);
            view = itemView;
        }

    }

    private ArrayList<AudioTrack> audioTracks;
    private Context context;
    /**
     * Position of the row last marked as playing; -1 means no row.
     */
    private int lastPlayingTrack = -1;
    /**
     * While false, every row shows the play icon whatever the Player reports.
     */
    private boolean shouldUpdateTrackButtons = false;
    private AudioTrackInteractionListener audioTrackInteractionListener;

    public AudioTracksAdapter(Context context, ArrayList<AudioTrack> audioTracks) {
        this.context = context;
        this.audioTracks = audioTracks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View trackView = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
        return new ViewHolder(trackView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        AudioTrack audioTrack = audioTracks.get(position);
        holder.textLength.setText(audioTrack.getLength());
        holder.textTitle.setText(audioTrack.getFullTitle());
        // Pause needs all three conditions: the flag is on, this position equals the Player's
        // now-playing index, and the Player is playing. For example, row 3 while the Player
        // reports 3 and playing shows pause; row 4 at the same moment shows play.
        holder.buttonPlay.setImageResource(shouldUpdateTrackButtons && position == Player.getInstance().getNowPlaying()
                && Player.getInstance().isPlaying() ? R.drawable.ic_pause_white_24dp :
                R.drawable.ic_play_arrow_white_24dp);

        // Drops the listener from this recycled row's previous binding, so with no interaction
        // listener set a tap cannot act for an old position.
        holder.buttonPlay.setOnClickListener(null);

        if (audioTrackInteractionListener != null) {
            // Binding the final row signals the listener, which can then fetch more tracks and
            // pass them to addItems.
            if (position == audioTracks.size()-1) {
                audioTrackInteractionListener.onLastItemReached();
            }
            holder.buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioTrackInteractionListener.onPlayPauseClicked(position);
                }
            });

            holder.buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioTrackInteractionListener.onDownloadClicked(position);
                }
            });
        }
    }

    /**
     * Appends only tracks the list does not already contain, judged by AudioTrack equality, so an
     * overlapping page adds no duplicates. Because the list only grows at its end, positions
     * captured by earlier bindings still point at the same tracks.
     */
    public void addItems(ArrayList<AudioTrack> audioTracks) {
        for (AudioTrack audioTrack : audioTracks) {
            if (!this.audioTracks.contains(audioTrack))
                this.audioTracks.add(audioTrack);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return audioTracks.size();
    }

    /**
     * Redraws the Player's current row and, when that differs from the last one, the previous row
     * as well so its icon reverts; then remembers the new position. Moving from track 2 to track 5
     * redraws rows 5 and 2. Nothing happens while the Player reports -1.
     */
    public void updatePlayingTrack(){
        int nowPlaying = Player.getInstance().getNowPlaying();
        if (nowPlaying !=-1) {
            notifyItemChanged(nowPlaying);
            if (nowPlaying!=lastPlayingTrack) {
                notifyItemChanged(lastPlayingTrack);
                lastPlayingTrack = nowPlaying;
            }
        }
    }

    /**
     * Redraws the last playing row so it can return to the play icon, then forgets that position.
     */
    public void clearPlayingTrack() {
        notifyItemChanged(lastPlayingTrack);
        lastPlayingTrack =-1;
    }

    public void setAudioTrackInteractionListener(AudioTrackInteractionListener listener){
        audioTrackInteractionListener = listener;
    }

    /**
     * Every callback's position is an index into this adapter's track list.
     */
    public interface AudioTrackInteractionListener  {
        void onLastItemReached();
        void onPlayPauseClicked(int position);
        void onDownloadClicked(int position);
    }

    public boolean isShouldUpdateTrackButtons() {
        return shouldUpdateTrackButtons;
    }

    public void setShouldUpdateTrackButtons(boolean shouldUpdateTrackButtons) {
        this.shouldUpdateTrackButtons = shouldUpdateTrackButtons;
    }
}
