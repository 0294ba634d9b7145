/*
 * Opens the charging screen as a full-window host for LiveFragmentPremium.
 */
package sydevia.repair.system.PowerControl;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.repair.system.R;

/** The charging screen: hosts LiveFragmentPremium over the whole window. */
public class LiveChargingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show over the lock screen, wake the display and keep it lit
        // while the screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_charging);
        // On recreation the fragment manager restores the existing fragment, and adding another
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LiveFragmentPremium()).commit();
        }
    }
}
