/*
 * Shows one glucose reading passed in through the launching intent and lets the user confirm or
 * correct its meal-time slot, edit its remark, or delete it. init reads the record, binds the
 * views and fills them, and installs the save button only when a record is present; save picks
 * between two update requests by the record's confirmed flag. Slot changes go through a popup list
 * that writes both timeSlot and the label shown in tex_time_select, and both are read later when
 * building the request body and when returning results. Each successful update or delete ends the
 * screen with RESULT_OK and an "option" extra telling the caller which it was.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.bean.GlucoseTipMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖记录详情页面
 */
public class GlucoseRecordDetailsActivity extends BaseActivity {
	/**
	 * Deserialized from the "GLUCOSE_RECORD" extra. If it is null, initData fills nothing and no
	 * save button is added.
	 */
	private GlucoseRecord record;
	/**
	 * Format handed to record.getTimeStamp for the date label, giving year-month-day hour:minute.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private LinearLayout line_time;
	private RelativeLayout rel_high_logo;
	private TextView tex_high_logo;
	private TextView tex_time_select;
	private TextView tex_date;
	private EditText tex_remarks;
	private TextView tex_warning;
	private Button delete;
	private TextView glucose_source, tex_tips, tex_go_mall;
	/**
	 * Slot labels indexed by type code 0 to 7, in the same order as convertType. This lets a popup
	 * position double as the type code sent to the server.
	 */
	private String[] time = { "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后",
			"睡前", "凌晨" };

	private ListView listView;
	private LinearLayout pop;
	private PopupWindow popupWindow;
	/**
	 * Selected slot code. initData overwrites it with the record's type, and a popup click
	 * overwrites it with the clicked position. It is sent as "type" when the slot changed and
	 * returned as "time_domain_id".
	 */
	private int timeSlot = 1;
	private InputMethodManager manager;// 键盘管理

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.glucose_record_details_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setTitleText(R.string.glucose_records);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				finish();
			}
		});
		// Order matters: initExtra must set record before initData reads it, and initView must
		// bind the views before initData writes to them.
		initExtra();
		initView();
		initData();
		if (record != null) {
			setTitleBtnRight(R.string.save, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideKeyboard();
					// A confirmed value of 0 is the only case where initData enables the slot
					// picker, so that case goes through updateState, which can send a new slot.
					// Any other value sends just the remark.
					if (record.getConfirmed() == 0) {
						updateState();
					} else {
						updateComment();
					}
				}
			});
		}
	}

	private void initExtra() {
		Intent intent = getIntent();
		record = (GlucoseRecord) intent.getSerializableExtra("GLUCOSE_RECORD");
	}

	private void initView() {
		// Keeps the keyboard closed on entry. hideKeyboard compares the window's soft input mode
		// against this same value.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		rel_high_logo = (RelativeLayout) findViewById(R.id.rel_high_logo);
		tex_high_logo = (TextView) findViewById(R.id.tex_high_logo);
		tex_time_select = (TextView) findViewById(R.id.tex_time_select);
		line_time = (LinearLayout) findViewById(R.id.line_time);
		tex_date = (TextView) findViewById(R.id.tex_date);
		tex_remarks = (EditText) findViewById(R.id.tex_remarks);
		tex_remarks.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent scroll containers from intercepting the gesture, so a long remark
				// scrolls inside the box. Returning false lets the EditText still handle the touch
				// itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		tex_warning = (TextView) findViewById(R.id.tex_warning);
		glucose_source = (TextView) findViewById(R.id.glucose_source);
		tex_tips = (TextView) findViewById(R.id.tex_tips);
		tex_go_mall = (TextView) findViewById(R.id.tex_go_mall);
		tex_go_mall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转商城
				Intent intent = new Intent(getCurrentActivity(),
						WebViewActivity.class);
				intent.putExtra("url",
						"https://ec.example/mall/activities/glucose_meter");
				intent.putExtra("fromMall", true);
				startActivity(intent);
			}
		});
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog();
			}
		});

	}

	private void initData() {
		if (record != null) {
			tex_high_logo.setText(String.valueOf(record.getValue()));
			// Level 3 is the normal band: for example, level 5 gets the high circle, level 1 the
			// low circle, and exactly 3 the normal circle.
			if (record.getLevel() > 3) {
				rel_high_logo.setBackgroundResource(R.drawable.high_level_circle);
			} else if (record.getLevel() < 3) {
				rel_high_logo.setBackgroundResource(R.drawable.low_level_circle);
			} else {
				rel_high_logo
						.setBackgroundResource(R.drawable.normal_level_circle);
			}
			tex_time_select.setText(convertType(record.getType()));
			// Starts from the record's own type so that saving without touching the picker still
			// has the right code.
			timeSlot = record.getType();
			// Only unconfirmed records get the drop-down arrow and the click handler; for the rest
			// the slot label stays read-only.
			if (record != null && record.getConfirmed() == 0) {
				Drawable d = getResources().getDrawable(R.drawable.arrow_down);
				// Drawables given to setCompoundDrawables need explicit bounds, otherwise they
				// draw with zero size; here they get their intrinsic minimum size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				tex_time_select.setCompoundDrawables(null, null, d, null);
				tex_time_select.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						timeSelect(arg0);
					}
				});
			}
			String datetime = record.getTimeStamp(sdf);
			tex_date.setText(datetime);

			if (record.getComment() != null
					&& !"".equals(record.getComment())) {
				tex_remarks.setText(record.getComment());
			} else {
				tex_remarks.setText("");
			}

			if (record.getSuggestion() != null
					&& !"".equals(record.getSuggestion())) {
				tex_warning.setText(record.getSuggestion());
			} else {
				// Placeholder shown until the server has produced a suggestion, pointing the user
				// at the save button.
				tex_warning.setText("点击“保存”查看指导建议");
			}

            /** 根据记录来源显示 **/
			if (record.getSource() == 0) {
				tex_tips.setVisibility(View.GONE);
				tex_go_mall.setVisibility(View.GONE);
				glucose_source.setText("设备同步");
				Drawable d = getResources().getDrawable(R.drawable.icon_auto);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				glucose_source.setCompoundDrawables(d, null, null, null);
			} else {
				glucose_source.setText("手动输入");
				tex_tips.setVisibility(View.VISIBLE);
				tex_go_mall.setVisibility(View.VISIBLE);
				Drawable d = getResources().getDrawable(R.drawable.edit_icon_gray);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				glucose_source.setCompoundDrawables(d, null, null, null);
			}
		}
	}

	/**
	 * Anchors the popup just below the slot label. A label at screen position (40, 300) with
	 * height 60 puts the popup's top-left corner at (40, 360).
	 */
	public void timeSelect(View v) {
		int[] l = new int[2];
		tex_time_select.getLocationOnScreen(l);

		int x = l[0];
		int y = l[1]+tex_time_select.getHeight();
		showPopupWindow(x,y);
	}

	/**
	 * Builds a fresh popup on every tap. The clicked position becomes timeSlot, so the order of
	 * time must keep matching the codes in convertType.
	 */
	public void showPopupWindow(int x,int y) {

		pop = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_popwindow, null);
		listView = (ListView) pop.findViewById(R.id.lv_dialog);
		listView.setAdapter(new ArrayAdapter(this,
				R.layout.dialog_popwindow_text, R.id.tv_text, time));
		popupWindow = new PopupWindow(this);
		// PopupWindow needs a background set for outside touches to dismiss it together with
		// setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is one third of the display width.
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
		// Must run after setAdapter, because listviewHeight measures a row produced by the list's
		// adapter.
		popupWindow.setHeight(listviewHeight());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(pop);
		popupWindow.showAtLocation(tex_time_select, Gravity.TOP | Gravity.LEFT, x, y);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the clicked row position, 0 to 7, which is used directly as the type
				// code.
				timeSlot = arg2;
				tex_time_select.setText(time[arg2]);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	/**
	 * Maps a type code to its label, with a fallback label for any code outside 0 to 7.
	 * updateState compares this label with the shown label to tell whether the slot changed.
	 */
	private String convertType(int tyoe){
        String result;
        switch (tyoe) {
            case 0:
                result = "空腹";
                break;
            case 1:
                result = "早餐后";
                break;
            case 2:
                result = "午餐前";
                break;
            case 3:
                result = "午餐后";
                break;
            case 4:
                result = "晚餐前";
                break;
            case 5:
                result = "晚餐后";
                break;
            case 6:
                result = "睡前";
                break;
            case 7:
                result = "凌晨";
                break;
            default:
                result = "随机";
        }
        return result;
    }
	/**
	 * Sizes the popup to fit all labels without scrolling. It measures the first row and
	 * multiplies by the label count: rows of 50 px give 8 × 50 = 400 px. It falls back to 600 when
	 * the list has no adapter.
	 */
	private int listviewHeight() {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		if (adapter == null) {
			totalHeight = 600;
		} else {
			View itemView = adapter.getView(0, null, listView);
			// Zero specs mean MeasureSpec.UNSPECIFIED, so the row reports its natural height.
			itemView.measure(0, 0);
			int height = itemView.getMeasuredHeight();
			totalHeight = height * time.length;
		}
		return totalHeight;
	}

	/**
	 * Sends the remark and a slot confirmation for an unconfirmed record. On success, the "data"
	 * object is parsed by Gson into a GlucoseTipMessage and opened in the analysis screen under
	 * request code 111, whose result onActivityResult handles.
	 */
	private void updateState() {
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					String message = object.getStringOrNull("message");
					// A "success" value of 0 means the call worked; any other value shows the
					// server's message instead.
					int success = object.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = object
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							GlucoseTipMessage tip = gson.fromJson(
									data.toString(),
									new TypeToken<GlucoseTipMessage>() {
									}.getType());
							if (tip != null) {
								Intent intent = new Intent(
										getCurrentActivity(),
										GlucoseRecordAnalysisActivity.class);
								intent.putExtra("glucose_tip", tip);
								startActivityForResult(intent, 111);
							}
						}
					} else {
						mToast(message);
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 produces a network toast; other errors pass silently.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();
		try {
			if (tex_remarks.getText() != null) {
				subjsonobject.put("comment", tex_remarks.getText().toString()
						.trim());
			}
			// If the shown label still equals the original type's label, the slot is confirmed
			// as-is with confirmed 1. Otherwise confirmed 2 is sent with the new type. For
			// example, a type-1 record where the user picks position 2 sends confirmed 2 and type
			// 2.
			if (convertType(record.getType()).equals(tex_time_select
					.getText().toString().trim())) {
				subjsonobject.put("confirmed", 1);
				mainjsonobject.put("record", subjsonobject);
			} else {
				subjsonobject.put("confirmed", 2);
				subjsonobject.put("type", timeSlot);
				mainjsonobject.put("record", subjsonobject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Asks the HttpTask to show its progress bar while the request runs.
		task.setShow_progressbar(true);
		HttpSetting setting = new HttpSetting();
		if (record != null) {
			// The record id goes into the request path, and the request is only sent when a record
			// exists.
			setting.setFunctionId("records/" + record.getId());
			setting.setUrl("https://work.example/api/v4/");
			setting.setType(ConstHttpProp.TYPE_JSON);
			setting.setJsonParams(mainjsonobject.toString());
			setting.setHttp_type(3);
			task.executes(setting);
		}
	}

	/**
	 * Used for records whose slot is already confirmed. It sends only the trimmed remark to the
	 * record's comment path. On success it returns "UPDATE" and finishes without opening the
	 * analysis screen.
	 */
	private void updateComment() {
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					String message = object.getStringOrNull("message");
					int success = object.getIntOrNull("success");
					if (success == 0) {
						mToast("更新备注成功");
						Intent intent = new Intent();
						intent.putExtra("option", "UPDATE");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						mToast(message);
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		JSONObject mainjsonobject = new JSONObject();
		try {
			if (tex_remarks.getText() != null) {
				mainjsonobject.put("comment", tex_remarks.getText().toString()
						.trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setShow_progressbar(true);
		HttpSetting setting = new HttpSetting();
		if (record != null) {
			setting.setFunctionId("records/" + record.getId() + "/comment");
			setting.setUrl("https://work.example/api/v4/");
			setting.setType(ConstHttpProp.TYPE_JSON);
			setting.setJsonParams(mainjsonobject.toString());
			setting.setHttp_type(3);
			task.executes(setting);
		}
	}

	/**
	 * Short toast on this activity, used for server messages and success notices.
	 */
	private void mToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The custom dialog_layout replaces the dialog's window content after show(). Its OK button
	 * triggers deletion of the current record and cancle only dismisses.
	 */
	private void showDeleteDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除当前记录？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteGlucose(record);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and keyboard input, and the next
		// line asks for the keyboard to be visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Deletes by sending the same record-update body shape as updateState, with confirmed set to
	 * 3. On a success value of 0 it returns "DELETE" to the caller and finishes; otherwise it
	 * shows the server message.
	 */
	public void deleteGlucose(GlucoseRecord glucoseRecord) {
		JSONObject mainjsonobject = new JSONObject();
		JSONObject subjsonobject = new JSONObject();
		try {
			subjsonobject.put("confirmed", 3);
			mainjsonobject.put("record", subjsonobject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						mToast("删除成功！");
						Intent intent = new Intent();
						intent.putExtra("option", "DELETE");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						mToast(message);
					}
				}
			}

			@Override
			public void onError(HttpError error) {

			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/records/" + glucoseRecord.getId());
		setting.setUrl("https://work.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(mainjsonobject.toString());
		setting.setHttp_type(3);
		task.executes(setting);
	}

	/**
	 * Hides the keyboard only when the window's soft input mode differs from the hidden state set
	 * in initView and some view has focus to supply a window token.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A RESULT_OK coming back from the analysis screen (request 111) forwards the shown slot
	 * label, timeSlot and "UPDATE" to this screen's caller, then finishes so the caller sees the
	 * confirmed slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 111) {
			Intent intent = new Intent();
			intent.putExtra("time_domain", tex_time_select.getText().toString()
					.trim());
			intent.putExtra("time_domain_id", timeSlot);
			intent.putExtra("option", "UPDATE");
			setResult(RESULT_OK, intent);
			finish();
		}
		// The superclass still receives every result, including ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
