/*
 * Shows the main screen once the app may draw overlays; otherwise it opens PermissionActivity and
 * closes itself. On first use it seeds slot 0 with an active battery bar. Each resume rebuilds one
 * row per visible slot out of 23, each with a label that opens SettingActivity and an active
 * checkbox that saves and asks the service to refresh. The service switch starts the service or
 * sends it a stop request. The add button picks a kind and opens the settings for the first hidden
 * slot.
 */
package com.prilavex.energybar.AppUI.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.prilavex.energybar.R;
import com.prilavex.energybar.permission.PermissionActivity;
import com.prilavex.energybar.service.EnergyBarService;

import app.model2.BarConfig;
import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;
import utils.ServiceUtils;
import v4.BaseActivity;

/**
 * Main screen: the service switch, the bars in slot order and the button that adds a bar.
 */
public class MainActivity extends BaseActivity {
    /**
     * Slots 0 to 22, turned into keys by configLineKey.
     */
    private static final int SLOTS = 23;

    /**
     * Stays null when onCreate leaves early for the permission screen, which is why onResume
     * checks it.
     */
    private LinearLayout barList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ServiceUtils.canDrawOverlays(this)) {
            // PermissionActivity's arrow button opens this screen again.
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        final LineSettingsStore store = StoreHolder.getStore();
        // Slot 0 is seeded only when claimFirstUse returns true: its style is reset for the
        // battery kind and it is made active.
        if (store.claimFirstUse()) {
            store.resetLineStyle(store.configLineKey(0), BarConfig.BarItemKind.BATTERY);
            store.setLineActive(store.configLineKey(0), true);
        }

        SwitchCompat serviceSwitch = findView(R.id.main_switch_service);
        serviceSwitch.setChecked(store.isServiceEnabled());
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on saves the flag before launching. Turning off does not clear it here;
                // the service gets an intent carrying the "stop" extra instead.
                if (isChecked) {
                    store.setServiceEnabled(true);
                    EnergyBarService.launch(MainActivity.this);
                } else {
                    startService(new Intent(MainActivity.this, EnergyBarService.class).putExtra("stop", true));
                }
            }
        });
        barList = findView(R.id.main_bars);
        // The activity itself is the listener, so onClick below serves only the add button.
        findView(R.id.main_add).setOnClickListener(this);

        // Relaunches the service on every create while the saved flag is on.
        if (store.isServiceEnabled()) {
            EnergyBarService.launch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (barList != null) {
            showBars();
        }
    }

    private void showBars() {
        final LineSettingsStore store = StoreHolder.getStore();
        // The whole list is rebuilt on each resume so changes made in SettingActivity appear on
        // return.
        barList.removeAllViews();
        for (int i = 0; i < SLOTS; i++) {
            final String key = store.configLineKey(i);
            BarConfig config = store.loadLineConfig(key);
            // Hidden slots are the free ones the add dialog fills, so they get no row.
            if (config.isHidden()) {
                continue;
            }
            LinearLayout row = new LinearLayout(this);
            TextView label = new TextView(this);
            label.setText(config.getLabel(this));
            // Zero width with weight 1 lets the label take all the space left by the checkbox.
            label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            label.setPadding(0, 24, 0, 24);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(key, null);
                }
            });
            CheckBox active = new CheckBox(this);
            active.setChecked(config.isEnabled());
            active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves the flag first so the service reads the new state when it updates.
                    store.setLineActive(key, isChecked);
                    EnergyBarService.requestUpdate(MainActivity.this);
                }
            });
            row.addView(label);
            row.addView(active);
            barList.addView(row);
        }
    }

    /**
     * With a kind, the settings screen also gets the enum name under lineTypeKey for a new bar;
     * with null, only the slot key is sent, to edit an existing bar.
     */
    private void openSettings(String key, BarConfig.BarItemKind kind) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra(LineSettingsStore.configLinePrefix, key);
        if (kind != null) {
            intent.putExtra(LineSettingsStore.lineTypeKey, kind.name());
        }
        startActivity(intent);
    }

    /**
     * The add button: picks a kind, then opens the settings of the first free slot for it.
     */
    @Override
    public void onClick(View v) {
        final BarConfig.BarItemKind[] kinds = BarConfig.BarItemKind.values();
        String[] labels = new String[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            labels[i] = kinds[i].getLabel(this);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_add)
                .setItems(labels, (dialog, which) -> {
                    LineSettingsStore store = StoreHolder.getStore();
                    // Takes the first hidden slot in order. If all 23 are in use, the dialog
                    // closes and nothing opens.
                    for (int i = 0; i < SLOTS; i++) {
                        if (store.loadLineConfig(store.configLineKey(i)).isHidden()) {
                            openSettings(store.configLineKey(i), kinds[which]);
                            return;
                        }
                    }
                })
                .show();
    }
}
