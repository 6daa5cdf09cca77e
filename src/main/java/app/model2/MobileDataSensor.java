/*
 * Tracks mobile data used today as a fraction of the scale. A Handler task reads the device's
 * mobile byte counters every five seconds and adds any growth to the store's daily counter. It
 * then reports today's total, in megabytes divided by the scale, through update. startSource
 * clears the baseline and posts the first tick, and stopSource removes the pending tick. lastTotal
 * is the only state carried between ticks, so the first read after a start records nothing.
 */
package app.model2;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

import app.prefs.StoreHolder;

/**
 * Mobile data used today, over the scale in megabytes. Polls the bytes sent and received over
 * mobile networks and adds each increase to the store's daily counter.
 */
public class MobileDataSensor extends BaseSensor {
    public MobileDataSensor(final Context context) {
        super(context);
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                // Reads, reports, then reposts itself, so polling continues until stopSource
                // removes the callback.
                MobileDataSensor.this.update(MobileDataSensor.this.readValue());
                MobileDataSensor.this.handler.postDelayed(MobileDataSensor.this.pollTask, 5000L);
            }
        };
    }

    @Override
    public void startSource() {
        // The first read after a start only sets the baseline.
        this.lastTotal = -1L;
        // A new Handler is bound to the looper of the calling thread, so ticks run on the thread
        // that started the sensor.
        this.handler = new Handler();
        this.handler.postDelayed(this.pollTask, 5000L);
    }

    @Override
    public void stopSource() {
        this.handler.removeCallbacks(this.pollTask);
    }

    @Override
    public boolean requiresAsync() {
        return false;
    }

    @Override
    public double readValue() {
        final long total = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        // A counter that went back (a reboot) or is unsupported only sets a new baseline.
        if (this.lastTotal >= 0 && total > this.lastTotal) {
            // Only the growth since the previous poll is added, so the store keeps a running daily
            // sum and does not store the device counter itself.
            StoreHolder.getStore().recordDataUse(total - this.lastTotal);
        }
        this.lastTotal = total;
        // Bytes are divided by 1,000,000 and then by the scale: 50,000,000 bytes with a scale of
        // 100 gives 50 / 100 = 0.5.
        return StoreHolder.getStore().getTodayUsage() / 1000000.0 / this.getScale();
    }

    private Handler handler;
    private long lastTotal = -1L;
    /**
     * Created in the constructor so startSource and stopSource can always refer to the same
     * Runnable instance.
     */
    Runnable pollTask;
}
