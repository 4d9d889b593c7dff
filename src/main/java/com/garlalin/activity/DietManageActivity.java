/*
 * Drives a diet management screen that shows today's calorie target, calories eaten and calories
 * burned from the pedometer, plus a daily featured reading and links into the other diet features.
 * Calorie figures are read from the androidClient shared preferences when they are set. When they
 * are not, or when a refresh marker sits in DirectAccessLruCache, checkDiet fetches the day's diet
 * record and writes the figures back. The written_user_info preference gates the plan and record
 * entries: 1 opens the feature, 2 sends the user to basic info first, and any other value triggers
 * a fetch that stores the flag and navigates. onResume reruns setView, so figures and the reading
 * refresh each time the screen comes back.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.bean.DietAriticle;
import com.garlalin.bean.FoodRecordInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.TipInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.util.Date;

public class DietManageActivity extends BaseActivity {
	public static final String TAG = "DietManageActivity";
	/**
	 * Sent as the "to" extra to UserBasicInfoActivity on every plan path; TAG2 plays the same role
	 * on every record path.
	 */
	private String TAG1 = "DietPlanActivity";
	private String TAG2 = "DietHomeActivity";
	private LinearLayout diet_record_ly;
	private LinearLayout diet_catering;
	private LinearLayout diet_plan_ly;
	private LinearLayout ingredients_gallery_ly;
	private TextView intake_energy;
	private TextView consume_energy;
	private LinearLayout diet_guidance_ly;
	private LinearLayout exchange_ly;
	private TextView standard_calory;
	private TextView view_more_reading;
	private ImageView daily_reading;
	private RelativeLayout relative_layout;
	private boolean back_to_health_center = false;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.diet_manage_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The default is true, so a caller that omits the extra gets the return-to-MainActivity
		// behaviour; only an explicit false makes back simply finish.
		back_to_health_center = getIntent().getBooleanExtra(
				"back_to_health_center", true);
		setTitleText(R.string.diet_management);
		setTitleLeftBtn(R.string.back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (back_to_health_center) {
					Intent intent = new Intent(getCurrentActivity(),
							MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity in the task to the front and drops
					// the activities above it, instead of stacking a new copy; finish() then
					// closes this screen as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});
		initView();

		diet_plan_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag values as this class writes them: 1 after a fetched record with a positive
				// standard calorie, 2 after a fetched record with zero or no data, and 0 (the
				// default) when nothing has been fetched yet.
				int written_user_info = getCurrentActivity()
						.getSharedPreferences("androidClient",
								Context.MODE_PRIVATE).getInt(
								"written_user_info", 0);
				if (written_user_info == 1) {
					Intent intent = new Intent(getCurrentActivity(),
							DietPlanActivity.class);
					startActivity(intent);
				} else if (written_user_info == 2) {
					Intent intent = new Intent(getCurrentActivity(),
							UserBasicInfoActivity.class);
					intent.putExtra("to", TAG1);
					startActivity(intent);
				} else {
					// Unknown state: fetch the record first, and let the response decide between
					// DietPlanActivity and the basic-info screen and store the flag, so later taps
					// skip the network.
					checkDietAndPlan();
				}

			}
		});
		setImageTitleBtnRight(R.drawable.user_basic, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						UserBasicInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the title back button so that hardware back and the title button behave the same
		// way.
		if (back_to_health_center) {
			Intent intent = new Intent(getCurrentActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setView runs on every resume rather than in init, so edits made on child screens
		// (intake, basic info, refresh marker) appear when the user returns.
		setView();
	}

	private void initView() {
		diet_guidance_ly = (LinearLayout) findViewById(R.id.diet_guidance_ly);
		intake_energy = (TextView) findViewById(R.id.intake_energy);
		consume_energy = (TextView) findViewById(R.id.consume_energy);
		standard_calory = (TextView) findViewById(R.id.standard_calory);
		diet_guidance_ly.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						DietaryGuidanceActivity.class);
				startActivity(intent);

			}
		});

		diet_plan_ly = (LinearLayout) findViewById(R.id.diet_plan_ly);
		exchange_ly = (LinearLayout) findViewById(R.id.exchange_ly);
		diet_record_ly = (LinearLayout) findViewById(R.id.diet_record_ly);
		diet_catering = (LinearLayout) findViewById(R.id.diet_catering);
		ingredients_gallery_ly = (LinearLayout) findViewById(R.id.ingredients_gallery_ly);
		exchange_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						FoodExchangeActivity.class);
				startActivity(intent);
			}
		});
		diet_record_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same three-way gate as the plan entry, but it routes to DietHomeActivity and
				// passes TAG2.
				int written_user_info = getCurrentActivity()
						.getSharedPreferences("androidClient",
								Context.MODE_PRIVATE).getInt(
								"written_user_info", 0);
				if (written_user_info == 1) {
					Intent intent = new Intent(getCurrentActivity(),
							DietHomeActivity.class);
					startActivity(intent);
				} else if (written_user_info == 2) {
					Intent intent = new Intent(getCurrentActivity(),
							UserBasicInfoActivity.class);
					intent.putExtra("to", TAG2);
					startActivity(intent);
				} else {
					checkDietAndRecord();
				}
			}
		});

		diet_catering.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelfCateringActivity.class);
				startActivity(intent);
			}
		});
		ingredients_gallery_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						FoodBankActivity.class);
				intent.putExtra("type", "all");
				startActivity(intent);
			}
		});

		view_more_reading = (TextView) findViewById(R.id.view_more_reading);
		daily_reading = (ImageView) findViewById(R.id.daily_reading);
		relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
		int width = DPIUtils.getWidth();
		// The banner keeps a 12:5 width-to-height ratio at full screen width; a width of 1080 px
		// gives 1080 * 5 / 12 = 450 px.
		int height = width * 5 / 12;
		// LinearLayout.LayoutParams is used because the parent of relative_layout must be a
		// LinearLayout for these params to apply.
		relative_layout.setLayoutParams(new LinearLayout.LayoutParams(width,
				height));
		view_more_reading.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						DailyReadingListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the featured post, caches its raw JSON as a DAILY_SELECTION tip for this patient so
	 * setView can reuse it for the rest of the day, then renders it. The request runs without a
	 * progress bar.
	 */
	private void loadDailyReading() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 produces a toast; any other error, or a null error, is
				// dropped silently and the image keeps its placeholder.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					int status = object.getIntOrNull("success");
					String message = object.getStringOrNull("message");
					// A success value of 0 means the request succeeded; any other value shows the
					// server's message text instead.
					if (status == 0) {
						JSONObjectProxy json_daily = object
								.getJSONObjectOrNull("data");
						if (json_daily != null) {
							TipInfo daily_reading = new TipInfo();
							daily_reading
									.setTip_type(TipDBHelper.DAILY_SELECTION);
							daily_reading.setTip_value(json_daily.toString());
							daily_reading.setPatient_id(getPatient_id());
							// The tip is stored before it is rendered, so a parsing problem in
							// setDaily_reading still leaves today's cached copy for the next
							// resume.
							TipDBHelper.insertTip(daily_reading,
									getCurrentActivity());
							setDaily_reading(json_daily.toString());
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

			}

		};
		task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("user/dailyFeaturedPosts");
		setting.setUrl("https://dev.health-app.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);

		task.executes(setting);
	}

	/**
	 * Parses the reading JSON with Gson, loads its image through Glide with a placeholder, and
	 * makes the image open the post's URL in WebViewActivity. If the URL is empty, no click
	 * listener is set.
	 */
	private void setDaily_reading(String reading_json) {
		Gson gson = new Gson();
		final DietAriticle reading = gson.fromJson(reading_json.toString(),
				new TypeToken<DietAriticle>() {
				}.getType());

		if (reading != null) {
			Glide.with(getCurrentActivity()).load(reading.getImg())
					.placeholder(R.drawable.bg_default_reading)
					.into(daily_reading);
			// With an empty URL no new listener is attached, so a listener set by an earlier call
			// stays on the view.
			if (!StringUtils.isEmpty(reading.getUrl())) {
				daily_reading.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getCurrentActivity(),
								WebViewActivity.class);
						intent.putExtra("url", reading.getUrl());
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Fills the calorie panel from preferences and the pedometer record, deciding whether a fetch
	 * is needed, then shows the daily reading from cache or network.
	 */
	private void setView() {
		int standard_calory = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getInt("standard_calory", 0);
		int actual_intake_calory = getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getInt("actual_intake_calory", 0);
		PedometerUserProfileInfo user = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		// Burned calories come only from the local pedometer record; with no record for today the
		// text view keeps whatever it last showed.
		if (user != null) {
			consume_energy
					.setText(String.valueOf(user.getCalories()) + "千卡");
		}
		// A stored standard of 0 means no target is known yet, which is also the default when the
		// key is missing, so placeholders are shown.
		if (standard_calory == 0) {
			this.standard_calory.setText("--");
			intake_energy.setText("--");
			int written_user_info = getCurrentActivity()
					.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
					.getInt("written_user_info", 0);
			// With flag 2 the server already reported no target, so no request is made; any other
			// flag value tries the fetch, which fills the fields if data arrives.
			if (written_user_info != 2) {
				checkDiet();
			}
		} else {

			// A cached "YES" under refreshEditFoodHome forces a fresh fetch even when figures are
			// stored; each successful fetch with data removes the marker, so it triggers at most
			// one fetch per setting.
			String reflesh = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
			if (reflesh != null && reflesh.equals("YES")) {
				checkDiet();
			} else {
				// Cached figures are shown as is; they are only as current as the last fetch's
				// writes to the preferences.
				intake_energy.setText(String.valueOf(actual_intake_calory)
						+ "千卡");
				this.standard_calory.setText(String.valueOf(standard_calory)
						+ "千卡");
			}
		}

		TipInfo daily_reading = TipDBHelper.getTip(getPatient_id(),
				TipDBHelper.DAILY_SELECTION, getCurrentActivity());

		// Stale tips are stored outside the window: with a morning of 1000 and a night of 5000,
		// updates at 999 or 5000 are stale and an update at 4999 is reused.
		if (daily_reading != null) {
			// Cached reading is only reused if it was stored today
			if (daily_reading.getTip_updated() < DateUtil
					.getTimesmorningInMillis()
					|| daily_reading.getTip_updated() >= DateUtil
							.getTimesnightInMillis()) {
				// Deleting the old row first keeps a single DAILY_SELECTION tip for the patient
				// before loadDailyReading inserts the new one.
				TipDBHelper.delTip(getPatient_id(),
						TipDBHelper.DAILY_SELECTION, getCurrentActivity());
				loadDailyReading();
			} else {
				// A fresh tip with an empty value is neither rendered nor refetched, so the
				// placeholder stays until the tip goes stale.
				if (!StringUtils.isEmpty(daily_reading.getTip_value())) {
					setDaily_reading(daily_reading.getTip_value());
				}
			}
		} else {
			loadDailyReading();
		}
	}

	/**
	 * Fetches today's diet record for the current user and refreshes the calorie texts and stored
	 * preferences, without navigating. Shares its request and flag logic with the two checkDietAnd
	 * methods.
	 */
	private void checkDiet() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					int status = object.getIntOrNull("success");
					String message = object.getStringOrNull("message");
					if (status == 0) {
						JSONObjectProxy json_record = object
								.getJSONObjectOrNull("data");
						if (json_record != null) {
							// Clearing the refresh marker here stops setView from fetching again
							// on the next resume once fresh data has arrived.
							DirectAccessLruCache
									.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
							Gson gson = new Gson();
							FoodRecordInfo recordInfo = gson.fromJson(
									json_record.toString(),
									new TypeToken<FoodRecordInfo>() {
									}.getType());
							standard_calory.setText(String
									.valueOf(recordInfo.getStandard_calory())
									+ "千卡");
							intake_energy
									.setText(String.valueOf(recordInfo
											.getActual_intake_calory())
											+ "千卡");
							// The target sign decides the flag: a positive target marks the
							// profile as complete (1), while zero or less marks it as needing
							// basic info (2).
							if (recordInfo.getStandard_calory() > 0) {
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
							// Each preference is committed in its own synchronous editor call, so
							// a later setView reads the values written here.
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("standard_calory",
											recordInfo.getStandard_calory())
									.commit();
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("actual_intake_calory",
											recordInfo.getActual_intake_calory())
									.commit();
						} else {
							// No data object means no record, so the flag becomes 2; the texts
							// keep their "--" placeholders and the stored calorie values are left
							// alone.
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("written_user_info", 2).commit();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

			}

		};
		task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		final Date date = new Date();
		// record_date is sent in whole seconds, truncated from milliseconds; 12,345,678 ms becomes
		// 12345.
		final long time = date.getTime() / 1000;
		setting.setFunctionId("dietrecord/getDailyDietRecord" + "?user_id="
				+ getCurrentActivity().getUser_id() + "&record_date=" + time);
		setting.setUrl("https://dev.health-app.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);

		task.executes(setting);
	}

	/**
	 * Handles a tap on the record entry when the flag is unknown: it fetches the day's record,
	 * stores the flag, then opens DietHomeActivity or the basic-info screen. It also caches both
	 * calorie values for setView.
	 */
	private void checkDietAndRecord() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					int status = object.getIntOrNull("success");
					String message = object.getStringOrNull("message");
					if (status == 0) {
						JSONObjectProxy json_record = object
								.getJSONObjectOrNull("data");
						if (json_record != null) {
							DirectAccessLruCache
									.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
							Gson gson = new Gson();
							FoodRecordInfo recordInfo = gson.fromJson(
									json_record.toString(),
									new TypeToken<FoodRecordInfo>() {
									}.getType());
							// The same positive-target rule as checkDiet chooses the flag and also
							// the destination screen.
							if (recordInfo.getStandard_calory() > 0) {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 1)
										.commit();
								Intent intent = new Intent(
										getCurrentActivity(),
										DietHomeActivity.class);
								startActivity(intent);
							} else {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 2)
										.commit();
								Intent intent = new Intent(
										getCurrentActivity(),
										UserBasicInfoActivity.class);
								intent.putExtra("to", TAG2);
								startActivity(intent);
							}

							// These writes run after startActivity, but they are synchronous
							// commits on the main thread, so they finish before the new screen's
							// lifecycle begins.
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("standard_calory",
											recordInfo.getStandard_calory())
									.commit();
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("actual_intake_calory",
											recordInfo.getActual_intake_calory())
									.commit();
						} else {
							// With no data, flag 2 is stored and the user is sent to basic info
							// carrying TAG2, the same as a zero target.
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("written_user_info", 2).commit();
							Intent intent = new Intent(getCurrentActivity(),
									UserBasicInfoActivity.class);
							intent.putExtra("to", TAG2);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

			}

		};
		task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		final Date date = new Date();
		final long time = date.getTime() / 1000;
		setting.setFunctionId("dietrecord/getDailyDietRecord" + "?user_id="
				+ getCurrentActivity().getUser_id() + "&record_date=" + time);
		setting.setUrl("https://dev.health-app.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);

		task.executes(setting);
	}

	/**
	 * Same flow as checkDietAndRecord but for the plan entry: it routes to DietPlanActivity on a
	 * positive target, and otherwise sends TAG1 to the basic-info screen.
	 */
	private void checkDietAndPlan() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(),
							"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy object = result.getJsonObject();
					int status = object.getIntOrNull("success");
					String message = object.getStringOrNull("message");
					if (status == 0) {
						JSONObjectProxy json_record = object
								.getJSONObjectOrNull("data");
						if (json_record != null) {
							DirectAccessLruCache
									.removeJsonLruCache(DirectAccessLruCache.refreshEditFoodHome);
							Gson gson = new Gson();
							FoodRecordInfo recordInfo = gson.fromJson(
									json_record.toString(),
									new TypeToken<FoodRecordInfo>() {
									}.getType());
							if (recordInfo.getStandard_calory() > 0) {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 1)
										.commit();
								Intent intent = new Intent(
										getCurrentActivity(),
										DietPlanActivity.class);
								startActivity(intent);
							} else {
								getCurrentActivity()
										.getSharedPreferences("androidClient",
												Context.MODE_PRIVATE).edit()
										.putInt("written_user_info", 2)
										.commit();
								Intent intent = new Intent(
										getCurrentActivity(),
										UserBasicInfoActivity.class);
								// TAG1 travels with the plan path so the basic-info screen
								// receives the same marker whether or not the server returned
								// data.
								intent.putExtra("to", TAG1);
								startActivity(intent);
							}

							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("standard_calory",
											recordInfo.getStandard_calory())
									.commit();
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("actual_intake_calory",
											recordInfo.getActual_intake_calory())
									.commit();
						} else {
							getCurrentActivity()
									.getSharedPreferences("androidClient",
											Context.MODE_PRIVATE).edit()
									.putInt("written_user_info", 2).commit();
							Intent intent = new Intent(getCurrentActivity(),
									UserBasicInfoActivity.class);
							intent.putExtra("to", TAG1);
							startActivity(intent);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

			}

		};
		task.setShow_progressbar(false);
		HttpSetting setting = new HttpSetting();
		final Date date = new Date();
		final long time = date.getTime() / 1000;
		setting.setFunctionId("dietrecord/getDailyDietRecord" + "?user_id="
				+ getCurrentActivity().getUser_id() + "&record_date=" + time);
		setting.setUrl("https://dev.health-app.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);

		task.executes(setting);
	}

}
