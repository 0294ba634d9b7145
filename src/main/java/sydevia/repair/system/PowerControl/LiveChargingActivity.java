package sydevia.repair.system.PowerControl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.repair.system.R;

/** The charging screen: hosts LiveFragmentPremium over the whole window. */
public class LiveChargingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_charging);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LiveFragmentPremium()).commit();
        }
    }
}
