/*
 * Background service that draws configurable bars at the screen edge as overlay windows and feeds
 * them live values. On creation it makes sure a shared settings store exists, builds a
 * MonitorRegistry, listens for screen-on and user-switch broadcasts, rebuilds the bars from the
 * store and sets up full-screen detection. Each start request is routed by its extras: stop
 * disables the service, and update re-reads the settings. Every other start resets the monitors
 * and reschedules the restart alarm; foreground then only posts the notification, while toggle
 * pauses or resumes first. The enabled field holds the pause state and is mirrored into the store
 * so the quick settings tile can show it.
 */
package com.prilavex.energybar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import utils.ServiceUtils;

import overlay.EdgeView;
import overlay.FullScreenDetectorView;
import overlay.WindowFlags;

import com.prilavex.energybar.AppUI.activity.MainActivity;
import com.prilavex.energybar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model2.SampleAverager;
import app.model2.ValueSource;
import app.model2.BarConfig;
import app.model2.MonitorRegistry;

import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

public class EnergyBarService extends Service implements FullScreenDetectorView.FullScreenListener {

  private FullScreenDetectorView fullScreenDetector;
  private MonitorRegistry monitorRegistry;
  /**
   * Bars currently on screen; removeBars hides each one and empties the list.
   */
  private List<EdgeView> bars = new ArrayList<>();
  /**
   * Keyed by config line key and never cleared, so a line's averager is created once per service
   * instance and reused across rebuilds.
   */
  private HashMap<String, SampleAverager> averagers = new HashMap<>();
  /**
   * false means paused through the toggle; each new service instance starts unpaused.
   */
  private boolean enabled = true;
  private BroadcastReceiver screenReceiver = new EnergyBarService.ScreenReceiver();
  /**
   * Last value read from store.isAvailable(); the full-screen enter and exit callbacks act only
   * while it is true.
   */
  private boolean fullScreen = false;

  private void removeBars() {
    for (EdgeView bar : bars) {
      bar.hide();
    }
    bars.clear();
  }

  public static Intent createOverlayPermissionIntent(Context context) {
    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    intent.setData(Uri.parse("package:" + context.getPackageName()));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Runs on screen-on: resets the monitors and re-lays out the existing bars without recreating
   * them. The layout step is skipped when the service is disabled in the store.
   */
  private void refreshBars() {
    monitorRegistry.resetAll();
    LineSettingsStore store = StoreHolder.getStore();
    if (store.isServiceEnabled()) {
      for (EdgeView bar : bars) {
        bar.updateLayout();
      }
    }
  }

  private void showForegroundNotification(boolean isEnabled) {
    // Chooses the paused text when disabled; otherwise it uses a variant for API 23 exactly, or
    // the general message.
    String messageNotification =
        getString(isEnabled ? ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M ? R.string.message_notification_23 : R.string.message_notification)) : R.string.message_notification_off);

    Intent toggleIntent = new Intent(this, EnergyBarService.class);
    toggleIntent.putExtra("toggle", true);
    // A data URI that differs on each call makes this a different intent under filterEquals. The
    // PendingIntent sharing request code 97371 therefore is not matched to an older one with stale
    // extras.
    toggleIntent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
    PendingIntent togglePendingIntent = PendingIntent.getService(this, 97371, toggleIntent, WindowFlags.getSecondaryFlags());

    Intent stopIntent = new Intent(this, EnergyBarService.class);
    stopIntent.putExtra("stop", true);
    stopIntent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
    PendingIntent.getService(this, 97371, stopIntent, WindowFlags.getSecondaryFlags());

    Intent launchIntent = new Intent(this, MainActivity.class);
    PendingIntent launchPendingIntent =
        PendingIntent.getActivity(this, 97371, launchIntent, WindowFlags.getSecondaryFlags());

    Intent notificationSettingsIntent = new Intent();
    notificationSettingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    notificationSettingsIntent.putExtra("app_package", getPackageName());
    notificationSettingsIntent.putExtra("app_uid", getApplicationInfo().uid);
    notificationSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
    PendingIntent notificationSettingsPendingIntent =
        PendingIntent.getActivity(this, 97371, notificationSettingsIntent, WindowFlags.getSecondaryFlags());

    Intent appDetailsIntent = new Intent();
    appDetailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    appDetailsIntent.setData(Uri.fromParts("package", "com.prilavex.energybar", null));
    PendingIntent.getActivity(this, 97371, appDetailsIntent, WindowFlags.getSecondaryFlags());

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getPackageName());

    notificationBuilder
        .setSmallIcon(R.drawable.ic_logo_head)
        .setColor(getResources().getColor(R.color.colorPrimary))
        .setContentIntent(togglePendingIntent)
        .addAction(0, getString(R.string.settings), launchPendingIntent)
        .setShowWhen(false)
        .setContentText(messageNotification);

    notificationBuilder.addAction(0, getString(R.string.settings_icon), notificationSettingsPendingIntent);
    // Low priority only on API 26 exactly; every other version gets minimum priority.
    notificationBuilder.setPriority(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? NotificationCompat.PRIORITY_LOW : NotificationCompat.PRIORITY_MIN);

    // Before Nougat the notification header does not show the app name, so it is set as the title.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      notificationBuilder.setContentTitle(getString(R.string.app_name));
    }

    Notification notification = notificationBuilder.build();
    // Id 97371 ties the notification to the foreground state; each later call replaces it in
    // place.
    startForeground(97371, notification);
  }

  public static void launch(Context context) {
    context.startService(new Intent(context, EnergyBarService.class));
  }

  /**
   * The "update" extra makes onStart refresh full-screen detection and rebuild every bar, unless
   * the service is paused.
   */
  public static void requestUpdate(Context context) {
    Intent intent = new Intent(context, EnergyBarService.class);
    intent.putExtra("update", true);
    context.startService(intent);
  }

  public static void shutdown(Context context) {
    context.stopService(new Intent(context, EnergyBarService.class));
  }

  /**
   * Bars go transparent while another app is full screen, but only when the setting read by
   * updateFullScreen is on.
   */
  @Override public void onEnterFullScreen() {
    if (fullScreen) {
      for (EdgeView view : bars) {
        view.setTransparent(true);
      }
    }
  }

  @Override public void onExitFullScreen() {
    if (fullScreen) {
      for (EdgeView view : bars) {
        view.setTransparent(false);
      }
    }
  }

  /**
   * Creates or removes the full-screen detector only when the stored setting changes, so repeated
   * calls keep the existing detector. A SecurityException here posts the permission notification
   * and stops the service.
   */
  public void updateFullScreen() {
    try {
      LineSettingsStore store = StoreHolder.getStore();
      boolean fullScreenNew = store.isAvailable();
      if (fullScreenNew != fullScreen) {
        fullScreen = fullScreenNew;

        // A change to true with no detector creates one; any other change with a detector present
        // hides and drops it.
        if (fullScreenDetector == null && fullScreen) {
          fullScreenDetector = new FullScreenDetectorView();
          fullScreenDetector.show();
          fullScreenDetector.setFullScreenListener(this);
        } else if (fullScreenDetector != null) {
          fullScreenDetector.hide();
          fullScreenDetector = null;
        }
      }

      if (!ServiceUtils.canDrawOverlays(getApplicationContext())) {
        showPermissionNotification();
      }
    } catch (SecurityException se) {
      showPermissionNotification();
      stopSelf();
    }
  }

  /**
   * Stops every monitor and removes all bars, then builds a bar for each config line that is
   * enabled and not hidden. Each bar is registered as a listener on its type's monitor, and on an
   * averager too if the type is averaged.
   */
  public void rebuildBars() {
    try {
      monitorRegistry.stopAll();
      removeBars();
      // Lines are loaded from 23 down to 1, so the bar for the key ending in 23 is created and
      // shown first.
      for (int i = 23; i > 0; i--) {
        String lineKey = LineSettingsStore.configLinePrefix + i;
        BarConfig settings = StoreHolder.getStore().loadLineConfig(lineKey);
        if (!settings.isHidden() && settings.isEnabled()) {
          EdgeView newBar = new EdgeView(this);
          bars.add(newBar);
          newBar.setLine(settings);
          ValueSource monitor = monitorRegistry.getMonitor(settings.getType());
          // Fixed-value types get their configured value, scaled, pushed once before listeners
          // attach. For example, value 5 with scale 10 pushes 50.
          if (settings.getType().usesFixedValue() && monitor != null) {
            monitor.push(settings.getValue() * settings.getScale());
          }
          if (monitor != null) {
            monitor.addListener(newBar);
          }
          if (settings.getType().isAveraged()) {
            // Looked up by line key so the same averager is reattached after each rebuild instead
            // of being recreated.
            SampleAverager averager = averagers.get(lineKey);
            if (averager == null) {
              averager = new SampleAverager(lineKey, getApplicationContext());
              averagers.put(lineKey, averager);
            }
            if (monitor != null) {
              monitor.addListener(averager);
            }
          }
          if (monitor != null) {
            // The monitor is started only after the bar and averager are attached as listeners.
            monitor.start();
          }
          newBar.show();
        }
      }
      // The check runs after the build; a missing overlay permission only produces a notification,
      // and the service keeps running.
      if (!ServiceUtils.canDrawOverlays(getApplicationContext())) {
        showPermissionNotification();
      }
    } catch (SecurityException se) {
      showPermissionNotification();
      stopSelf();
    }
  }

  /**
   * Posts a high-priority notification with sound that opens this app's overlay-permission
   * settings and disappears when tapped. The fixed id 1432 means a repeat call replaces the
   * earlier notification instead of stacking.
   */
  public void showPermissionNotification() {
    NotificationManager notificationManager =
        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    Intent intent = createOverlayPermissionIntent(getApplicationContext());
    PendingIntent pendingIntent =
        PendingIntent.getActivity(getApplicationContext(), 1432, intent, WindowFlags.getSecondaryFlags());

    Notification notification = new NotificationCompat.Builder(getApplicationContext(), getPackageName())
        .setSmallIcon(R.drawable.ic_logo_head)
        .setColor(getApplicationContext().getResources().getColor(R.color.tint))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND)
        .setContentTitle(getApplicationContext().getString(R.string.app_name))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setContentText(getApplicationContext().getString(R.string.draw_overlay_permission))
        .build();

    notificationManager.notify(1432, notification);
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
  /**
   * A configuration change such as rotation rebuilds every bar for the new screen, unless the
   * service is paused.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    if (enabled) {
      rebuildBars();
    }
  }

  @Override public void onCreate() {
    super.onCreate();

    // The holder's store is reused; a new one is created and stored only if the holder returns
    // null.
    LineSettingsStore lineSettingsStore = StoreHolder.getInstance().getOrCreateStore();
    if (lineSettingsStore == null) {
      lineSettingsStore = new LineSettingsStore(this);
      StoreHolder.getInstance().setStore(lineSettingsStore);
    }
    // A new instance starts with enabled true, so this clears any pause left in the store from a
    // previous instance.
    lineSettingsStore.setPaused(!enabled);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // Makes the tile refresh so it shows the unpaused state.
      EnergyBarTileService.requestListening(getApplicationContext());
    }

    monitorRegistry = new MonitorRegistry(this);
    StoreHolder.getInstance().setMonitorRegistry(monitorRegistry);

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_USER_BACKGROUND);
    filter.addAction(Intent.ACTION_USER_FOREGROUND);
    registerReceiver(screenReceiver, filter);

    rebuildBars();
    updateFullScreen();
  }

  /**
   * Tears down the detector, bars, restart alarm, broadcast receiver and monitors, then clears the
   * holder's reference to the registry.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (fullScreenDetector != null) {
      fullScreenDetector.hide();
    }
    removeBars();
    // A fresh intent is passed, but the scheduler reuses its cached PendingIntent, so this cancels
    // the alarm that onStart set.
    AlarmScheduler.getInstance().cancel(getApplicationContext(), new Intent(getApplicationContext(), EnergyBarService.class));
    unregisterReceiver(screenReceiver);
    monitorRegistry.stopAll();
    StoreHolder.getInstance().setMonitorRegistry(null);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.deleteNotificationChannel("foreground");
      notificationManager.deleteNotificationChannel("warning");
    }
  }

  /**
   * The disabled check comes first, so any start while the service is disabled in the store,
   * including stop or toggle, just stops it.
   */
  @Override public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    final LineSettingsStore lineSettingsStore = StoreHolder.getStore();

    if (!lineSettingsStore.isServiceEnabled()) {
      stopSelf();
      return;
    }

    // Stop saves the disabled flag, so the boot receiver and later starts do not bring the service
    // back until it is re-enabled.
    if ((intent != null) && intent.hasExtra("stop")) {
      lineSettingsStore.setServiceEnabled(false);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        EnergyBarTileService.requestListening(getApplicationContext());
      }
      stopSelf();
      return;
    }

    if ((intent != null) && intent.hasExtra("update")) {
      updateFullScreen();
      // While paused the bars stay hidden; resuming rebuilds them from the store.
      if (enabled) {
        rebuildBars();
      }
    } else {
      // The alarm's own start has no extras and lands here too. Re-setting the same PendingIntent
      // replaces the previous alarm, so each such start moves the next fire to now + 300000 ms (5
      // minutes), then every 120000 ms.
      monitorRegistry.resetAll();

      AlarmScheduler.getInstance()
          .scheduleRepeating(getApplicationContext(), new Intent(getApplicationContext(), EnergyBarService.class),
              System.currentTimeMillis() + 300000L);

      // foreground posts the notification and returns without looking at toggle.
      if ((intent != null) && intent.hasExtra("foreground")) {
        showForegroundNotification(enabled);
        return;
      } else if ((intent != null) && intent.hasExtra("toggle")) {
        // Toggle flips the in-memory pause, mirrors it to the store and tile, and then rebuilds or
        // removes the bars. For example, enabled true becomes false and every bar is hidden.
        enabled = !enabled;
        lineSettingsStore.setPaused(!enabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          EnergyBarTileService.requestListening(getApplicationContext());
        }
        updateFullScreen();
        if (enabled) {
          rebuildBars();
        } else {
          removeBars();
        }
      }

      // Plain starts and toggles end here, re-posting the foreground notification with the current
      // pause state.
      showForegroundNotification(enabled);
    }
  }

  /**
   * START_NOT_STICKY tells the system not to recreate the service after killing it; any restart
   * then comes from the repeating alarm or an explicit start.
   */
  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    onStart(intent, flags);
    return START_NOT_STICKY;
  }

  @Override public boolean stopService(Intent name) {
    return super.stopService(name);
  }

  /**
   * Screen-on re-lays out the bars, user-background is ignored, and user-foreground restarts the
   * whole service after 8 seconds.
   */
  public class ScreenReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        EnergyBarService.this.refreshBars();
      } else if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
      } else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
        // Restart the service once the user switch has settled
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            // Stopping and then starting gives a fresh instance whose onCreate re-registers this
            // receiver and rebuilds the bars.
            EnergyBarService.shutdown(EnergyBarService.this);
            EnergyBarService.launch(EnergyBarService.this);
          }
        }, 8000L);
      }
    }
  }
}
