/*
 * Lets the user type a serial number by hand and hands it back to the calling activity in the same
 * result shape as a scan. init reads the device_class_id extra, sets the title and wires the back
 * button, then initView hooks up the two buttons. Only ok leads to submit, which checks the text
 * and returns RESULT_OK; back and cancel simply finish.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class BarcodeInputActivity extends BaseActivity {

    private Button ok;
    private Button cancel;
    private EditText barcode_input_content;
    private int device_class_id;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.barcode_input_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no such extra; the value is only passed back
        // on a successful submit.
        device_class_id = intent.getIntExtra("device_class_id",0);

        setTitleText("手动输入");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        ok = (Button)findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        barcode_input_content = (EditText)findViewById(R.id.barcode_input_content);
    }

    private void submit(){
        String serial_number = barcode_input_content.getText().toString().trim();
        // Because the text is trimmed first, input of only spaces counts as empty: a toast is
        // shown and the screen stays open.
        if("".equals(serial_number)){
            Toast.makeText(this,"序列号不能为空",Toast.LENGTH_SHORT).show();
        }else{
            // Reuses the launching intent as the result, so any extras the caller sent come back
            // along with the three set here.
            Intent intent = getIntent();
            intent.putExtra("SCAN_RESULT", serial_number);
            // The value "input" lets the receiver tell a typed serial number apart from other
            // results under the same keys.
            intent.putExtra("SCAN_RESULT_FORMAT", "input");
            intent.putExtra("device_class_id", device_class_id);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
