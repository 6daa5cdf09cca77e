/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package q1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import p1.c_2;
import p1.e_2;

/**
 * Builds the picker dialog.
 */
public class b_2 {
    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private e_2 onSelected;
    private String positiveText;
    private a_2 onPositive;
    private String negativeText;
    private DialogInterface.OnClickListener onNegative;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 n(Context context) {
        return new b_2(context);
    }

    public b_2 l(String title) {
        this.title = title;
        return this;
    }

    public b_2 g(int color) {
        this.initialColor = color;
        return this;
    }

    /**
     * The circle is the only wheel type.
     */
    public b_2 m(c_2.c_3 type) {
        return this;
    }

    public b_2 c(int density) {
        this.density = density;
        return this;
    }

    public b_2 j(e_2 listener) {
        this.onSelected = listener;
        return this;
    }

    public b_2 k(String text, a_2 listener) {
        this.positiveText = text;
        this.onPositive = listener;
        return this;
    }

    public b_2 i(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.onNegative = listener;
        return this;
    }

    public AlertDialog b() {
        final Integer[] colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        final c_2 wheel = new c_2(context, colors, initialColor, onSelected);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositive.a(dialog, wheel.getSelectedColor(), colors);
                    }
                })
                .setNegativeButton(negativeText, onNegative)
                .create();
    }
}
