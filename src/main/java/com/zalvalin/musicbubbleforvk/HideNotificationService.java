package com.zalvalin.musicbubbleforvk;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Hides the player's notification when the app's task is removed, since stopping playback leaves
 * it shown.
 */
public class HideNotificationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so nothing can bind; the service works only through onTaskRemoved.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PlayerService.NOTIFICATION_ID);
        // Stops once the notification is cancelled, so the service ends with the task.
        stopSelf();
    }
}
