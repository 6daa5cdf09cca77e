/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package q1;

import android.content.DialogInterface;

/**
 * The positive button: the chosen colour and all colours of the wheel.
 */
public interface a_2 {
    void a(DialogInterface dialog, int color, Integer[] allColors);
}
