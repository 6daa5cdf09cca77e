/*
 * Drives the main screen in Robolectric against the shared settings store: the redirect to the
 * permission screen, the list of bars, the add dialog and the service switch. Each test clears the
 * holder's store, allows overlays, then builds the activity. Started services and activities are
 * read back from the shadows instead of being run.
 */
package com.prilavex.energybar.AppUI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prilavex.energybar.R;
import com.prilavex.energybar.permission.PermissionActivity;
import com.prilavex.energybar.service.EnergyBarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import app.model2.BarConfig;
import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application context;
    private LineSettingsStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Clearing the holder first keeps bars stored by an earlier test from showing up in this
        // one.
        StoreHolder.getInstance().setStore(null);
        store = StoreHolder.getStore();
    }

    @Test
    public void withoutOverlayPermissionOpensThePermissionScreen() {
        // Overriding the allow from setUp, the main screen must hand over to the permission screen
        // and finish itself.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstUseMakesABatteryBarAndListsBarsInSlotOrder() {
        // Only slot 3 is set beforehand, and slot 1 is filled by the screen on first use. A
        // listing of Battery then Wi-Fi signal therefore shows that rows follow slot numbers, not
        // the order in which bars were made.
        store.resetLineStyle("config_line_3", BarConfig.BarItemKind.WIFI_SIGNAL);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the main screen starts the bar service.
        assertEquals(EnergyBarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        LinearLayout list = main.findViewById(R.id.main_bars);
        assertEquals(2, list.getChildCount());
        // Each row holds the bar's name at child 0 and its on/off check at child 1.
        LinearLayout battery = (LinearLayout) list.getChildAt(0);
        assertEquals("Battery", ((TextView) battery.getChildAt(0)).getText().toString());
        assertTrue(((CheckBox) battery.getChildAt(1)).isChecked());
        assertEquals("Wi-Fi signal", ((TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(0)).getText().toString());

        // The check turns the bar off and asks the service to redraw.
        battery.getChildAt(1).performClick();
        assertFalse(store.isLineActive("config_line_1"));
        assertTrue(shadowOf(context).getNextStartedService().hasExtra("update"));

        // Tapping the name opens the settings screen for that slot, passing the slot key under
        // configLinePrefix.
        battery.getChildAt(0).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("config_line_1", settings.getStringExtra(LineSettingsStore.configLinePrefix));
    }

    @Test
    public void addButtonOpensSettingsOfTheFirstFreeSlotForTheChosenKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_add).performClick();
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists kinds in enum order, so the ordinal is the item index. Slot 1 holds the
        // battery bar made on first use, so the first free slot is config_line_2, and the kind
        // travels as its enum name.
        shadowOf(kinds).clickOnItem(BarConfig.BarItemKind.MOBILE_DATA.ordinal());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("config_line_2", settings.getStringExtra(LineSettingsStore.configLinePrefix));
        assertEquals("MOBILE_DATA", settings.getStringExtra(LineSettingsStore.lineTypeKey));
    }

    @Test
    public void serviceSwitchStopsAndStartsTheService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the start made on launch so the next read sees only what the switch sends.
        shadowOf(context).clearStartedServices();
        SwitchCompat service = main.findViewById(R.id.main_switch_service);
        assertTrue(service.isChecked());

        service.performClick();
        assertTrue(shadowOf(context).getNextStartedService().hasExtra("stop"));

        // Robolectric records started services without running them, so the stop is never carried
        // out; the test sets the disabled state itself before switching back on.
        store.setServiceEnabled(false);
        service.performClick();
        assertTrue(store.isServiceEnabled());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(EnergyBarService.class.getName(), started.getComponent().getClassName());
        // Switching on sends a plain start with no stop extra.
        assertFalse(started.hasExtra("stop"));
    }
}
