/*
 * Keeps one PlugInControl receiving ACTION_POWER_CONNECTED for as long as the service lives. It
 * registers the receiver in onCreate and unregisters it in onDestroy.
 */
package sydevia.repair.system.PowerControl.LockService;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import sydevia.repair.system.PowerControl.PlugInControl;

/**
 * Android 8 and later deliver ACTION_POWER_CONNECTED only to receivers registered at run time,
 * so this service keeps a PlugInControl registered while it runs.
 */
public class Lockservice extends Service {
    private final PlugInControl plugInControl = new PlugInControl();

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(plugInControl, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(plugInControl);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service works only when started.
        return null;
    }
}
