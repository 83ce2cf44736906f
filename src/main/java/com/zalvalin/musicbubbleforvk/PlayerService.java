/*
 * Runs playback as a foreground service, taking commands as intents whose action extra and
 * optional position it reads, and using the shared Player for the tracks, current index and audio
 * player. ACTION_INIT must come first: it requests audio focus and binds the Player, and any other
 * action before it stops the service. Each track change and each play or pause rebuilds a media
 * notification whose buttons send the same actions back here. State changes are posted on EventBus
 * for listeners, and audio focus changes pause, resume or lower the volume.
 */
package com.zalvalin.musicbubbleforvk;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.zalvalin.musicbubbleforvk.model.AudioTrack;
import com.zalvalin.musicbubbleforvk.model.BufferUpdateEvent;
import com.zalvalin.musicbubbleforvk.model.PlaybackStatusChangedEvent;
import com.zalvalin.musicbubbleforvk.model.PlayerDestroyedEvent;
import com.zalvalin.musicbubbleforvk.ui.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    public static final String ACTION_INIT = "com.zalvalin.musicbubbleforvk.ACTION_INIT";
    public static final String ACTION_PLAY_PAUSE = "com.zalvalin.musicbubbleforvk.ACTION_PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.zalvalin.musicbubbleforvk.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.zalvalin.musicbubbleforvk.ACTION_PREVIOUS";
    public static final String ACTION_STOP = "com.zalvalin.musicbubbleforvk.ACTION_STOP";

    /**
     * The same ID is used on every update, so each new notification replaces the last one.
     */
    static final int NOTIFICATION_ID = 13459;

    private Player player;
    /**
     * Kept between updates; its action list is cleared before each rebuild.
     */
    private NotificationCompat.Builder builder;
    private MediaSessionCompat mediaSession;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra(Constants.EXTRA_ACTION);
            // -1 means the intent named no track, as with the notification buttons.
            int position = intent.getIntExtra(Constants.EXTRA_POSITION, -1);
            if (action != null) {
                Log.e("action", action);
                // An action from the notification left after stop finds no player to control.
                if (player == null && !ACTION_INIT.equals(action)) {
                    stopSelf();
                    return START_NOT_STICKY;
                }
                switch (action) {
                    case ACTION_INIT:
                        initPlayer();
                        break;
                    case ACTION_PLAY_PAUSE:
                        // A position other than the current one switches tracks; the same position
                        // or none toggles. With track 3 playing, position 5 plays track 5 while
                        // position 3 pauses it.
                        if (position != -1 && position != player.getNowPlaying()) {
                            playTrack(position);
                        } else if (player.getAudioPlayer().isPlaying()) {
                            pausePlayback();
                        } else {
                            startPlayback();
                        }
                        updateNotification();
                        break;
                    case ACTION_NEXT:
                        playNext();
                        break;
                    case ACTION_PREVIOUS:
                        playPrevious();
                        break;
                    // Focus is given up and listeners are told before the player is stopped and
                    // released. stopForeground(false) leaves the notification showing.
                    case ACTION_STOP:
                        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(this);
                        Log.e("AudioFocus", "Abandon");
                        EventBus.getDefault().post(new PlayerDestroyedEvent());
                        player.getAudioPlayer().stopPlayback();
                        player.releasePlease();
                        stopForeground(false);
                        stopSelf();
                        break;
                }
            }
        }
        // If the system kills the service it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // releasePlease does nothing when ACTION_STOP has already released the audio player.
        if (player != null) player.releasePlease();
        if (mediaSession != null) mediaSession.release();
        super.onDestroy();
    }

    /**
     * Takes whatever Player singleton exists now; if MusicBubble.rebuildPlayer replaces it later,
     * the service keeps the old one until the next ACTION_INIT.
     */
    private void initPlayer() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        Log.e("AudioFocus", "Request");
        player = Player.getInstance();
        updateNotification();
    }

    /**
     * The notification is built twice: here, while the track is still preparing and shows Play,
     * and again in onPrepared once playback has started.
     */
    private void playTrack(int track) {
        player.setPreparing(true);
        // A 0 percent buffer event lets listeners reset their progress before the new track loads.
        EventBus.getDefault().post(new BufferUpdateEvent(0));
        player.setNowPlaying(track);
        // An index outside the track list throws here, after nowPlaying has already been changed.
        player.getAudioPlayer().setDataSource(getApplicationContext(), Uri.parse(player.getAudioTracks().get(track).getUrl()));
        player.getAudioPlayer().setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                player.getAudioPlayer().start();
                player.setPreparing(false);
                updateNotification();
            }
        });
        player.getAudioPlayer().setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(@IntRange(from = 0, to = 100) int percent) {
                EventBus.getDefault().post(new BufferUpdateEvent(percent));
            }
        });
        // Finishing a track moves to the next one, so the list plays through and stops after the
        // last.
        player.getAudioPlayer().setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                playNext();
            }
        });
        updateNotification();
        EventBus.getDefault().post(new PlaybackStatusChangedEvent());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only handles focus changes while an audio player is present.
        if (player.getAudioPlayer() != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e("AudioFocus", "Gain");
                    // Player.isPlaying also counts preparing, so a track still loading is not
                    // started twice.
                    if (!player.isPlaying())
                        startPlayback();
                    // Restores full volume after a duck.
                    player.getAudioPlayer().setVolume(1f, 1f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e("AudioFocus", "Loss");
                    // Permanent and short losses are handled the same way: playback pauses and
                    // waits for a later gain.
                    if (player.isPlaying())
                        pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("AudioFocus", "Loss Transient");
                    if (player.isPlaying())
                        pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("AudioFocus", "Loss Transient Can Duck");
                    if (player.isPlaying())
                        player.getAudioPlayer().setVolume(0.1f, 0.1f);
                    break;
            }
        }
    }

    private void startPlayback() {
        player.getAudioPlayer().start();
        EventBus.getDefault().post(new PlaybackStatusChangedEvent());
    }

    private void pausePlayback() {
        player.getAudioPlayer().pause();
        EventBus.getDefault().post(new PlaybackStatusChangedEvent());
    }

    private void playNext() {
        // Does nothing on the last track: with 5 tracks and index 4 the test is 4 < 4. With index
        // -1 it starts at track 0.
        if (player.getNowPlaying() < player.getAudioTracks().size() - 1)
            playTrack(player.getNowPlaying() + 1);
    }

    private void playPrevious() {
        // Does nothing at index 0 or when no track is chosen.
        if (player.getNowPlaying() > 0)
            playTrack(player.getNowPlaying() - 1);
    }

    /**
     * Only the extra differs between these intents, so each PendingIntent below is given its own
     * request code.
     */
    private Intent buildIntentWithAction(String action) {
        return new Intent(getApplicationContext(), PlayerService.class).putExtra(Constants.EXTRA_ACTION, action);
    }

    private void updateNotification() {
        // Below API 21 the actions get icon 0, so only their labels are shown.
        boolean vectors = Build.VERSION.SDK_INT >= 21;
        // The icon and label come from the audio player's state at build time, which is why every
        // state change calls this method again.
        android.support.v4.app.NotificationCompat.Action playPauseAction = new
                android.support.v4.app.NotificationCompat.Action(
                vectors ? (player.getAudioPlayer().isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play) : 0,
                player.getAudioPlayer().isPlaying() ? "Pause" : "Play",
                PendingIntent.getService(getApplicationContext(), 0, buildIntentWithAction(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT));
        android.support.v4.app.NotificationCompat.Action nextAction = new
                android.support.v4.app.NotificationCompat.Action(
                vectors ? R.drawable.ic_next : 0,
                "Next",
                PendingIntent.getService(getApplicationContext(), 1, buildIntentWithAction(ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT));
        android.support.v4.app.NotificationCompat.Action prevAction = new
                android.support.v4.app.NotificationCompat.Action(
                vectors ? R.drawable.ic_prev : 0,
                "Previous",
                PendingIntent.getService(getApplicationContext(), 2, buildIntentWithAction(ACTION_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT));
        android.support.v4.app.NotificationCompat.Action stopAction = new
                android.support.v4.app.NotificationCompat.Action(
                vectors ? R.drawable.ic_stop : 0,
                "Stop",
                PendingIntent.getService(getApplicationContext(), 3, buildIntentWithAction(ACTION_STOP), PendingIntent.FLAG_UPDATE_CURRENT));
        // Falls back to "Player" until a track index is set.
        String message = "Player";
        if (player.getNowPlaying() != -1)
            message = player.getAudioTracks().get(player.getNowPlaying()).getFullTitle();

        if (builder == null) {
            builder = new NotificationCompat.Builder(this);
        }
        // Without this reset, addAction would add four more buttons on every rebuild.
        builder.mActions = new ArrayList<>();
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_256);

        // The buttons appear in the order previous, play/pause, stop, next; tapping the
        // notification opens MainActivity.
        builder
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(message)
                .addAction(prevAction)
                .addAction(playPauseAction)
                .addAction(stopAction)
                .addAction(nextAction)
                .setLargeIcon(icon)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setContentIntent(PendingIntent.getActivities(this, 0, new Intent[]{new Intent(this, MainActivity.class)}, 0));
        // Before API 21 the media style carries a cancel button that sends ACTION_STOP.
        if (Build.VERSION.SDK_INT < 21) {
            builder.setStyle(
                    new NotificationCompat.MediaStyle()
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(stopAction.getActionIntent()));
        } else {
            // One media session serves every update; onDestroy releases it.
            if (mediaSession == null)
                mediaSession = new MediaSessionCompat(getApplicationContext(), "my session");
            NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
            style.setMediaSession(mediaSession.getSessionToken());
            builder.setStyle(style);
        }

        Notification notification = builder.build();
        // Calling startForeground on every update keeps the service in the foreground and shows
        // the rebuilt notification under the same ID.
        startForeground(NOTIFICATION_ID, notification);
        Intent hideIntent = new Intent(this, HideNotificationService.class);
        startService(hideIntent);
    }

}
