/*
 * Drives the bar settings screen in Robolectric and checks that each control writes its value to
 * the shared store and asks the service to redraw. setUp gives every test an active battery bar in
 * slot 1. open builds the screen for a slot key and an optional new kind, then clears started
 * services so each redraw check sees only what the test's own taps sent. Sliders and the colour
 * wheel are worked by touch events and dialogs through the latest AlertDialog shadow. Results are
 * read back by loading the slot's BarConfig.
 */
package com.prilavex.energybar.AppUI.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.prilavex.energybar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import app.model2.BarConfig;
import app.model2.MonitorRegistry;
import app.prefs.LineSettingsStore;
import app.prefs.StoreHolder;
import io.apptik.widget.MultiSlider;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application context;
    private LineSettingsStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        StoreHolder.getInstance().setStore(null);
        // The monitor registry is cleared too, so a registry set up by one test never feeds
        // another test's subtitle.
        StoreHolder.getInstance().setMonitorRegistry(null);
        store = StoreHolder.getStore();
        store.resetLineStyle("config_line_1", BarConfig.BarItemKind.BATTERY);
        store.setLineActive("config_line_1", true);
    }

    private SettingActivity open(String key, String kind) {
        // The slot key rides under configLinePrefix. A kind under lineTypeKey is added only for a
        // new bar, as the main screen's add dialog does.
        Intent intent = new Intent(context, SettingActivity.class).putExtra(LineSettingsStore.configLinePrefix, key);
        if (kind != null) {
            intent.putExtra(LineSettingsStore.lineTypeKey, kind);
        }
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Setup itself may start the service; clearing here keeps those starts out of later redraw
        // checks.
        shadowOf(context).clearStartedServices();
        return screen;
    }

    private void assertRedrawAsked() {
        // Takes one started service and requires the update extra, then drops any others so the
        // next check starts empty. With no start at all, the check fails.
        assertTrue(shadowOf(context).getNextStartedService().hasExtra("update"));
        shadowOf(context).clearStartedServices();
    }

    private String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A finger put down at the given value of the slider, and lifted.
     */
    private void touch(View view, float x) {
        // Down and up share one timestamp and the vertical centre, so the slider sees a tap at one
        // point, not a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    private void slide(MultiSlider slider, int min, int max, int value) {
        // Maps a value onto a track inset by a 10 dp radius at each end. With density 1 and a 320
        // px wide slider, thickness 12 on 1 to 30 gives x = 10 + 300 × 11 / 29 ≈ 123.8. Because
        // radius is a float, the division does not truncate.
        float radius = 10 * context.getResources().getDisplayMetrics().density;
        touch(slider, radius + (slider.getWidth() - 2 * radius) * (value - min) / (max - min));
    }

    @Test
    public void titleSubtitleAndAdCards() {
        // The sticky broadcast is sent before the battery monitor starts, so the monitor can read
        // level 57 of scale 100 at once, and the subtitle shows 57%.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        MonitorRegistry registry = new MonitorRegistry(context);
        registry.getMonitor(BarConfig.BarItemKind.BATTERY).start();
        // The screen is opened only after the registry is set, so it finds this started monitor.
        StoreHolder.getInstance().setMonitorRegistry(registry);

        SettingActivity screen = open("config_line_1", null);
        assertEquals("Battery", text(screen, R.id.setting_activity_tv_actionbar_title));
        assertEquals("57%", text(screen, R.id.setting_activity_tv_actionbar_subtitle));
        // The ad stand-ins load no ad, so the cards hide; the data-only cards hide for a battery bar.
        assertEquals(View.GONE, screen.findViewById(R.id.card_nativead1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_setting_card_maximum_value).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_setting_card_billing_day).getVisibility());
    }

    @Test
    public void choicesAndChecksStoreTheirValues() {
        SettingActivity screen = open("config_line_1", null);
        ((RadioGroup) screen.findViewById(R.id.activity_setting_rbg_position)).getChildAt(3).performClick();
        // The position tap alone must ask for a redraw; the check after the two checkboxes covers
        // the five changes that follow it as a group.
        assertRedrawAsked();
        ((RadioGroup) screen.findViewById(R.id.activity_setting_rbg_look)).getChildAt(1).performClick();
        ((RadioGroup) screen.findViewById(R.id.activity_setting_rbg_alignment)).getChildAt(2).performClick();
        ((RadioGroup) screen.findViewById(R.id.activity_setting_rbg_width)).getChildAt(1).performClick();
        screen.findViewById(R.id.activity_setting_ck_show_in_fullscreen).performClick();
        screen.findViewById(R.id.activity_setting_ck_invert_value).performClick();
        assertRedrawAsked();

        // The taps chose child 3 of position, 1 of look, 2 of alignment and 1 of width, which are
        // stored as BOTTOM, GRADIENT, END and a 0.5 width scale.
        BarConfig bar = store.loadLineConfig("config_line_1");
        assertEquals(BarConfig.LinePosition.BOTTOM, bar.getPosition());
        assertEquals(BarConfig.LineLook.GRADIENT, bar.getLook());
        assertEquals(BarConfig.Alignment.END, bar.getAlignment());
        assertEquals(0.5f, bar.getWidthScale(), 0);
        assertTrue(bar.isShowInFullscreen());
        assertTrue(bar.isInvert());
    }

    @Test
    public void slidersStoreTheirValues() {
        SettingActivity screen = open("config_line_1", null);
        // The ranges passed here must match each slider's own minimum and maximum, or the tap
        // lands on a different value.
        slide(screen.findViewById(R.id.activity_setting_seekbar_line_thickness), 1, 30, 12);
        assertRedrawAsked();
        slide(screen.findViewById(R.id.activity_setting_seekbar_edge_offset), 0, 50, 5);
        slide(screen.findViewById(R.id.activity_setting_seekbar_transparency), 0, 255, 100);
        // The level slider's nearest thumb moves: low from 20 to 10, high from 80 to 90.
        slide(screen.findViewById(R.id.activity_setting_seekbar_level), 0, 100, 10);
        slide(screen.findViewById(R.id.activity_setting_seekbar_level), 0, 100, 90);

        // The thickness label shows the stored value with a px suffix, and the high label shows it
        // with a percent sign.
        BarConfig bar = store.loadLineConfig("config_line_1");
        assertEquals(12, bar.getThickness());
        assertEquals("12px", text(screen, R.id.activity_setting_tv_line_thickness));
        assertEquals(5, bar.getEdgeOffset());
        assertEquals(100, bar.getAlpha());
        assertEquals(10, bar.getLowLevel(), 0);
        assertEquals(90, bar.getHighLevel(), 0);
        assertEquals("90%", text(screen, R.id.activity_setting_tv_high_level));
    }

    @Test
    public void colourPickerStoresTheChosenColour() {
        SettingActivity screen = open("config_line_1", null);
        screen.findViewById(R.id.activity_setting_card_low_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The wheel sits somewhere inside the dialog's view tree, so it is found by a search
        // rather than by id.
        ColorPickerView wheel = find((ViewGroup) picker.getWindow().getDecorView());
        // The swatch a quarter turn round the wheel: hue 90 of 12 swatches, 30 degrees apart.
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f + 50, 0));
        // The positive button confirms the choice; idling the main looper then runs any work it
        // posted before the store is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.HSVToColor(new float[]{90f, 1f, 1f}), store.loadLineConfig("config_line_1").getLowColor());
        assertRedrawAsked();
    }

    /**
     * Depth-first search of the view tree in child order, returning the first ColorPickerView met,
     * or null when there is none.
     */
    private static ColorPickerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ColorPickerView found = child instanceof ColorPickerView ? (ColorPickerView) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newDataBarTakesItsKindThenMaximumAndBillingDay() {
        // Slot 2 is free, so opening it with MOBILE_DATA stores that kind in the slot at once.
        SettingActivity screen = open("config_line_2", "MOBILE_DATA");
        assertEquals(BarConfig.BarItemKind.MOBILE_DATA, store.loadLineConfig("config_line_2").getKind());
        assertEquals("Mobile data", text(screen, R.id.setting_activity_tv_actionbar_title));
        // The controls show the new kind's values and write them back, not the free slot's battery ones.
        RadioGroup position = screen.findViewById(R.id.activity_setting_rbg_position);
        assertEquals("Left", ((TextView) position.findViewById(position.getCheckedRadioButtonId())).getText().toString());
        assertEquals(BarConfig.LinePosition.LEFT, store.loadLineConfig("config_line_2").getPosition());
        // A one-element array lets the anonymous canvas pass the paint colour out; it stays 0 if
        // the swatch draws no circle.
        final int[] swatch = new int[1];
        // The 4×4 bitmap only backs the canvas; the override records the colour of the last circle
        // the swatch view draws.
        screen.findViewById(R.id.activity_setting_tv_line_color).draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                swatch[0] = paint.getColor();
            }
        });
        assertEquals(store.loadLineConfig("config_line_2").getLineColor(), swatch[0]);

        screen.findViewById(R.id.activity_setting_card_maximum_value).performClick();
        // Item 0 of the maximum list stores 0.1, which the screen shows as 100 MB.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0.1f, store.loadLineConfig("config_line_2").getDataUse(), 0);
        assertEquals("100 MB", text(screen, R.id.activity_setting_tv_maximum_value));

        screen.findViewById(R.id.activity_setting_card_billing_day).performClick();
        // Days are listed from 1, so item 14 is day 15. The billing day is read back without a
        // slot key.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14);
        assertEquals(15, store.getBillingDay());
        assertEquals("15", text(screen, R.id.activity_setting_tv_billing_day));
    }

    @Test
    public void recreatedNewBarKeepsTheChangesMadeSince() {
        Intent intent = new Intent(context, SettingActivity.class).putExtra(LineSettingsStore.configLinePrefix, "config_line_2")
                .putExtra(LineSettingsStore.lineTypeKey, "MOBILE_DATA");
        // setup runs the full start, so the kind from the intent is applied before the tap.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        ((RadioGroup) screen.get().findViewById(R.id.activity_setting_rbg_position)).getChildAt(3).performClick();
        // The recreated screen gets the same intent, kind included. The asserts show that the
        // second start keeps the tapped BOTTOM position and the kind as they were.
        screen.recreate();
        assertEquals(BarConfig.LinePosition.BOTTOM, store.loadLineConfig("config_line_2").getPosition());
        assertEquals(BarConfig.BarItemKind.MOBILE_DATA, store.loadLineConfig("config_line_2").getKind());
    }

    @Test
    public void resetAfterConfirmAndBringToFront() {
        // Slot 2 holds a Wi-Fi bar with thickness 9, so a reset must bring the thickness back to
        // the kind's default.
        store.resetLineStyle("config_line_2", BarConfig.BarItemKind.WIFI_SIGNAL);
        store.setLineThick("config_line_2", 9);
        SettingActivity screen = open("config_line_2", null);

        screen.findViewById(R.id.activity_setting_card_reset).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message names the bar's kind; only the yes tap resets.
        assertEquals("Reset Wi-Fi signal to its defaults?", ((TextView) confirm.findViewById(R.id.dialog_warning_tvMessage)).getText().toString());
        confirm.findViewById(R.id.dialog_warning_tvYes).performClick();
        // The default thickness is 2, and the label on screen updates without reopening the
        // screen.
        assertEquals(2, store.loadLineConfig("config_line_2").getThickness());
        assertEquals("2px", text(screen, R.id.activity_setting_tv_line_thickness));

        // Bringing to front swaps the bars in slots 1 and 2: Wi-Fi moves up and battery moves
        // down.
        screen.findViewById(R.id.activity_setting_card_bring_to_front).performClick();
        assertEquals(BarConfig.BarItemKind.WIFI_SIGNAL, store.loadLineConfig("config_line_1").getKind());
        assertEquals(BarConfig.BarItemKind.BATTERY, store.loadLineConfig("config_line_2").getKind());
        assertRedrawAsked();
        // The screen goes on editing the Wi-Fi bar in its new slot.
        ((RadioGroup) screen.findViewById(R.id.activity_setting_rbg_position)).getChildAt(3).performClick();
        assertEquals(BarConfig.LinePosition.BOTTOM, store.loadLineConfig("config_line_1").getPosition());
        // Slot 2's battery bar keeps its TOP position, untouched by the tap.
        assertEquals(BarConfig.LinePosition.TOP, store.loadLineConfig("config_line_2").getPosition());
    }
}
