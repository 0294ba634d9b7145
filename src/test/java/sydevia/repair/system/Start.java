/*
 * Runs the app as a command-line preview: start reads the "args" system property, copies the real
 * machine's total and free memory into the shadow ActivityManager, then either replays a boot or
 * charger broadcast or opens the launcher activity. Simulated time only moves through runFor,
 * which advances the paused main looper by a fixed number of milliseconds, so posted work runs in
 * the order Android would run it. Every route that opens a screen ends with print, which walks the
 * visible view tree and writes one line per shown widget.
 */
package sydevia.repair.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, doing the host's part, and prints what it shows:
 * mvn -q test -Dtest=Start -Dargs=FOLDER (the launcher, with FOLDER's files copied into DCIM),
 * -Dargs="power LEVEL SCALE STATUS TEMPERATURE" (the charger plugged in) or -Dargs=boot.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Splitting on whitespace gives the mode in args[0]; any value but power or boot is taken
        // as a folder path.
        String[] args = System.getProperty("args", "").trim().split("\\s+");
        // Android finishes a frame before it runs what the screen posted behind it.
        ShadowChoreographer.setPaused(true);
        // The com.sun cast is needed for getTotalMemorySize and getFreeMemorySize, which the
        // standard OperatingSystemMXBean does not declare.
        com.sun.management.OperatingSystemMXBean machine =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = machine.getTotalMemorySize();
        memory.availMem = machine.getFreeMemorySize();
        // The app's memory readings then show the machine running the test rather than
        // Robolectric's defaults.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        if (args[0].equals("power") || args[0].equals("boot")) {
            broadcast(args);
        } else {
            launch(new File(args[0]));
        }
    }

    private void launch(File folder) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // listFiles gives null for a path that is not a readable folder, and Files.copy fails if
        // the file is already in DCIM.
        for (File file : folder.listFiles()) {
            Files.copy(file.toPath(), new File(dcim, file.getName()).toPath());
        }
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Polls while the progress bar is shown, up to 1000 rounds: the real sleep lets background
        // threads progress, and runFor then delivers what they posted to the main looper.
        for (int i = 0; i < 1000 && activity.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            runFor(20);
        }
        runFor(100);
        print(activity.getWindow().getDecorView());
    }

    private void broadcast(String[] args) throws Exception {
        if (args[0].equals("boot")) {
            send(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Drains the started-service queue, printing services in the order the boot receiver
            // started them.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("started service " + started.getComponent().getClassName());
            }
            return;
        }
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        // With no activity started, only the toast line is printed.
        if (started == null) {
            return;
        }
        Activity activity = open(started);
        int level = Integer.parseInt(args[1]);
        // The capacity is a whole percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90; a
        // scale of 0 throws ArithmeticException.
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY,
                level * 100 / Integer.parseInt(args[2]));
        // Android hands a new receiver the sticky battery status after registering it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(args[2]))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.parseInt(args[3]))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.parseInt(args[4])));
        // Gives the screen's receiver time to handle the sticky status before the view tree is
        // printed.
        runFor(100);
        print(activity.getWindow().getDecorView());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        runFor(100);
    }

    private Activity open(Intent intent) throws Exception {
        System.out.println("started activity " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named component is not an Activity; setup()
        // takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Invisible views are skipped with their whole subtree. CompoundButton is a TextView, so it
     * must be tested before the TextView branch, and a TextView with empty text prints nothing
     * because it is not a ViewGroup. Only containers are descended into.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ArcProgress) {
            System.out.println(((ArcProgress) view).getBottomText() + ": " + ((ArcProgress) view).getProgress());
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
