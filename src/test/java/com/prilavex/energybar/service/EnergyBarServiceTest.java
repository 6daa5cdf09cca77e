/*
 * Runs the bar service under Robolectric and checks what it puts on screen: one overlay view per
 * active, non-removed bar, a foreground notification, a repeating alarm, and its handling of start
 * extras. setUp fills three slots in the shared store and sends a sticky battery broadcast. start
 * builds and starts the service, intent adds one boolean extra, and bars reads the added EdgeViews
 * back from the shadow window manager. Later commands reuse one controller with rising start ids.
 */
package com.prilavex.energybar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prilavex.energybar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.model2.BarConfig;
import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;
import overlay.EdgeView;
import overlay.EdgeViewTest;

@RunWith(RobolectricTestRunner.class)
public class EnergyBarServiceTest {
    private Application context;
    private LineSettingsStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        StoreHolder.getInstance().setStore(null);
        store = StoreHolder.getStore();
        // Sticky, so the battery sensor can read level 40 of scale 100 as soon as the service
        // registers for it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100));
        store.resetLineStyle("config_line_1", BarConfig.BarItemKind.BATTERY);
        store.setLineActive("config_line_1", true);
        // Robolectric's screen has no system bars, so the full-screen detector always reports full
        // screen: the bar is set to show there.
        store.setLineFullscreen("config_line_1", true);
        // An inactive bar and a removed one get no view.
        store.resetLineStyle("config_line_2", BarConfig.BarItemKind.WIFI_SIGNAL);
        store.resetLineStyle("config_line_3", BarConfig.BarItemKind.WEEKLY_TIME);
        store.setLineActive("config_line_3", true);
        // Slot 3 is active but flagged removed in its own preferences file, named after the slot
        // key.
        context.getSharedPreferences("config_line_3", Context.MODE_PRIVATE).edit().putBoolean(LineSettingsStore.lineRemovedKey, true).apply();
    }

    private ServiceController<EnergyBarService> start(Intent intent) {
        // Flags 0 and start id 1; later commands in a test continue from id 2.
        return Robolectric.buildService(EnergyBarService.class, intent).create().startCommand(0, 1);
    }

    private Intent intent(String extra) {
        Intent intent = new Intent(context, EnergyBarService.class);
        // The extra is a boolean true keyed by the command name, such as toggle, update or stop;
        // null gives a plain start.
        return extra == null ? intent : intent.putExtra(extra, true);
    }

    private List<EdgeView> bars() {
        List<EdgeView> bars = new ArrayList<>();
        // Other views the app adds to the window manager are skipped, so only bars are counted.
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof EdgeView) {
                bars.add((EdgeView) view);
            }
        }
        return bars;
    }

    @Test
    public void plainStartShowsActiveBarsWithNotificationAndAlarm() {
        ServiceController<EnergyBarService> service = start(intent(null));

        List<EdgeView> bars = bars();
        // Only slot 1 shows: slot 2 is inactive and slot 3 is removed.
        assertEquals(1, bars.size());
        EdgeView battery = bars.get(0);
        assertEquals(BarConfig.BarItemKind.BATTERY, battery.getLine().getKind());
        WindowManager.LayoutParams params = battery.getLayoutParams();
        // The battery bar's default places it at the top, anchored left, 2 px high.
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(2, params.height);
        // Fed by the battery sensor: 40 % of the width.
        assertEquals(0.4f * params.width, EdgeViewTest.drawn(battery, params.width, params.height).rect.right, 0.5f);
        // The battery bar keeps its history in its own settings file.
        assertEquals(1, store.getUsageEntries(context, "config_line_1").size());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(context.getString(R.string.message_notification), shadowOf(notification).getContentText());
        // Tapping the notification sends the service a toggle; its first action is titled from the
        // settings string.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().hasExtra("toggle"));
        assertEquals(context.getString(R.string.settings), notification.actions[0].title);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 120000 ms, two minutes, and starts the service itself.
        assertEquals(120000L, alarm.getIntervalMs());
        assertEquals(EnergyBarService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        service.destroy();
        // Destroying the service removes every bar and cancels the alarm.
        assertTrue(bars().isEmpty());
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void toggleStopAndDisabledStart() {
        ServiceController<EnergyBarService> service = start(intent(null));
        // The first toggle pauses: the bars are gone, the paused flag is stored, and the
        // notification text switches.
        service.withIntent(intent("toggle")).startCommand(0, 2);
        assertTrue(bars().isEmpty());
        assertTrue(store.isPaused());
        assertEquals(context.getString(R.string.message_notification_off),
                shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());
        // A settings change while paused shows no bars.
        service.withIntent(intent("update")).startCommand(0, 3);
        assertTrue(bars().isEmpty());

        // The second toggle resumes and brings the single bar back.
        service.withIntent(intent("toggle")).startCommand(0, 4);
        assertEquals(1, bars().size());
        assertFalse(store.isPaused());

        // Stop stores the service as disabled and makes it stop itself.
        service.withIntent(intent("stop")).startCommand(0, 5);
        assertFalse(store.isServiceEnabled());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // While disabled, any start stops the service again.
        assertTrue(shadowOf(start(intent(null)).get()).isStoppedBySelf());
    }

    @Test
    public void updateAndConfigurationChangeRebuildFromTheStore() {
        ServiceController<EnergyBarService> service = start(intent(null));
        store.setLinePosition("config_line_1", "BOTTOM");
        service.withIntent(intent("update")).startCommand(0, 2);
        // An update command reloads the position from the store, so BOTTOM lays the bar out at the
        // bottom left.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, bars().get(0).getLayoutParams().gravity);

        store.setLinePosition("config_line_1", "RIGHT");
        // A configuration change rebuilds the bars from the store without an update command; RIGHT
        // gives a bar at the top right.
        service.get().onConfigurationChanged(new Configuration());
        assertEquals(1, bars().size());
        assertEquals(Gravity.TOP | Gravity.RIGHT, bars().get(0).getLayoutParams().gravity);
    }

    @Test
    public void screenOnReadsTheSensorsAgain() {
        store.resetLineStyle("config_line_1", BarConfig.BarItemKind.MOBILE_DATA);
        store.setLineActive("config_line_1", true);
        store.setLineFullscreen("config_line_1", true);
        store.setLineMaxValue("config_line_1", "0.1");
        store.getTodayUsage();
        // The mobile byte counter reads 5 000 000 when the service starts and 30 000 000 when the
        // screen turns on.
        ShadowTrafficStats.setMobileRxBytes(5_000_000);
        start(intent(null));
        ShadowTrafficStats.setMobileRxBytes(30_000_000);

        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling runs the work queued by the broadcast before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        // On a 6 × 1000 canvas the fill ends at 0.25 × 1000 = 250 px, within half a pixel.
        EdgeView data = bars().get(0);
        // 25 MB of a 100 MB maximum.
        assertEquals(0.25f * 1000, EdgeViewTest.drawn(data, 6, 1000).rect.bottom, 0.5f);
    }

    @Test
    public void barsTurnTransparentInFullScreen() {
        EnergyBarService service = start(intent(null)).get();
        // Idling lets the full-screen detector report, which turns the bar transparent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bars().get(0).isTransparent());
        // Leaving full screen makes the bar opaque again.
        service.onExitFullScreen();
        assertFalse(bars().get(0).isTransparent());
    }

    @Test
    public void missingOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        start(intent(null));
        // The notification is looked up by its fixed id in the notification manager, not as a
        // foreground notification.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1432);
        // Android 8 and later drop a notification without a channel.
        assertEquals(context.getPackageName(), notification.getChannelId());
        // Tapping it opens the overlay settings page for this package.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opens.getAction());
        assertEquals("package:" + context.getPackageName(), opens.getDataString());
    }
}
