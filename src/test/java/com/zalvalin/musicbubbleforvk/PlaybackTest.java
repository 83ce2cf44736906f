/*
 * Drives playback through the app's own screens, and at each step checks that the Player
 * singleton, the mini player, the track rows and the foreground notification agree. setUp resets
 * shared singletons through TestHost and makes every media source ready at once. It then launches
 * MainActivity with seven tracks loaded and creates one PlayerService. Every click goes through
 * click(), which delivers the started PlayerService intents to that one service and then idles the
 * main looper, so later checks see the UI after the service has acted. Notification actions are
 * replayed by handing their saved intents to onStartCommand.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowMediaPlayer plays the device's part; the started intents are handed to PlayerService as
 * the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private Activity activity;
    private RecyclerView list;
    /**
     * Set in setUp and shared by every helper; click() hands all PlayerService intents to this one
     * instance.
     */
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        PreferenceHelper.getInstance().setUseProxy(false);
        PreferenceHelper.getInstance().setUserId("1");
        // Every track of the replacement server plays for ten minutes, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source gets this info, so the loopback server's track URLs need no
                // registration. The eleven minutes idled in the first test must exceed these
                // 600000 ms for a track to complete.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
        activity = TestHost.launch();
        // The loopback server sends five tracks to a page, so reaching seven rows needs a second
        // page, which scrolling to the last row asks for.
        list = TestHost.scrollToEnd(activity, 7);
        // Robolectric creates the service and runs its onCreate, but nothing here starts it the
        // way the system would. Intents reach it only through click() or direct onStartCommand
        // calls.
        service = Robolectric.setupService(PlayerService.class);
    }

    @Test
    public void aRowPlaysPausesMovesOnAndStops() throws Exception {
        // The click's intents start playback, and the service posts the foreground notification
        // that is read next.
        playRow(0);
        assertPlaying(0, "Bach - Air on the G String");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bach - Air on the G String", notification.extras.getString(Notification.EXTRA_TITLE));
        // The actions are in the order Previous, Pause, Stop, Next; later steps pick Stop and Next
        // by these positions.
        assertEquals(4, notification.actions.length);
        assertEquals("Previous Pause Stop Next", notification.actions[0].title + " " + notification.actions[1].title
                + " " + notification.actions[2].title + " " + notification.actions[3].title);

        // A second click on the row that is playing pauses it instead of restarting it.
        playRow(0);
        assertFalse(Player.getInstance().isPlaying());
        // Each update keeps the one media session.
        assertEquals(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION), shadowOf(service)
                .getLastForegroundNotification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals(R.drawable.ic_play, drawable(miniPlayer(R.id.buttonPlayPause)));
        assertEquals(R.drawable.ic_play_arrow_white_24dp, drawable(TestHost.row(list, 0).findViewById(R.id.buttonPlay)));
        // The mini player's button resumes the same track, not the next one.
        click(miniPlayer(R.id.buttonPlayPause));
        assertPlaying(0, "Bach - Air on the G String");

        click(miniPlayer(R.id.buttonNext));
        assertPlaying(1, "Bach - Toccata and Fugue in D minor");
        click(miniPlayer(R.id.buttonPrevious));
        click(miniPlayer(R.id.buttonPrevious));
        assertPlaying(0, "Bach - Air on the G String");

        // A finished track plays the next one, and the last one stays put.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // Eleven idled minutes outlast the 600000 ms track, so its completion moves playback from
        // row 0 to row 1.
        assertPlaying(1, "Bach - Toccata and Fugue in D minor");
        // Row 6 is the last of the seven loaded, so Next has nowhere to go.
        playRow(6);
        click(miniPlayer(R.id.buttonNext));
        assertPlaying(6, "Gilbert & Sullivan - I Am the Very Model");

        // Read again because each state change posts a new foreground notification.
        notification = shadowOf(service).getLastForegroundNotification();
        // The pending intent's saved intent is what the system would deliver when Stop is tapped.
        service.onStartCommand(shadowOf(notification.actions[2].actionIntent).getSavedIntent(), 0, 0);
        TestHost.shown(activity);
        assertEquals(View.GONE, miniPlayer(R.id.playerContainer).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, drawable(TestHost.row(list, 6).findViewById(R.id.buttonPlay)));

        // The notification stays after stop; its Next then reaches a new service with no player.
        PlayerService stale = Robolectric.setupService(PlayerService.class);
        // A fresh service that never played receives the old notification's Next. The test only
        // requires that onStartCommand and onDestroy do not throw.
        stale.onStartCommand(shadowOf(notification.actions[3].actionIntent).getSavedIntent(), 0, 0);
        stale.onDestroy();
    }

    @Test
    public void audioFocusPausesResumesAndDucks() throws Exception {
        playRow(0);
        // Reads the audio player's private MediaPlayer so that its shadow can report the volume
        // the service set.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(Player.getInstance().getAudioPlayer(), "mediaPlayer");
        // Ducking lowers the volume to 0.1 without pausing.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Player.getInstance().isPlaying());
        // Regaining focus both resumes playback and restores full volume.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Player.getInstance().isPlaying());
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);
    }

    @Test
    public void theProgressBarFollowsPlaybackAndBuffering() throws Exception {
        playRow(0);
        // 33 s of the track's 330 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        final ProgressBar progressBar = (ProgressBar) miniPlayer(R.id.progressBar);
        // Polled because the bar is updated on the main looper. 33 s of 330 s is 10 percent.
        TestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progressBar.getProgress() == 10;
            }
        });
        // The listener the app registered is read from the player's private field and called
        // directly, in place of a real buffering callback.
        OnBufferUpdateListener buffering = ReflectionHelpers.getField(Player.getInstance().getAudioPlayer(), "onBufferUpdateListener");
        buffering.onBufferingUpdate(40);
        assertEquals(40, progressBar.getSecondaryProgress());
    }

    private void playRow(int position) {
        // TestHost.row scrolls the row into view first, so its button exists even for rows that
        // were off screen.
        click(TestHost.row(list, position).findViewById(R.id.buttonPlay));
    }

    /**
     * Clicks, then hands the intents that the click started to PlayerService.
     */
    private void click(View view) {
        view.performClick();
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty; intents for other services are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(PlayerService.class.getName())) {
                service.onStartCommand(intent, 0, 0);
            }
        }
        // Idles the main looper so the views reflect the service's work before any check.
        TestHost.shown(activity);
    }

    /**
     * Position, playing flag, visible mini player, title and both pause icons must all agree.
     */
    private void assertPlaying(int position, String title) {
        assertEquals(position, Player.getInstance().getNowPlaying());
        assertTrue(Player.getInstance().isPlaying());
        assertEquals(View.VISIBLE, miniPlayer(R.id.player).getVisibility());
        assertEquals(title, ((TextView) miniPlayer(R.id.textTitle)).getText().toString());
        assertEquals(R.drawable.ic_pause, drawable(miniPlayer(R.id.buttonPlayPause)));
        assertEquals(R.drawable.ic_pause_white_24dp, drawable(TestHost.row(list, position).findViewById(R.id.buttonPlay)));
    }

    private View miniPlayer(int id) {
        // Looked up again on each call, after idling, so it searches whichever fragment is shown
        // now.
        return TestHost.shown(activity).getView().findViewById(R.id.playerContainer).findViewById(id);
    }

    private static int drawable(View imageView) {
        // Compares the resource id the drawable was created from, which works only for drawables
        // set from a resource.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
