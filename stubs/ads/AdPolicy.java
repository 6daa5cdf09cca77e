/*
 * Stand-in for the app maker's ad library, which is not served here. Only the members this app
 * calls.
 */
package ads;

import android.content.Context;

public final class AdPolicy {
    private AdPolicy() {
    }

    /**
     * Nothing was bought, so ads may always show.
     */
    public static boolean shouldShowAds(Context context, boolean a, boolean b, boolean c) {
        return true;
    }
}
