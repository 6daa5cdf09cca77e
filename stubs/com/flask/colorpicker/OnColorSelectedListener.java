/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package com.flask.colorpicker;

/**
 * Hears each colour chosen on the wheel.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
