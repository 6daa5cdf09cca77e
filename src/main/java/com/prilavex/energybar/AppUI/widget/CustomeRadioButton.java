/*
 * Radio button that passes the inflated attributes to the compat parent and then to
 * applyAttributes, whose body is empty, so it behaves like the stock compat radio button.
 */
package com.prilavex.energybar.AppUI.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CustomeRadioButton extends AppCompatRadioButton {

  public CustomeRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
  }
}
