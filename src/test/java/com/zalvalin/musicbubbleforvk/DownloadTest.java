/*
 * Tests downloads from the track list with Robolectric's DownloadManager shadow. Setup signs in
 * user 1, turns proxy use off, launches the activity and scrolls until all seven tracks are
 * loaded. The tests cover one row's request and its failure toast, the permission request that
 * comes before any download, downloading every loaded track, and the same action in the playlist
 * that reopens after playback starts.
 */
package com.zalvalin.musicbubbleforvk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalvalin.musicbubbleforvk.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * DownloadManager is the host: the tests finish a download by setting its outcome and sending its
 * broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Activity activity;
    private RecyclerView list;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        PreferenceHelper.getInstance().setUseProxy(false);
        PreferenceHelper.getInstance().setUserId("1");
        activity = TestHost.launch();
        // Download all acts on the tracks already loaded, so the list is scrolled to the end
        // before any test runs.
        list = TestHost.scrollToEnd(activity, 7);
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void aRowDownloadsItsTrackAsMp3AndReportsAFailure() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestHost.row(list, 2).findViewById(R.id.buttonDownload).performClick();
        TestHost.shown(activity);
        assertEquals(1, downloads.getRequestCount());
        // The id of the request just enqueued is read from the shadow's static counter, so that
        // the request can be looked up and its broadcast sent.
        long id = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "queueCounter");
        DownloadManager.Request request = downloads.getRequest(id);
        // The file name is the track's full title with .mp3 added, and it also serves as the
        // request's title.
        assertEquals("Beethoven - Für Elise.mp3", shadowOf(request).getTitle().toString());
        assertEquals("audio/mpeg", shadowOf(request).getMimeType().toString());
        // The track URL starts with the musicbubble.vk_url system property; this test reads the
        // property back to build the expected address.
        assertEquals(System.getProperty("musicbubble.vk_url") + "audio/1_3.mp3", shadowOf(request).getUri().toString());

        // A failed status sends RxDownloader.finish down its error branch, which surfaces here as
        // the error_downloading_file toast.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestHost.shown(activity);
        assertEquals(activity.getString(R.string.error_downloading_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionItIsAskedForFirst() {
        TestHost.row(list, 0).findViewById(R.id.buttonDownload).performClick();
        TestHost.shown(activity);
        // Without the write permission, nothing is enqueued; a permission request starts instead.
        assertEquals(0, downloads.getRequestCount());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The fragment's permission request code; the same value is passed back in the result
        // below.
        assertEquals(580, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        Fragment fragment = TestHost.shown(activity);
        // The host's part: the user grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result 0 is PackageManager.PERMISSION_GRANTED, so the held-back download then
        // goes ahead.
        fragment.onRequestPermissionsResult(580, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        TestHost.shown(activity);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void downloadAllDownloadsEveryLoadedTrack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestHost.shown(activity).getView().findViewById(R.id.downloadAll).performClick();
        TestHost.shown(activity);
        // One request is made for each loaded track: seven.
        assertEquals(7, downloads.getRequestCount());
    }

    @Test
    public void downloadAllWorksInTheReopenedPlayerList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting playback gives the Player a playlist, so the next launch reopens it through an
        // AudioFragment without arguments.
        TestHost.row(list, 0).findViewById(R.id.buttonPlay).performClick();
        Activity reopened = TestHost.launch();
        TestHost.trackList(reopened, 7);
        TestHost.shown(reopened).getView().findViewById(R.id.downloadAll).performClick();
        TestHost.shown(reopened);
        assertEquals(7, downloads.getRequestCount());
    }
}
