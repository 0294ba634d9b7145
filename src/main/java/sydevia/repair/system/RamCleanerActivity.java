/*
 * Reads the available memory and asks the system to kill the background processes of every
 * installed package but this app. It then reads memory again and shows the package count and both
 * readings, formatted by StringUtils.
 */
package sydevia.repair.system;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.repair.system.DuplicateImage.StringUtils;

/** Kills the background processes of every other installed app and shows what it freed. */
public class RamCleanerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram_cleaner);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        long before = availableMemory(activityManager);
        int cleaned = 0;
        // Every package other than this one adds to cleaned, whether or not it had a process
        // running.
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(app.packageName);
                cleaned++;
            }
        }
        ((TextView) findViewById(R.id.ram_result)).setText(getString(R.string.ram_cleaned, cleaned,
                StringUtils.convertFileSize(before), StringUtils.convertFileSize(availableMemory(activityManager))));
    }

    /**
     * getMemoryInfo fills the object in place. availMem is in bytes, so 1,000,000,000 shows as
     * 953.7 MB.
     */
    private static long availableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
