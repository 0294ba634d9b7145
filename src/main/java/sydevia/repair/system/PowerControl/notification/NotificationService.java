/*
 * Creates a low-importance channel, then registers for ACTION_BATTERY_CHANGED. Each broadcast
 * rebuilds the notification and reposts it under the same id, replacing the previous one instead
 * of adding another. The notification is ongoing, so it can't be swiped away. The receiver is
 * unregistered in onDestroy.
 */
package sydevia.repair.system.PowerControl.notification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import sydevia.repair.system.R;

/** Shows one notification with the battery level and whether it charges, refreshed on each change. */
public class NotificationService extends Service {
    private static final String CHANNEL = "battery";
    private static final int NOTIFICATION_ID = 1;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scales the level to a percent with integer division: level 3 on a scale of 4 gives
            // 75, and 2 of 3 gives 66. Missing extras fall back to 0 and 100, which gives 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery also reads as charging.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(R.drawable.battery4)
                    .setContentTitle(getString(R.string.battery_level, level))
                    .setContentText(getString(charging ? R.string.charging : R.string.not_charging))
                    .setOngoing(true)
                    .build());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8 and later a channel must exist before anything is posted to it.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(getString(R.string.app_name)).build());
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current status at once,
        // and the notification appears without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
