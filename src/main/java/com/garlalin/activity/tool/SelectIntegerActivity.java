/*
 * Lets the user choose a whole number between the min and max extras on one wheel, labelled with
 * the unit extra. It returns the chosen number together with the name it was opened with.
 */
package com.garlalin.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class SelectIntegerActivity extends BaseActivity {
    private int value;
    private String unit;
    private String name;
    private int max_value;
    private int min_value;
    private TextView units;
    public static final int SelectIntegerRequestCode = 101;
    private NumberPicker number_picker;
    
    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.select_integer_layout);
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
                // Reads the wheel directly on OK, so the result matches what is shown even if no
                // change event arrived.
                value = number_picker.getValue();
                intent.putExtra("value", value);
                intent.putExtra("name", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        name = getIntent().getStringExtra("name");
        unit = getIntent().getStringExtra("unit");
        // Missing extras default to 0, giving a range of 0..0.
        max_value = getIntent().getIntExtra("max", 0);
        min_value = getIntent().getIntExtra("min", 0);
        value = getIntent().getIntExtra("value", 0);
        initView();
    }

    private void initView() {
        units = (TextView) this.findViewById(R.id.units);
        units.setText(unit);

        number_picker = (NumberPicker) this.findViewById(R.id.number_picker);
        number_picker.setMaxValue(max_value);
        number_picker.setMinValue(min_value);
        // Applied after both bounds are set, so the starting value is placed against the final
        // range.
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
