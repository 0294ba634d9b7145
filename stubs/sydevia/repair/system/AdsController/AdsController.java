// Stand-in for the app's ad controller: ad services are not rebuilt here, so it shows no banner.
package sydevia.repair.system.AdsController;

import android.app.Activity;

public class AdsController {
    public static void LoadAdmobBan(Activity activity) {
    }
}
