/*
 * Edits a contact phone number and returns it to the calling activity as a result. init loads the
 * stored user profile for the current patient id, wires the back and save title buttons, and
 * initView pre-fills the field from that profile. save trims the input and, if it is non-empty,
 * puts it in the "phone" extra with RESULT_OK and finishes. Nothing is written to the database
 * here, so the caller must read the result.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;

public class PhoneInputActivity extends BaseActivity {

    private EditText phone_input;
    private UserProfileInfo info;
    private String phone;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.phone_input_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The profile may be null, for example when no row exists for this patient id; initView
        // checks for that before reading the phone.
        info = UserDBHelper.getUser(getPatient_id(), this);
        setTitleText("联系电话");
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        initView();
    }

    private void initView() {
        phone_input = (EditText) findViewById(R.id.phone_input);
        if (info != null && info.getPhone() != null) {
            phone_input.setText(info.getPhone().trim());
            // Puts the cursor at the end of the trimmed text, capped at 11: a 13-character stored
            // value puts it at 11, and an 8-character one at 8.
            int min_length = Math.min(info.getPhone().trim().length(), 11);
            phone_input.setSelection(min_length);
        }
    }

    private void save() {
        phone = phone_input.getText().toString().trim();
        // Input made only of spaces trims to "" and shows a toast, and the activity stays open.
        if (phone == null || phone.trim().equals("")) {
            Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
