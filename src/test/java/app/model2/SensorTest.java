/*
 * Robolectric tests that run each sensor kind through MonitorRegistry. Battery broadcasts, Wi-Fi,
 * the clock, alarms and traffic counters are all shadowed. Time moves by idling the main looper or
 * advancing the shadow clock. Each test starts in UTC with a fresh store, so expected fractions
 * can be counted from the epoch.
 */
package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.TimeZone;

import app.prefs.StoreHolder;

/**
 * The sensors read Robolectric's clock, which starts on Thursday 1 January 1970, 00:00 UTC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.model2")
public class SensorTest {
    private Application context;
    private MonitorRegistry registry;

    @Before
    public void setUp() {
        // UTC makes the epoch fall at Thursday midnight, which the weekly fractions below depend
        // on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Clearing the holder makes the next getStore build a new store, so the data counter
        // starts at zero.
        StoreHolder.getInstance().setStore(null);
        registry = new MonitorRegistry(context);
    }

    /**
     * Runs the main looper's tasks due within the duration, moving the clock forward with them.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void batteryLevelAndChargePulse() {
        // Sticky, so the sensor finds it on start: 57 / 100 gives 0.57. Status 2 in the later
        // broadcasts is BatteryManager's charging status.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100).putExtra("status", 3));
        ValueSource battery = registry.getMonitor(BarConfig.BarItemKind.BATTERY);
        battery.start();
        assertEquals(0.57, battery.getValue(), 1e-9);

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100).putExtra("status", 2));
        // The pulse starts after four seconds at the real level.
        idle(Duration.ofMillis(4100));
        // Once charging, the shown value rises above the real 0.57 but stays at or below 0.6.
        assertTrue(battery.getValue() > 0.57);
        assertTrue(battery.getValue() <= 0.6);

        // A full battery shows no pulse.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("scale", 100).putExtra("status", 2));
        idle(Duration.ofSeconds(1));
        // At 100 / 100 the value is exactly 1.0 even while charging.
        assertEquals(1.0, battery.getValue(), 1e-9);

        // Stopped while charging, the pulse stops with it.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100).putExtra("status", 2));
        idle(Duration.ofMillis(4100));
        battery.stop();
        double shown = battery.getValue();
        idle(Duration.ofMillis(150));
        // A zero tolerance proves no pulse tick changed the value after stop.
        assertEquals(shown, battery.getValue(), 0);
    }

    @Test
    public void temperatureOverItsScale() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 315));
        ValueSource temperature = registry.getMonitor(BarConfig.BarItemKind.BATTERY_TEMPERATURE);
        // 50 is the temperature kind's multiplier; the expected value is 31 / 50 = 0.62.
        temperature.push(50);
        temperature.start();
        assertEquals(31 / 50.0, temperature.getValue(), 1e-9);
    }

    @Test
    public void wifiSignalWhileConnectedOnly() {
        ShadowWifiManager wifi = shadowOf((WifiManager) context.getSystemService(Application.WIFI_SERVICE));
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // The first read runs on this thread: a background thread could deliver its 0.0 after the later poll.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ValueSource signal = registry.getMonitor(BarConfig.BarItemKind.WIFI_SIGNAL);
        signal.start();
        idle(Duration.ofSeconds(1));
        // With no connection info set, the sensor reports 0 whatever the signal level.
        assertEquals(0.0, signal.getValue(), 1e-9);

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        // After a BSSID and RSSI are set, the next poll within five seconds gives 0.53.
        wifi.setConnectionInfo(info);
        idle(Duration.ofSeconds(5));
        assertEquals(0.53, signal.getValue(), 1e-9);
    }

    @Test
    public void timeOfWeekCountsFromMonday() {
        ValueSource week = registry.getMonitor(BarConfig.BarItemKind.WEEKLY_TIME);
        week.start();
        // Thursday midnight counted from Monday is three full days: 3 × 1440 / 10080 ≈ 0.2857.
        assertEquals(3 * 1440 / 10080.0, week.getValue(), 1e-9);

        // Sunday noon is the last day of the week.
        ShadowSystemClock.advanceBy(Duration.ofHours(3 * 24 + 12));
        // The value is recomputed on the time-tick broadcast; idling for zero time delivers it.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(Duration.ZERO);
        assertEquals((6 * 1440 + 720) / 10080.0, week.getValue(), 1e-9);

        // A new time zone two hours ahead moves the fraction with it.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle(Duration.ZERO);
        // Sunday 12:00 UTC is 14:00 at GMT+2, so 6 × 1440 + 840 = 9480 minutes.
        assertEquals((6 * 1440 + 840) / 10080.0, week.getValue(), 1e-9);
    }

    @Test
    public void alarmAndBedtimeProgressInTheirWindow() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Application.ALARM_SERVICE);
        PendingIntent show = PendingIntent.getBroadcast(context, 0, new Intent("show"), PendingIntent.FLAG_IMMUTABLE);
        // The alarm is set ten hours after the shadow clock's current time.
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(ShadowSystem.currentTimeMillis() + Duration.ofHours(10).toMillis(), show), show);
        SleepAlarmSensor alarm = (SleepAlarmSensor) registry.getMonitor(BarConfig.BarItemKind.SLEEP_ALARM);
        SleepAlarmSensor bedtime = (SleepAlarmSensor) registry.getMonitor(BarConfig.BarItemKind.NEXT_ALARM);
        // 480 minutes is the eight-hour window both alarm kinds use as their multiplier.
        alarm.push(480);
        bedtime.push(480);

        // Bedtime is eight hours before the alarm: two hours ahead, a quarter of the window left.
        assertEquals(0.75, bedtime.readValue(), 1e-6);
        // The alarm is ten hours ahead, beyond the eight-hour window.
        assertEquals(0.0, alarm.readValue(), 1e-6);
        ShadowSystemClock.advanceBy(Duration.ofHours(8));
        // Eight hours later the alarm is 120 minutes ahead, giving the same 1 − 120 / 480 = 0.75.
        assertEquals(0.75, alarm.readValue(), 1e-6);
    }

    @Test
    public void mobileDataUsedTodayOverItsMaximum() {
        // These 1,000,000 bytes are the baseline and count as no usage.
        ShadowTrafficStats.setMobileRxBytes(1_000_000);
        ShadowTrafficStats.setMobileTxBytes(0);
        ValueSource data = registry.getMonitor(BarConfig.BarItemKind.MOBILE_DATA);
        // A 0.1 GB maximum pushed as 100 MB.
        data.push(0.1f * BarConfig.BarItemKind.MOBILE_DATA.getMultiplier());
        data.start();
        assertEquals(0.0, data.getValue(), 1e-9);

        ShadowTrafficStats.setMobileRxBytes(41_000_000);
        ShadowTrafficStats.setMobileTxBytes(10_000_000);
        // Growth is 51,000,000 − 1,000,000 = 50,000,000 bytes, or 50 MB, and 50 / 100 = 0.5; the
        // store holds the raw bytes.
        idle(Duration.ofSeconds(5));
        assertEquals(0.5, data.getValue(), 1e-6);
        assertEquals(50_000_000, StoreHolder.getStore().getTodayUsage());
    }
}
