/*
 * Reports the battery charge as a fraction from 0 to 1, or -1.0 when the broadcast lacks a level
 * or scale. The registered receiver and readValue both run readLevel, which stores the level and
 * starts or stops a charging loop on the handler. While charging below full, that loop repeatedly
 * shows the level plus a small rising and falling offset. The handler is made in startSource,
 * before BaseSensor.start calls reset, so the first read can already post the loop.
 */
package app.model2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.PowerManager;

/**
 * Measures the level of the device battery.
 */
public class BatteryLevelSensor extends BaseSensor {
    public BatteryLevelSensor(final Context context) {
        super(context);
        this.charging = false;
        this.chargeTask = new Runnable() {
            @Override
            public void run() {
                if (BatteryLevelSensor.this.level > -1.0) {
                    // Example: level 0.45 with rate 0.012 shows 0.462; a negative rate adds
                    // nothing, and the sum is capped at 1.0.
                    BatteryLevelSensor.this.update(Math.min(1.0, BatteryLevelSensor.this.level + Math.max(BatteryLevelSensor.this.rate, 0.0)));
                    // The offset climbs by 0.004 per tick while holdLevel is set; once it passes
                    // 0.02 (0.024 after six ticks) it falls by 0.002 per tick until it reaches
                    // zero, where holdLevel is set again.
                    if (BatteryLevelSensor.this.rate > 0.02) {
                        BatteryLevelSensor.this.holdLevel = false;
                    }
                    if (BatteryLevelSensor.this.rate <= 0.0 && !BatteryLevelSensor.this.holdLevel) {
                        BatteryLevelSensor.this.holdLevel = true;
                    }
                    if (BatteryLevelSensor.this.handler != null) {
                        BatteryLevelSensor.this.handler.removeCallbacks(this);
                        // With the screen off the task is not reposted, so the loop stays stopped
                        // until setCharging posts it again.
                        if (((PowerManager) BatteryLevelSensor.this.getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                            long delayMillis;
                            // Ticks come every 75 ms during the pulse, with a 4 s pause at the
                            // bottom before the next climb.
                            if (BatteryLevelSensor.this.rate > 0.0 || !BatteryLevelSensor.this.holdLevel) {
                                delayMillis = 75L;
                            } else {
                                delayMillis = 4000L;
                            }
                            BatteryLevelSensor.this.handler.postDelayed(this, delayMillis);
                        }
                    }
                    if (BatteryLevelSensor.this.holdLevel) {
                        BatteryLevelSensor.this.rate += 0.004;
                        return;
                    }
                    BatteryLevelSensor.this.rate -= 0.002;
                }
            }
        };
        this.rate = 0.0;
        this.holdLevel = true;
        this.level = -1.0;
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                BatteryLevelSensor.this.update(BatteryLevelSensor.this.readLevel(intent));
            }
        };
    }

    /**
     * Pulls battery level data out of an 'intent'.
     */
    private double readLevel(final Intent intent) {
        final int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        double level;
        // Example: level 45 of scale 100 gives 0.45; a missing extra gives -1.0.
        if (rawLevel < 0 || scale <= 0.0) {
            level = -1.0;
        } else {
            level = rawLevel / scale;
        }
        // A full battery counts as not charging, so the loop stops at 1.0.
        this.setCharging(isCharging && level < 1.0);
        this.level = level;
        // Each broadcast restarts the offset from zero.
        this.rate = 0.0;
        return this.level;
    }

    /**
     * Starts or stops the periodic updates shown while charging.
     */
    private void setCharging(final boolean charging) {
        this.charging = charging;
        if (this.handler != null) {
            this.handler.removeCallbacks(this.chargeTask);
            if (charging) {
                this.handler.post(this.chargeTask);
            } else {
                this.rate = 0.0;
            }
        }
    }

    @Override
    public void startSource() {
        this.getContext().registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.handler = new Handler();
    }

    @Override
    public void stopSource() {
        this.getContext().unregisterReceiver(this.batteryReceiver);
        if (this.handler != null) {
            this.handler.removeCallbacks(this.chargeTask);
            this.rate = 0.0;
        }
    }

    @Override
    public boolean requiresAsync() {
        return false;
    }

    @Override
    public double readValue() {
        // Registering a null receiver returns the current sticky battery broadcast, giving a
        // one-off read.
        return this.readLevel(this.getContext().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private BroadcastReceiver batteryReceiver;
    private Runnable chargeTask;
    private boolean charging;
    private Handler handler;
    private boolean holdLevel;
    private double level;
    private double rate;
}
