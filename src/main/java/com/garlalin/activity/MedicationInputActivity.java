/*
 * Collects a drug name typed by hand and hands it to MedicationSolutionEditActivity. init wires
 * the title buttons, then initView starts the Next button gray and disabled and attaches a watcher
 * that re-evaluates it on every edit. A click on Next sends the trimmed name with type "add", form
 * "manual" and the form_type received from the caller.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class MedicationInputActivity extends BaseActivity {

    private EditText drug_name;
    private String form_type;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.medication_input);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Null when the caller sent no form_type; it is forwarded unchanged when Next is pressed.
        form_type = getIntent().getStringExtra("form_type");

        setTitleText(R.string.drug_category);

        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.next, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicationInputActivity.this, MedicationSolutionEditActivity.class);
                // The name is trimmed, so " aspirin " goes on as "aspirin"; the watcher keeps the
                // button off while the name is empty.
                intent.putExtra("drug_name", drug_name.getText().toString().trim());
                intent.putExtra("type", "add");
                intent.putExtra("form", "manual");
                intent.putExtra("form_type", form_type);
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {
        drug_name = (EditText) findViewById(R.id.drugname);
        // The field starts empty, so the button starts in the same gray, disabled state that the
        // watcher uses for empty text.
        right_btn.setTextColor(getResources().getColor(R.color.item_gray_text_color));
        right_btn.setEnabled(false);

        drug_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The next button is only enabled once a drug name has been entered
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before the test, so "   " counts as empty and leaves the
                // button disabled.
                if (TextUtils.isEmpty(drug_name.getText().toString().trim())) {
                    right_btn.setTextColor(getResources().getColor(R.color.item_gray_text_color));
                    right_btn.setEnabled(false);
                } else {
                    right_btn.setTextColor(getResources().getColor(R.color.home_title_text_color));
                    right_btn.setEnabled(true);
                }
            }
        });

    }
}
