/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The positive button: the chosen colour and all colours of the wheel.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int color, Integer[] allColors);
}
