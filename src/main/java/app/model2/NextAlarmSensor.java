/*
 * Measures progress toward bedtime rather than the alarm: with a 60-minute window and bedtime 15
 * minutes off, (60 - 15) / 60 = 0.75.
 */
package app.model2;

import android.content.Context;

public class NextAlarmSensor extends SleepAlarmSensor {
    public NextAlarmSensor(final Context context) {
        super(context);
    }

    @Override
    public double computeProgress() {
        if (this.getBedtime() == -1L) {
            return 0.0;
        }
        return Math.max(0.0, this.getScale() - (this.getBedtime() - System.currentTimeMillis())) / this.getScale();
    }
}
