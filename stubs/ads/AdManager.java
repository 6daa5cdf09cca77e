/*
 * Stand-in for the app maker's ad library, which is not served here. Only the members this app
 * calls.
 */
package ads;

import android.content.Context;

import config.AdConfigBuilder;

public class AdManager {
    public AdManager(Context context, AdConfigBuilder config) {
    }

    /**
     * There is no ad service to start.
     */
    public void initializeAds() {
    }
}
