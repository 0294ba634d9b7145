package sydevia.repair.system.PowerControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Toast;

import com.safedk.android.utils.Logger;

import sydevia.repair.system.PowerControl.LockService.Lockservice;
import sydevia.repair.system.PowerControl.notification.NotificationService;
import sydevia.repair.system.preference.BatteryPreference;

/**
 * Runs for power-connected and boot broadcasts; preferences are re-read on every delivery.
 */
public class PlugInControl extends BroadcastReceiver {
	private BatteryPreference preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = new BatteryPreference(context);

		String action = intent.getAction();
		// The charging screen opens only when the service preference is enabled. NEW_TASK is
		// required to start an activity from a receiver context; the screen wakes and shows over the
		// lock screen through LiveChargingActivity's window flags.
		if (preferences.getenableService()) {
			if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				Intent mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.setClass(context, LiveChargingActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				logAndStartActivity(context, mIntent);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// isCharging is only logged and does not affect behaviour.
				boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
						status == BatteryManager.BATTERY_STATUS_FULL);
				Toast.makeText(context, "Charger Connected", Toast.LENGTH_SHORT).show();
				System.out.println("<<< Power Connect");
				System.out.println("PlugInControl.onReceive " + isCharging);
				System.out.println("PlugInControl.onReceive " + action);
			}
		} else if (!preferences.getenableService()) {
			System.out.println("<<< PlugInControl Broadcast");

		}

		// Boot handling runs whether or not the preference is enabled and starts both services.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			context.startService(new Intent(context, NotificationService.class));
			System.out.println("<<< Boost Completed");
			context.startService(new Intent(context, Lockservice.class));
		}
	}

	// Logs the call and starts the activity if an intent is given
	public static void logAndStartActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
