/*
 * Starts the overlay service after the device boots or when this user comes back to the
 * foreground, but only if the stored setting says the service is enabled. The shared store holder
 * gets a context first if it has none, before the store is fetched.
 */
package com.prilavex.energybar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

/**
 * Receiver that starts the service on boot or when the user comes to the foreground.
 */
public class BootReciever extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    if (!StoreHolder.getInstance().hasContext()) {
      StoreHolder.getInstance().setContext(context);
    }
    if (intent == null) {
      return;
    }

    final String action = intent.getAction();

    if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_USER_FOREGROUND.equals(action)) {
      final LineSettingsStore store = StoreHolder.getInstance().getOrCreateStore();
      if (store.isServiceEnabled()) {
        startServiceIfEnabled(context);
      }
    }
  }

  private void startServiceIfEnabled(Context context) {
    // The enabled flag is read a second time, through the static accessor, so both this check and
    // the caller's must pass.
    if (StoreHolder.getStore().isServiceEnabled()) {
      // From Android O a background app must use startForegroundService, and the started service
      // then has to call startForeground quickly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(new Intent(context, EnergyBarService.class));
      } else {
        context.startService(new Intent(context, EnergyBarService.class));
      }
    }
  }
}
