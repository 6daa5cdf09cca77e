package overlay;

import android.os.Build;

/**
 * Both getters return the same value from API 31; they differ only below it.
 */
public class WindowFlags {
    // 67108864 on API 31+, else 268435456
    public static int getPrimaryFlags() {
        return Build.VERSION.SDK_INT >= 31 ? 67108864 : 268435456;
    }

    // 67108864 on API 31+, else 134217728
    public static int getSecondaryFlags() {
        return Build.VERSION.SDK_INT >= 31 ? 67108864 : 134217728;
    }
}
