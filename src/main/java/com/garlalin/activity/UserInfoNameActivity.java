/*
 * Lets the user edit their nickname. The stored profile for the current patient id pre-fills the
 * field, and the save button checks the trimmed text and hands it back to the calling activity as
 * a result.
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

public class UserInfoNameActivity extends BaseActivity {
	private EditText nick_name_input;
	private UserProfileInfo info;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.userinfo_name_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		info = UserDBHelper.getUser(getPatient_id(),
				UserInfoNameActivity.this);
		setTitleText(R.string.nickname);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace is trimmed before the length checks, so "  a " counts as one
				// character and gets the second message.
				String nick_name = nick_name_input.getText().toString().trim();
				if (nick_name != null) {
					// Two or more characters are returned under "nick_name" with RESULT_OK;
					// nothing is written to the database here.
					if (nick_name.length() >= 2) {
						Intent intent = new Intent();
						intent.putExtra("nick_name", nick_name);
						setResult(RESULT_OK, intent);
						finish();
					} else if (nick_name.length() == 0) {
						Toast.makeText(UserInfoNameActivity.this,
								R.string.nickname_message1, Toast.LENGTH_SHORT)
								.show();
					} else if (nick_name.length() == 1) {
						Toast.makeText(UserInfoNameActivity.this,
								R.string.nickname_message2, Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});

		initView();
	}

	private void initView() {
		nick_name_input = (EditText) findViewById(R.id.nick_name_input);
		// Pre-fills the field only when a profile and a nickname exist, and places the cursor
		// after the last character.
		if (info != null && info.getNickname() != null) {
			nick_name_input.setText(info.getNickname());
			nick_name_input.setSelection(info.getNickname().length());
		}
	}
}
