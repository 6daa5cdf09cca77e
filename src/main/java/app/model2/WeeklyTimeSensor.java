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
        this.calendar = Calendar.getInstance();
        this.timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A time change, a time zone change or a minute tick recomputes the fraction.
                WeeklyTimeSensor.this.update(WeeklyTimeSensor.this.computeWeekFraction());
            }
        };
    }

    private double computeWeekFraction() {
        // The device's current time zone, which may have changed since the calendar was made.
        this.calendar.setTimeZone(TimeZone.getDefault());
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        // Fields 11, 12 and 7 are HOUR_OF_DAY, MINUTE and DAY_OF_WEEK, where Sunday is 1.
        final int value = this.calendar.get(11);
        final int minute = this.calendar.get(12);
        // Shifts the day so Monday is 0; Sunday wraps from -1 to 6.
        int n = -2 + this.calendar.get(7);
        if (n < 0) {
            n = 7 + n;
        }
        // Minutes into the week over 10080 minutes per week gives a range from 0 to just under 1.
        // Wednesday 12:00: (2*1440+720)/10080 ≈ 0.357.
        return (n * 1440 + (value * 60 + minute)) / 10080.0;
    }

    @Override
    public void startSource() {
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_SET");
        // TIME_TICK arrives every minute, which matches the minute resolution of the fraction.
        intentFilter.addAction("android.intent.action.TIME_TICK");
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
