/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds the picker dialog.
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private OnColorSelectedListener onSelected;
    private String positiveText;
    private ColorPickerClickListener onPositive;
    private String negativeText;
    private DialogInterface.OnClickListener onNegative;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    /**
     * The circle is the only wheel type.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onSelected = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.onPositive = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.onNegative = listener;
        return this;
    }

    public AlertDialog build() {
        final Integer[] colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            // Here density is the number of swatches, each a hue at full saturation and value. The
            // library's wheel also draws paler colours in its inner rings.
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        final ColorPickerView wheel = new ColorPickerView(context, colors, initialColor, onSelected);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.onClick(dialog, wheel.getSelectedColor(), colors);
                    }
                })
                .setNegativeButton(negativeText, onNegative)
                .create();
    }
}
