/*
 * Quick settings tile that shows and changes whether the overlay service is running and unpaused.
 * A tap sends a toggle start to an enabled service; for a disabled one it enables and unpauses it
 * in the store and launches it. Two taps less than 250 ms apart also open the main screen. Tile
 * state comes from fresh LineSettingsStore instances. Whether the tile is added is stored as well,
 * so requestListening asks the system to bind only when a tile exists.
 */
package com.prilavex.energybar.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.prilavex.energybar.AppUI.activity.MainActivity;
import com.prilavex.energybar.R;

import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;

@TargetApi(Build.VERSION_CODES.N) public class EnergyBarTileService extends TileService {

  /**
   * -1 means no tap yet, which skips the double-tap check.
   */
  private long lastClickTime = -1;

  private void refreshTile() {
    LineSettingsStore lineSettingsStore = new LineSettingsStore(getApplicationContext());
    // The tile is inactive when the service is paused or disabled in the store.
    updateTileState(lineSettingsStore.isPaused() || !new LineSettingsStore(getApplicationContext()).isServiceEnabled());
  }

  /**
   * Called by the service after pause or enable changes. It does nothing below Android N or when
   * no tile has been added.
   */
  public static void requestListening(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      LineSettingsStore store = new LineSettingsStore(context);
      if (store.isTileAdded()) {
        TileService.requestListeningState(context,
            new ComponentName(context, EnergyBarTileService.class));
      }
    }
  }

  public void updateTileState(boolean inactive) {
    StoreHolder.getInstance().setContext(getApplicationContext());

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !new LineSettingsStore(getApplicationContext()).isTileAdded()) {
      return;
    }

    Tile tile = getQsTile();
    if (tile != null) {
      if (inactive) {
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_logo_head));
        tile.setState(Tile.STATE_INACTIVE);
      } else {
        tile.setIcon(Icon.createWithResource(this, R.drawable.ic_logo_head));
        tile.setState(Tile.STATE_ACTIVE);
      }
      tile.setContentDescription(getApplicationContext().getResources().getString(R.string.app_name));
      tile.setLabel(getString(R.string.app_name));
      tile.updateTile();
    }
  }

  @Override public void onClick() {
    super.onClick();
    StoreHolder.getInstance().setContext(getApplicationContext());

    if (StoreHolder.getStore().isServiceEnabled()) {
      Intent toggleIntent = new Intent(this, EnergyBarService.class);
      toggleIntent.putExtra("toggle", true);
      startService(toggleIntent);
      // The toggle is handled later by the service, so the tile is set from the current pause flag
      // inverted. For example, unpaused now (isPaused false) gives inactive, the state after the
      // toggle.
      updateTileState(!new LineSettingsStore(getApplicationContext()).isPaused());
    } else {
      // Enabling and unpausing before launch keeps the service's onStart from stopping itself on
      // its disabled check.
      StoreHolder.getStore().setServiceEnabled(true);
      StoreHolder.getStore().setPaused(false);
      EnergyBarService.launch(getApplicationContext());
      updateTileState(false);
    }

    // A second tap within 250 ms opens the app
    if (lastClickTime != -1 && (System.currentTimeMillis() - lastClickTime < 250)) {
      startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // Recorded after the check, so the gap is measured between consecutive taps.
    lastClickTime = System.currentTimeMillis();
  }

  @Override public void onStartListening() {
    super.onStartListening();
    StoreHolder.getInstance().setContext(getApplicationContext());
    refreshTile();
  }

  @Override public void onTileAdded() {
    super.onTileAdded();
    StoreHolder.getInstance().setContext(getApplicationContext());
    LineSettingsStore store = new LineSettingsStore(getApplicationContext());
    // Saved so requestListening and updateTileState know a tile exists.
    store.setTileAdded(true);
    refreshTile();
  }

  @Override public void onTileRemoved() {
    super.onTileRemoved();
    LineSettingsStore store = new LineSettingsStore(getApplicationContext());
    // Cleared so later requestListening calls do nothing until the tile is added again.
    store.setTileAdded(false);
  }
}
