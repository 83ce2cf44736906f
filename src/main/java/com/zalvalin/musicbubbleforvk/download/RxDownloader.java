/*
 * Wraps DownloadManager so that each download becomes an Observable of the saved file's location.
 * download enqueues a request and stores an AsyncSubject under the id DownloadManager returns. The
 * receiver, registered once when the instance is built, listens for completion broadcasts, takes
 * that subject out of the map and hands it to finish, which queries the download's status. On
 * success finish emits the local URI and completes; otherwise it raises an IOException. The map is
 * the only state shared between download and the receiver, and broadcasts for ids it doesn't hold
 * are ignored.
 */
package com.zalvalin.musicbubbleforvk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Downloads through DownloadManager; each download's Observable emits the saved file's location
 * once DownloadManager reports it finished.
 */
public class RxDownloader {

    /**
     * Built lazily by getInstance and kept for the process.
     */
    private static RxDownloader instance;

    private final DownloadManager downloadManager;
    /**
     * Maps a DownloadManager id to the subject for that download; an entry lives from enqueue
     * until its completion broadcast arrives.
     */
    private final Map<Long, AsyncSubject<String>> downloads = new HashMap<>();

    public static RxDownloader getInstance(Context context) {
        // Only the first call's context is used; later callers get the same instance whatever
        // context they pass. The application context is what the receiver stays registered on.
        if (instance == null)
            instance = new RxDownloader(context.getApplicationContext());
        return instance;
    }

    private RxDownloader(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to -1 when the broadcast has no id extra. remove returns null for ids
                // this instance never enqueued, such as other apps' downloads. Removing before
                // finish means a repeated broadcast for the same id does nothing.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                AsyncSubject<String> download = downloads.remove(id);
                if (download != null) {
                    finish(id, download);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Saves the URL under fileName in the public downloads folder.
     */
    public Observable<String> download(String url, String fileName, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setMimeType(mimeType)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // An AsyncSubject emits nothing until onCompleted and then gives its last value to every
        // subscriber, including ones that subscribe after the download has finished.
        AsyncSubject<String> download = AsyncSubject.create();
        // enqueue's id is the key that the receiver later looks up.
        downloads.put(downloadManager.enqueue(request), download);
        return download;
    }

    private void finish(long id, AsyncSubject<String> download) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // A cursor with no row, or any status other than STATUS_SUCCESSFUL (for example
            // STATUS_FAILED), goes to the error branch.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                download.onNext(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                download.onCompleted();
            } else {
                download.onError(new IOException("Download " + id + " failed"));
            }
        } finally {
            // The cursor is closed on both branches, and also if a subscriber's callback throws.
            cursor.close();
        }
    }
}
