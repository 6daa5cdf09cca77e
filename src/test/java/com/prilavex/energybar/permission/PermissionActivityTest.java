/*
 * Walks through the overlay permission screen. With the overlay refused, its switch sends the user
 * to the system overlay settings for this package. After returning with the overlay allowed, the
 * arrow appears and leads to the main screen. The permission state lives in ShadowSettings, so the
 * test flips it between steps.
 */
package com.prilavex.energybar.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.prilavex.energybar.AppUI.activity.MainActivity;
import com.prilavex.energybar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void switchOpensOverlaySettingsThenArrowOpensMain() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity screen = controller.get();
        View arrow = screen.findViewById(R.id.fabRight);
        // The arrow stays hidden while the overlay is refused.
        assertEquals(View.GONE, arrow.getVisibility());

        ((SwitchCompat) screen.findViewById(R.id.swAsAdmin)).setChecked(true);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data URI names this app's package, so the settings page opens on its entry.
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        // Back from the system settings with the overlay allowed.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming replays the return from the settings app, which is when the screen
        // picks up the changed permission.
        controller.pause().resume();
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.swAsAdmin)).isChecked());
        arrow.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Leaving for the main screen also finishes this one, so back does not return here.
        assertTrue(screen.isFinishing());
    }
}
