/*
 * Prepares process-wide state before any activity or service runs. It gives the store holder the
 * application context and, on API 26 and later, registers a low-importance notification channel.
 * It then creates the ad configuration, consent manager and ad manager, which are kept in public
 * static fields.
 */
package com.prilavex.energybar;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import ads.AdManager;
import ads.ConsentManager;
import app.prefs.StoreHolder;
import config.AdConfigBuilder;

public class EnergyBarApplication extends Application {
    public static AdConfigBuilder adConfigBuilder;
    public static ConsentManager consentManager;
    public static AdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Done first so any later StoreHolder.getStore call has a context to work with.
        StoreHolder.getInstance().setContext(this);
        // The service's notifications use the package name as their channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        adConfigBuilder = new AdConfigBuilder();
        consentManager = new ConsentManager();
        adManager = new AdManager(this, adConfigBuilder);
    }
}
