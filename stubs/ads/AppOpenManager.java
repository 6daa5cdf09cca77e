/*
 * Stand-in for the app maker's ad library, which is not served here. Only the members this app
 * calls.
 */
package ads;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;

import config.AdConfigBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class AppOpenManager {
    public AppOpenManager(Application application, AdConfigBuilder config, SharedPreferences preferences, String purchaseKey,
                          ArrayList<String> excludedActivities, boolean flag, int defaults, DefaultConstructorMarker marker) {
    }

    /**
     * No app-open ad is ever loaded, so the listener hears at once that there is none to wait for.
     */
    public void showAdIfAvailable(AdDismissListener listener) {
        listener.onAdDismissed();
    }
}
