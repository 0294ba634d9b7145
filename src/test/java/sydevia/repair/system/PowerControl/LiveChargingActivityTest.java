/*
 * Robolectric tests for the charging screen. The battery is faked at 40 percent and memory at 1 of
 * 4 GB, and a sticky charging broadcast is sent once the activity is up. The tests check the arcs,
 * clock, date, charge estimate and window flags, and the animation frame change. They also cover
 * closing on charger disconnect, the torch toggle and the RAM arc opening RamCleanerActivity.
 */
package sydevia.repair.system.PowerControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import sydevia.repair.system.R;
import sydevia.repair.system.RamCleanerActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LiveChargingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LiveChargingActivity activity;
    private Date started;

    @Before
    public void plugInCharger() {
        // Frame work then runs only when the test advances the clock, so the frame animation can
        // be checked at fixed times.
        ShadowChoreographer.setPaused(true);
        // Capacity 40 matches the broadcast level below, so either source gives 40.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 of 4 billion bytes are in use, which the RAM arc shows as 75.
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Taken before the activity starts, so the clock and date checks can accept this minute or
        // the minute at assertion time.
        started = new Date();
        activity = Robolectric.setupActivity(LiveChargingActivity.class);
        // Android hands a new receiver the sticky battery status after registering it; Robolectric
        // would hand it over inside registerReceiver, before the fragment has its views.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Lets the broadcast reach the fragment and its posted updates run.
        runFor(100);
    }

    // With the choreographer paused, posted work waits behind the next frame.
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The minute may turn between the screen's reading and the test's.
    private void assertShowsNow(String pattern, String shown) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The shown text is also the failure message, so a failing check prints what the screen
        // displayed.
        assertTrue(shown, shown.equals(format.format(started)) || shown.equals(format.format(new Date())));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int progress(int id) {
        return ((ArcProgress) activity.findViewById(id)).getProgress();
    }

    @Test
    public void showsBatteryTemperatureRamTimeAndChargeEstimate() {
        assertEquals(40, progress(R.id.pb));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 312 shows as 31.
        assertEquals(31, progress(R.id.pb_batteryTemp));
        assertEquals(75, progress(R.id.pb_ram));
        assertShowsNow("HH:mm", text(R.id.textClock));
        assertShowsNow("EEEE,MMM dd", text(R.id.textDate));
        assertEquals(" 2h 30m", text(R.id.charging));
        int wake = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        // The mask checks only these two flags, whatever else the window sets.
        assertEquals(wake, activity.getWindow().getAttributes().flags & wake);

        ImageView frame = activity.findViewById(R.id.imageView);
        // The animation starts on battery1 and shows battery2 once 1.5 seconds have passed.
        assertEquals(R.drawable.battery1, shadowOf(frame.getDrawable()).getCreatedFromResId());
        runFor(1500);
        assertEquals(R.drawable.battery2, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chargerDisconnectedClosesTheScreen() {
        // This broadcast is not sticky, so only receivers registered at this moment get it.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        runFor(100);
        assertTrue(activity.isFinishing());
        assertEquals("Charger Disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonTogglesTheTorch() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Camera 0 must exist before the tap, so the torch has a target, and its mode is read back
        // after each tap.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        activity.findViewById(R.id.flashbutton).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        activity.findViewById(R.id.flashbutton).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void ramArcOpensTheRamCleaner() {
        // One installed package besides the app, so the cleaner has exactly one package to kill.
        shadowOf(app.getPackageManager()).addPackage("com.example.other");
        activity.findViewById(R.id.pb_ram).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RamCleanerActivity.class.getName(), started.getComponent().getClassName());
        // Builds the cleaner from the very intent that the tap started.
        RamCleanerActivity cleaner = Robolectric.buildActivity(RamCleanerActivity.class, started).setup().get();
        // getBackgroundPackage reports the package handed to killBackgroundProcesses.
        assertEquals("com.example.other", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // Both readings come from the same faked memory info, so before and after match at 953.7
        // MB.
        assertEquals("Cleaned 1 apps\nAvailable memory before: 953.7 MB\nAvailable memory after: 953.7 MB",
                ((TextView) cleaner.findViewById(R.id.ram_result)).getText().toString());
    }
}
