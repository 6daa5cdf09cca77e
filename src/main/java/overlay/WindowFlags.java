package overlay;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Both getters return the same value from API 31; they differ only below it.
 */
public class WindowFlags {
    // PendingIntent flags: immutable on API 31+, else cancel current
    public static int getPrimaryFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
    }

    // PendingIntent flags: immutable on API 31+, else update current
    public static int getSecondaryFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
