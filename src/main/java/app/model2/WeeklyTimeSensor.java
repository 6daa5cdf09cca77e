/*
 * Reports how much of the current week has passed, as a fraction from 0 at Monday midnight toward
 * 1, at minute resolution. While started, the receiver recomputes it on each time tick, clock
 * change and time zone change, and readValue gives the same figure on demand.
 */
package app.model2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fraction of the week elapsed, counted from Monday.
 */
public class WeeklyTimeSensor extends BaseSensor {
    public WeeklyTimeSensor(final Context context) {
        super(context);
        // One calendar is reused for every computation and reset to the current zone and time on
        // each call.
        this.calendar = Calendar.getInstance();
        this.timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                WeeklyTimeSensor.this.update(WeeklyTimeSensor.this.computeWeekFraction());
            }
        };
    }

    private double computeWeekFraction() {
        // The device's current time zone, which may have changed since the calendar was made.
        this.calendar.setTimeZone(TimeZone.getDefault());
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        final int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = this.calendar.get(Calendar.MINUTE);
        // Shifts the day so Monday is 0; Sunday, which DAY_OF_WEEK counts as 1, wraps from -1 to 6.
        int day = this.calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
        if (day < 0) {
            day = 7 + day;
        }
        // 10080 is the number of minutes in a week; Wednesday 12:00 gives (2 × 1440 + 720) / 10080
        // ≈ 0.357.
        return (day * 1440 + (hour * 60 + minute)) / 10080.0;
    }

    @Override
    public void startSource() {
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // The time tick arrives each minute, matching the minute resolution.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        this.getContext().registerReceiver(this.timeZoneReceiver, intentFilter);
    }

    @Override
    public void stopSource() {
        this.getContext().unregisterReceiver(this.timeZoneReceiver);
    }

    @Override
    public boolean requiresAsync() {
        return false;
    }

    @Override
    public double readValue() {
        return this.computeWeekFraction();
    }

    BroadcastReceiver timeZoneReceiver;
    private Calendar calendar;
}
