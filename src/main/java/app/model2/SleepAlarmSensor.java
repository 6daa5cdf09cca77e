package app.model2;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Measures progress toward the next scheduled alarm within the scale window.
 *
 * Alarm times come from the companion sleep app's preferences provider when its
 * signature matches, otherwise from the system's next alarm clock, and failing that
 * from the formatted next alarm system setting.
 */
public class SleepAlarmSensor extends BaseSensor {
    public SleepAlarmSensor(final Context context) {
        super(context);
        this.handler = new Handler();
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                // Re-reads the schedule every 5 seconds. Removing the callback first keeps at most
                // one post pending.
                SleepAlarmSensor.this.reset();
                if (SleepAlarmSensor.this.handler != null) {
                    SleepAlarmSensor.this.handler.removeCallbacks(this);
                    SleepAlarmSensor.this.handler.postDelayed(this, 5000L);
                }
            }
        };
    }

    private boolean hasMatchingSignature() {
        // The companion app's provider is used only when it is signed with the same key as this
        // app.
        return this.getContext().getPackageManager().checkSignatures(this.getContext().getPackageName(), "com.prilavex.energybar.sleep") == PackageManager.SIGNATURE_MATCH;
    }

    @Override
    public void startSource() {
    }

    @Override
    public void stopSource() {
    }

    @Override
    public double getScale() {
        // The scale is taken as minutes: push(480) gives a window of 28,800,000 ms.
        return super.getScale() * 60000.0;
    }

    @Override
    public boolean requiresAsync() {
        return true;
    }

    @Override
    public double readValue() {
        refreshSchedule(this.getContext());
        return computeProgress();
    }


    /**
     * Parses the next alarm out of the formatted next alarm system setting.
     */
    public static Date parseNextAlarm(final Context context) {
        final String formatted = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        if (formatted == null || "".equals(formatted)) {
            return null;
        }
        try {
            final SimpleDateFormat[] formats = {new SimpleDateFormat("h:mm aa"), new SimpleDateFormat("hh:mm aa"), new SimpleDateFormat("h:mmaa"), new SimpleDateFormat("hh:mmaa"), new SimpleDateFormat("k:mm"), new SimpleDateFormat("HH:mm")};
            // Drops everything up to the first space, such as a leading day name, so "Mon 7:00 AM"
            // becomes "7:00 AM". With no space, substring(-1) throws and null is returned.
            final String time = formatted.substring(formatted.indexOf(" ")).trim();
            // Tries each pattern in turn, and the first one that parses wins.
            for (int i = 0; i < 6; ++i) {
                final DateFormat dateFormat = formats[i];
                try {
                    final Date parsed = dateFormat.parse(time);
                    final Calendar now = Calendar.getInstance();
                    final Calendar alarm = Calendar.getInstance();
                    alarm.setTime(parsed);
                    // The parsed time of day is moved onto today.
                    alarm.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
                    alarm.set(Calendar.MONTH, now.get(Calendar.MONTH));
                    alarm.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    // A time already past today means tomorrow. The dropped day name is not used,
                    // so the result is at most 24 hours ahead.
                    if (alarm.getTime().before(now.getTime())) {
                        alarm.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    return alarm.getTime();
                } catch (ParseException ex) {
                }
            }
        } catch (Throwable t) {
        }
        return null;
    }

    private long alarmTimeMillis;
    private long bedtimeMillis;
    private Handler handler;
    private Runnable pollTask;

    /**
     * Query the given preference provided by the sleep app.
     *
     * Returns null when the preference has no value and an empty string when the query fails.
     */
    public static String queryPreference(final Context context, final String key) {
        final Cursor query;
        try {
            // The preference key is passed as the selection string.
            query = context.getContentResolver().query(preferencesUri, null, key, null, null);
        } catch (Throwable t) {
            // On failure this returns an empty string, which makes Long.parseLong throw in
            // refreshSchedule. That clears both times and falls through to the system alarm.
            return "";
        }
        if (query == null) {
            return null;
        }
        try {
            if (query.moveToFirst()) {
                final String string = query.getString(0);
                if (string != null) {
                    return string;
                }
            }
            return null;
        } catch (Throwable t) {
            return "";
        } finally {
            query.close();
        }
    }

    /**
     * Refreshes the next alarm time and the bedtime before it.
     *
     * The sleep app's preferences are used when its signature matches; otherwise the
     * bedtime is set eight hours before the next system alarm.
     */
    public void refreshSchedule(final Context context) {
        if (hasMatchingSignature()) {
            // Both keys must be present; a null from either one skips straight to the system
            // alarm.
            String bedtimeText = queryPreference(context, "key_settings_next_time_to_bed");
            String alarmText = queryPreference(context, "key_settings_next_scheduled_alarm");

            if (alarmText != null && bedtimeText != null) {
                try {
                    final long bedtime = Long.parseLong(bedtimeText);
                    final long alarm = Long.parseLong(alarmText);
                    // A past alarm from the companion app is ignored, and the system alarm is
                    // tried next.
                    if (alarm >= System.currentTimeMillis()) {
                        bedtimeMillis = bedtime;
                        alarmTimeMillis = alarm;
                        return;
                    }
                    bedtimeMillis = -1L;
                } catch (NumberFormatException ex) {
                    this.bedtimeMillis = -1L;
                    this.alarmTimeMillis = -1L;
                }
            }
        }
        // The second source is the system's next alarm clock, used only when its trigger time is
        // still in the future.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager.getNextAlarmClock() != null) {
                long triggerTime = alarmManager.getNextAlarmClock().getTriggerTime();
                if (triggerTime > System.currentTimeMillis()) {
                    // Bedtime is eight hours (28,800,000 ms) before the alarm.
                    this.bedtimeMillis = (triggerTime - 28800000L);
                    this.alarmTimeMillis = triggerTime;
                    return;

                }
            }
        }

        try {
            final Date nextAlarm = parseNextAlarm(context);
            // A missing or past alarm leaves -1 in both fields, which means there is no schedule.
            if (nextAlarm == null || nextAlarm.getTime() <= System.currentTimeMillis()) {
                this.bedtimeMillis = -1L;
                this.alarmTimeMillis = -1L;
                return;
            }
            final Calendar instance = Calendar.getInstance();
            instance.setTime(nextAlarm);
            instance.add(Calendar.HOUR_OF_DAY, -8);
            this.bedtimeMillis = instance.getTime().getTime();
            this.alarmTimeMillis = nextAlarm.getTime();
        } catch (Exception ex) {
            this.bedtimeMillis = -1L;
            this.alarmTimeMillis = -1L;
        }
    }

    public static final Uri preferencesUri = Uri.parse("content://com.prilavex.energybar.sleep.preference/preferences");

    /**
     * The absolute time of the next alarm.
     */
    public long getAlarmTime() {
        return alarmTimeMillis;
    }

    /**
     * The computed time to bed.
     */
    public long getBedtime() {
        return bedtimeMillis;
    }

    /**
     * The ratio of time elapsed since the start time.
     */
    public double computeProgress() {
        // -1 means there is no alarm, which is reported as zero progress.
        if (this.getAlarmTime() == -1L) {
            return 0.0;
        }
        // Subtracts the remaining time from the window. With a 480-minute scale and the alarm 2
        // hours away, (480 - 120) / 480 = 0.75. Any time before the window starts gives 0.
        return Math.max(0.0, this.getScale() - (this.getAlarmTime() - System.currentTimeMillis())) / this.getScale();
    }

    @Override
    public void start() {
        super.start();
        if (this.handler != null) {
            // super.start has already read once; this post starts the 5-second polling.
            this.handler.post(this.pollTask);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (this.handler != null) {
            // Cancels pending polls but keeps the handler, so a later start can post again.
            this.handler.removeCallbacks(this.pollTask);
        }
    }
}
