/*
 * Draws a filled circle with an outer ring behind the normal text rendering, sized to the larger
 * of the view's width and height. Colours and ring thickness come from the setters, which must be
 * called before drawing.
 */
package com.prilavex.energybar.AppUI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {

  private float strokeWidth;
  int solidColor;
  int strokeColor;

  public CircularTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void draw(Canvas canvas) {
    Paint circleSolid = new Paint();
    circleSolid.setColor(solidColor);
    circleSolid.setFlags(Paint.ANTI_ALIAS_FLAG);

    Paint circleStroke = new Paint();
    circleStroke.setColor(strokeColor);
    circleStroke.setFlags(Paint.ANTI_ALIAS_FLAG);

    int h = this.getHeight();
    int w = this.getWidth();

    // The larger side becomes the diameter. For example, 80 by 120 gives diameter 120 and radius
    // 60, so both circles are centred at (60, 60).
    int diameter = ((h > w) ? h : w);
    int radius = diameter / 2;

    this.setHeight(diameter);
    this.setWidth(diameter);
    canvas.drawCircle(radius, radius, radius, circleStroke);
    // The solid circle is inset by strokeWidth, so the stroke-coloured circle shows only as a ring
    // of that width. Both are drawn before super.draw so the text lands on top.
    canvas.drawCircle(radius, radius, radius - strokeWidth, circleSolid);
    super.draw(canvas);
  }

  public void setSolidColor(int solidColor) {
    this.solidColor = solidColor;
  }

  public void setStrokeColor(int strokeColor) {
    this.strokeColor = strokeColor;
  }

  public void setStrokeWidth(int dp) {
    float scale = getContext().getResources().getDisplayMetrics().density;
    // density is pixels per dp, so 2 dp at density 3.0 gives a 6 px ring.
    this.strokeWidth = dp * scale;
  }
}
