/*
 * Reports Wi-Fi signal strength as a level divided by 100, polled on the handler one second after
 * start and every five seconds after that.
 */
package app.model2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Measures the signal strength of the Wi-Fi connection.
 */
public class WifiSignalSensor extends BaseSensor {
    public WifiSignalSensor(final Context context) {
        super(context);
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                WifiSignalSensor.this.update(WifiSignalSensor.this.readValue());
                // Reposts itself every time, so only stopSource ends the loop.
                WifiSignalSensor.this.handler.postDelayed(WifiSignalSensor.this.pollTask, 5000L);
            }
        };
    }

    @Override
    public void startSource() {
        this.handler = new Handler();
        this.handler.postDelayed(this.pollTask, 1000L);
    }

    @Override
    public void stopSource() {
        // The handler is set in startSource, which BaseSensor runs before any stopSource call.
        this.handler.removeCallbacks(this.pollTask);
    }

    @Override
    public boolean requiresAsync() {
        return true;
    }

    @Override
    public double readValue() {
        final String bssid = ((WifiManager) this.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getBSSID();
        if (bssid == null) {
            return 0.0;
        }
        final WifiInfo connectionInfo = ((WifiManager) this.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // calculateSignalLevel maps RSSI onto 108 steps, 0 to 107, so results range from 0.0 to
        // 1.07; level 54 gives 0.54.
        return WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 108) / 100.0;
    }

    private Handler handler;
    Runnable pollTask;
}
