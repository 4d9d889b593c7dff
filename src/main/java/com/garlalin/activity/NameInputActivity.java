/*
 * Lets the user edit their name and hands it back to the calling screen. init reads the stored
 * profile for the current patient id to prefill the box. The title-bar save button trims the input
 * and refuses an empty name with a toast. Otherwise it finishes with RESULT_OK and the name in the
 * "name" extra, writing nothing to the database here.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.database.UserDBHelper;

public class NameInputActivity extends BaseActivity {

	private EditText name_input;
	private UserProfileInfo info;
	private String name;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.name_input_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		info = UserDBHelper.getUser(getPatient_id(), this);
		setTitleText("姓名");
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

		name_input = (EditText) findViewById(R.id.name_input);

		if (info != null && info.getName() != null) {
			name_input.setText(info.getName());
			// Puts the cursor after the prefilled name so typing continues at the end.
			name_input.setSelection(info.getName().length());
		}
	}

	private void save() {
		name = name_input.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", name);

			setResult(RESULT_OK, intent);
			finish();

		}

	}
}
