/*
 * Holds the settings of one bar and the per-kind defaults that seed them. BarItemKind gives each
 * sensor kind a label resource, three default colours, an edge, a scale multiplier and two flags,
 * and every kind shares the same numeric defaults. BarConfig stores each setting once. Several
 * getters return the same field under different names, so a caller reading getLineColor,
 * getMidColor or getColor sees one value. getScale is the only derived value: it is read from the
 * current kind, not stored. The two static helpers ignore the config passed to them.
 */
package app.model2;

import android.content.Context;

import com.prilavex.energybar.R;

/**
 * The settings of one bar, as LineSettingsStore saves and loads them. Several callers read the
 * same field under other names; those getters only delegate.
 */
public class BarConfig {

    /**
     * Each kind names its own default edge; a bare BarConfig starts at TOP.
     */
    public enum LinePosition {LEFT, TOP, RIGHT, BOTTOM}

    /**
     * Every kind defaults to START, as does a bare BarConfig.
     */
    public enum Alignment {START, CENTER, END}

    /**
     * Every kind defaults to PLAIN, as does a bare BarConfig.
     */
    public enum LineLook {PLAIN, GRADIENT, SEGMENTS}

    /**
     * The kinds of bar, one per sensor, with the defaults a new bar of that kind gets. Kinds that
     * use a fixed value push maximum value times multiplier into their sensor as its scale.
     */
    public enum BarItemKind {
        /**
         * Arguments run label, colour, high colour, low colour, edge, multiplier, fixed-value
         * flag, averaged flag. BATTERY is the only averaged kind. The multipliers 50, 480 and 1000
         * are the scales the sensor tests push, for example 480 for the eight-hour alarm window,
         * and 0.1 × 1000 = 100 for a mobile data maximum in megabytes.
         */
        BATTERY(R.string.kind_battery, 0xFFFFC107, 0xFF4CAF50, 0xFFF44336, LinePosition.TOP, 1f, false, true),
        BATTERY_TEMPERATURE(R.string.kind_battery_temperature, 0xFFFF9800, 0xFFF44336, 0xFF2196F3, LinePosition.BOTTOM, 50f, true, false),
        WIFI_SIGNAL(R.string.kind_wifi_signal, 0xFF2196F3, 0xFF3F51B5, 0xFFF44336, LinePosition.LEFT, 1f, false, false),
        WEEKLY_TIME(R.string.kind_weekly_time, 0xFF9C27B0, 0xFFE91E63, 0xFF673AB7, LinePosition.RIGHT, 1f, false, false),
        SLEEP_ALARM(R.string.kind_sleep_alarm, 0xFFFFEB3B, 0xFFF44336, 0xFF4CAF50, LinePosition.TOP, 480f, true, false),
        NEXT_ALARM(R.string.kind_next_alarm, 0xFF3F51B5, 0xFFF44336, 0xFF4CAF50, LinePosition.BOTTOM, 480f, true, false),
        MOBILE_DATA(R.string.kind_mobile_data, 0xFF00BCD4, 0xFFF44336, 0xFF4CAF50, LinePosition.LEFT, 1000f, true, false);

        /**
         * String resource id resolved through a Context in getLabel, so the label follows the
         * device language.
         */
        private final int labelRes;
        private final int defaultColor;
        private final int defaultColorHigh;
        private final int defaultColorLow;
        private final LinePosition defaultPosition;
        /**
         * Returned by getScale on BarConfig, so a config's scale always follows its current kind.
         */
        private final float multiplier;
        private final boolean fixedValue;
        private final boolean averaged;

        BarItemKind(int labelRes, int defaultColor, int defaultColorHigh, int defaultColorLow, LinePosition defaultPosition,
                    float multiplier, boolean fixedValue, boolean averaged) {
            this.labelRes = labelRes;
            this.defaultColor = defaultColor;
            this.defaultColorHigh = defaultColorHigh;
            this.defaultColorLow = defaultColorLow;
            this.defaultPosition = defaultPosition;
            this.multiplier = multiplier;
            this.fixedValue = fixedValue;
            this.averaged = averaged;
        }

        /**
         * Needs a Context because only the resource id is kept in the constant.
         */
        public String getLabel(Context context) {
            return context.getString(labelRes);
        }

        public int getDefaultColor() {
            return defaultColor;
        }

        public int getDefaultColorHigh() {
            return defaultColorHigh;
        }

        public int getDefaultColorLow() {
            return defaultColorLow;
        }

        /**
         * The low and high thresholds, alpha, thickness, offset, fullscreen, alignment and look
         * defaults are the same for every kind; only the constructor arguments vary per constant.
         */
        public int getDefaultLow() {
            return 20;
        }

        public int getDefaultHigh() {
            return 80;
        }

        public int getDefaultAlpha() {
            return 200;
        }

        public int getDefaultThickness() {
            return 2;
        }

        public int getDefaultOffset() {
            return 0;
        }

        public boolean isDefaultFullscreen() {
            return false;
        }

        public LinePosition getDefaultPosition() {
            return defaultPosition;
        }

        public Alignment getDefaultAlignment() {
            return Alignment.START;
        }

        public LineLook getDefaultLook() {
            return LineLook.PLAIN;
        }

        /**
         * Tied to MOBILE_DATA alone and independent of the fixedValue flag, which three other
         * kinds also set.
         */
        public boolean isDataBased() {
            return this == MOBILE_DATA;
        }

        public float getMultiplier() {
            return multiplier;
        }

        public boolean usesFixedValue() {
            return fixedValue;
        }

        public boolean isAveraged() {
            return averaged;
        }
    }

    /**
     * Slot key such as "config_line_2", under which the store saves and loads this config.
     */
    private String key;
    /**
     * A bare config starts as BATTERY, TOP, START, full width and PLAIN. All int, double and float
     * fields start at zero, so alpha and thickness are 0 until set, not the kind's defaults.
     */
    private BarItemKind type = BarItemKind.BATTERY;
    private int color;
    private int colorHigh;
    private int colorLow;
    private double low;
    private double high;
    private int alpha;
    private int thickness;
    private int offset;
    private boolean inverted;
    private boolean fullscreen;
    /**
     * The user's maximum. getDataUse and getValue also return it, so neither is a live reading.
     */
    private float maxValue;
    /**
     * Read through isHidden: MainActivity skips hidden slots and fills the first hidden one when a
     * bar is added.
     */
    private boolean removed;
    /**
     * Read through isEnabled; it is the checkbox state in MainActivity's list.
     */
    private boolean active;
    private LinePosition position = LinePosition.TOP;
    private Alignment alignment = Alignment.START;
    /**
     * Also returned as getWidthScale and getLengthFraction; 1f unless set, for example 0.33 in the
     * store test.
     */
    private float maxWidth = 1f;
    private LineLook look = LineLook.PLAIN;

    /**
     * Returns the megabyte unit string whatever the config's kind, since neither parameter is
     * read.
     */
    public static String getUnit(Context context, BarConfig config) {
        return context.getString(R.string.unit_mb);
    }

    /**
     * Like getUnit, returns the same "today" label for every config.
     */
    public static String getUsageLabel(Context context, BarConfig config) {
        return context.getString(R.string.usage_today);
    }

    public String getLabel(Context context) {
        return type.getLabel(context);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BarItemKind getType() {
        return type;
    }

    public void setType(BarItemKind type) {
        this.type = type;
    }

    /**
     * Same field as getType and setType; setting the kind here also changes getScale.
     */
    public BarItemKind getKind() {
        return type;
    }

    public void setKind(BarItemKind kind) {
        this.type = kind;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Both this getter and getMidColor return the single color field.
     */
    public int getLineColor() {
        return color;
    }

    public int getMidColor() {
        return color;
    }

    public int getColorHigh() {
        return colorHigh;
    }

    public void setColorHigh(int colorHigh) {
        this.colorHigh = colorHigh;
    }

    public int getHighColor() {
        return colorHigh;
    }

    public int getColorLow() {
        return colorLow;
    }

    public void setColorLow(int colorLow) {
        this.colorLow = colorLow;
    }

    public int getLowColor() {
        return colorLow;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    /**
     * Both this getter and getLowThreshold return the same value as getLow.
     */
    public double getLowLevel() {
        return low;
    }

    public double getLowThreshold() {
        return low;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getHighLevel() {
        return high;
    }

    public double getHighThreshold() {
        return high;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Both this getter and getMargin return the same value as getOffset.
     */
    public int getEdgeOffset() {
        return offset;
    }

    public int getMargin() {
        return offset;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInvert() {
        return inverted;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isShowInFullscreen() {
        return fullscreen;
    }

    public boolean isVisibleInFullScreen() {
        return fullscreen;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Despite the name, this returns the stored maximum, not usage.
     */
    public float getDataUse() {
        return maxValue;
    }

    public float getValue() {
        return maxValue;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return removed;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return active;
    }

    /**
     * The kind's multiplier.
     */
    public float getScale() {
        // Not saved with the config: the store test reads 1000 back only because the loaded kind
        // is MOBILE_DATA.
        return type.getMultiplier();
    }

    public LinePosition getPosition() {
        return position;
    }

    public void setPosition(LinePosition position) {
        this.position = position;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getWidthScale() {
        return maxWidth;
    }

    public float getLengthFraction() {
        return maxWidth;
    }

    public LineLook getLook() {
        return look;
    }

    public void setLook(LineLook look) {
        this.look = look;
    }
}
