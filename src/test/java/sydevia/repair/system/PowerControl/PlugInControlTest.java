/*
 * Robolectric tests that drive the app's power handling with broadcasts and check which
 * activities, services, toasts and notifications follow. Every broadcast goes through send, which
 * idles the main looper so the receivers have run before anything is asserted. The shadow
 * application queues each started activity and service, and getNextStartedActivity takes them off
 * one at a time, so a null afterwards proves nothing more was started. The "battery" preferences
 * file and its "enableService" key are the state the tests switch to change what the receivers do.
 */
package sydevia.repair.system.PowerControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import sydevia.repair.system.PowerControl.LockService.Lockservice;
import sydevia.repair.system.PowerControl.notification.NotificationService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugInControlTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Delivery happens on the main looper, so without idle() the receivers would not yet have run
     * when the assertions read the shadow queues.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerConnectedOpensTheChargingScreenUnlessTurnedOff() {
        send(Intent.ACTION_POWER_CONNECTED);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(LiveChargingActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK; Android needs that flag to start an
        // activity from a non-activity context such as a receiver.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("Charger Connected", ShadowToast.getTextOfLatestToast());
        // The queue is now empty, so one broadcast opened exactly one screen.
        assertNull(shadowApp.getNextStartedActivity());

        // commit() writes synchronously, so the value is stored before the next broadcast is read
        // by the receiver.
        app.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putBoolean("enableService", false).commit();
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void bootStartsBothServicesWhateverThePreference() {
        app.getSharedPreferences("battery", Context.MODE_PRIVATE).edit().putBoolean("enableService", false).commit();
        send(Intent.ACTION_BOOT_COMPLETED);
        // The two getNextStartedService calls also pin the start order: NotificationService first,
        // then Lockservice.
        assertEquals(NotificationService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(Lockservice.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    /**
     * Sends one power broadcast and drains the activity queue, so the count equals the number of
     * receivers that reacted, each of which must have opened LiveChargingActivity.
     */
    private int chargingScreensOpenedOnPowerConnected() {
        send(Intent.ACTION_POWER_CONNECTED);
        int opened = 0;
        for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; opened++) {
            assertEquals(LiveChargingActivity.class.getName(), started.getComponent().getClassName());
        }
        return opened;
    }

    // The manifest's receiver opens one screen; the receiver that Lockservice registers, another.
    @Test
    public void lockserviceKeepsAReceiverForPowerConnectedWhileItRuns() {
        // create() alone runs the service's creation without a start command, and the count of 2
        // shows that is enough for its receiver to be in place.
        ServiceController<Lockservice> service = Robolectric.buildService(Lockservice.class).create();
        assertEquals(2, chargingScreensOpenedOnPowerConnected());
        // After destroy the count drops back to 1, showing the service's receiver is unregistered
        // with it.
        service.destroy();
        assertEquals(1, chargingScreensOpenedOnPowerConnected());
    }

    private void battery(int level) {
        // Sticky, so a receiver registered later still gets the latest level; a scale of 100 makes
        // the level the percentage shown, so 45 gives "Battery 45%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsTheCurrentBatteryLevel() {
        battery(45);
        Robolectric.setupService(NotificationService.class);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Battery 45%", shadowOf(all.get(0)).getContentTitle());
        // A second sticky broadcast while the service runs must update the same notification
        // rather than add one, so the count stays 1 and only the title changes.
        battery(80);
        all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Battery 80%", shadowOf(all.get(0)).getContentTitle());
    }
}
