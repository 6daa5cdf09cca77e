/*
 * Static, non-instantiable wrapper around the platform's overlay permission check.
 */
package utils;

import android.content.Context;
import android.provider.Settings;

public final class ServiceUtils {
    private ServiceUtils() {
    }

    /**
     * Whether the app may add overlay windows.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
