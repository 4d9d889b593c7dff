/*
 * Shows a user's height, weight and physical activity level together with three server-computed
 * figures (standard calory, body mass index and body type label), and lets the user edit and save
 * them. On start it reads the "from" and "to" extras, binds the views and fetches the stored info
 * with a GET request whose callback fills the views and the picker bounds. Each input field opens
 * a picker activity for result, and onActivityResult writes the picked value back with its unit
 * and blanks the figures. "View analysis" posts the current inputs and shows the returned figures
 * without storing them. "Save" posts them, stores flags and the calory value, marks other screens
 * for refresh and navigates according to "to". The isFinish flag is updated by every request
 * outcome and handed back to the caller as the "finish" extra whenever the screen is left with
 * back.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.activity.tool.SelectStringActivity;
import com.garlalin.bean.UserBasicInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.util.regex.Pattern;

public class UserBasicInfoActivity extends BaseActivity {

	/**
	 * BaseActivity hook that supplies the layout whose view ids initView looks up.
	 */
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.user_basic_info_layout);
	}
	private TextView standard_calory;// 标准热量
	private TextView body_mass_index;// 体质指标
	private TextView body_type_index;// 体型指数
	private TextView modify_height;
	private TextView modify_weight;
	private TextView modify_physical_activity;
	private TextView show_analysis;
	/**
	 * Activity-level labels in the order of the codes 0 to 3; putPhysicalActivity and
	 * getPhysicalActivity use the same order, and the string picker receives this array as its
	 * choices.
	 */
	private String[] displays;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to know
	 * which field the returned value belongs to.
	 */
	public final static int height_request = 1;
	public final static int weight_request = 2;
	public final static int physical_activity_request = 3;
	/**
	 * Lower bounds sent to the pickers, filled from the server; a value of zero or less makes the
	 * picker fall back to 140 cm or 25 kg.
	 */
	private int min_height;
	private int min_weight;
	private int default_height;// 身高为空时选择器使用的默认值
	private int default_weight;// 体重为空时选择器使用的默认值
	private String from;// 点击修改基本信息的源头activity
	private String to;// 返回时的目的activity
	/**
	 * Sent back to the caller as the "finish" extra when the user leaves with back; set true when
	 * loading fails or no info exists, false when info was loaded or saved.
	 */
	private boolean isFinish = false;

	/**
	 * initExtra must run before any click handler reads from/to, and initView before getUserInfo,
	 * because the request callback writes into the bound TextViews.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		displays = new String[] { "轻体力活动", "中体力活动", "重体力活动", "卧床" };
		initExtra();
		initView();
		getUserInfo();
		setTitleText(R.string.basic_information);
		// Same logic as the back key in onKeyDown: report isFinish, optionally reopen
		// DietManageActivity, then close.
		setTitleLeftBtn(R.string.back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("finish", isFinish);
				setResult(Activity.RESULT_OK, intent);
				// Only the "DietManageActivity" target gets an explicit start here, with
				// back_to_health_center set; other targets just finish.
				if (to != null && to.equals("DietManageActivity")) {
					Intent intent11 = new Intent(getCurrentActivity(),
							DietManageActivity.class);
					intent11.putExtra("back_to_health_center", true);
					startActivity(intent11);
				}
				finish();
			}
		});
	}

	/**
	 * Either extra is null when the caller did not set it; every later use checks for null before
	 * comparing.
	 */
	private void initExtra() {
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");
	}

	private void initView() {
		standard_calory = (TextView) findViewById(R.id.standard_calory);
		body_mass_index = (TextView) findViewById(R.id.body_mass_index);
		body_type_index = (TextView) findViewById(R.id.body_type_index);
		modify_height = (TextView) findViewById(R.id.modify_height);
		modify_weight = (TextView) findViewById(R.id.modify_weight);
		modify_physical_activity = (TextView) findViewById(R.id.modify_physical_activity);
		show_analysis = (TextView) findViewById(R.id.show_analysis);
		// Digits are stripped out of the displayed text, so "170cm" becomes 170 and "65kg" becomes
		// 65; check() runs first so neither field is empty.
		show_analysis.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check()) {
					int h = Integer.parseInt(Pattern.compile("[^0-9]")
							.matcher(modify_height.getText().toString().trim())
							.replaceAll(""));
					int w = Integer.parseInt(Pattern.compile("[^0-9]")
							.matcher(modify_weight.getText().toString().trim())
							.replaceAll(""));
					// The label shown in the activity field is converted to its code 0 to 3 before
					// being sent.
					int activity = putPhysicalActivity(modify_physical_activity
							.getText().toString().trim());
					getUserInfoAnalysis(h, w, activity);
				}
			}
		});
		// Opens the integer picker with range min..250 cm, starting at the current height or a
		// default when the field is empty.
		modify_height.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectIntegerActivity.class);
				intent.putExtra("name", "height");
				intent.putExtra("unit", "cm");
				intent.putExtra("max", 250);
				// Example: a server min_height of 0 sends 140, while 150 is sent unchanged.
				intent.putExtra("min", min_height > 0 ? min_height : 140);
				int h = 0;
				if (StringUtils.isEmpty(modify_height.getText().toString()
						.trim())) {
					// Fallback chain for an empty field: server default_height if positive,
					// otherwise 170.
					h = default_height > 0 ? default_height : 170;
				} else {
					h = Integer.parseInt(Pattern
							.compile("[^0-9]")
							.matcher(modify_height.getText().toString().trim())
							.replaceAll(""));
				}
				intent.putExtra("value", h);
				startActivityForResult(intent, height_request);
			}
		});
		// Same flow as height, with a range of min..150 kg and fallbacks of 25 for the minimum and
		// 65 for the start value.
		modify_weight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectIntegerActivity.class);
				intent.putExtra("name", "weight");
				intent.putExtra("unit", "kg");
				intent.putExtra("max", 150);
				intent.putExtra("min", min_weight > 0 ? min_weight : 25);
				int w = 0;
				if (StringUtils.isEmpty(modify_weight.getText().toString()
						.trim())) {
					w = default_weight > 0 ? default_weight : 65;
				} else {
					w = Integer.parseInt(Pattern
							.compile("[^0-9]")
							.matcher(modify_weight.getText().toString().trim())
							.replaceAll(""));
				}
				intent.putExtra("value", w);
				startActivityForResult(intent, weight_request);
			}
		});
		// Opens the string picker with all four labels; the current label is preselected, or the
		// first label when the field is empty.
		modify_physical_activity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectStringActivity.class);
				intent.putExtra("name", "physical_activity");
				String activity = "";
				if (StringUtils.isEmpty(modify_physical_activity.getText()
						.toString().trim())) {
					activity = "轻体力活动";
				} else {
					activity = modify_physical_activity.getText().toString()
							.trim();
				}
				intent.putExtra("display", displays);
				intent.putExtra("value", activity);
				startActivityForResult(intent, physical_activity_request);
			}
		});
		// Save uses the same validation and digit parsing as the analysis button, but calls
		// updateInfo, which persists the values.
		setTitleBtnRight(R.string.save, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check()) {
					int h = Integer.parseInt(Pattern.compile("[^0-9]")
							.matcher(modify_height.getText().toString().trim())
							.replaceAll(""));
					int w = Integer.parseInt(Pattern.compile("[^0-9]")
							.matcher(modify_weight.getText().toString().trim())
							.replaceAll(""));
					int activity = putPhysicalActivity(modify_physical_activity
							.getText().toString().trim());
					updateInfo(h, w, activity);
				}
			}
		});
	}

	/**
	 * Checks height, weight, then activity; only the first empty field gets a toast, and true is
	 * returned only when all three have text.
	 */
	private boolean check() {
		boolean result = false;
		if (StringUtils.isEmpty(modify_height.getText().toString().trim())) {
			Toast.makeText(getCurrentActivity(), "请填写身高！", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(modify_weight.getText().toString().trim())) {
			Toast.makeText(getCurrentActivity(), "请填写体重！", Toast.LENGTH_SHORT)
					.show();
		} else if (StringUtils.isEmpty(modify_physical_activity.getText()
				.toString().trim())) {
			Toast.makeText(getCurrentActivity(), "请填写活动！", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Returns 0 for null or empty input and for text without digits; "65kg" gives 65, "kg" gives
	 * 0.
	 */
	private int getNumber(String origin) {
		int result = 0;
		if (!StringUtils.isEmpty(origin)) {
			String substr = Pattern.compile("[^0-9]").matcher(origin)
					.replaceAll("");
			if (!StringUtils.isEmpty(substr)) {
				result = Integer.parseInt(substr);
			}
		}
		return result;
	}

	/**
	 * Only RESULT_OK results are applied; a cancelled picker leaves the field as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case height_request:
				// A missing "value" extra yields 0, which would be shown as "0cm".
				int value = data.getIntExtra("value", 0);
				modify_height.setText(value + "cm");
				// Once all three inputs are filled, the figures no longer match them, so they are
				// reset to "--" until analysis or save returns new ones.
				if (!StringUtils.isEmpty(modify_weight.getText())
						&& !StringUtils.isEmpty(modify_physical_activity
								.getText())) {
					initAnalaysis();
				}
				break;
			case weight_request:
				int w = data.getIntExtra("value", 0);
				modify_weight.setText(w + "kg");
				if (!StringUtils.isEmpty(modify_height.getText())
						&& !StringUtils.isEmpty(modify_physical_activity
								.getText())) {
					initAnalaysis();
				}
				break;
			case physical_activity_request:
				String activity = data.getStringExtra("value");
				modify_physical_activity.setText(activity);
				if (!StringUtils.isEmpty(modify_height.getText())
						&& !StringUtils.isEmpty(modify_weight.getText())) {
					initAnalaysis();
				}
				break;
			}
		}
	}

	/**
	 * Placeholder text for the three computed figures; the inputs are untouched.
	 */
	private void initAnalaysis() {
		standard_calory.setText("--");
		body_mass_index.setText("--");
		body_type_index.setText("--");
	}

	/**
	 * Same numbers as the inline fallbacks in the picker handlers; applied only when loading fails
	 * with error code 101.
	 */
	private void initDefaultValue() {
		min_height = 140;
		min_weight = 25;
		default_height = 170;
		default_weight = 65;
	}

	// 获取用户信息
	private void getUserInfo() {
		// Loads the stored info; the response's success field selects the branch: 0 complete info,
		// 1 incomplete info, anything else an error.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					if (success == 0) {// 信息完善
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							UserBasicInfo info = gson.fromJson(
									data.toString(),
									new TypeToken<UserBasicInfo>() {
									}.getType());
							if (info != null) {
								// written_user_info is stored as 1 when complete info arrived and
								// as 2 when the server returned no usable info.
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 1)
										.commit();
								// Complete info fills every view and the minimum bounds; if "data"
								// itself is missing under code 0, no view or flag changes.
								min_height = info.getMin_height();
								min_weight = info.getMin_weight();
								modify_height.setText(info.getHeight() + "cm");
								modify_weight.setText(info.getWeight() + "kg");
								modify_physical_activity
										.setText(getPhysicalActivity(info
												.getPhysical_activity()));
								standard_calory.setText(String.valueOf(info
										.getStandard_calory()));
								body_mass_index.setText(String.valueOf(info
										.getBmi()));
								body_type_index.setText(getBmi_index(info
										.getBmi_state()));
								isFinish = false;
							} else {
								isFinish = true;
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 2)
										.commit();
							}
						}
					} else if (success == 1) {// 信息不完善
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							UserBasicInfo info = gson.fromJson(
									data.toString(),
									new TypeToken<UserBasicInfo>() {
									}.getType());
							if (info != null) {
								// Incomplete info shows only a positive height or weight, takes
								// the picker bounds and defaults, and leaves the three figures as
								// they were.
								if (info.getHeight() > 0) {
									modify_height.setText(info.getHeight()
											+ "cm");
								}
								if (info.getWeight() > 0) {
									modify_weight.setText(info.getWeight()
											+ "kg");
								}
								min_height = info.getMin_height();
								min_weight = info.getMin_weight();
								default_height = info.getDefault_height();
								default_weight = info.getDefault_weight();
								isFinish = false;
							} else {
								isFinish = true;
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 2)
										.commit();
							}
						} else {
							isFinish = true;
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("written_user_info", 2).commit();
						}
					} else {// 错误
						// Server error: its message is shown and isFinish is set, but the stored
						// written_user_info is not changed.
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						isFinish = true;
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 produces a toast, sets isFinish and applies the default
				// picker values; other errors change nothing.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					isFinish = true;
					initDefaultValue();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(true);// 显示进度条
		HttpSetting httpSetting = new HttpSetting();
		// GET request with the user id in the query string; http type 1 selects GET.
		httpSetting.setFunctionId("dietrecord/getUserBasicInfo?user_id="
				+ getUser_id());
		httpSetting.setUrl("https://api.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);// get为1，post为2
		httpTask.executes(httpSetting);
	}

	// bmi_state 指数( 0正常 1偏胖 2肥胖 3消瘦)
	private String getBmi_index(int num) {
		return num == 0 ? "正常" : num == 1 ? "偏胖" : num == 2 ? "肥胖" : num == 3 ? "消瘦"
				: "正常";
	}

	/**
	 * Inverse of putPhysicalActivity: code to label, with any out-of-range code shown as the first
	 * label.
	 */
	private String getPhysicalActivity(int num) {
		return num == 0 ? "轻体力活动" : num == 1 ? "中体力活动" : num == 2 ? "重体力活动"
				: num == 3 ? "卧床" : "轻体力活动";
	}

	// pactivity : 0轻体力活动 1中体力活动 2重体力活动 3卧床
	private int setPhysicalActivity(String physical_activity) {
		int result = 0;
		if (!"轻体力活动".equals(physical_activity)) {
			if ("中体力活动".equals(physical_activity)) {
				result = 1;
			} else if ("重体力活动".equals(physical_activity)) {
				result = 2;
			} else if ("卧床".equals(physical_activity)) {
				result = 3;
			}
		}
		return result;
	}

	/**
	 * Label to code in displays order, for example the fourth label gives 3; null or unknown text
	 * gives 0.
	 */
	private int putPhysicalActivity(String physical_activity) {
		int result = 0;
		if (physical_activity != null) {
			if (!physical_activity.equals("轻体力活动")) {
				if (physical_activity.equals("中体力活动")) {
					result = 1;
				} else if (physical_activity.equals("重体力活动")) {
					result = 2;
				} else if (physical_activity.equals("卧床")) {
					result = 3;
				}
			}
		}
		return result;
	}

	// 用户信息调整后点击‘查看分析’调用的接口
	private void getUserInfoAnalysis(int h, int w, int activity) {
		JSONObjectProxy object = new JSONObjectProxy();
		// A failure while building the JSON is only printed; the request is still sent with
		// whatever keys were added.
		try {
			object.put("user_id", getUser_id());
			object.put("height", h);
			object.put("weight", w);
			object.put("physical_activity", activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					if (success == 0) {// 信息完善
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							UserBasicInfo info = gson.fromJson(
									data.toString(),
									new TypeToken<UserBasicInfo>() {
									}.getType());
							if (info != null) {
								standard_calory.setText(String.valueOf(info
										.getStandard_calory()));
								body_mass_index.setText(String.valueOf(info
										.getBmi()));
								body_type_index.setText(String
										.valueOf(getBmi_index(info
												.getBmi_state())));
							}
						} else {
							Toast.makeText(getCurrentActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					} else {// 错误
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(true);// 显示进度条
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("user/userBasicInfoAnalysis");
		httpSetting.setUrl("https://api.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);// get为1，post为2
		httpSetting.setJsonParams(object.toString());
		httpTask.executes(httpSetting);
	}

	// 修改用户信息时点击‘保存’ 调的接口
	private void updateInfo(int height, int weight, int physical_activity) {
		JSONObjectProxy object = new JSONObjectProxy();
		try {
			object.put("user_id", getUser_id());
			object.put("height", height);
			object.put("weight", weight);
			object.put("physical_activity", physical_activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy
							.getStringOrNull("message");
					if (success == 0) {
						// written_user_info is set to 1 as soon as the server reports success,
						// before the returned data is checked.
						getCurrentActivity()
								.getSharedPreferences("androidClient",
										Context.MODE_PRIVATE).edit()
								.putInt("written_user_info", 1).commit();
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							UserBasicInfo info = gson.fromJson(
									data.toString(),
									new TypeToken<UserBasicInfo>() {
									}.getType());
							if (info != null) {
								modify_height.setText(String.valueOf(info
										.getHeight()) + "cm");
								modify_weight.setText(String.valueOf(info
										.getWeight()) + "kg");
								modify_physical_activity
										.setText(getPhysicalActivity(info
												.getPhysical_activity()));
								standard_calory.setText(String.valueOf(info
										.getStandard_calory()));
								// standard_calory is stored in the same preferences so other
								// screens can read it without a request.
								getSharedPreferences("androidClient",
										Context.MODE_PRIVATE)
										.edit()
										.putInt("standard_calory",
												info.getStandard_calory())
										.commit();
								body_mass_index.setText(String.valueOf(info
										.getBmi()));
								body_type_index.setText(String
										.valueOf(getBmi_index(info
												.getBmi_state())));
								Toast.makeText(getCurrentActivity(), "信息保存成功！",
										Toast.LENGTH_SHORT).show();
								// Diet recommendations are always marked for refresh; the plan or
								// food home cache flag is added only when the screen was opened
								// from that activity.
								DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshDietaryRecommendations, "YES");

								if (from != null) {
									if (from.equals("DietPlanActivity")) {
										DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshDietPlan,
												"YES");
									} else if (from.equals("DietHomeActivity")) {
										DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome,
												"YES");
									}
								}
								isFinish = false;
								// The matching "to" activity is started before finish; with "to"
								// null or unmatched the screen just finishes, and no result is set
								// on this path.
								if (to != null
										&& to.equals("DietManageActivity")) {
									Intent intent1 = new Intent(
											getCurrentActivity(),
											DietManageActivity.class);
									intent1.putExtra("back_to_health_center",
											true);
									startActivity(intent1);
								} else if (to != null
										&& to.equals("DietPlanActivity")) {
									Intent intent1 = new Intent(
											getCurrentActivity(),
											DietPlanActivity.class);
									startActivity(intent1);
								} else if (to != null
										&& to.equals("DietHomeActivity")) {
									Intent intent1 = new Intent(
											getCurrentActivity(),
											DietHomeActivity.class);
									startActivity(intent1);
								}
								finish();
							} else {
								// With no returned info the screen stays open and isFinish stays
								// false.
								isFinish = false;
							}
						} else {
							isFinish = false;
						}
					} else {
						// A non-zero success code shows the server message and sets isFinish,
						// leaving the screen open.
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
						isFinish = true;
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(true);// 显示进度条
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("dietrecord/addUserBasicInfo");
		httpSetting.setUrl("https://api.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);// get为1，post为2
		httpSetting.setJsonParams(object.toString());
		httpTask.executes(httpSetting);
	}

	/**
	 * The back key repeats the title back button's steps and is consumed; every other key goes to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("finish", isFinish);
			setResult(Activity.RESULT_OK, intent);
			if (to != null && to.equals("DietManageActivity")) {
				Intent intent11 = new Intent(getCurrentActivity(),
						DietManageActivity.class);
				intent11.putExtra("back_to_health_center", true);
				startActivity(intent11);
			}
			finish();
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
