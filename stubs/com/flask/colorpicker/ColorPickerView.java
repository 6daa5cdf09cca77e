/*
 * Stand-in for the colour picker library, which is not served here: a dialog with a wheel of
 * colours around the hue circle. Only the members this app calls.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The wheel: one swatch per colour around a circle; a touch chooses the swatch nearest in angle.
 */
public class ColorPickerView extends View {
    /**
     * This stub's enum has only CIRCLE, while the library's enum also has FLOWER.
     */
    public enum WHEEL_TYPE {CIRCLE}

    private final Integer[] colors;
    private final OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;

    public ColorPickerView(Context context, Integer[] colors, int selected, OnColorSelectedListener listener) {
        super(context);
        this.colors = colors;
        this.selected = selected;
        this.listener = listener;
        setMinimumHeight((int) (240 * context.getResources().getDisplayMetrics().density));
    }

    public int getSelectedColor() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = Math.min(cx, cy) * 0.7f;
        float swatch = Math.min(cx, cy) * 0.2f;
        paint.setColor(selected);
        canvas.drawCircle(cx, cy, swatch * 1.5f, paint);
        for (int i = 0; i < colors.length; i++) {
            double angle = 2 * Math.PI * i / colors.length;
            paint.setColor(colors[i]);
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)), swatch, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            double angle = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
            int index = (int) Math.round(angle / (2 * Math.PI) * colors.length);
            selected = colors[(index % colors.length + colors.length) % colors.length];
            if (listener != null) {
                listener.onColorSelected(selected);
            }
            invalidate();
        }
        return true;
    }
}
