package fenmetor.apps.mapcel.gcore;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import fenmetor.apps.mapcel.Common;
import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.Logger;

/**
 * Background service started by GCoreManager. From Android 8.0 it was started with
 * startForegroundService, so it goes to the foreground at once. The notification channel is
 * created by MainActivity before the service is started.
 */
public class GCore extends Service {

    private static final String TAG = "GCORESERV";
    private static final int NOTIFICATION_ID = 100;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, Common.NOTIFICATION_CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Servicio en ejecución")
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }

        Logger.d(TAG, "Service started");
        // Not restarted by the system: MainActivity starts it again when needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "Service destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
