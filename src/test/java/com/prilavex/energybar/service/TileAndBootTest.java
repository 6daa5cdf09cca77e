/*
 * Robolectric tests that drive EnergyBarTileService through its add, click and remove callbacks
 * and broadcast boot completion, then check the LineSettingsStore flags, the service or activity
 * the application was asked to start, and the tile's state. Started intents are read from
 * Robolectric's queue, and each read removes the intent it returns.
 */
package com.prilavex.energybar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.prilavex.energybar.AppUI.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class TileAndBootTest {
    private Application context;
    private LineSettingsStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the holder before getStore means each test works on the store StoreHolder gives
        // after a reset, not on one that an earlier test changed.
        StoreHolder.getInstance().setStore(null);
        store = StoreHolder.getStore();
    }

    @Test
    public void tileTogglesPauseAndOpensTheAppOnDoubleTap() {
        // create() runs the service's onCreate, so the tile callbacks below act on a created
        // service.
        EnergyBarTileService tile = Robolectric.buildService(EnergyBarTileService.class).create().get();
        tile.onTileAdded();
        assertTrue(store.isTileAdded());

        tile.onClick();
        assertTrue(shadowOf(context).getNextStartedService().hasExtra("toggle"));
        // The service has not handled the toggle yet; the tile already shows it paused.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        // The next click in a row counts as the double tap: it starts MainActivity instead of
        // sending another toggle.
        tile.onClick();
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        tile.onTileRemoved();
        assertFalse(store.isTileAdded());
    }

    @Test
    public void tileEnablesAndStartsAStoppedService() {
        // A stopped service is both disabled and paused, so the click must clear both flags before
        // it starts the service.
        store.setServiceEnabled(false);
        store.setPaused(true);
        EnergyBarTileService tile = Robolectric.buildService(EnergyBarTileService.class).create().get();
        tile.onTileAdded();
        tile.onClick();
        assertTrue(store.isServiceEnabled());
        assertFalse(store.isPaused());
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(EnergyBarService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("toggle"));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // One click after adding the tile is not a double tap, so no activity is queued.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheServiceOnlyWhileEnabled() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, and idling the looper runs the boot
        // receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EnergyBarService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        store.setServiceEnabled(false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The intent from the first boot was already taken off the queue above, so null here means
        // the second boot started nothing.
        assertNull(shadowOf(context).getNextStartedService());
    }
}
