/*
 * Lets the user pick a number with one decimal place and returns it as a double, together with the
 * name it was opened with. One wheel holds the whole part, bounded by the min and max extras, and
 * another holds tenths 0–9. The incoming value is split into these two positions. Either wheel's
 * change rebuilds value as whole plus tenths/10. Two extra wheels only ever show a single blank
 * entry.
 */
package com.garlalin.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;

import java.math.BigDecimal;

public class SelectFloatActivity extends BaseActivity {
    /**
     * Returned on OK. Until a wheel moves it still holds the incoming value exactly, including any
     * digits beyond the first decimal.
     */
    private double value;
    private String unit;
    private String name;
    /**
     * Bounds of the whole-number wheel only; missing extras default to 0.
     */
    private int max_value;
    private int min_value;
    private int integer_value;
    private int float_value;
    private TextView units;
    private NumberPicker integer_picker, float_picker;
    public static final int SelectFloatRequestCode = 103;
    private NumberPicker position1;
    private NumberPicker position2;
    EditText editText;

    @Override
    protected void setCurrentContentView() {
        this.setContentView(R.layout.select_float_layout);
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
                intent.putExtra("value", value);
                intent.putExtra("name", name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        name = getIntent().getStringExtra("name");
        value = getIntent().getDoubleExtra("value",0);
        unit = getIntent().getStringExtra("unit");
        max_value = getIntent().getIntExtra("max", 0);
        min_value = getIntent().getIntExtra("min", 0);
        // The cast truncates toward zero, so 2.3 gives 2.
        integer_value = (int) value;
        // first decimal digit, subtracted exactly to avoid floating point error
        float_value = (int) (sub(value,integer_value)*10);
        initView();
    }

    /**
     * Works through BigDecimal values built from each double's shortest decimal string, so the
     * difference matches decimal arithmetic. For example, 2.3 minus 2 gives 0.3, which times 10
     * casts to 3. Plain double subtraction gives 0.29999999999999982, which times 10 casts to 2.
     */
    public double sub(double d1,double d2){
        BigDecimal bd1=new BigDecimal(Double.toString(d1));
        BigDecimal bd2=new BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }
    private void initView() {
        position1 = (NumberPicker)findViewById(R.id.position1);
        // The wheel is given one blank entry, so it shows nothing selectable.
        position1.setDisplayedValues(new String[]{" "});
        position1.invalidate();
        // The first child view is made unfocusable, so the wheel is changed by scrolling rather
        // than by typing into it.
        position1.getChildAt(0).setFocusable(false);
        position2 = (NumberPicker)findViewById(R.id.position2);
        position2.setDisplayedValues(new String[]{" "});
        position2.invalidate();
        position2.getChildAt(0).setFocusable(false);
        units = (TextView) findViewById(R.id.units);
        units.setText(unit);
        integer_picker = (NumberPicker) findViewById(R.id.integer_picker);
        integer_picker.getChildAt(0).setFocusable(false);
        integer_picker.setMaxValue(max_value);
        integer_picker.setMinValue(min_value);
        // Set after the range so the incoming whole part lies within min..max when it is applied.
        integer_picker.setValue(integer_value);
        integer_picker.invalidate();
        integer_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                integer_value = newVal;
                // Example: whole 5 with tenths 7 gives 5.7.
                value = integer_value + (float_value/10.0);
            }

        });
        
        float_picker = (NumberPicker) findViewById(R.id.float_picker);
        float_picker.getChildAt(0).setFocusable(false);
        float_picker.setMaxValue(9);
        float_picker.setMinValue(0);
        // The range is fixed at 0..9 because float_value is always a single decimal digit.
        float_picker.setValue(float_value);
        float_picker.invalidate();
        float_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                float_value = newVal;
                value = integer_value + (float_value/10.0);
            }

        });
    }
}
