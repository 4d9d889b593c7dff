/*
 * Builds the health-center tab as a vertical stack of cards inside multi_devices. setMonitorView
 * rebuilds the stack from scratch on every onResume and on any RESULT_OK that reaches
 * onActivityResult. Each rebuild adds a diet card, then one card per stored monitor of type
 * glucose, blood_fat, new_respirator, hypertension or body_fat, then a pedometer card, reading
 * values from local databases, the "androidClient" SharedPreferences and cached JSON. Card taps
 * lead to record, input, binding or login screens and remove that card's marker from the
 * second-tab tip record. Three HttpTask requests fill gaps asynchronously: today's diet calories,
 * diet-program participation, and the body-fat profile held in weightUser.
 */
package com.garlalin.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.AddBloodPressureActivity;
import com.garlalin.activity.AddSleepBreathActivity;
import com.garlalin.activity.BloodPressureActivity;
import com.garlalin.activity.CaseListActivity;
import com.garlalin.activity.DeviceBindPreActivity;
import com.garlalin.activity.DietManageActivity;
import com.garlalin.activity.GlucoseRecordActivity;
import com.garlalin.activity.GlucoseRecordAddActivity;
import com.garlalin.activity.HealthContentActivity;
import com.garlalin.activity.HealthRecordsActivity;
import com.garlalin.activity.LipidRecordActivity;
import com.garlalin.activity.LipidRecordAddActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.MedicationSolutionActivity;
import com.garlalin.activity.MonitorListActivity;
import com.garlalin.activity.ParticipateActivity;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.activity.SetRmindersActivity;
import com.garlalin.activity.SleepBreathListActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.WeightInfoActivity;
import com.garlalin.activity.WeightInputActivity;
import com.garlalin.activity.WeightMeasureActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.BloodPressureInfo;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.FoodRecordInfo;
import com.garlalin.bean.GlucoseInfo;
import com.garlalin.bean.LipidRecord;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.bean.TipInfo;
import com.garlalin.bean.WeightInfo;
import com.garlalin.bean.WeightUser;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.server.PedometerService;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 健康
 * 
 */
public class HealthCenterFragment extends BaseFragment {
	/**
	 * Body-fat profile set by loadWeightUser, either from the "WEIGHT_USER" preference JSON or
	 * later from the profile response. It stays null until one of these succeeds, and every
	 * weight-card click treats null as an incomplete profile.
	 */
	private WeightUser weightUser = null;
	/**
	 * Request codes for startActivityForResult when device binding is opened. onActivityResult
	 * does not read them, so either one coming back with RESULT_OK triggers the same full rebuild.
	 */
	private static final int BLOOD_PRESSURE = 1;
	private static final int GLUCOMETER = 2;
	/**
	 * Container that receives every card and divider line. It is cleared at the start of each
	 * setMonitorView, so resumes never duplicate cards.
	 */
	private LinearLayout multi_devices;
	private TextView health_records, medication_management, case_upload;
	/**
	 * Cleared while loadParticipateStatue has a request in flight and set again in both its onEnd
	 * and onError, so repeated taps on the diet card do not start a second request. The view-more
	 * link does not check it.
	 */
	private boolean can_diet = true;
	private int sdk;

	/**
	 * Reset only by the tips dialog's skip button. That dialog cannot be cancelled, so this flag
	 * stays false exactly while the dialog is open.
	 */
	private boolean jibu_tips_click = true;// 防止计步提示对话框重复弹出

	// 智能设备提醒
	private TipInfo tipInfo;

	/**
	 * Inflates the layout without attaching it to the container and records the host as a
	 * FrameActivity. Every later getCurrentActivity() call relies on this step, and the cast
	 * throws ClassCastException under any other activity type.
	 */
	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.health_center_layout, container,
				false);
		setCurrentActivity((FrameActivity) getActivity());
		return view;
	}

	/**
	 * Sets the title, makes the right title button open the monitor list, and wires the three
	 * fixed entry links. Cards are not built here; onResume builds them.
	 */
	@Override
	protected void init(View view, Bundle savedInstanceState) {
		setPageTitle(R.string.health_center);
		setTitleBtnRight(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						MonitorListActivity.class);
				startActivity(intent);
			}
		});
		sdk = android.os.Build.VERSION.SDK_INT;
		initView(view);
	}

	/**
	 * 设置标题栏右边Button
	 * 
	 * @param listener
	 *            ：监听事件
	 */

	public void setTitleBtnRight(View.OnClickListener listener) {
		// Makes the button visible and labels it before attaching the listener. Calling this again
		// only replaces the listener.
		btnTitleRight.setVisibility(View.VISIBLE);
		btnTitleRight.setText("监测");
		btnTitleRight.setOnClickListener(listener);
	}

	/**
	 * Rebuilding here means values saved by the record, input and binding screens appear as soon
	 * as the user returns to this tab.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMonitorView();
	}

	/**
	 * Looks up the fixed entries that sit outside multi_devices, so the card rebuild in
	 * setMonitorView never touches them.
	 */
	private void initView(View view) {
		multi_devices = (LinearLayout) view.findViewById(R.id.multi_devices);
		health_records = (TextView) view.findViewById(R.id.health_records);
		medication_management = (TextView) view
				.findViewById(R.id.medication_management);
		case_upload = (TextView) view.findViewById(R.id.case_upload);
		health_records.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						HealthRecordsActivity.class);
				startActivity(intent);
			}
		});
		medication_management.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						MedicationSolutionActivity.class);
				startActivity(intent);
			}
		});
		case_upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						CaseListActivity.class);
				startActivity(intent);
			}
		});
	}

	// 更新监测
	private void setMonitorView() {
		// Re-read on every rebuild. Its tip_value holds semicolon-terminated markers such as
		// "glucose;lipid;", and each card shows its new-record badge while its own marker is
		// present.
		tipInfo = TipDBHelper.getTip(getCurrentActivity().getPatient_id(),
				TipDBHelper.SECOND_TAB_TIP, getCurrentActivity());
		// Clearing first fixes the order: the diet card with its divider, then monitor cards in
		// the order MonitorDBHelper returns them, then the pedometer card and its divider.
		multi_devices.removeAllViews();
		addHealthyDietView();
		List<MonitorInfo> monitorData = MonitorDBHelper.getMonitorList(
				getCurrentActivity().getPatient_id(), getCurrentActivity());
		// With no monitors the loop is skipped and only the diet and pedometer cards appear.
		// Monitor types other than the five handled below add nothing.
		if (monitorData != null && monitorData.size() > 0) {
			for (final MonitorInfo info : monitorData) {
				// Glucose monitor. Besides building the card, the binding state is stored as
				// "isBindGlucoseDevice" with commit(), which writes synchronously before the card
				// is inflated.
				if ("glucose".equals(info.getMonitor_type())) {
					// 将血糖仪是否绑定标识存入sp
					getCurrentActivity()
							.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
							.putBoolean("isBindGlucoseDevice",
									info.isDevice_binded())
							.commit();
					// Captured as a final local so the binding click listener can still use it
					// after this loop iteration ends.
					final int device_class_id = info.getDevice_class_id();
					// Inflated with a null parent, so the root's layout_ attributes in the XML are
					// dropped and addView supplies default layout params when the card is
					// attached.
					View item_view = LayoutInflater.from(getCurrentActivity())
							.inflate(R.layout.blood_glucose_card_layout, null);
					TextView measure_point = (TextView) item_view
							.findViewById(R.id.measure_point);
					TextView glucose_value = (TextView) item_view
							.findViewById(R.id.glucose_value);
					TextView glucose_unit = (TextView) item_view
							.findViewById(R.id.glucose_unit);
					TextView glucose_date = (TextView) item_view
							.findViewById(R.id.glucose_date);

					TextView blood_glucose_new_record = (TextView) item_view
							.findViewById(R.id.blood_glucose_new_record);
					// The badge shows only while the "glucose;" marker is still in the tip record.
					// The card click below removes that marker.
					if (tipInfo != null && tipInfo.getTip_value() != null
							&& tipInfo.getTip_value().contains("glucose;")) {
						blood_glucose_new_record.setVisibility(View.VISIBLE);
					} else {
						blood_glucose_new_record.setVisibility(View.GONE);
					}

					// last_record is a JSON string of the latest reading. If it is null, parses to
					// null, or holds a value of 0 or less, the measure point and date are hidden,
					// and the value and unit keep their layout text.
					if (info.getLast_record() != null) {

						Gson gson = new Gson();
						GlucoseInfo glucose = gson.fromJson(
								info.getLast_record(),
								new TypeToken<GlucoseInfo>() {
								}.getType());
						if (glucose != null) {
							// A glucose value of 0 or less counts as no reading.
							if (glucose.getValue() > 0) {
								measure_point.setVisibility(View.VISIBLE);
								measure_point.setText(glucose.getAcktype_i18n());
								glucose_value.setText(glucose.getValue() + "");
								glucose_unit.setText(info.getUnit());
								// Timestamps are in seconds. Multiplying by the long 1000L gives
								// the milliseconds Date expects and keeps a value such as
								// 1,600,000,000 × 1000 from wrapping, as it would in int
								// arithmetic. A timestamp of 0 hides the date.
								if (glucose.getTimestamp() > 0) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									String date = sdf.format(new Date(glucose
											.getTimestamp() * 1000L));
									glucose_date.setText(date);
								} else {
									glucose_date.setVisibility(View.GONE);
								}
							} else {
								measure_point.setVisibility(View.GONE);
								glucose_date.setVisibility(View.GONE);
							}
						} else {
							measure_point.setVisibility(View.GONE);
							glucose_date.setVisibility(View.GONE);
						}
					} else {
						measure_point.setVisibility(View.GONE);
						glucose_date.setVisibility(View.GONE);
					}
					TextView glucose_device_name = (TextView) item_view
							.findViewById(R.id.glucose_device_name);
					TextView glucose_input_value = (TextView) item_view
							.findViewById(R.id.glucose_input_value);
					TextView add_glucose_device = (TextView) item_view
							.findViewById(R.id.add_glucose_device);
					// Manual entry always opens, whether or not a device is bound. It passes
					// monitor_id so the new value is saved against this monitor.
					glucose_input_value.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getCurrentActivity(),
									GlucoseRecordAddActivity.class);
							intent.putExtra("monitor_id", info.getMonitor_id());
							startActivity(intent);
						}
					});
					// When bound, the side button becomes a buy-test-strips link; when unbound, it
					// opens device binding. In both branches, visitors (isTourists) are sent to
					// login instead.
					if (info.isDevice_binded()) {
						glucose_device_name.setText(info.getDevice_name());
						add_glucose_device.setText("购买试纸");
						add_glucose_device.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 跳转到购买试纸页面
								Intent intent;
								// Checked at click time rather than when the card is built, so a
								// login made after the card was drawn takes effect without a
								// rebuild.
								boolean isTourists = DirectAccessManagerImpl
										.getInstance().isTourists(
												getCurrentActivity());
								if (isTourists) {
									intent = new Intent(getCurrentActivity(),
											LoginActivity.class);
									startActivity(intent);
								} else {
									intent = new Intent(getCurrentActivity(),
											WebViewActivity.class);
									// The page address goes under "url" and fromMall is set to
									// true for WebViewActivity.
									intent.putExtra("url",
											"https://ec.clinicnet.example/mall/activities/test_paper");
									intent.putExtra("fromMall", true);
									startActivity(intent);
								}
							}
						});
					} else {
						glucose_device_name.setText("您尚未绑定智能血糖仪");
						add_glucose_device
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent;
										boolean isTourists = DirectAccessManagerImpl
												.getInstance().isTourists(
														getCurrentActivity());
										if (isTourists) {
											intent = new Intent(
													getCurrentActivity(),
													LoginActivity.class);
											startActivity(intent);
										} else {
											intent = new Intent(
													getCurrentActivity(),
													DeviceBindPreActivity.class);
											intent.putExtra("device_class_id",
													device_class_id);
											// Started for a result, so a successful binding
											// returns through onActivityResult and the rebuilt
											// card shows the device name.
											startActivityForResult(intent,
													GLUCOMETER);
										}
									}
								});
						// Made visible only in the unbound branch. In the bound branch the button
						// keeps the visibility set in the layout.
						add_glucose_device.setVisibility(View.VISIBLE);
					}
					// Removes this card's marker before opening the record list. The tip is
					// re-read here instead of reusing the snapshot from the rebuild, because other
					// cards may have changed it since. Example: "glucose;lipid;" becomes "lipid;"
					// and is saved back with insertTip. "glucose;" becomes empty, so the record is
					// deleted and the host's setStateController(2, 0) is called. When no tip
					// record exists at all, setStateController(2, 0) is also called.
					item_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipInfo = TipDBHelper.getTip(
									getCurrentActivity().getPatient_id(),
									TipDBHelper.SECOND_TAB_TIP,
									getCurrentActivity());
							if (tipInfo != null && tipInfo.getTip_value() != null) {
								if (tipInfo.getTip_value().contains("glucose;")) {
									// Patient id and the second-tab type are set again, so
									// insertTip receives the current patient and type together
									// with the shortened value.
									tipInfo.setPatient_id(getCurrentActivity()
											.getPatient_id());
									tipInfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tipInfo.setTip_value(tipInfo.getTip_value()
											.replace("glucose;", ""));
									// Because of trim(), a value left holding only spaces also
									// counts as empty and leads to deletion.
									if (tipInfo.getTip_value() != null
											&& !tipInfo.getTip_value().trim()
													.equals("")) {
										TipDBHelper.insertTip(tipInfo,
												getCurrentActivity());
									} else {
										tipInfo = null;
										TipDBHelper.delTip(getCurrentActivity()
												.getPatient_id(),
												TipDBHelper.SECOND_TAB_TIP,
												getCurrentActivity());
										getCurrentActivity()
												.setStateController(2, 0);
									}
								}
							} else {
								getCurrentActivity()
										.setStateController(2, 0);
							}
							Intent intent = new Intent(getCurrentActivity(),
									GlucoseRecordActivity.class);
							intent.putExtra("monitor_id", info.getMonitor_id());
							startActivity(intent);
						}
					});
					multi_devices.addView(item_view);
				} else if ("blood_fat".equals(info.getMonitor_type())) {
					// Blood-lipid monitor. It follows the glucose pattern, storing binding state
					// under "isBindLipidDevice" and using the marker "lipid;", but has no
					// device-binding button on its card.
					getCurrentActivity()
							.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
							.putBoolean("isBindLipidDevice",
									info.isDevice_binded())
							.commit();
					View item_view = LayoutInflater.from(getCurrentActivity())
							.inflate(R.layout.blood_lipid_card_layout, null);
					TextView lipid_value = (TextView) item_view
							.findViewById(R.id.lipid_value);
					TextView lipid_unit = (TextView) item_view
							.findViewById(R.id.lipid_unit);
					TextView lipid_date = (TextView) item_view
							.findViewById(R.id.lipid_date);
					
					TextView blood_lipid_new_record = (TextView) item_view
							.findViewById(R.id.blood_lipid_new_record);
					//添加血脂消息提示
					if (tipInfo != null && tipInfo.getTip_value() != null
							&& tipInfo.getTip_value().contains("lipid;")) {
						blood_lipid_new_record.setVisibility(View.VISIBLE);
					} else {
						blood_lipid_new_record.setVisibility(View.GONE);
					}
					
					if (info.getLast_record() != null) {
						Gson gson = new Gson();
						LipidRecord lipid = gson.fromJson(info.getLast_record(),
								new TypeToken<LipidRecord>() {
								}.getType());
						if (lipid != null) {
							// Only HDL-C is shown on the card. A value of 0 or less hides the date
							// and leaves the value and unit at their layout text.
							if(lipid.getHdlc()>0){
								lipid_value.setText(lipid.getHdlc() + "");
								lipid_unit.setText(info.getUnit());
								
								if (lipid.getTimestamp() > 0) {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");
									String date = sdf.format(new Date(lipid
											.getTimestamp() * 1000L));
									lipid_date.setText(date);
								} else {
									lipid_date.setVisibility(View.GONE);
								}
							}else {
								lipid_date.setVisibility(View.GONE);
							}
							
						}else {
							lipid_date.setVisibility(View.GONE);
						}
					}else {
						lipid_date.setVisibility(View.GONE);
					}
					TextView lipid_input_value = (TextView) item_view
							.findViewById(R.id.lipid_input_value);

					lipid_input_value
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getCurrentActivity(),
											LipidRecordAddActivity.class);
									intent.putExtra("monitor_id",
											info.getMonitor_id());
									startActivity(intent);
								}
							});

					// Removes the "lipid;" marker in the same way as the glucose card, then opens
					// the lipid record list for this monitor.
					item_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipInfo = TipDBHelper.getTip(
									getCurrentActivity().getPatient_id(),
									TipDBHelper.SECOND_TAB_TIP,
									getCurrentActivity());
							if (tipInfo != null && tipInfo.getTip_value() != null) {
								if (tipInfo.getTip_value().contains("lipid;")) {
									tipInfo.setPatient_id(getCurrentActivity()
											.getPatient_id());
									tipInfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tipInfo.setTip_value(tipInfo.getTip_value()
											.replace("lipid;", ""));
									if (tipInfo.getTip_value() != null
											&& !tipInfo.getTip_value().trim()
													.equals("")) {
										TipDBHelper.insertTip(tipInfo,
												getCurrentActivity());
									} else {
										tipInfo = null;
										TipDBHelper.delTip(getCurrentActivity()
												.getPatient_id(),
												TipDBHelper.SECOND_TAB_TIP,
												getCurrentActivity());
										getCurrentActivity()
												.setStateController(2, 0);
									}
								}
							} else {
								getCurrentActivity()
										.setStateController(2, 0);
							}
							Intent intent = new Intent(getCurrentActivity(),
									LipidRecordActivity.class);
							intent.putExtra("monitor_id", info.getMonitor_id());
							startActivity(intent);
						}
					});
					multi_devices.addView(item_view);
				} else if ("new_respirator".equals(info.getMonitor_type())) {
					// Sleep-breathing device card. Its binding state is stored as
					// "isBindRespiratorDevice" and its marker is "respirator;".
					getCurrentActivity()
							.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
							.putBoolean("isBindRespiratorDevice",
									info.isDevice_binded())
							.commit();
					final int device_class_id = info.getDevice_class_id();
					View item_view = LayoutInflater.from(getCurrentActivity())
							.inflate(R.layout.respirator_card_layout, null);
					
					
					TextView ahi_value = (TextView) item_view
							.findViewById(R.id.ahi_value);
					TextView use_time_value = (TextView) item_view
							.findViewById(R.id.use_time_value);
					TextView avg_pressure_value = (TextView) item_view
							.findViewById(R.id.avg_pressure_value);
					TextView avg_leakage_value = (TextView) item_view
							.findViewById(R.id.avg_leakage_value);
					TextView respirator_new_record = (TextView) item_view
							.findViewById(R.id.respirator_new_record);
					TextView date_text = (TextView) item_view.findViewById(R.id.date_text);
					if (tipInfo != null && tipInfo.getTip_value() != null
							&& tipInfo.getTip_value().contains("respirator;")) {
						respirator_new_record.setVisibility(View.VISIBLE);
					} else {
						respirator_new_record.setVisibility(View.GONE);
					}
					
					// Unlike the other cards, no value check is made here: any parsed record fills
					// all four figures and the date, with units appended as text ("LPM", "cmH2O",
					// hours). When last_record is null nothing is set, so the layout text stays.
					if (info.getLast_record() != null) {
						
						Gson gson = new Gson();
						SleepBreathRecord sleepBreath = gson.fromJson(
								info.getLast_record(),
								new TypeToken<SleepBreathRecord>() {
								}.getType());
						if (sleepBreath != null) {
							ahi_value.setVisibility(View.VISIBLE);
							ahi_value.setText(sleepBreath.getAhi_avg() + "");
							avg_leakage_value.setText(sleepBreath.getLeak_avg()
									+ "LPM");
							avg_pressure_value
							.setText(sleepBreath.getP_avg() + "cmH2O");
							
							// start_time is treated as seconds like the other timestamps, so it is
							// multiplied by 1000L before formatting as yyyy-MM-dd.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");
							String date = sdf.format(new Date(sleepBreath
									.getStart_time() * 1000L));
							use_time_value.setText(sleepBreath
									.getSingle_use_time() + "小时");
							date_text.setText(date);
						}
					}
					TextView respirator_input_value = (TextView) item_view
							.findViewById(R.id.respirator_input_value);

					respirator_input_value
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getCurrentActivity(),
											AddSleepBreathActivity.class);
									intent.putExtra("monitor_id",
											info.getMonitor_id());
									startActivity(intent);
								}
							});

					// Removes "respirator;" as the other cards do. It then opens the
					// sleep-breathing list with the binding flag under "deviceDind", the monitor
					// id, and the device class id.
					item_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipInfo = TipDBHelper.getTip(
									getCurrentActivity().getPatient_id(),
									TipDBHelper.SECOND_TAB_TIP,
									getCurrentActivity());
							if (tipInfo != null && tipInfo.getTip_value() != null) {
								if (tipInfo.getTip_value().contains("respirator;")) {
									tipInfo.setPatient_id(getCurrentActivity()
											.getPatient_id());
									tipInfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tipInfo.setTip_value(tipInfo.getTip_value()
											.replace("respirator;", ""));
									if (tipInfo.getTip_value() != null
											&& !tipInfo.getTip_value().trim()
													.equals("")) {
										TipDBHelper.insertTip(tipInfo,
												getCurrentActivity());
									} else {
										tipInfo = null;
										TipDBHelper.delTip(getCurrentActivity()
												.getPatient_id(),
												TipDBHelper.SECOND_TAB_TIP,
												getCurrentActivity());
										getCurrentActivity()
												.setStateController(2, 0);
									}
								}
							} else {
								getCurrentActivity()
										.setStateController(2, 0);
							}
							Intent intent = new Intent(getCurrentActivity(),
									SleepBreathListActivity.class);
							intent.putExtra("deviceDind",
									info.isDevice_binded());// 设备是否绑定
							intent.putExtra("monitor_id", info.getMonitor_id());
							intent.putExtra("device_class_id", device_class_id);// 设备id
							startActivity(intent);
						}
					});
					multi_devices.addView(item_view);
				} else if ("hypertension".equals(info.getMonitor_type())) {
					// Blood-pressure card. Unlike the glucose, lipid and respirator cards, its
					// binding state is not written to preferences.
					final int device_class_id = info.getDevice_class_id();
					View item_view = LayoutInflater.from(getCurrentActivity())
							.inflate(R.layout.blood_pressure_card_layout, null);
					TextView pressure_type = (TextView) item_view
							.findViewById(R.id.pressure_type);
					TextView pressure_value = (TextView) item_view
							.findViewById(R.id.pressure_value);
					TextView pressure_unit = (TextView) item_view
							.findViewById(R.id.pressure_unit);
					TextView pressure_date = (TextView) item_view
							.findViewById(R.id.pressure_date);
					TextView blood_pressure_new_record = (TextView) item_view
							.findViewById(R.id.blood_pressure_new_record);
					if (tipInfo != null && tipInfo.getTip_value() != null
							&& tipInfo.getTip_value().contains("hypertension;")) {
						blood_pressure_new_record.setVisibility(View.VISIBLE);
					} else {
						blood_pressure_new_record.setVisibility(View.GONE);
					}
					
					if (info.getLast_record() != null) {
						Gson gson = new Gson();
						BloodPressureInfo bloodPressureInfo = gson
								.fromJson(
										info.getLast_record(),
										new TypeToken<BloodPressureInfo>() {
										}.getType());
						
						// A reading counts only when both diastolic and systolic values are
						// positive. It is shown as systolic over diastolic, e.g. sbp 128 and dbp
						// 82 display as "128/82".
						if (bloodPressureInfo != null && bloodPressureInfo.getDbp() > 0 && bloodPressureInfo.getSbp() > 0) {
							//血压数据有效
							pressure_value.setText(bloodPressureInfo.getSbp()+"/"
									+ bloodPressureInfo
											.getDbp());
							// The measurement-type label is shown only when it is non-blank after
							// trim.
							if (bloodPressureInfo.getAcktype_i18n()!=null&&!"".equals(bloodPressureInfo.getAcktype_i18n().trim())) {
								pressure_type.setVisibility(View.VISIBLE);
								pressure_type
								.setText(bloodPressureInfo.getAcktype_i18n());
							}else {
								pressure_type.setVisibility(View.GONE);
							}

							
							if (bloodPressureInfo.getTimestamp() > 0) {
								pressure_date.setVisibility(View.VISIBLE);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String date = sdf.format(new Date(
										bloodPressureInfo.getTimestamp() * 1000L));
								pressure_date.setText(date);
							} else {
								pressure_date.setVisibility(View.GONE);
							}
						}else{
							pressure_type.setVisibility(View.GONE);
							pressure_date.setVisibility(View.GONE);
						}
						
					}else{
						pressure_type.setVisibility(View.GONE);
						pressure_date.setVisibility(View.GONE);
					}
					TextView pressure_device_name = (TextView) item_view
							.findViewById(R.id.pressure_device_name);
					TextView pressure_input_value = (TextView) item_view
							.findViewById(R.id.pressure_input_value);
					pressure_input_value
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getCurrentActivity(),
											AddBloodPressureActivity.class);
									intent.putExtra("monitor_id",
											info.getMonitor_id());
									startActivity(intent);
								}
							});

					final TextView add_pressure_device = (TextView) item_view
							.findViewById(R.id.add_pressure_device);
					// The binding listener is always attached, but the button is hidden further
					// down when a device is already bound. Visitors are sent to login, as on the
					// glucose card.
					add_pressure_device.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 跳转到设备绑定页面
							Intent intent;
							boolean isTourists = DirectAccessManagerImpl
									.getInstance()
									.isTourists(getCurrentActivity());
							if (isTourists) {
								intent = new Intent(getCurrentActivity(),
										LoginActivity.class);
								startActivity(intent);
							} else {
								intent = new Intent(getCurrentActivity(),
										DeviceBindPreActivity.class);
								intent.putExtra("device_class_id",
										device_class_id);
								startActivityForResult(intent, BLOOD_PRESSURE);
							}
						}
					});
					if (info.isDevice_binded()) {
						pressure_device_name.setText(info.getDevice_name());
						add_pressure_device.setVisibility(View.GONE);
					} else {
						pressure_device_name.setText("您尚未绑定智能血压仪");
						add_pressure_device.setVisibility(View.VISIBLE);
					}

					// Removes the "hypertension;" marker in the same way as the other cards. On
					// the first visit (init_blood_pressure_remind still false) it shows the
					// reminder dialog instead of opening the blood-pressure screen directly.
					item_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipInfo = TipDBHelper.getTip(
									getCurrentActivity().getPatient_id(),
									TipDBHelper.SECOND_TAB_TIP,
									getCurrentActivity());
							if (tipInfo != null && tipInfo.getTip_value() != null) {
								if (tipInfo.getTip_value().contains("hypertension;")) {
									tipInfo.setPatient_id(getCurrentActivity()
											.getPatient_id());
									tipInfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tipInfo.setTip_value(tipInfo.getTip_value()
											.replace("hypertension;", ""));
									if (tipInfo.getTip_value() != null
											&& !tipInfo.getTip_value().trim()
													.equals("")) {
										TipDBHelper.insertTip(tipInfo,
												getCurrentActivity());
									} else {
										TipDBHelper.delTip(getCurrentActivity()
												.getPatient_id(),
												TipDBHelper.SECOND_TAB_TIP,
												getCurrentActivity());

										getCurrentActivity()
												.setStateController(2, 0);
									}
								}
							} else {
								getCurrentActivity()
										.setStateController(2, 0);
							}
							
							if(getBloodPressure()){
								Intent intent = new Intent(getCurrentActivity(),
										BloodPressureActivity.class);
								intent.putExtra("FLAG", "bloodpress");
								startActivity(intent);
							}else {
								showMeasureDialog();
							}
						}
					});
					multi_devices.addView(item_view);
				} else if ("body_fat".equals(info.getMonitor_type())) {
					loadWeightUser();
					View item_view = LayoutInflater.from(getCurrentActivity())
							.inflate(R.layout.weight_card_layout, null);
					TextView weight_value = (TextView) item_view
							.findViewById(R.id.weight_value);
					TextView weight_date = (TextView) item_view
							.findViewById(R.id.weight_date);

					TextView weight_input_value = (TextView) item_view
							.findViewById(R.id.weight_input_value);
					TextView start_measure = (TextView) item_view
							.findViewById(R.id.start_measure);
					
					// Latest stored weight record for the patient id saved in preferences. It is
					// final because the card click passes it, possibly null, to
					// WeightInfoActivity.
					final WeightInfo weightInfo = WeightInfoDB.queryLast(getCurrentActivity(), getStringFromPreference("patient_id"));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					if(weightInfo!=null){
						weight_value.setText(weightInfo.getWeight()+"");
						// Here the timestamp goes straight to format: DateFormat.format(Object)
						// accepts a Number as milliseconds, so this value is read as milliseconds,
						// not the seconds used above. With no record, today's date is shown and
						// the weight keeps its layout text.
						weight_date.setText(sdf.format(weightInfo.getTimestamp()));
					}else {
						weight_date.setText(sdf.format(new Date().getTime()));
					}
					// Manual entry needs a usable profile. Otherwise the profile page opens with
					// fun "/profiles/body_fat" and the title 体脂信息 so the user can complete it.
					weight_input_value
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent;
									if (weightUser != null) {
										// Age and height are stored through (byte) casts in
										// loadWeightUser, so anything above 127 reads back
										// negative; masking with 0xff restores 0..255. For
										// example, height 180 cast to byte is -76, and -76 & 0xff
										// gives 180 again. The profile is accepted for age 10 to
										// 100 and height 100 to 255.
										int age = weightUser
												.getAge() & 0xff;
										int height = weightUser
												.getHeight() & 0xff;
										if (age >= 10 && age <= 100
												&& height >= 100
												&& height <= 255) {
											intent = new Intent(
													getCurrentActivity(),
													WeightInputActivity.class);
											startActivity(intent);
										} else {
											intent = new Intent(
													getCurrentActivity(),
													HealthContentActivity.class);
											intent.putExtra("fun",
													"/profiles/body_fat");
											intent.putExtra("title", "体脂信息");
											startActivity(intent);
										}
									} else {
										intent = new Intent(
												getCurrentActivity(),
												HealthContentActivity.class);
										intent.putExtra("fun",
												"/profiles/body_fat");
										intent.putExtra("title", "体脂信息");
										startActivity(intent);
									}
								}
							});

					// Uses the same profile check plus a platform check. Measuring needs API level
					// 18 (Android 4.3) or higher; below that only a toast appears and nothing
					// opens.
					start_measure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent;
							if (weightUser != null) {
								int age = weightUser
										.getAge() & 0xff;
								int height = weightUser
										.getHeight() & 0xff;

								if (age >= 10 && age <= 100 && height >= 100
										&& height <= 255) {
									if (android.os.Build.VERSION.SDK_INT < 18) {
										Toast.makeText(
												getCurrentActivity(),
												"体脂秤测量需要Android4.3.1及以上版本支持，请升级您的系统",
												Toast.LENGTH_SHORT).show();
									} else {
										intent = new Intent(
												getCurrentActivity(),
												WeightMeasureActivity.class);
										startActivity(intent);
									}
								} else {
									intent = new Intent(getCurrentActivity(),
											HealthContentActivity.class);
									intent.putExtra("fun", "/profiles/body_fat");
									intent.putExtra("title", "体脂信息");
									startActivity(intent);
								}
							} else {
								intent = new Intent(getCurrentActivity(),
										HealthContentActivity.class);
								intent.putExtra("fun", "/profiles/body_fat");
								intent.putExtra("title", "体脂信息");
								startActivity(intent);
							}
						}
					});

					// With a usable profile, the card opens the weight details and passes the last
					// record, possibly null, under "WEIGHT_INFO". Otherwise it opens the profile
					// page.
					item_view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent;
							if (weightUser != null) {
								int age = weightUser
										.getAge() & 0xff;
								int height = weightUser
										.getHeight() & 0xff;
								if (age >= 10 && age <= 100 && height >= 100
										&& height <= 255) {
									intent = new Intent(getCurrentActivity(),
											WeightInfoActivity.class);
									intent.putExtra("WEIGHT_INFO", weightInfo);
									startActivity(intent);
								} else {
									intent = new Intent(getCurrentActivity(),
											HealthContentActivity.class);
									intent.putExtra("fun", "/profiles/body_fat");
									intent.putExtra("title", "体脂信息");
									startActivity(intent);
								}
							} else {
								intent = new Intent(getCurrentActivity(),
										HealthContentActivity.class);
								intent.putExtra("fun", "/profiles/body_fat");
								intent.putExtra("title", "体脂信息");
								startActivity(intent);
							}
						}
					});
					multi_devices.addView(item_view);
				}
			}
		}
		// Added after the loop, so the pedometer card always comes last whatever monitors exist.
		addPedometerView();
	}

	/**
	 * Builds the step card from today's pedometer record, appends a divider, makes sure a record
	 * for today exists, and starts PedometerService. The card and its "more" link share one rule:
	 * the first time per patient a one-off tips dialog is shown, and after that the pedometer
	 * screen opens directly.
	 */
	private void addPedometerView() {
		View item_view = LayoutInflater.from(getCurrentActivity()).inflate(
				R.layout.pedometer_card_layout, null);
		TextView current_pedometer_step = (TextView) item_view
				.findViewById(R.id.current_pedometer_step);
		TextView pedometer_date = (TextView) item_view
				.findViewById(R.id.pedometer_date);
		TextView pedometer_more = (TextView) item_view
				.findViewById(R.id.pedometer_more);
		PedometerUserProfileInfo pedometer_info = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		// With no record for today, the step count and target keep their layout text. A step count
		// of 0 is also left unset.
		if (pedometer_info != null) {
			if (pedometer_info.getCurrent_setp() > 0) {
				// The step count is already an int, so Math.round gives it back unchanged as an
				// int.
				int current_step = Math.round(pedometer_info
						.getCurrent_setp());
				current_pedometer_step.setText(String.valueOf(current_step));
			}
			// The target is stored as a String and must hold a plain integer such as "6000",
			// because Integer.valueOf parses it before it is shown as "今日目标：6000步".
			if (pedometer_info.getTarget_footsteps() != null) {
				TextView target_pedometer_step = (TextView) item_view
						.findViewById(R.id.target_pedometer_step);
				target_pedometer_step.setText("今日目标："
						+ Integer.valueOf(pedometer_info.getTarget_footsteps())
						+ "步");
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		pedometer_date.setText(date);
		item_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getUsePedometerFirst stays true until the dialog's skip button records
				// otherwise. jibu_tips_click drops a second tap while the dialog is already
				// showing.
				if (getUsePedometerFirst()) {
					if (jibu_tips_click) {
						jibu_tips_click = false;
						showPedometerTipsDialog();
					}
				} else {
					Intent intent = new Intent(getCurrentActivity(),
							PedometerActivity.class);
					startActivity(intent);
				}
			}
		});
		pedometer_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUsePedometerFirst()) {
					if (jibu_tips_click) {
						jibu_tips_click = false;
						showPedometerTipsDialog();
					}
				} else {
					Intent intent = new Intent(getCurrentActivity(),
							PedometerActivity.class);
					startActivity(intent);
				}
			}
		});
		multi_devices.addView(item_view);
		// addView has just run, so the count is at least 1 and a 1-pixel, full-width divider in
		// the dividing_line colour is always added.
		if (multi_devices.getChildCount() > 0) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			LinearLayout linearLayout = new LinearLayout(getCurrentActivity());
			linearLayout.setBackgroundColor(getCurrentActivity().getResources()
					.getColor(R.color.dividing_line));
			multi_devices.addView(linearLayout, layoutParams);
		}
		// Read again after the card is built. If no usable record for today exists,
		// initPedometerTable writes a default one that later rebuilds then read.
		PedometerUserProfileInfo info = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		initPedometerTable(info);
		// Started on every rebuild; startService on a service that is already running only
		// delivers another start command. Exceptions are caught and logged, so a failed start does
		// not stop the tab from showing.
		try {
			Intent intent = new Intent(getCurrentActivity(),
					PedometerService.class);
			getCurrentActivity().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Diet card. Energy burned comes from today's pedometer record. Standard and actual intake
	 * come from cached preferences, which checkDiet refreshes when no standard value is cached or
	 * a refresh flag is set.
	 */
	private void addHealthyDietView() {
		View item_view = LayoutInflater.from(getCurrentActivity()).inflate(
				R.layout.healthy_diet_card_layout, null);
		TextView standard_calory = (TextView) item_view
				.findViewById(R.id.standard_calory);
		TextView actual_intake_calory = (TextView) item_view
				.findViewById(R.id.actual_intake_calory);
		TextView consume_energy = (TextView) item_view
				.findViewById(R.id.consume_energy);

		TextView diet_date = (TextView) item_view.findViewById(R.id.diet_date);
		TextView view_more = (TextView) item_view.findViewById(R.id.view_more);
		// 步行消耗多少热量和实际摄入热量

		int current_standard_calory = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getInt("standard_calory", 0);
		// Both cached values default to 0 when never written. A standard value of 0 means no diet
		// figures are cached yet.
		int current_actual_intake_calory = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getInt("actual_intake_calory", 0);
		PedometerUserProfileInfo pedometerInfo = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		// Calories are a double (the default record sets 0.0), so String.valueOf shows them with a
		// decimal part, e.g. "0.0".
		if (pedometerInfo != null) {
			consume_energy
					.setText(String.valueOf(pedometerInfo.getCalories()));
		}

		// Visitors see "--" for both figures. A logged-in user with nothing cached also sees "--"
		// and triggers checkDiet unless written_user_info is 2; checkDiet and goParticipate set 2
		// when no plan exists, so the request is not repeated on every rebuild. Otherwise cached
		// numbers are shown, unless DirectAccessLruCache holds "YES" under refreshEditFoodHome.
		if (DirectAccessManagerImpl.getInstance().isTourists(
				getCurrentActivity())) {

			standard_calory.setText("--");
			actual_intake_calory.setText("--");

		} else if (current_standard_calory == 0) {

			standard_calory.setText("--");
			actual_intake_calory.setText("--");

			if (getCurrentActivity()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.getInt("written_user_info", 0) != 2) {

				checkDiet();

			}

		} else {
			// checkDiet removes this flag on a successful response, so each flag leads to one
			// refresh request.
			String reflesh = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
			if (reflesh != null && reflesh.equals("YES")) {
				checkDiet();
			} else {
				standard_calory.setText(String
						.valueOf(current_actual_intake_calory));
				actual_intake_calory
						.setText(String.valueOf(current_standard_calory));
				// Stores 1, the same value checkDiet writes when a positive standard arrives,
				// marking that cached figures are in use.
				getCurrentActivity()
						.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit()
						.putInt("written_user_info", 1).commit();
			}
		}
		diet_date.setText(DateUtil.getYearMonthDay());
		// Visitors are sent to login. For everyone else, can_diet blocks a second participation
		// lookup while one is still pending.
		item_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DirectAccessManagerImpl.getInstance().isTourists(
						getCurrentActivity())) {
					Intent intent = new Intent(getCurrentActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (can_diet) {
						getParticipateStatue();
					}
				}
			}
		});
		view_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DirectAccessManagerImpl.getInstance().isTourists(
						getCurrentActivity())) {
					Intent intent = new Intent(getCurrentActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					getParticipateStatue();
				}
			}
		});

		multi_devices.addView(item_view);
		if (multi_devices.getChildCount() > 0) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			LinearLayout linearLayout = new LinearLayout(getCurrentActivity());
			linearLayout.setBackgroundColor(getCurrentActivity().getResources()
					.getColor(R.color.dividing_line));
			multi_devices.addView(linearLayout, layoutParams);
		}
	}

	/**
	 * Creates today's pedometer row with defaults when none exists or it has no patient id. The
	 * defaults are 0 steps, a target from "pedometer_target_step" plus the patient id (default
	 * "6000"), height "175.0", weight "65", the switch on, a sport date from
	 * DateUtil.getMornigEightInMillis, zero distance and calories, and not uploaded. An existing
	 * record with a patient id is left untouched.
	 */
	private void initPedometerTable(PedometerUserProfileInfo info) {
		if (info == null || StringUtils.isEmpty(info.getPatient_id())) {
			PedometerUserProfileInfo proInfo = new PedometerUserProfileInfo();
			proInfo.setPatient_id(getCurrentActivity().getPatient_id());
			proInfo.setCurrent_setp(0);
			String target_step = getCurrentActivity()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString(
							"pedometer_target_step"
									+ getCurrentActivity().getPatient_id(),
							"6000");
			proInfo.setTarget_footsteps(target_step);
			proInfo.setHeight("175.0");
			proInfo.setWeight("65");
			proInfo.setPedometer_switch(true);
			proInfo.setSport_date(DateUtil.getMornigEightInMillis());
			proInfo.setDistance(0.0d);
			proInfo.setCalories(0.0d);
			proInfo.setIs_upload(false);
			PedometerUserDBHelper.updateUser(proInfo, getCurrentActivity());
		}
	}

	/**
	 * Shown only while init_blood_pressure_remind is unset. Both the underlined link and the
	 * button set it, so the dialog appears once until preferences are cleared. The link opens the
	 * blood-pressure screen; the button opens the reminder editor with set_clock true and
	 * state_clock "add_clock".
	 */
	private void showMeasureDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		// Set after show(), so the custom layout replaces the content AlertDialog installs when it
		// is first shown, and the lookups below find views in this layout.
		window.setContentView(R.layout.measure_remind_dialog_layout);
		Button got_it = (Button) window.findViewById(R.id.got_it);
		TextView cancel_it = (TextView) window.findViewById(R.id.cancel_it);
		cancel_it.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancel_it.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						BloodPressureActivity.class);
				intent.putExtra("FLAG", "bloodpress");
				startActivity(intent);
				setBloodPressure();
				dlg.dismiss();
			}
		});
		got_it.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBloodPressure();
				Intent intent = new Intent(getCurrentActivity(),
						SetRmindersActivity.class);
				intent.putExtra("set_clock", true);
				intent.putExtra("state_clock", "add_clock");
				startActivity(intent);
				dlg.dismiss();
			}
		});
	}

	/**
	 * Cannot be cancelled by back or by touching outside, so skip_it is the only way to close it.
	 * That button opens the pedometer screen, records that this patient has seen the tips, and
	 * re-enables jibu_tips_click.
	 */
	private void showPedometerTipsDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.pedometer_tips_dialog_layout);
		Button skip_it = (Button) window.findViewById(R.id.skip_it);
		skip_it.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						PedometerActivity.class);
				startActivity(intent);
				setUsePedometerFirst();
				jibu_tips_click = true;
				dlg.dismiss();
			}
		});
	}

	/**
	 * Sets the flag read by getBloodPressure. The key has no patient id, so it applies to every
	 * patient using this app's preferences.
	 */
	private void setBloodPressure() {
		SharedPreferences sharedPreferences = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("init_blood_pressure_remind", true)
				.commit();
	}

	private boolean getBloodPressure() {
		return getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getBoolean("init_blood_pressure_remind", false);
	}

	// 存入是否是第一次使用计步器，直接跳转
	private void setUsePedometerFirst() {
		// The key has the patient id appended, so each patient on the device sees the pedometer
		// tips once.
		SharedPreferences sharedPreferences = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE);
		sharedPreferences.edit()
				.putBoolean(
						"use_pedometer_first"
								+ getCurrentActivity().getPatient_id(), false)
				.commit();
	}

	// 获取是否是第一次使用计步器，true：表示第一次使用，false：已经使用过直接跳转
	private boolean getUsePedometerFirst() {
		// Defaults to true, so a patient with no stored key counts as a first-time user.
		return getCurrentActivity().getSharedPreferences("androidClient",
				Context.MODE_PRIVATE).getBoolean(
				"use_pedometer_first"
						+ getCurrentActivity().getPatient_id(), true);
	}

	/**
	 * Any RESULT_OK, whatever the request code, rebuilds every card. Cancelled or failed results
	 * change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 在这里获取数据，更新
			refreshMeasureValue();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新测量结果
	 */
	public void refreshMeasureValue() {
		// Public entry point that runs the same full rebuild as onResume.
		setMonitorView();
	}

	@TargetApi(16)
	private void setBackgroundV16Plus(View view, int id) {
		view.setBackground(getCurrentActivity().getResources().getDrawable(id));
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundV16Minus(View view, int id) {
		view.setBackgroundDrawable(getCurrentActivity().getResources()
				.getDrawable(id));
	}

	/**
	 * Requests today's diet record and writes the result into the diet card and preferences. A
	 * success value of 0 means the call succeeded: the refresh flag is cleared; with data, both
	 * figures are written to the card and cached, and written_user_info becomes 1 for a positive
	 * standard, else 2; without data it becomes 2. Any other success value shows the server
	 * message as a toast.
	 */
	private void checkDiet() {
		// 查询今日饮食记录
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int all) {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A null result or a result without a JSON body is ignored silently.
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if (success == 0) {
						DirectAccessLruCache.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							FoodRecordInfo info = gson.fromJson(
									data.toString(),
									new TypeToken<FoodRecordInfo>() {
									}.getType());
							// Looked up by id through multi_devices because the diet card was
							// built earlier. findViewById returns the first match in the
							// container, which is the diet card, since it is always added first.
							TextView standard_calory = (TextView) multi_devices
									.findViewById(R.id.standard_calory);
							standard_calory.setText(String.valueOf(info
									.getActual_intake_calory()));
							TextView actual_intake_calory = (TextView) multi_devices
									.findViewById(R.id.actual_intake_calory);
							actual_intake_calory.setText(String.valueOf(info
									.getStandard_calory()));

							// Example: a standard of 1800 stores written_user_info 1 and
							// standard_calory 1800, so the next rebuild shows cached figures. A
							// standard of 0 stores 2 and standard_calory 0, so later rebuilds show
							// "--" without asking again.
							if (info.getStandard_calory() > 0) {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 1)
										.commit();
							} else {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 2)
										.commit();
							}
							getCurrentActivity()
									.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
									.edit()
									.putInt("standard_calory",
											info.getStandard_calory())
									.commit();
							getCurrentActivity()
									.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
									.edit()
									.putInt("actual_intake_calory",
											info.getActual_intake_calory())
									.commit();
						} else {
							getCurrentActivity()
									.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
									.edit().putInt("written_user_info", 2)
									.commit();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 shows the network toast. Other errors pass silently.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();

		// record_date is the current time in whole seconds; integer division drops the
		// milliseconds, e.g. 123,456,789 ms becomes 123,456.
		long time = new Date().getTime() / 1000;
		httpSetting.setFunctionId("dietrecord/getTodayDietRecord?user_id="
				+ getCurrentActivity().getUser_id() + "&record_date=" + time);
		httpSetting.setUrl("https://dev.healthapp.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/**
	 * Decides whether the user has joined the diet program, using the IS_PARTICIPATE tip when one
	 * is cached and the server otherwise. The cached value is the server's integer stored as text,
	 * which Integer.parseInt requires; goParticipate treats any value above 0 as joined.
	 */
	private void getParticipateStatue() {
		// 本地获取是否参与减重
		TipInfo tipInfo = TipDBHelper.getTip(getCurrentActivity()
				.getPatient_id(), TipDBHelper.IS_PARTICIPATE,
				getCurrentActivity());
		if (tipInfo == null
				|| (tipInfo != null && StringUtils.isEmpty(tipInfo
						.getTip_value()))) {
			loadParticipateStatue();
		} else {
			int statue = Integer.parseInt(tipInfo.getTip_value());
			goParticipate(statue);
		}

	}

	/**
	 * Example: 1 opens diet management. 0 or a negative value writes written_user_info 2, which
	 * stops the diet card from calling checkDiet, and opens the participation page.
	 */
	private void goParticipate(int data) {
		if (data > 0) {
			// 进入食物管理页面
			Intent intent = new Intent(getCurrentActivity(),
					DietManageActivity.class);
			startActivity(intent);

		} else {
			// 将参与标志赋值为减重未参与
			getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.edit().putInt("written_user_info", 2)
					.commit();

			// 进入参与界面
			Intent intent = new Intent(getCurrentActivity(),
					ParticipateActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * On success it navigates first, then replaces the cached IS_PARTICIPATE tip (delete, then
	 * insert) so later taps skip the network. can_diet is restored first in both callbacks, so a
	 * rejected or failed request still allows another tap.
	 */
	private void loadParticipateStatue() {
		can_diet = false;
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int all) {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				can_diet = true;
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if (success == 0) {
						int data = jSONObjectProxy.getIntOrNull("data");
						goParticipate(data);
						TipDBHelper.delTip(getCurrentActivity()
								.getPatient_id(), TipDBHelper.IS_PARTICIPATE,
								getCurrentActivity());
						TipInfo tip_info = new TipInfo();
						tip_info.setPatient_id(getCurrentActivity()
								.getPatient_id());
						tip_info.setTip_type(TipDBHelper.IS_PARTICIPATE);
						tip_info.setTip_value(String.valueOf(data));
						TipDBHelper.insertTip(tip_info, getCurrentActivity());
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onError(HttpError httpError) {
				can_diet = true;
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		// %d formats getUser_id(), so that value must be an integer type; String.format throws
		// IllegalFormatConversionException for a String.
		httpSetting.setFunctionId(String.format(
				"dietrecord/checkImmediatelyParticipate?user_id=%d",
				getCurrentActivity().getUser_id()));
		httpSetting.setUrl("https://dev.healthapp.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/**
	 * Fills weightUser from the cached "WEIGHT_USER" JSON when it parses to a non-null object, and
	 * otherwise fetches the body-fat profile. Only a response profile named body_fat is used: the
	 * cached user is reused or a new one with group 1 is created. The items then update sex,
	 * birthday and age, height and athlete level, and the result is written back to the cache.
	 */
	private void loadWeightUser() {
		String weightUserJson = getStringFromPreference("WEIGHT_USER",
				null);
		if (!StringUtils.isEmpty(weightUserJson)) {
			Gson gson = new Gson();
			weightUser = gson.fromJson(weightUserJson, WeightUser.class);
			if (weightUser != null)
				return;
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int all) {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							String profile = data.getStringOrNull("name");
							List<ContentInfo> list = ContentInfo
									.tolist(data.getJSONArrayOrNull("items"));
							if ("body_fat".equals(profile)) {
								String weightUserInfo = getStringFromPreference(
										"WEIGHT_USER", null);
								Gson gson = new Gson();
								if (!StringUtils.isEmpty(weightUserInfo)) {
									weightUser = gson.fromJson(weightUserInfo,
											WeightUser.class);
									if (weightUser == null) {
										weightUser = new WeightUser();
										weightUser.setGroup((byte) 1);
									}
								} else {
									weightUser = new WeightUser();
									weightUser.setGroup((byte) 1);
								}
							}
							for (ContentInfo info : list) {
								if (weightUser != null
										&& "body_fat".equals(profile)) {
									// A gender of "male" gives 1; any other value gives 0.
									if ("gender".equals(info.getName())) {
										String sex = String.valueOf(info
												.getValue());
										if ("male".equals(sex)) {
											weightUser.setSex((byte) 1);
										} else {
											weightUser.setSex((byte) 0);
										}
									} else if ("birthday".equals(info.getName())) {
										weightUser.setBirthday(String
												.valueOf(info.getValue()));
										// Age is derived from the birthday string by
										// DateUtil.tansToAge and narrowed to a byte, which is why
										// the weight card masks it with 0xff.
										weightUser.setAge((byte) DateUtil.tansToAge(weightUser.getBirthday()));
									} else if ("height".equals(info.getName())) {
										if (info.getValue() != null) {
											// Height must be an integer string, since parseInt
											// rejects a value such as "175.5". The (byte) cast
											// keeps only the low 8 bits: 180 becomes -76, which
											// the 0xff mask turns back into 180, while 260 would
											// read back as 4.
											int height = Integer
													.parseInt(String
															.valueOf(info
																	.getValue()));
											weightUser.setHeight((byte) height);
										}
									} else if ("body_fat_level".equals(info
											.getName())) {
										String level = String.valueOf(info
												.getValue());
										// ordinary_person maps to 0, amateurs to 1 and athlete to
										// 2. Any other level leaves the previous value in place.
										if ("ordinary_person".equals(level)) {
											weightUser.setAthlete_level((byte) 0);
										} else if ("amateurs".equals(level)) {
											weightUser.setAthlete_level((byte) 1);
										} else if ("athlete".equals(level)) {
											weightUser.setAthlete_level((byte) 2);
										}
									}
								}
							}
							// Saved only for a body_fat profile, so the next loadWeightUser call
							// returns early without a request.
							if (weightUser != null
									&& "body_fat".equals(profile)) {
								Gson gson = new Gson();
								putStringToPreference("WEIGHT_USER",
										gson.toJson(weightUser));
							}
						}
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
		};
		HttpSetting httpSetting = new HttpSetting();
		// The same path is passed as "fun" when the weight card sends the user to complete the
		// profile.
		httpSetting.setFunctionId("/profiles/body_fat");
		httpSetting.setUrl("https://work.clinicnet.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
}
