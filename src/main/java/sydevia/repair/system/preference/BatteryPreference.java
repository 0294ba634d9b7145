/*
 * Reads the charging-screen switch from the app-private "battery" preferences file, opened once
 * per instance. Writers must use the same file and key names for their value to be seen here.
 */
package sydevia.repair.system.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BatteryPreference {
    private final SharedPreferences preferences;

    public BatteryPreference(Context context) {
        preferences = context.getSharedPreferences("battery", Context.MODE_PRIVATE);
    }

    // Whether the charging screen opens when the charger is plugged in; on until set false.
    public boolean getenableService() {
        return preferences.getBoolean("enableService", true);
    }
}
