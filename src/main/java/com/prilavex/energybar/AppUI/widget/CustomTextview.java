/*
 * Text view that switches to the sans-serif typeface when constructed; if that throws, the trace
 * is printed and the view keeps its default typeface.
 */
package com.prilavex.energybar.AppUI.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextview extends AppCompatTextView {

  public CustomTextview(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyFont(context, attrs);
  }

  private void applyFont(Context context, AttributeSet attrs) {
    try {
      setTypeface(Typeface.SANS_SERIF);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
