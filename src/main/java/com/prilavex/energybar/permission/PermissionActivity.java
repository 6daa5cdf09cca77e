/*
 * Screen that asks for the draw-over-other-apps permission before continuing to the main screen.
 * onCreate inflates the layout and bindViews wires the views. Turning the switch on either reveals
 * the forward button, if permission is already granted, or opens the system overlay-permission
 * page for this package. onResume re-checks the permission each time the screen returns, so after
 * coming back from settings the switch and button match the real state. Tapping the button closes
 * this screen and opens the main activity with a slide transition.
 */
package com.prilavex.energybar.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prilavex.energybar.AppUI.activity.MainActivity;
import com.prilavex.energybar.R;

import app.prefs.StoreHolder;

/**
 * @purpose : Permission screen
 */

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {

  private void bindViews() {
    TextView tvTitle = findViewById(R.id.tvTitle);
    LinearLayout linearPermitionSwitch = findViewById(R.id.linearPermitionSwitch);
    overlaySwitch = findViewById(R.id.swAsAdmin);
    fab = findViewById(R.id.fabRight);
    fab.setOnClickListener(this);

    // One animation instance drives both the title and the switch row, so they fade in together.
    Animation fadinPermission =
        AnimationUtils.loadAnimation(PermissionActivity.this, R.anim.fadin_permission);

    tvTitle.setAnimation(fadinPermission);
    tvTitle.startAnimation(fadinPermission);

    linearPermitionSwitch.setAnimation(fadinPermission);
    linearPermitionSwitch.startAnimation(fadinPermission);

    overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (Settings.canDrawOverlays(StoreHolder.getInstance().getContext())) {
            fab.setVisibility(View.VISIBLE);
          } else {
            Intent intent =
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            // The result is not read here; when the user returns, onResume picks up the new
            // permission state.
            startActivityForResult(intent, 3000);
          }
        }
      }
    });
  }

  @Override public void onClick(View view) {
    // Finishing first removes this screen from the back stack, so Back from the main screen does
    // not come back here.
    this.finish();
    startActivity(new Intent(PermissionActivity.this, MainActivity.class));
    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission);
    bindViews();
  }

  @Override protected void onResume() {
    super.onResume();
    if (Settings.canDrawOverlays(StoreHolder.getInstance().getContext())) {
      fab.setVisibility(View.VISIBLE);
      // setChecked(true) fires the switch listener, which sees the permission granted and just
      // shows the button again.
      overlaySwitch.setChecked(true);
    } else {
      fab.setVisibility(View.GONE);
      // Unchecking triggers the listener too, but its body only acts when checked, so this only
      // resets the switch.
      overlaySwitch.setChecked(false);
    }
  }

  /**
   * Assigned in bindViews; onResume relies on onCreate having run first.
   */
  private SwitchCompat overlaySwitch;
  private FloatingActionButton fab;
}
