/*
 * A NumberPicker that recolors each EditText child to number_picker_text_color as it is added. All
 * three addView overloads are overridden, so the text field is caught whichever overload the base
 * class uses when adding it.
 */
package com.melrolia.setupwizard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.evenwell.SetupWizard.R;

public class CustomNumberPicker extends NumberPicker {

    private static final String TAG = "CustomNumberPicker";

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children that are not an EditText are only logged and left unchanged.
     */
    private void updateView(View view) {
        Log.w(TAG, "updateView() view = " + view);
        if (view instanceof EditText) {
            ((EditText) view).setTextColor(getResources().getColor(
                    R.color.number_picker_text_color));
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index,
            android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }
}
