/*
 * Collects one lipid reading, a date-time and an optional remark, and posts them as a JSON record
 * to the remote service. A text watcher keeps `value` between 0 and 10 as the user types, and a
 * second watcher mirrors the trimmed remark into `comment`. Tapping the date label opens
 * SelectDateActivity, and onActivityResult writes the picked text back into the label. Save runs
 * checkData, disables the save button and calls saveData. On success the returned record is cached
 * through MonitorDBHelper and the activity finishes with RESULT_OK; an error or a rejection
 * re-enables the button.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.LipidRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LipidRecordAddActivity extends BaseActivity{

	/**
	 * The same pattern formats the initial label in initData and parses the label back in
	 * saveData, so a label that doesn't match it makes saveData fall back to the current time.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private InputMethodManager im;
	private EditText lipid_value;
	/**
	 * Last parsed reading, written only by the value field's watcher; it is 0.0 while the field is
	 * empty or unparsable, and checkData rejects that.
	 */
	private double value = 0.0;
	private EditText tex_remarks;
	private TextView tex_date;
	/**
	 * Seconds since the epoch, taken as milliseconds divided by 1000; for example 90,061,500 ms
	 * gives 90,061.
	 */
	private long reported_time;
	private String dateVal;
	private String comment;
	public static final int ADD_SIGN = 3;
	/**
	 * Read from the launching intent, with 0 when the extra is absent, and used as the key when
	 * the saved record is cached locally.
	 */
	private int monitor_id;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.lipid_record_add_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setTitleText(R.string.lipid_records);
		setTitleLeftBtn(R.string.back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the request so a second tap cannot post a
				// duplicate; onError and the rejected branch of onEnd turn it back on.
				if (checkData()) {
					right_btn.setEnabled(false);
					saveData();
					hideSoftInput();
				}
			}
		});
		// initData must run before initView, because initView copies dateVal into the date label.
		initData();
		initView();
	}

	private void initData() {
		Date currentDate = new Date();
		reported_time = currentDate.getTime() / 1000;
		dateVal = sdf.format(currentDate);
		monitor_id = getIntent().getIntExtra("monitor_id", 0);
	}

	private boolean checkData() {
		boolean mark = true;

		// The reading must lie in (0, 10]; for example an empty field leaves value at 0.0 and is
		// rejected here.
		if (value <= 0 || value > 10) {
			mToast("请输入正常血脂范围值");
			// Focus and the caret move to the end of the value field so the user can correct the
			// entry at once.
			lipid_value.setFocusable(true);
			lipid_value.requestFocus();
			lipid_value.setSelection(lipid_value.getText().length());
			return false;
		}
		return mark;
	}

	private void initView() {
		lipid_value = (EditText) findViewById(R.id.lipid_value);
		lipid_value.setSelection(lipid_value.getText().length());
		lipid_value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Out-of-range input is rewritten in place; for example "12.5" becomes value
					// 10.0 and the text "10.0". That setText fires this watcher again, but "10.0"
					// is in range, so the recursion stops after one pass.
					value = Double.parseDouble(lipid_value.getText().toString()
							.trim());
					if (value > 10) {// 血脂大于10.0mmol/L
						value = 10.0;
						lipid_value.setText(value + "");
						lipid_value.setSelection(lipid_value.getText().length());
					} else if (value < 0) {
						value = 0.0;
						lipid_value.setText(value + "");
						lipid_value.setSelection(lipid_value.getText().length());
					}
				} catch (NumberFormatException e) {
					// Text such as "" or "." cannot be parsed, so value drops to 0.0 and the field
					// text is left as typed.
					value = 0.0;
				}
			}
		});
		tex_date = (TextView) findViewById(R.id.tex_date);
		tex_date.setText(dateVal);
		tex_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectDateActivity.class);
				// The current date text is handed to the picker, and its answer comes back through
				// onActivityResult under the same request code.
				intent.putExtra("value", dateVal);

				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		tex_remarks = (EditText) findViewById(R.id.tex_remarks);

		tex_remarks.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// comment stays null until the user types a remark. org.json's put removes a key
				// whose value is null, so in that case the request carries no "comment" key.
				comment = tex_remarks.getText().toString().trim();
			}
		});

		tex_remarks.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops an enclosing scrolling parent from taking the remark field's drag
				// gestures; returning false still lets the EditText handle the touch normally.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		lipid_value.requestFocus();
	}

	private void mToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 保存数据
	 */
	private void saveData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int finish, int total) {

			}

			@Override
			public void onError(HttpError httpError) {
				// Re-enabling the button allows a retry; a toast appears only for error code 101.
				right_btn.setEnabled(true);
				if (httpError != null
						&& httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = result.getJsonObject();
					String message = jsonObjectProxy
							.getStringOrNull("message");
					int success = jsonObjectProxy
							.getIntOrNull("success");
					// A success value of 0 means the server accepted the record. Any other value
					// re-enables the button and shows the server's message.
					if (0 == success) {
						JSONObjectProxy data = jsonObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							// The data object is mapped to a LipidRecord and then serialised again
							// with HTML escaping turned off, so characters such as < or = stay
							// literal in the JSON string cached for this patient and monitor_id.
							LipidRecord record = gson.fromJson(
									data.toString(),
									new TypeToken<LipidRecord>() {
									}.getType());
							if (record != null) {
								GsonBuilder gb = new GsonBuilder();
								gb.disableHtmlEscaping();
								Gson gson1 = gb.create();
								// This local value shadows the reading field; it holds the
								// record's JSON text.
								String value = gson1.toJson(record);
								MonitorDBHelper.updateMeasureValue(
										getPatient_id(), LipidRecordAddActivity.this.monitor_id,value,
										getCurrentActivity());
								Intent intent = new Intent();
								// RESULT_OK tells the calling screen that a record was added.
								setResult(RESULT_OK, intent);
								finish();
							}

						}

					} else {
						right_btn.setEnabled(true);
						mToast(message);
					}
				}

			}

		};

		JSONObject params = new JSONObject();
		JSONObject inputJsonObj = new JSONObject();
		try {

			// The date is parsed again from the label at send time, so a date picked after
			// initData is the one sent. If the label cannot be parsed, the current time is used
			// instead.
			String date = tex_date.getText().toString().trim();
			try {
				Date datess = sdf.parse(date);
				reported_time = datess.getTime() / 1000;
			} catch (ParseException e) {
				Date currentDate = new Date();
				reported_time = currentDate.getTime() / 1000;
				e.printStackTrace();
			}
			// Payload shape: {"record":{"hdlc":value,"reported_time":seconds,"comment":text}}.
			inputJsonObj.put("hdlc", value);
			inputJsonObj.put("reported_time", reported_time);
			inputJsonObj.put("comment", comment);
			params.put("record", inputJsonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A progress indicator is shown while the request runs.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting
				.setFunctionId("blood_fats");
		httpSetting.setUrl("https://api.records-service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(params.toString());
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == SelectDateActivity.SelectDateRequestCode) {
			// Both dateVal and the label are updated, because saveData reads the label and the
			// next picker launch reads dateVal.
			dateVal = data.getStringExtra("value");
			tex_date.setText(dateVal);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// The keyboard is hidden on pause and again on destroy, so it does not stay open over the
		// next screen.
		hideSoftInput();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		hideSoftInput();
		super.onDestroy();
	}

	private void hideSoftInput() {
		// Nothing is done when the window's soft-input mode is already hidden, or when no view has
		// focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

}
