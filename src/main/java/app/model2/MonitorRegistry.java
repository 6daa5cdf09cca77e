/*
 * Hands out one ValueSource per bar kind and caches it in an EnumMap. Each source is created on
 * first request and reused afterwards. All public methods lock the registry, so two threads asking
 * for the same kind get the same instance. resetAll and stopAll reach only the sources created so
 * far.
 */
package app.model2;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * One sensor per bar kind, made the first time it is asked for.
 */
public class MonitorRegistry {
    private final Context context;
    private final Map<BarConfig.BarItemKind, ValueSource> monitors = new EnumMap<>(BarConfig.BarItemKind.class);

    public MonitorRegistry(Context context) {
        this.context = context;
    }

    /**
     * Locking covers the get-then-put, so a kind is never created twice.
     */
    public synchronized ValueSource getMonitor(BarConfig.BarItemKind kind) {
        ValueSource monitor = monitors.get(kind);
        if (monitor == null) {
            monitor = create(kind);
            monitors.put(kind, monitor);
        }
        return monitor;
    }

    /**
     * BATTERY reaches the default branch. The two alarm kinds get separate instances, and the
     * sensor test casts both to SleepAlarmSensor.
     */
    private ValueSource create(BarConfig.BarItemKind kind) {
        switch (kind) {
            case BATTERY_TEMPERATURE:
                return new BatteryTemperatureSensor(context);
            case WIFI_SIGNAL:
                return new WifiSignalSensor(context);
            case WEEKLY_TIME:
                return new WeeklyTimeSensor(context);
            case SLEEP_ALARM:
                return new SleepAlarmSensor(context);
            case NEXT_ALARM:
                return new NextAlarmSensor(context);
            case MOBILE_DATA:
                return new MobileDataSensor(context);
            default:
                return new BatteryLevelSensor(context);
        }
    }

    public synchronized void resetAll() {
        for (ValueSource monitor : monitors.values()) {
            monitor.reset();
        }
    }

    /**
     * Stopped sources stay in the map, so a later getMonitor returns the stopped instance rather
     * than a new one.
     */
    public synchronized void stopAll() {
        for (ValueSource monitor : monitors.values()) {
            monitor.stop();
        }
    }
}
