/*
 * Lets the user pick a three-digit number, one NumberPicker per digit, and returns it as the
 * string extra "value" when the right title button is pressed; the left button closes without a
 * result. The incoming "value" extra is split into digits by setDefault before initView runs, so
 * the pickers start on those digits, while the "unit" extra is only shown as a label. Each
 * picker's change listener stores its digit and rebuilds value from all three, so value holds the
 * latest selection.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class SelectWeightActivity extends BaseActivity {

    private NumberPicker hundreds;//百位
    private NumberPicker ten;//十位
    private NumberPicker bit;//个位

    /**
     * These starting digits give 100, which matches the fallback string init uses when no usable
     * value arrives.
     */
    private int hundreds_num = 1;
    private int ten_num = 0;
    private int bit_num = 0;

    private TextView units;
    private String unit;
    private String value;


    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.activity_select_weight);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleLeftBtn(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If no picker was moved, the incoming string is returned exactly as received,
                // e.g. "5" stays "5" rather than becoming "005".
                intent.putExtra("value", value);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        unit = getIntent().getStringExtra("unit");
        value = getIntent().getStringExtra("value");
        // A missing value or "0" falls back to "100". setDefault must run before initView, because
        // initView copies the digit fields into the pickers.
        if (value != null && !value.equals("0")) {
            setDefault(value);
        } else {
            value = "100";
        }
        initView();
    }

    private void initView() {
        hundreds = (NumberPicker) findViewById(R.id.number_picker1);
        ten = (NumberPicker) findViewById(R.id.number_picker2);
        bit = (NumberPicker) findViewById(R.id.number_picker3);

        units = (TextView) findViewById(R.id.units);
        units.setText(unit);

        hundreds.getChildAt(0).setFocusable(false);
        hundreds.setMaxValue(9);
        hundreds.setMinValue(0);
        hundreds.setValue(hundreds_num);
        hundreds.invalidate();
        hundreds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hundreds_num = newVal % 10;
                // Digits are joined as text, so leading zeros stay: hundreds 0, tens 5 and ones 0
                // give "050".
                value = format(hundreds_num) + format(ten_num) + format(bit_num);
            }
        });

        ten.getChildAt(0).setFocusable(false);
        ten.setMaxValue(9);
        ten.setMinValue(0);
        ten.setValue(ten_num);
        ten.invalidate();
        ten.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ten_num = newVal % 10;
                value = format(hundreds_num) + format(ten_num) + format(bit_num);
            }
        });
        bit.getChildAt(0).setFocusable(false);
        bit.setMaxValue(9);
        bit.setMinValue(0);
        bit.setValue(bit_num);
        bit.invalidate();
        bit.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                bit_num = newVal % 10;
                value = format(hundreds_num) + format(ten_num) + format(bit_num);
            }
        });
    }

    private String format(int value) {
        return String.valueOf(value);
    }

    /**
     * Fills the digit fields by string length: "7" sets the ones digit, "45" sets tens 4 and ones
     * 5, and "120" sets all three. Any other length leaves the fields unchanged. A non-digit
     * character makes Integer.parseInt throw NumberFormatException.
     */
    private void setDefault(String default_value) {
        if (default_value != null) {
            if (default_value.length() == 1) {
                bit_num = Integer.parseInt(default_value);
            } else if (default_value.length() == 2) {
                ten_num = Integer.parseInt(String.valueOf(default_value.charAt(0)));
                bit_num = Integer.parseInt(String.valueOf(default_value.charAt(1)));
            } else if (default_value.length() == 3) {
                hundreds_num = Integer.parseInt(String.valueOf(default_value.charAt(0)));
                ten_num = Integer.parseInt(String.valueOf(default_value.charAt(1)));
                bit_num = Integer.parseInt(String.valueOf(default_value.charAt(2)));
            }
        }
    }
}
