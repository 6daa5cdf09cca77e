/*
 * Persists display-line settings and daily data-use counters in Android SharedPreferences. Global
 * flags, the billing day and usage counters go to the app-wide default preferences, while each
 * line has its own private preferences file named by its key, such as config_line_1. Line settings
 * are written one field at a time or whole through saveLineConfig, and read back as a BarConfig by
 * loadLineConfig with defaults from the line's kind. Usage counters pair a total with the day key
 * it belongs to, and the synchronized members share the instance lock so checking, resetting and
 * adding to that pair don't interleave.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.model2.BarConfig;
import app.model2.TimedValue;

public class LineSettingsStore {

    /**
     * The billing-day, data-use, first-use and service keys are used in the default preferences;
     * the settings_line_* keys and dayUseKey are keys inside a line's own file, and
     * configLinePrefix plus a one-based number names that file.
     */
    public static String billingDayKey = "data_mobile_data_billing_day";
    public static String dataUseAmountKey = "data_use_amount";
    public static String configLinePrefix = "config_line_";
    public static String dataUseDayKey = "data_use_day";
    public static String dayUseKey = "settings_day_use";
    public static String firstUseKey = "settings_first_use_string";
    public static String lineActiveKey = "settings_line_active";
    public static String lineAlignmentKey = "settings_line_alignment";
    public static String lineAlphaKey = "settings_line_alpha";
    public static String lineBottomKey = "settings_line_bottom";
    public static String lineColorHighKey = "settings_line_color_high";
    public static String lineColorKey = "settings_line_color";
    public static String lineColorLowKey = "settings_line_color_low";
    public static String lineFullscreenKey = "settings_line_fullscreen";
    public static String lineHighKey = "settings_line_high";
    public static String lineInvertKey = "settings_line_invert";
    public static String lineLeftKey = "settings_line_left";
    public static String lineLookKey = "settings_line_look";
    public static String lineLowKey = "settings_line_low";
    public static String lineMaxValueKey = "settings_line_max_value";
    public static String lineMaxWidthKey = "settings_line_max_width";
    public static String lineOffsetKey = "settings_line_offset";
    public static String linePositionKey = "settings_line_position";
    public static String lineRemovedKey = "settings_line_removed";
    public static String lineRightKey = "settings_line_right";
    public static String lineStyleGradientKey = "settings_line_style_gradient";
    public static String lineStylePlainKey = "settings_line_style_plain";
    public static String lineStyleSegmentsKey = "settings_line_style_segments";
    public static String lineThickKey = "settings_line_thick";
    public static String lineTopKey = "settings_line_top";
    public static String lineTypeKey = "settings_line_type";
    public static String serviceEnabledKey = "settings_service_enabled";
    private Context context;

    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    /**
     * Formats the current date in the default time zone as the day key for the data-use counter;
     * both callers of getTodayString hold the instance lock while using it, which matters because
     * SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public LineSettingsStore(Context context) {
        super();
        this.context = context;
    }

    /**
     * Stores the marker "used"; claimFirstUseKey only checks that some value is present.
     */
    private void markKeyUsed(String key) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putString(key, "used");
        edit.apply();
    }

    private String getTodayString() {
        return this.dayFormat.format(new Date());
    }

    /**
     * A single boolean write to the default preferences; apply updates memory at once and writes
     * to disk in the background.
     */
    private void putDefaultBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Per-line setters like this one open the file named by line and change one key; a file not
     * written before is created, and keys never set stay absent, so loadLineConfig falls back to
     * its defaults for them.
     */
    public void setLineActive(String line, boolean active) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putBoolean(LineSettingsStore.lineActiveKey, active).apply();
    }

    public void setLineAlpha(String line, int alphaValue) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putInt(LineSettingsStore.lineAlphaKey, alphaValue).apply();
    }

    /**
     * The day is stored as text; getBillingDay parses it back and falls back to 8 if it isn't a
     * whole number.
     */
    public void setBillingDay(String day) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putString(LineSettingsStore.billingDayKey, day);
        edit.apply();
    }

    public void setLineOffset(String line, int offset) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putInt(LineSettingsStore.lineOffsetKey, offset).apply();
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public void setLineFullscreen(String line, Boolean fullscreen) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putBoolean(LineSettingsStore.lineFullscreenKey, fullscreen).apply();
    }

    public void setLineHigh(String line, int high) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putInt(LineSettingsStore.lineHighKey, high).apply();
    }

    public void setLineInvert(String line, Boolean invert) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putBoolean(LineSettingsStore.lineInvertKey, invert).apply();
    }

    /**
     * Writes every field into the file named by config.getKey(), so changing the key first, as
     * moveLineUp does, stores the config under another line. Enums are saved with toString and
     * read back with valueOf; max value and max width are saved as text and parsed back with
     * Float.parseFloat. Keys not written here, such as the timed entries under dayUseKey, keep
     * their values.
     */
    public void saveLineConfig(BarConfig config) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(config.getKey(), Context.MODE_PRIVATE).edit();
        edit.putString(LineSettingsStore.lineTypeKey, config.getType().toString());
        edit.putInt(LineSettingsStore.lineColorKey, config.getColor());
        edit.putInt(LineSettingsStore.lineColorHighKey, config.getColorHigh());
        edit.putInt(LineSettingsStore.lineColorLowKey, config.getColorLow());
        // The cast drops any fraction, so a low of 12.7 is stored as 12.
        edit.putInt(LineSettingsStore.lineLowKey, (int) config.getLow());
        edit.putInt(LineSettingsStore.lineHighKey, (int) config.getHigh());
        edit.putInt(LineSettingsStore.lineAlphaKey, config.getAlpha());
        edit.putInt(LineSettingsStore.lineThickKey, config.getThickness());
        edit.putInt(LineSettingsStore.lineOffsetKey, config.getOffset());
        edit.putBoolean(LineSettingsStore.lineInvertKey, config.isInverted());
        edit.putBoolean(LineSettingsStore.lineFullscreenKey, config.isFullscreen());
        edit.putString(LineSettingsStore.lineMaxValueKey, String.valueOf(config.getMaxValue()));
        edit.putBoolean(LineSettingsStore.lineRemovedKey, config.isRemoved());
        edit.putBoolean(LineSettingsStore.lineActiveKey, config.isActive());
        edit.putString(LineSettingsStore.linePositionKey, config.getPosition().toString());
        edit.putString(LineSettingsStore.lineAlignmentKey, config.getAlignment().toString());
        edit.putString(LineSettingsStore.lineMaxWidthKey, String.valueOf(config.getMaxWidth()));
        edit.putString(LineSettingsStore.lineLookKey, config.getLook().toString());
        edit.apply();
    }

    /**
     * Alignment, position and look are stored as text that loadLineConfig passes to the enum's
     * valueOf, so it must be a constant name or that load throws IllegalArgumentException.
     */
    public void setLineAlignment(String line, String alignment) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putString(LineSettingsStore.lineAlignmentKey, alignment).apply();
    }

    /**
     * Must parse as a float, since loadLineConfig reads it with Float.parseFloat and would throw
     * NumberFormatException otherwise.
     */
    public void setLineMaxValue(String line, String maxValue) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putString(LineSettingsStore.lineMaxValueKey, maxValue).apply();
    }

    public void setLinePosition(String line, String position) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putString(LineSettingsStore.linePositionKey, position).apply();
    }

    public void setLineLook(String line, String look) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putString(LineSettingsStore.lineLookKey, look).apply();
    }

    public void setLineThick(String line, int thickness) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putInt(LineSettingsStore.lineThickKey, thickness).apply();
    }

    public void setLineLow(String line, int low) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putInt(LineSettingsStore.lineLowKey, low).apply();
    }

    /**
     * The pause flag lives in the default preferences; isPaused reads it with a default of false.
     */
    public void setPaused(boolean paused) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putBoolean("pause", paused);
        edit.apply();
    }

    public void setServiceEnabled(boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        edit.putBoolean(LineSettingsStore.serviceEnabledKey, enabled);
        edit.apply();
    }

    public void setTileAdded(boolean added) {
        putDefaultBoolean("settings_tile_added", added);
    }

    /**
     * Like the max value, this text is read back with Float.parseFloat, so it must be a valid
     * float.
     */
    public void setLineMaxWidth(String line, String maxWidth) {
        this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit().putString(LineSettingsStore.lineMaxWidthKey, maxWidth).apply();
    }

    // Adds to the stored usage for the current day; returns true when a new day started and the usage was reset
    public synchronized boolean accumulateUsage(String usageKey, String dayKeyKey, long bytes, DayKeySupplier dayKeySupplier) {
        boolean newDay = false;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String dayKey = dayKeySupplier.getDayKey();
        // With the date supplier used in this class, the fallback "bla" can never equal a yyyyMMdd
        // key, so the first call ever takes the reset branch.
        if (dayKey.equals(defaultSharedPreferences.getString(dayKeyKey, "bla"))) {
            long current = defaultSharedPreferences.getLong(usageKey, 0);
            defaultSharedPreferences.edit().putLong(usageKey, current + bytes).apply();
        } else {
            newDay = true;
            // On a change of day the total restarts at 0 and the bytes of this call are not added:
            // a stored total of 5000 for the previous day plus a call with 800 leaves 0 under the
            // new day key. Both values go through one editor so they change together.
            defaultSharedPreferences.edit().putLong(usageKey, 0).putString(dayKeyKey, dayKey).apply();
        }
        return newDay;
    }

    /**
     * Keeps up to three days of entries in the file named line. A new entry is added at most once
     * per minute. With an empty list, newestMillis stays -1, so the entry is always added.
     */
    public void addEntryIfDue(Context context, String line, TimedValue timedValue) {
        List<TimedValue> entries = getUsageEntries(context, line);
        long newestMillis = -1;
        Iterator<TimedValue> iterator = entries.iterator();
        while (iterator.hasNext()) {
            TimedValue entry = iterator.next();
            // drop entries older than three days
            if (System.currentTimeMillis() - entry.timestamp > 72 * 3600_000) {
                iterator.remove();
            }
            // The newest timestamp is taken from every entry read, including ones just removed
            // above.
            if (entry.timestamp > newestMillis) {
                newestMillis = entry.timestamp;
            }
        }
        // store at most one entry per minute
        if (System.currentTimeMillis() - newestMillis >= 60_000) {
            entries.add(timedValue);
            saveUsageEntries(context, line, entries);
        }
        getUsageEntries(context, line);
    }

    public synchronized boolean recordDataUse(long bytes) {
        // Amounts under 500 bytes are ignored: 499 returns false and changes nothing, 500 is
        // counted.
        if (bytes < 500) {
            return false;
        }
        // The day key is today's date as yyyyMMdd, so the first call on each new day resets the
        // counter and returns true.
        return accumulateUsage(dataUseAmountKey, dataUseDayKey, bytes, new DayKeySupplier() {
            @Override
            public String getDayKey() {
                return LineSettingsStore.this.getTodayString();
            }
        });
    }

    /**
     * Swaps the line with the one before it by loading both, exchanging their keys and saving each
     * into the other's file: for config_line_3 (index 2) its settings move to config_line_2 and
     * those of config_line_2 move to config_line_3. The first line, index 0, stays where it is.
     */
    public void moveLineUp(String lineKey) {
        int currentIndex = parseLineIndex(lineKey);
        if (currentIndex == 0) {
            return;
        }
        String previousKey = configLineKey(currentIndex - 1);
        BarConfig currentConfig = loadLineConfig(lineKey);
        BarConfig previousConfig = loadLineConfig(previousKey);
        currentConfig.setKey(previousKey);
        previousConfig.setKey(lineKey);
        saveLineConfig(currentConfig);
        saveLineConfig(previousConfig);
    }

    /**
     * Overwrites the line's style with the kind's defaults; unlike a never-written file, which
     * loadLineConfig reads as removed, this marks the line as not removed and not active, and sets
     * max width and max value to 1.
     */
    public void resetLineStyle(String line, BarConfig.BarItemKind lineKind) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences(line, Context.MODE_PRIVATE).edit();
        edit.putString(LineSettingsStore.lineTypeKey, lineKind.toString());
        edit.putInt(LineSettingsStore.lineColorKey, lineKind.getDefaultColor());
        edit.putInt(LineSettingsStore.lineColorHighKey, lineKind.getDefaultColorHigh());
        edit.putInt(LineSettingsStore.lineColorLowKey, lineKind.getDefaultColorLow());
        edit.putInt(LineSettingsStore.lineLowKey, lineKind.getDefaultLow());
        edit.putInt(LineSettingsStore.lineHighKey, lineKind.getDefaultHigh());
        edit.putInt(LineSettingsStore.lineAlphaKey, lineKind.getDefaultAlpha());
        edit.putInt(LineSettingsStore.lineThickKey, lineKind.getDefaultThickness());
        edit.putInt(LineSettingsStore.lineOffsetKey, lineKind.getDefaultOffset());
        edit.putBoolean(LineSettingsStore.lineInvertKey, false);
        edit.putBoolean(LineSettingsStore.lineFullscreenKey, lineKind.isDefaultFullscreen());
        edit.putBoolean(LineSettingsStore.lineRemovedKey, false);
        edit.putBoolean(LineSettingsStore.lineActiveKey, false);
        edit.putString(LineSettingsStore.linePositionKey, lineKind.getDefaultPosition().toString());
        edit.putString(LineSettingsStore.lineAlignmentKey, lineKind.getDefaultAlignment().toString());
        edit.putString(LineSettingsStore.lineLookKey, lineKind.getDefaultLook().toString());
        edit.putString(LineSettingsStore.lineMaxWidthKey, "1");
        edit.putString(LineSettingsStore.lineMaxValueKey, "1");
        edit.apply();
    }

    public long getUsageOrReset(String usageKey, String dayKeyKey, DayKeySupplier dayKeySupplier) {
        long current;
        // Holding the instance lock, the same one the synchronized methods use, keeps
        // accumulateUsage from adding between the day check and the reset.
        synchronized (this) {
            String dayKey = dayKeySupplier.getDayKey();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (dayKey.equals(defaultSharedPreferences.getString(dayKeyKey, "bla"))) {
                current = defaultSharedPreferences.getLong(usageKey, 0);
            } else {
                current = 0;
                // Reading on a new day also starts that day by storing 0 and the new key, so the
                // next accumulateUsage that day adds to 0 instead of resetting again.
                defaultSharedPreferences.edit().putLong(usageKey, 0).putString(dayKeyKey, dayKey).apply();
            }
        }
        return current;
    }

    public int getBillingDay() {
        try {
            // Stored "15" gives 15, nothing stored gives 8, and text that isn't a whole number
            // throws NumberFormatException, which is caught and gives 8.
            return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString(LineSettingsStore.billingDayKey, "8"));
        } catch (NumberFormatException e) {
            return 8;
        }
    }

    /**
     * Entries come from a string set, so their order is not kept, and strings for which
     * TimedValue.parse returns null are skipped; with nothing stored the list is empty.
     */
    public synchronized List<TimedValue> getUsageEntries(Context context, String line) {
        List<TimedValue> entries = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(line, Context.MODE_PRIVATE);
        Set<String> entryStrings = sharedPreferences.getStringSet(LineSettingsStore.dayUseKey, new HashSet<>());
        for (String entryString : entryStrings) {
            TimedValue entry = TimedValue.parse(entryString);
            if (entry != null) {
                entries.add(entry);
            }
        }
        return entries;
    }

    public BarConfig loadLineConfig(String key) {
        SharedPreferences prefs = this.context.getSharedPreferences(key, Context.MODE_PRIVATE);
        BarConfig config = new BarConfig();
        // The type is read first because most defaults below depend on it; with no stored type the
        // kind is BATTERY, and an unknown name makes valueOf throw IllegalArgumentException.
        BarConfig.BarItemKind lineType = BarConfig.BarItemKind.valueOf(prefs.getString(LineSettingsStore.lineTypeKey, "BATTERY"));
        config.setColor(prefs.getInt(LineSettingsStore.lineColorKey, lineType.getDefaultColor()));
        config.setColorHigh(prefs.getInt(LineSettingsStore.lineColorHighKey, lineType.getDefaultColorHigh()));
        config.setColorLow(prefs.getInt(LineSettingsStore.lineColorLowKey, lineType.getDefaultColorLow()));
        config.setLow(prefs.getInt(LineSettingsStore.lineLowKey, lineType.getDefaultLow()));
        config.setHigh(prefs.getInt(LineSettingsStore.lineHighKey, lineType.getDefaultHigh()));
        // Alpha, thickness and offset fall back to fixed 200, 2 and 0 here, not to the kind's
        // defaults that resetLineStyle writes.
        config.setAlpha(prefs.getInt(LineSettingsStore.lineAlphaKey, 200));
        config.setThickness(prefs.getInt(LineSettingsStore.lineThickKey, 2));
        config.setOffset(prefs.getInt(LineSettingsStore.lineOffsetKey, 0));
        config.setInverted(prefs.getBoolean(LineSettingsStore.lineInvertKey, false));
        config.setFullscreen(prefs.getBoolean(LineSettingsStore.lineFullscreenKey, lineType.isDefaultFullscreen()));
        config.setMaxValue(Float.parseFloat(prefs.getString(LineSettingsStore.lineMaxValueKey, "1")));
        // A missing removed flag reads as true, so a line whose file was never written counts as
        // removed.
        config.setRemoved(prefs.getBoolean(LineSettingsStore.lineRemovedKey, true));
        config.setActive(prefs.getBoolean(LineSettingsStore.lineActiveKey, false));
        // Concatenating with "" turns the default enum into its toString text for valueOf.
        config.setPosition(BarConfig.LinePosition.valueOf(prefs.getString(LineSettingsStore.linePositionKey, "" + lineType.getDefaultPosition())));
        config.setAlignment(BarConfig.Alignment.valueOf(prefs.getString(LineSettingsStore.lineAlignmentKey, "" + lineType.getDefaultAlignment())));
        config.setMaxWidth(Float.parseFloat(prefs.getString(LineSettingsStore.lineMaxWidthKey, "1")));
        config.setLook(BarConfig.LineLook.valueOf(prefs.getString(LineSettingsStore.lineLookKey, "" + lineType.getDefaultLook())));
        config.setType(lineType);
        return config;
    }

    /**
     * The index is zero-based and the name one-based: 0 gives config_line_1.
     */
    public String configLineKey(int index) {
        return LineSettingsStore.configLinePrefix + (index + 1);
    }

    /**
     * Inverse of configLineKey, so config_line_1 gives 0; null or a key without the prefix gives
     * -1, and a prefix followed by non-digits throws NumberFormatException.
     */
    public int parseLineIndex(String key) {
        if (key == null || !key.startsWith(LineSettingsStore.configLinePrefix)) {
            return -1;
        }
        return Integer.parseInt(key.substring(LineSettingsStore.configLinePrefix.length())) - 1;
    }

    /**
     * Reads any key from the named file; putIntPref and putStringPref write the same way.
     */
    public String getStringPref(String key, String settingKey, String defaultValue) {
        return this.context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(settingKey, defaultValue);
    }

    /**
     * Returns today's total, first resetting it to 0 if the stored day key belongs to another day.
     */
    public synchronized long getTodayUsage() {
        return getUsageOrReset(LineSettingsStore.dataUseAmountKey, LineSettingsStore.dataUseDayKey, new DayKeySupplier() {
            @Override
            public String getDayKey() {
                return LineSettingsStore.this.getTodayString();
            }
        });
    }

    public boolean claimFirstUse() {
        return claimFirstUseKey(LineSettingsStore.firstUseKey);
    }

    /**
     * Returns true only on the first call per key: the check finds no value, markKeyUsed stores
     * one, and later calls find it and return false, across restarts too, since the marker lives
     * in the preferences file.
     */
    public boolean claimFirstUseKey(String key) {
        if (PreferenceManager.getDefaultSharedPreferences(this.context).getString(key, null) != null) {
            return false;
        }
        markKeyUsed(key);
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    /**
     * Follows isAvailable, so it is true as well.
     */
    public boolean isFullScreenHideEnabled() {
        return isAvailable();
    }

    public boolean isLineActive(String line) {
        return this.context.getSharedPreferences(line, Context.MODE_PRIVATE).getBoolean(LineSettingsStore.lineActiveKey, false);
    }

    public boolean isPaused() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pause", false);
    }

    public boolean isServiceEnabled() {
        // Defaults to true, so the service counts as enabled until setServiceEnabled(false) is
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(LineSettingsStore.serviceEnabledKey, true);
    }

    public boolean isTileAdded() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("settings_tile_added", false);
    }

    public void putIntPref(String key, String settingKey, int value) {
        this.context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(settingKey, value).apply();
    }

    /**
     * Replaces the whole stored set with each entry's toString form; entries with the same text
     * collapse into one, and an empty list stores an empty set.
     */
    public synchronized void saveUsageEntries(Context context, String line, List<TimedValue> entries) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(line, Context.MODE_PRIVATE);
        Set<String> serializedEntries = new HashSet<>();
        for (TimedValue entry : entries) {
            serializedEntries.add(entry.toString());
        }
        sharedPreferences.edit().putStringSet(LineSettingsStore.dayUseKey, serializedEntries).apply();
    }

    public void putStringPref(String key, String settingKey, String value) {
        this.context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(settingKey, value).apply();
    }

    /**
     * Supplies the key of the current period; when it differs from the stored key the usage
     * counter restarts at 0.
     */
    public interface DayKeySupplier {
        String getDayKey();
    }

}
