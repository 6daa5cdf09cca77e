/*
 * Single shared instance that keeps one PendingIntent for starting the service and uses it to set
 * or cancel a repeating alarm. The PendingIntent is built from the intent passed on first use and
 * reused afterwards, so later intents are ignored. Because cancel and scheduleRepeating share it,
 * cancel removes exactly the alarm that was scheduled.
 */
package com.prilavex.energybar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import overlay.WindowFlags;

/**
 * Schedules and cancels the repeating alarm that restarts the service.
 */
public class AlarmScheduler {

  private static final AlarmScheduler instance = new AlarmScheduler();

  private PendingIntent pendingIntent;

  public static AlarmScheduler getInstance() {
    return instance;
  }

  private PendingIntent getPendingIntent(Context context, Intent intent) {
    if (pendingIntent == null) {
      pendingIntent =
          PendingIntent.getService(context.getApplicationContext(), 0, intent, WindowFlags.getPrimaryFlags());
    }
    return pendingIntent;
  }

  void cancel(Context context, Intent intent) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.cancel(getPendingIntent(context, intent));
  }

  void scheduleRepeating(Context context, Intent intent, long start) {
    Context applicationContext = context.getApplicationContext();
    AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
    // RTC counts wall-clock time and does not wake a sleeping device. After the first fire at
    // start, the alarm repeats every 120000 ms, which is two minutes.
    am.setRepeating(AlarmManager.RTC, start, 120000L,
        getPendingIntent(context, intent));
  }
}
