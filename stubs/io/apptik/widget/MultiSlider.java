/*
 * Stand-in for the MultiSlider widget library, which is not served here: a working slider with
 * one or more draggable thumbs. The layout sets min, max and thumbs (plain attributes). Only the
 * members this app calls.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {
    private final int min;
    private final int max;
    private final float radius;
    private final List<Thumb> thumbs = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnThumbValueChangeListener listener;
    private int dragged = -1;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values are read by plain name with no namespace. The library reads its own styled
        // attributes instead (scaleMin, scaleMax, thumbNumber), so a layout written for one is not
        // read by the other.
        min = attrs.getAttributeIntValue(null, "min", 0);
        max = attrs.getAttributeIntValue(null, "max", 100);
        radius = 10 * context.getResources().getDisplayMetrics().density;
        int count = attrs.getAttributeIntValue(null, "thumbs", 1);
        // Thumbs start spread from min to max.
        for (int i = 0; i < count; i++) {
            thumbs.add(new Thumb(count == 1 ? min : min + (max - min) * i / (count - 1)));
        }
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float track() {
        return Math.max(1f, getWidth() - 2 * radius);
    }

    private float xOf(int value) {
        return radius + track() * (value - min) / Math.max(1, max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF2E7D32);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius, paint);
        }
    }

    /**
     * A touch takes the nearest thumb and drags it, no further than its neighbours.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
            dragged = 0;
            for (int i = 1; i < thumbs.size(); i++) {
                if (Math.abs(xOf(thumbs.get(i).value) - event.getX()) <= Math.abs(xOf(thumbs.get(dragged).value) - event.getX())) {
                    dragged = i;
                }
            }
        }
        if (dragged < 0) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragged = -1;
            return true;
        }
        int value = min + Math.round((event.getX() - radius) / track() * (max - min));
        int lower = dragged > 0 ? thumbs.get(dragged - 1).value : min;
        int upper = dragged < thumbs.size() - 1 ? thumbs.get(dragged + 1).value : max;
        value = Math.max(lower, Math.min(upper, value));
        Thumb thumb = thumbs.get(dragged);
        if (value != thumb.value) {
            thumb.setValue(value);
            if (listener != null) {
                listener.onValueChanged(this, thumb, dragged, value);
            }
        }
        return true;
    }

    public class Thumb {
        private int value;

        Thumb(int value) {
            this.value = value;
        }

        /**
         * Sets the value, kept within min and max, without telling the listener.
         */
        public void setValue(int value) {
            this.value = Math.max(min, Math.min(max, value));
            invalidate();
        }
    }

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }
}
