/*
 * Lets the user pick one of the strings passed in the display extra, and returns the chosen string
 * itself, not its index, together with the name. The wheel starts on the first entry equal to the
 * value extra, or on the middle entry when none matches.
 */
package com.garlalin.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class SelectStringActivity extends BaseActivity {
    private String default_value;
    private String[] displayedValues;
    private int value;
    private String name;
    private int max_value;
    private int min_value;
    public static final int SelectStringRequestCode = 102;
    private NumberPicker number_picker;
  
    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.select_string_layout);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        this.setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        this.setTitleBtnRight(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // The wheel position is turned back into its text here, so callers receive the
                // string.
                intent.putExtra("value", displayedValues[value]);
                intent.putExtra("name", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // -1 marks that no matching entry has been found yet.
        this.value = -1;
        name = getIntent().getStringExtra("name");
        displayedValues = getIntent().getStringArrayExtra("display");
        default_value = getIntent().getStringExtra("value");
        // With a null or empty array the range is never set and initView is not called, so the
        // picker is left unconfigured.
        if (displayedValues != null && displayedValues.length > 0) {
            max_value = displayedValues.length - 1;
            min_value = 0;
            for (int i = 0; i < displayedValues.length; i++) {
                // The break makes the first equal entry win; a null default_value matches nothing.
                if (displayedValues[i].equals(default_value)) {
                    value = i;
                    break;
                }
            }
            // no match for the given value, start in the middle
            if (value == -1) {
                // Example: 5 entries give index 2, and 4 entries also give index 2.
                value = displayedValues.length / 2;
            }
            initView();
        }
    }

    private void initView() {
        number_picker = (NumberPicker) this.findViewById(R.id.number_picker);
        // Names are set before the range. The range 0..length-1 always has exactly as many slots
        // as the array.
        number_picker.setDisplayedValues(displayedValues);
        number_picker.setMaxValue(max_value);
        number_picker.setMinValue(min_value);
        number_picker.setValue(value);
        number_picker.invalidate();
        number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                value = newVal;
            }

        });
    }
}
