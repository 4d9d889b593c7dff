/*
 * Edits a free-text relation name: the field is prefilled from the "check_role" extra with the
 * cursor at its end, and save returns the trimmed text as "role_name" with RESULT_OK. The back
 * button finishes without calling setResult, so the caller receives a cancel.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.garlalin.BaseActivity;
import com.garlalin.R;

public class RelationInputActivity extends BaseActivity{
	private EditText relation_input;
	private String relaion;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.relation_input_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		relaion =getIntent().getStringExtra("check_role");
		setTitleText("其他");
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		initView();
	}
	private void initView() {
		relation_input = (EditText) findViewById(R.id.relation_input);
		if(relaion!=null){
			relation_input.setText(relaion);
			relation_input.setSelection(relaion.length());
		}
	}
	private void save() {
		// The trimmed text is returned even when empty; the caller gets "" rather than null.
		relaion =relation_input.getText().toString().trim();
		Intent intent = new Intent ();
		intent.putExtra("role_name",relaion);
		setResult(RESULT_OK, intent);
		finish();
	}
}
