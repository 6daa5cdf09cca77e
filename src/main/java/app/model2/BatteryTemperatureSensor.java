/*
 * Reports battery temperature from the battery-changed broadcast, both on each received broadcast
 * and on one-off reads of the sticky broadcast, dividing by the scale set through push.
 */
package app.model2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryTemperatureSensor extends BaseSensor {
    public BatteryTemperatureSensor(final Context context) {
        super(context);
        this.temperatureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                BatteryTemperatureSensor.this.update(BatteryTemperatureSensor.this.readTemperature(intent));
            }
        };
    }

    private double readTemperature(final Intent intent) {
        final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The extra, in tenths of a degree, is divided by 10 in integer arithmetic first: 287
        // gives 28, then 28.0 at scale 1.0; a missing extra gives -1 / 10 = 0.
        return temperature / 10 / this.getScale();
    }

    @Override
    public void startSource() {
        this.getContext().registerReceiver(this.temperatureReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void stopSource() {
        this.getContext().unregisterReceiver(this.temperatureReceiver);
    }

    @Override
    public boolean requiresAsync() {
        return false;
    }

    @Override
    public double readValue() {
        // A null receiver just returns the sticky broadcast.
        return this.readTemperature(this.getContext().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private BroadcastReceiver temperatureReceiver;
}
