/*
 * Stand-in for the app maker's ad library, which is not served here. Only the members this app
 * calls.
 */
package ads;

import android.app.Activity;

import network.ConnectivityChecker;

public class ConsentManager {
    private boolean canRequestAds;

    /**
     * No consent form is needed, but asking takes the network: offline the call back carries an
     * error and ads stay off.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        canRequestAds = ConnectivityChecker.isConnected(activity);
        listener.consentGatheringComplete(canRequestAds ? null : "offline");
    }

    public boolean canRequestAds() {
        return canRequestAds;
    }

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(String error);
    }
}
