package com.garlalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.BindingExpertActivity;
import com.garlalin.activity.ClinicActivity;
import com.garlalin.activity.ConsultationActivity;
import com.garlalin.activity.ExpertsOrumActivity;
import com.garlalin.activity.HealthRecordsActivity;
import com.garlalin.activity.MedicationManagementActivity;
import com.garlalin.activity.OutpatientAppointmentActivity;
import com.garlalin.adapter.AdvAdapter;
import com.garlalin.bean.AdvInfo;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ImageControlHelp;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

public class HomeFragment extends BaseFragment {
	private ViewPager adv;
	private List<AdvInfo> advList;
	private TextView unread_message_num_view;
	private RelativeLayout experts_orum, health_records, clinic_layout,
			prvivate_doctor_layout, doctor_followed,
			outpatient_appointment_layout;
	private AdvAdapter adapter;
	private ClinicInfo clinic;
	private UserProfileInfo userInfo;
	private LayoutInflater inflate;
	private LinearLayout layout_dots;
	private ImageView[] dots;
	private int currentIndex;// 当前页的索引
	/**
	 * This is the request code shared by every screen whose result should refresh the clinic card.
	 */
	private static final int CLINIC = 10;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View v = inflater.inflate(R.layout.home_layout, container, false);
		// The host activity must be a FrameActivity, because the cast fails otherwise.
		this.setCurrentActivity((FrameActivity) getActivity());
		return v;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// The user is loaded before initView and setAdapter, because the click handlers and the
		// card view read userInfo.
		userInfo = UserDBHelper.getUser(getCurrentActivity().getUser_name(), getCurrentActivity());
		inflate = LayoutInflater.from(getCurrentActivity());
		initView(view);
		setAdapter();
		initDots();
	}

	@Override
	public void onResume() {
		super.onResume();
		int unread_message_num = getCurrentActivity()
				.getUnreadMsgCountTotal();
		// A count of zero or below hides the badge and resets its text to "0".
		if (unread_message_num > 0) {
			unread_message_num_view.setText(unread_message_num + "");
			unread_message_num_view.setVisibility(View.VISIBLE);
		} else {
			unread_message_num_view.setText("0");
			unread_message_num_view.setVisibility(View.GONE);
		}
		refreshCardView();
	}

	private void initView(View view) {
		unread_message_num_view = (TextView) view
				.findViewById(R.id.unread_message_num);
		layout_dots = (LinearLayout) view
				.findViewById(R.id.layout_pageswitching_welcome);
		adv = (ViewPager) view.findViewById(R.id.adv);
		adapter = new AdvAdapter(getCurrentActivity());
		adv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Dots exist only when there is more than one page, since initDots has the same
				// guard. The modulo maps the large pager position back to a dot index in
				// 0..size-1.
				if (adapter.getSize() > 1) {
					// 选择小圆点
					setCurrentDot(position % adapter.getSize());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		prvivate_doctor_layout = (RelativeLayout) view
				.findViewById(R.id.prvivate_doctor_layout);
		prvivate_doctor_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no stored user the click does nothing. A user not "real_binded" is sent to
				// bind first, and the screen title names the feature that was asked for.
				if (userInfo != null) {
					if (!"real_binded".equals(userInfo.getStatus())) {
						Intent intent = new Intent(getCurrentActivity(),
								BindingExpertActivity.class);
						intent.putExtra("title", getResources().getString(
								R.string.prvivate_doctor));
						startActivityForResult(intent, CLINIC);
					} else {
						Intent intent = new Intent(getCurrentActivity(),
								ConsultationActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		health_records = (RelativeLayout) view
				.findViewById(R.id.health_records);
		health_records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						HealthRecordsActivity.class);
				startActivity(intent);
			}
		});

		experts_orum = (RelativeLayout) view.findViewById(R.id.experts_orum);
		experts_orum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						ExpertsOrumActivity.class);
				startActivity(intent);
			}
		});

		clinic_layout = (RelativeLayout) view.findViewById(R.id.clinic_layout);
		clinic_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						ClinicActivity.class);
				startActivityForResult(intent, CLINIC);
			}
		});

		doctor_followed = (RelativeLayout) view
				.findViewById(R.id.doctor_followed);
		doctor_followed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						MedicationManagementActivity.class);
				startActivity(intent);
			}
		});

		outpatient_appointment_layout = (RelativeLayout) view
				.findViewById(R.id.outpatient_appointment_layout);
		outpatient_appointment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userInfo != null) {
					if (!"real_binded".equals(userInfo.getStatus())) {
						Intent intent = new Intent(getCurrentActivity(),
								BindingExpertActivity.class);
						intent.putExtra("title", getResources().getString(
								R.string.outpatient_appointment));
						startActivityForResult(intent, CLINIC);
					} else {
						Intent intent = new Intent(getCurrentActivity(),
								OutpatientAppointmentActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void setAdapter() {
		// The clinic card is always added first, so ad pages and dots come after it. The dot count
		// includes the card page.
		adapter.addView(assembleCardView());
		if (advList != null && advList.size() > 0) {
			for (AdvInfo advInfo : advList) {
				adapter.addView(assembleAdvView(advInfo));
			}
			initDots();
		} else {
			// With no ads yet, the pages are fetched in the background, and onEnd appends them and
			// rebuilds the dots later.
			loadAdv();
		}
		adv.setAdapter(adapter);
		// Starting at five times the page count lets the user swipe left from the first page at
		// once, and keeps position % size at 0 so it lines up with the first dot. With 4 pages the
		// pager starts at item 20, and 20 % 4 = 0.
		adv.setCurrentItem(adapter.getSize() * 5, false);
	}

	private void initDots() {
		if (adapter.getSize() > 1) {
			// Old dots are removed first, so the repeated calls from init, setAdapter and onEnd
			// rebuild the row instead of adding to it.
			layout_dots.removeAllViews();
			// 得到需要显示的图片的数量
			dots = new ImageView[adapter.getSize()];
			// 循环取得小点图片
			for (int i = 0; i < adapter.getSize(); i++) {
				ImageView dot = new ImageView(getCurrentActivity());
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				dot.setLayoutParams(mParams);
				// This converts 5 dp to pixels for the current screen, so a density of 2.0 gives
				// 10 px.
				int padding_in_dp = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, getCurrentActivity()
								.getResources().getDisplayMetrics());
				// 设置padding
				dot.setPadding(padding_in_dp, padding_in_dp, padding_in_dp,
						padding_in_dp);
				dot.setClickable(true);
				dot.setImageResource(R.drawable.selector_pageswitching);
				// 默认都设为未选中
				dot.setEnabled(false);
				dots[i] = dot;
				layout_dots.addView(dot);
			}
			// 设置为选中状态
			currentIndex = 0;
			dots[currentIndex].setEnabled(true);
		}
	}

	private void setCurrentDot(int positon) {
		// Positions outside the dot range and the dot already selected are ignored. This keeps
		// currentIndex a valid index into dots.
		if (positon < 0 || positon > adapter.getSize() - 1
				|| currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(true);
		dots[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	private void loadAdv() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					// Only a response whose success field is 0 is used. Any other value leaves the
					// current pages unchanged.
					if (success == 0) {
						JSONArrayPoxy jSONArrayPoxy = jSONObjectProxy.getJSONArrayOrNull("data");
						if (jSONArrayPoxy != null && jSONArrayPoxy.length() > 0) {
							Gson gson = new Gson();
							advList = gson.fromJson(jSONArrayPoxy.toString(),
									new TypeToken<List<AdvInfo>>() {
									}.getType());
							if (advList != null && advList.size() > 0) {
								for (AdvInfo advInfo : advList) {
									adapter.addView(assembleAdvView(advInfo));
								}
								initDots();
								// The page count has grown, so the start item is recomputed to
								// keep the modulo aligned with dot 0. With 1 card page and 3 ads
								// this gives 4 * 5 = 20.
								adv.setCurrentItem(adapter.getSize() * 5, false);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

		};
		// Ads load quietly with no progress bar. The card and dots still work without them.
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/ads");
		httpSetting.setUrl("http://work.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
		httpTask.executes(httpSetting);
	}

	private void loadClinicInfo() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data =  jSONObjectProxy.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							clinic = gson.fromJson(
									data.toString(),
									new TypeToken<ClinicInfo>() {
									}.getType());
							if (clinic != null) {
								// A fetched clinic is shown and saved only for a "real_binded"
								// user. Otherwise it is kept in the field but not stored.
								if (adapter.getInitView() != null) {
									if (userInfo != null
											&& "real_binded".equals(userInfo
													.getStatus())) {
										View view = adapter.getInitView();
										ImageView clinic_default_img = (ImageView) view
												.findViewById(R.id.clinic_default_img);
										LinearLayout card_layout = (LinearLayout) view
												.findViewById(R.id.card_layout);
										clinic_default_img
												.setVisibility(View.GONE);
										card_layout.setVisibility(View.VISIBLE);
										// The clinic is stamped with the current user name before
										// saving, because getClinic looks it up by user name in
										// assembleCardView and refreshCardView.
										clinic.setUser_name(getCurrentActivity()
												.getUser_name());
										ClinicDBHelper
												.insertClinic(clinic, getCurrentActivity());
										TextView clinic_name = (TextView) view
												.findViewById(R.id.clinic_name);
										TextView clinic_hospital = (TextView) view
												.findViewById(R.id.clinic_hospital);
										ImageView clinic_logo_url = (ImageView) view
												.findViewById(R.id.clinic_logo_url);
										clinic_name.setText(clinic.getName());
										clinic_hospital.setText(clinic
												.getHospital());
										ImageControlHelp imageControlHelp = new ImageControlHelp(
												getCurrentActivity());
										imageControlHelp.showImage(
												clinic_logo_url,
												clinic.getLogo_url());
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/clinic");
		httpSetting.setUrl("http://work.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * The card shows clinic details only when a clinic is cached and the user is "real_binded".
	 * Otherwise it shows the default image.
	 */
	private View assembleCardView() {
		View convertView = LayoutInflater.from(getCurrentActivity()).inflate(
				R.layout.card_layout, null);
		clinic = ClinicDBHelper.getClinic(getCurrentActivity().getUser_name(),
				getCurrentActivity());
		ImageView clinic_default_img = (ImageView) convertView
				.findViewById(R.id.clinic_default_img);
		LinearLayout card_layout = (LinearLayout) convertView
				.findViewById(R.id.card_layout);
		if (clinic != null) {
			if (userInfo != null
					&& "real_binded".equals(userInfo.getStatus())) {
				TextView clinic_name = (TextView) convertView
						.findViewById(R.id.clinic_name);
				TextView clinic_hospital = (TextView) convertView
						.findViewById(R.id.clinic_hospital);
				ImageView clinic_logo_url = (ImageView) convertView
						.findViewById(R.id.clinic_logo_url);
				clinic_name.setText(clinic.getName());
				clinic_hospital.setText(clinic.getHospital());
				ImageControlHelp imageControlHelp = new ImageControlHelp(
						getCurrentActivity());
				imageControlHelp.showImage(clinic_logo_url,
						clinic.getLogo_url());
				clinic_default_img.setVisibility(View.GONE);
				card_layout.setVisibility(View.VISIBLE);
			} else {
				clinic_default_img.setVisibility(View.VISIBLE);
				card_layout.setVisibility(View.GONE);
			}
		} else {
			clinic_default_img.setVisibility(View.VISIBLE);
			card_layout.setVisibility(View.GONE);
			// The fetch starts before this view is added to the adapter. Its result reaches the
			// card through adapter.getInitView(), not through convertView.
			loadClinicInfo();
		}
		return convertView;
	}

	/**
	 * Each ad becomes one pager page showing its image from image_url.
	 */
	private View assembleAdvView(AdvInfo advInfo) {
		View convertView = inflate.inflate(R.layout.adv_item_layout, null);
		ImageView adv_img = (ImageView) convertView.findViewById(R.id.adv_img);
		ImageControlHelp imageControlHelp = new ImageControlHelp(
				getCurrentActivity());
		imageControlHelp.showImage(adv_img, advInfo.getImage_url());
		return convertView;
	}

	/**
	 * This uses the same badge rule as onResume, so the count can be pushed in while the fragment
	 * is showing.
	 */
	public void setUnreadMessage(int unread_message_num) {
		if (unread_message_num > 0) {
			unread_message_num_view.setText(unread_message_num + "");
			unread_message_num_view.setVisibility(View.VISIBLE);
		} else {
			unread_message_num_view.setText("0");
			unread_message_num_view.setVisibility(View.GONE);
		}
	}

	private void refreshCardView() {
		// The user and clinic are re-read on every refresh, so a status changed by the binding
		// screen shows up here. Nothing changes when no clinic is cached or the user is null.
		userInfo = UserDBHelper.getUser(getCurrentActivity().getUser_name(), getCurrentActivity());
		clinic = ClinicDBHelper.getClinic(getCurrentActivity().getUser_name(), getCurrentActivity());
		if (clinic != null) {
			if (adapter.getInitView() != null) {
				if (userInfo != null) {
					if ("real_binded".equals(userInfo.getStatus())) {
						View view = adapter.getInitView();
						ImageView clinic_default_img = (ImageView) view
								.findViewById(R.id.clinic_default_img);
						LinearLayout card_layout = (LinearLayout) view
								.findViewById(R.id.card_layout);
						clinic_default_img.setVisibility(View.GONE);
						card_layout.setVisibility(View.VISIBLE);
						// Saving again re-stamps the stored clinic with the current user name.
						clinic.setUser_name(getCurrentActivity().getUser_name());
						ClinicDBHelper.insertClinic(clinic, getCurrentActivity());
						TextView clinic_name = (TextView) view
								.findViewById(R.id.clinic_name);
						TextView clinic_hospital = (TextView) view
								.findViewById(R.id.clinic_hospital);
						ImageView clinic_logo_url = (ImageView) view
								.findViewById(R.id.clinic_logo_url);
						clinic_name.setText(clinic.getName());
						clinic_hospital.setText(clinic.getHospital());
						ImageControlHelp imageControlHelp = new ImageControlHelp(
								getCurrentActivity());
						imageControlHelp.showImage(clinic_logo_url,
								clinic.getLogo_url());
					} else {
						View view = adapter.getInitView();
						ImageView clinic_default_img = (ImageView) view
								.findViewById(R.id.clinic_default_img);
						LinearLayout card_layout = (LinearLayout) view
								.findViewById(R.id.card_layout);
						clinic_default_img.setVisibility(View.VISIBLE);
						card_layout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The binding and clinic screens both return with CLINIC. Only a successful result redraws
		// the card right away, and onResume refreshes it again.
		if (resultCode == FrameActivity.RESULT_OK
				&& requestCode == CLINIC) {
			refreshCardView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
