/*
 * Builds the home tab. It shows banners, the user's bound doctors with each one's latest chat
 * message, and the daily point bonuses, drawing from local database caches first and refreshing
 * them over the network. Data flows from the server into the TipDBHelper and ExpertDBHelper tables
 * and then into the render methods. setView, setMyDoctor and setPoint only read stored data, while
 * loadData, updateDoctors, loadLastMessageInfo and loadPoint write it and then redraw. A
 * pull-to-refresh or a successful doctor binding runs refresh, which chains updateDoctors into
 * loadLastMessageInfo, then updateMessage, then setMyDoctor. The fields my, rate and max_point are
 * shared by the click handlers and the point calculations.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.GiftReceiveActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.LoginIntegerationActivity;
import com.garlalin.activity.LookForDocActivity;
import com.garlalin.activity.MyConsultingActivity;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.adapter.BannerImgAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.HomePoint;
import com.garlalin.bean.LandingInfo;
import com.garlalin.bean.MessageBodyInfo;
import com.garlalin.bean.MessageInfo;
import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.TipInfo;
import com.garlalin.bean.TypePoint;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.CommonUtils;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SmileUtils;
import com.garlalin.view.CircularImage;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshScrollView;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a FrameActivity, as cast in setCurrentContentView, and a MainActivity for the
 * login-flag calls in onResume and loadData. Most methods use getCurrentActivity() directly, so
 * they assume it was set when the view was created.
 */
public class MyDoctorFragment extends BaseFragment {
	/**
	 * Pages come from the cached landing data in setView; each page change updates the dot
	 * indicators through setSelectPager.
	 */
	private ViewPager viewpager_banner;// banner
	// 滚动展示页
	private LinearLayout dot_layout;
	/**
	 * Recreated on every setView call that finds banners, so the pager never keeps pages from
	 * older data.
	 */
	private BannerImgAdapter bannerImgAdapter;
	/**
	 * Hidden when the cached landing data has no banners.
	 */
	private RelativeLayout banner_ly;
	/** 相机请求码 */
	private static final int SCAN_DOCTOR_REQUEST_CODE = 11;
	// 搜索
	private EditText queryDoctor;
	private ImageView scan;
	private LinearLayout home_dcotor_layout;
	private TextView look_all_doctor;
	private RelativeLayout look_all_doctor_layout;
	/**
	 * Every request callback below calls onRefreshComplete on this view, so the spinner stops on
	 * errors as well as on success.
	 */
	private PullToRefreshScrollView ptr_sc;
	private LinearLayout login_view;
	private LinearLayout my_integral_ly;
	private LinearLayout jibu_view;
	private LinearLayout medical_view;
	/**
	 * Current user's profile, loaded in init and refresh and replaced after a doctor is bound. Its
	 * chat account and password decide whether a doctor row can open a chat.
	 */
	private UserProfileInfo my;

	/**
	 * The login and invite labels show server task points; the step label is computed locally by
	 * stepPointResult.
	 */
	private TextView day_bonus_login, day_bonus_jibu, day_bonus_medical,total_points;
	/**
	 * Daily cap on step points. It is read from the androidClient preferences with a default of
	 * 100, and loadPoint may rewrite it there.
	 */
	private int max_point = 0;
	/**
	 * Points earned per step, default 0.01. For example, 5000 steps give floor(50.0) = 50 points.
	 */
	private float rate = 0.0f;
	private TextView new_msg_num, new_msg_tip;
	/**
	 * Request code for the gift screen that opens after a doctor is bound.
	 */
	private static final int Gift = 13;
	/**
	 * Inflates the layout and records the host as current activity, which every other method reads
	 * through getCurrentActivity().
	 */
	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_doctor_fragment, container, false);
		this.setCurrentActivity((FrameActivity) getActivity());
		return view;
	}
	/**
	 * Loads the cached user and the step-point settings before initView wires the listeners, so
	 * rate and max_point hold values before any points are drawn.
	 */
	@Override
	protected void init(View view, Bundle savedInstanceState) {
		my = UserDBHelper.getUser(this.getCurrentActivity().getPatient_id(), getCurrentActivity());
		SharedPreferences sharedPreferences = getCurrentActivity().getSharedPreferences(
				"androidClient", Context.MODE_PRIVATE);
		max_point = sharedPreferences.getInt("max_point", 100);
		rate = sharedPreferences.getFloat("rate", 0.01f);
		initView(view);
	}

	/**
	 * Chooses between a network fetch and the cache. It then draws doctors, the unread count and
	 * points from local stores, and scrolls to the top.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//如果已经登录
		if (getCurrentActivity() != null && ((MainActivity) getCurrentActivity()).getIsLogin()) {
			// loadData's callback clears the login flag on any completed response. So only the
			// first resume after login fetches with a progress bar; later resumes draw the cached
			// data through setView.
			loadData(true);
		} else {
			setView();
		}
		setNewMsgNum();
		setMyDoctor();
		setPoint();
		// Resets the inner ScrollView to its top each time the tab is shown.
		ptr_sc.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Shared by pull-to-refresh and the binding flow. It re-reads the user first so the chat
	 * checks and message matching use the current profile. It then starts the landing, doctor-list
	 * and points requests, each finishing in its own callback.
	 */
	public void refresh() {
		if (getCurrentActivity() != null) {
			my = UserDBHelper.getUser(this.getCurrentActivity().getPatient_id(), getCurrentActivity());
			loadData(true);
			updateDoctors();
			setNewMsgNum();
			loadPoint();
		}
	}

	/**
	 * Reacts only to a successful scan. Other request codes fall through to the base class and
	 * nothing else.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == SCAN_DOCTOR_REQUEST_CODE) {
			String scan_code = null;
			// The format value "input" marks a code typed by hand; any other value is a scanned
			// code. Both cases read the code from SCAN_RESULT.
			String scan_type = data.getStringExtra("SCAN_RESULT_FORMAT");
			if ("input".equals(scan_type)) {
				scan_code = data.getStringExtra("SCAN_RESULT");  //手动输入
			} else {
				scan_code = data.getStringExtra("SCAN_RESULT");  //微信、条形、二维码
			}
			// A result without a SCAN_RESULT extra leaves the code null and skips binding.
			if (scan_code != null) {
				bindExpert(scan_code);
			}
		}
	}

	/**
	 * Finds the views and attaches click handlers. Most handlers send tourists to LoginActivity
	 * instead of the target screen.
	 */
	private void initView(View view) {
		queryDoctor = (EditText) view.findViewById(R.id.query_doctor);
		// The search field acts as a button that opens the doctor search screen rather than taking
		// input here.
		queryDoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getCurrentActivity(), LookForDocActivity.class);
				startActivity(intent);

			}
		});
		scan = (ImageView) view.findViewById(R.id.scan);
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tourist state is checked at click time, so a login made after the view was built
				// is honoured.
				boolean isTourist = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());

				if (isTourist) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getCurrentActivity(), CaptureActivity.class);
					intent.putExtra("scan_type", "weixing");
					intent.setAction("com.google.zxing.client.android.SCAN");
					// The result returns through onActivityResult under SCAN_DOCTOR_REQUEST_CODE
					// and leads to bindExpert.
					startActivityForResult(intent, SCAN_DOCTOR_REQUEST_CODE);

				}

			}
		});

		ptr_sc = (PullToRefreshScrollView) view.findViewById(R.id.ptr_sc);
		// Only a pull from the top triggers refresh.
		ptr_sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {
				ptr_sc.onRefreshComplete();
			}
		});
		total_points = (TextView)view.findViewById(R.id.total_points);
		my_integral_ly = (LinearLayout) view.findViewById(R.id.my_integral_ly);
		login_view = (LinearLayout) view.findViewById(R.id.login_view);
		jibu_view = (LinearLayout) view.findViewById(R.id.jibu_view);
		medical_view = (LinearLayout) view.findViewById(R.id.medical_view);
		// Evaluated once, when the view is built. The integral and login listeners and the bonus
		// label visibility below keep this value until the view is recreated.
		final boolean isTourist = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());
		my_integral_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断是否游客
				if (isTourist) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
					intent.putExtra("url", "https://portal.service.example/point_tasks");
					startActivity(intent);
				}
			}
		});
		login_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断是否游客
				if (isTourist) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getCurrentActivity(), LoginIntegerationActivity.class);
					startActivity(intent);
				}
			}
		});

		// Opens the step screen without any tourist check.
		jibu_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(getCurrentActivity(), PedometerActivity.class);
					startActivity(intent);
			}
		});

		// Unlike the captured isTourist above, this re-checks tourist state on each click. It
		// opens the invite page in a WebView with isOpen set.
		medical_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//判断是否游客
				if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
					intent.putExtra("url", "https://portal.service.example/invites/inviter");
					intent.putExtra("isOpen", true);
					startActivity(intent);
				}
			}
		});

		day_bonus_login = (TextView) view.findViewById(R.id.day_bonus_login);
		day_bonus_jibu = (TextView) view.findViewById(R.id.day_bonus_jibu);
		day_bonus_medical = (TextView) view.findViewById(R.id.day_bonus_medical);
		// Tourists see no daily bonus figures at all.
		if (isTourist) {
			day_bonus_login.setVisibility(View.GONE);
			day_bonus_jibu.setVisibility(View.GONE);
			day_bonus_medical.setVisibility(View.GONE);
		} else {
			day_bonus_login.setVisibility(View.VISIBLE);
			day_bonus_jibu.setVisibility(View.VISIBLE);
			day_bonus_medical.setVisibility(View.VISIBLE);
		}

		new_msg_num = (TextView)view.findViewById(R.id.new_msg_num);
		new_msg_tip = (TextView)view.findViewById(R.id.new_msg_tip);
		look_all_doctor = (TextView) view.findViewById(R.id.look_all_doctor);
		look_all_doctor_layout = (RelativeLayout) view.findViewById(R.id.look_all_doctor_layout);
		// Opens the consulting list, or the login screen for tourists, checked at click time.
		look_all_doctor_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isTourist = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());

				if (isTourist) {
					Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(getCurrentActivity(), MyConsultingActivity.class);
					startActivity(intent);
				}
			}
		});
		home_dcotor_layout = (LinearLayout) view.findViewById(R.id.home_doctor_layout);
		banner_ly = (RelativeLayout) view.findViewById(R.id.banner_ly);
		dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
		viewpager_banner = (ViewPager) view.findViewById(R.id.viewpager_banner);
		// Keeps the dot indicators in step with the visible banner page.
		viewpager_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setSelectPager(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		viewpager_banner.setCurrentItem(0); // 默认在第一页
	}

	/**
	 * Draws the banner from the landing JSON cached under HOME_DATA. If there is no cache row or
	 * it parses to null, it falls back to loadData(false). That request's success path writes the
	 * cache and calls setView again.
	 */
	private void setView() {
		Gson gson = new Gson();
		TipInfo tipInfo = TipDBHelper.getTip(this.getCurrentActivity().getPatient_id(), TipDBHelper.HOME_DATA, this.getCurrentActivity());
		if (tipInfo != null && tipInfo.getTip_value() != null) {
			LandingInfo home_data = gson.fromJson(tipInfo.getTip_value(), new TypeToken<LandingInfo>() {
			}.getType());
			if (home_data != null) {
				if (home_data != null && home_data.getBanners() != null && home_data.getBanners().size() > 0) {
					bannerImgAdapter = new BannerImgAdapter(getCurrentActivity(), home_data.getBanners());
					viewpager_banner.setCurrentItem(0); // 默认在第一页
					// The adapter is swapped after setCurrentItem(0), so the new pages start from
					// the first one.
					viewpager_banner.setAdapter(bannerImgAdapter);
					dot_layout.removeAllViews();
					// Dots are built only for two or more banners. With a single banner the dot
					// row stays empty and banner_ly keeps whatever visibility it had.
					if (home_data.getBanners().size() > 1) {
						// Each dot is 15 dp square, converted to pixels once, and all dots share
						// one LayoutParams.
						int dip = DPIUtils.dip2px(15);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dip, dip);
						for (int i = 0; i < home_data.getBanners().size(); i++) {
							ImageView imageView = new ImageView(getCurrentActivity());
							imageView.setPadding(10, 10, 10, 10);
							imageView.setLayoutParams(params);
							imageView.setImageResource(R.drawable.dot_select);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setSelected(false);
							dot_layout.addView(imageView);
						}
						// The first dot is selected to match page 0, which was set as the current
						// item above.
						dot_layout.getChildAt(0).setSelected(true);
						dot_layout.setVisibility(View.VISIBLE);
						banner_ly.setVisibility(View.VISIBLE);
					}

				} else {
					banner_ly.setVisibility(View.GONE);
				}
			} else {
				loadData(false);
			}
		} else {
			loadData(false);
		}
	}

	/**
	 * Rebuilds the doctor rows from ExpertDBHelper's home list for the current user. It runs at
	 * the end of updateMessage so the rows show fresh last messages, times and unread counts.
	 */
	public void setMyDoctor() {
		final List<ExpertInfo> myDoctors = ExpertDBHelper.getHomeExpertList(this.getCurrentActivity().getPatient_id(),
				getCurrentActivity(),my);
		if (myDoctors != null && myDoctors.size() >= 0) {
			// Old rows are removed first, so repeated calls never stack duplicate rows.
			home_dcotor_layout.removeAllViews();

			for (final ExpertInfo expert : myDoctors) {
				View convertView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.bind_clinic_item_layout,
						null);
				CircularImage mImageView = (CircularImage) convertView.findViewById(R.id.user_avatar);
				TextView tex_name = (TextView) convertView.findViewById(R.id.tex_name);
				TextView tex_time = (TextView) convertView.findViewById(R.id.tex_time);
				TextView tex_talk = (TextView) convertView.findViewById(R.id.tex_talk);
				TextView unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
				LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.dortor_level_log);
				LinearLayout normal_layout = (LinearLayout) convertView.findViewById(R.id.normal_layout);
				RelativeLayout adviser_layout = (RelativeLayout) convertView.findViewById(R.id.adviser_layout);
				Glide.with(getCurrentActivity()).load(expert.getAvatar_url()).placeholder(R.drawable.default_user_photo)
						.into(mImageView);
				// The row title is the name followed by the level in parentheses.
				tex_name.setText(expert.getName() + "(" + expert.getLevel() + ")");
				// 如果推荐医生
				if ("recommended".equals(expert.getService_type()) && !"customer_service".equals(expert.getLevel_enum())
						&& !"health_admin".equals(expert.getLevel_enum())) {
					// A recommended doctor who is not customer service or health admin and has no
					// last message gets a generated recommendation line built from hospital and
					// name. All other rows show an empty text when there is no last message.
					String lastmessage = null;
					if (expert.getLastmessage() == null) {
						lastmessage = "向你推荐" + expert.getHospital() + expert.getName() + "医生";
					} else {
						lastmessage = expert.getLastmessage();
					}
					// SmileUtils turns emoticon codes into a spannable; the SPANNABLE buffer type
					// keeps those spans when set.
					tex_talk.setText(SmileUtils.getSmiledText(getCurrentActivity(), lastmessage), TextView.BufferType.SPANNABLE);
				} else {
					tex_talk.setText(SmileUtils.getSmiledText(getCurrentActivity(),
							expert.getLastmessage() == null ? "" : expert.getLastmessage()), TextView.BufferType.SPANNABLE);
				}
				// last_time is in milliseconds. A zero or negative time hides the label but keeps
				// its space, because INVISIBLE is used rather than GONE.
				if (expert.getLast_time() > 0) {
					tex_time.setText(DateUtils.getTimestampString(new Date(expert.getLast_time())));
					tex_time.setVisibility(View.VISIBLE);
				} else {
					tex_time.setVisibility(View.INVISIBLE);
				}
				// The unread badge shows the stored count and is removed entirely when the count
				// is zero.
				if (expert.getUnread() > 0) {
					unread_msg_number.setText(expert.getUnread() + "");
					unread_msg_number.setVisibility(View.VISIBLE);
				} else {
					unread_msg_number.setVisibility(View.GONE);
				}
				// Customer service or health admin rows whose name equals the adviser literal use
				// the adviser layout; every other row uses the normal layout.
				if ("customer_service".equals(expert.getLevel_enum()) || "health_admin".equals(expert.getLevel_enum())) {
					if ("医学顾问".equals(expert.getName())) {
						normal_layout.setVisibility(View.GONE);
						adviser_layout.setVisibility(View.VISIBLE);
					} else {
						normal_layout.setVisibility(View.VISIBLE);
						adviser_layout.setVisibility(View.GONE);
					}
				} else {
					normal_layout.setVisibility(View.VISIBLE);
					adviser_layout.setVisibility(View.GONE);
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Chooses between the login screen, opening the chat, logging in to chat
						// first, or a toast when the profile lacks chat credentials.
						boolean isTourist = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());
						if (isTourist) {
							Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
							startActivity(intent);
						} else if (expert != null && my != null && my.getEasemob_account() != null
								&& !my.getEasemob_account().trim().equals("") && my.getEasemob_password() != null
								&& !my.getEasemob_password().trim().equals("")) {
							// With the chat client already logged in, this expert's unread count
							// is cleared in the database before ChatActivity opens with chat_type
							// 1. Otherwise login_em logs in first and opens the chat on success.
							if (EMChat.getInstance().isLoggedIn()) {
								// 更新聊天室显示红点数量
								ExpertDBHelper.clearUnread(getCurrentActivity().getPatient_id(), expert.getEasemob_account(), getCurrentActivity());
								Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
								intent.putExtra("expert", expert);
								intent.putExtra("chat_type", 1);
								startActivity(intent);
							} else {
								login_em(expert);
							}
						} else {
							Toast.makeText(getCurrentActivity(), "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
						}

					}
				});

				home_dcotor_layout.addView(convertView);
				// Adds a one-pixel, full-width divider after each row, except after rows whose
				// service_level equals the adviser literal.
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				LinearLayout linearLayout = new LinearLayout(getCurrentActivity());
				linearLayout.setBackgroundColor(getCurrentActivity().getResources().getColor(R.color.dividing_line));
				if (!"医学顾问".equals(expert.getService_level())) {
					home_dcotor_layout.addView(linearLayout, layoutParams);
				}
			}

		} else {
			updateDoctors();
		}

	}

	/**
	 * Fetches the landing data with banners and doctors. show_flag shows the progress bar; it is
	 * true from onResume and refresh and false when setView falls back to a fetch.
	 */
	private void loadData(boolean show_flag) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 produces a toast; any other error just stops the spinner.
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				// Clearing MainActivity's login flag on any completed response makes later
				// onResume calls draw from the cache instead of fetching again.
				if (getCurrentActivity() != null) {
					((MainActivity) getCurrentActivity()).setIsLogin(false);
				}
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					// A success value of 0 means success here and in every other request in this
					// class.
					int success = json.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if (data != null) {
							// Deletes before inserting, so there is only ever one HOME_DATA row
							// per patient. It holds the raw JSON that setView parses again.
							TipDBHelper.delTip(getCurrentActivity().getPatient_id(), TipDBHelper.HOME_DATA,
									getCurrentActivity());
							TipInfo tip_info = new TipInfo();
							tip_info.setPatient_id(getCurrentActivity().getPatient_id());
							tip_info.setTip_type(TipDBHelper.HOME_DATA);
							tip_info.setTip_value(data.toString());
							TipDBHelper.insertTip(tip_info, getCurrentActivity());
							Gson gson = new Gson();
							LandingInfo home_data = gson.fromJson(data.toString(), new TypeToken<LandingInfo>() {
							}.getType());
							// Doctors from the landing response are upserted so setMyDoctor can
							// show them on the next redraw.
							if (home_data != null && home_data.getDoctors() != null) {
								ExpertDBHelper.insertOrUpdateExpert(home_data.getDoctors(), getCurrentActivity().getPatient_id(),
										getCurrentActivity());
							}
						}
						// setView runs whenever success is 0, even with null data. In that case it
						// draws whatever cache exists or fetches again.
						setView();
					}

				}
				ptr_sc.onRefreshComplete();
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setFunctionId("doctors/landing_with_doctors");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.setShow_progressbar(show_flag);
		httpTask.execute(httpSetting);
	}

	/**
	 * Selects only the dot at position. An out-of-range position, including any page when the dot
	 * row is empty for a single banner, leaves the dots unchanged.
	 */
	private void setSelectPager(int position) {
		if (position >= 0 && position < dot_layout.getChildCount()) {
			for (int i = 0; i < dot_layout.getChildCount(); i++) {
				dot_layout.getChildAt(i).setSelected(false);
			}
			dot_layout.getChildAt(position).setSelected(true);
		}
	}
	/**
	 * Shows the count of unread chat messages minus unread system messages. For example, 7 total
	 * with 2 system shows 5, shows the tip and hides the look-all label. A result of 0 or less
	 * hides the badge and tip and shows the label.
	 */
	public void setNewMsgNum() {
		int count = getCurrentActivity().getUnreadMsgCountTotal();
		int count2 = getCurrentActivity().getUnreadSysMsgCountTotal();
		count = count-count2;
		if (count > 0) {
			new_msg_num.setText(""+count);
			new_msg_num.setVisibility(View.VISIBLE);
			new_msg_tip.setVisibility(View.VISIBLE);
			look_all_doctor.setVisibility(View.GONE);
		}else{
			new_msg_num.setVisibility(View.GONE);
			new_msg_tip.setVisibility(View.GONE);
			look_all_doctor.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取我的所有医生列表
	 */
	private void updateDoctors() {
		// Fetches the complete doctor list. A non-empty list wipes and refills the expert table,
		// then loadLastMessageInfo adds the last messages. A missing or empty list leaves the
		// table untouched and ends the chain there.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					if (success == 0) {
						JSONArrayPoxy data = json.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<ExpertInfo> infoList = gson.fromJson(data.toString(),
									new TypeToken<List<ExpertInfo>>() {
									}.getType());
							if (infoList != null && infoList.size() > 0) {
								// Deleting before inserting drops doctors the server no longer
								// returns. This happens only when the new list is non-empty.
								ExpertDBHelper.delAllExpert(getCurrentActivity());
								ExpertDBHelper.insertOrUpdateExpert(infoList, getCurrentActivity().getPatient_id(),
										getCurrentActivity());
								loadLastMessageInfo();
							}
						}
					}
				}
				ptr_sc.onRefreshComplete();
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/doctors/infolist_mixed_all_line");
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);

	}

	/**
	 * Copies the last message of every non-empty local chat conversation into its matching expert
	 * row, then redraws the doctor rows. When the chat client is not connected, it only redraws.
	 */
	private void updateMessage() {

		if (EMChatManager.getInstance().isConnected()) {
			// 查询最新一条 消息 内容 和 时间
			Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
			Iterator<EMConversation> values = conversations.values().iterator();
			while (values.hasNext()) {
				EMConversation conversation = values.next();
				if (conversation.getMsgCount() > 0) {
					// The conversation user name is used as the chat account key for getExpert;
					// conversations with blank names are skipped.
					if (conversation.getUserName() != null && !conversation.getUserName().trim().equals("")) {
						String userName = conversation.getUserName();
						ExpertInfo temp_expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
								userName, getCurrentActivity());
						if (temp_expert != null) {
							EMMessage msg = conversation.getLastMessage();
							if (msg != null) {
								temp_expert.setLastmessage(CommonUtils.getMessageDigest(msg, getCurrentActivity()));
								temp_expert.setLast_time(msg.getMsgTime());

								// The fail flag is 1 for a sent message that failed, 2 for one
								// still sending, 0 for a sent message that succeeded, and 3 for
								// anything else, including received messages.
								if (msg.direct == EMMessage.Direct.SEND && msg.status == EMMessage.Status.FAIL) {
									temp_expert.setFail(1);
								} else if (msg.direct == EMMessage.Direct.SEND
										&& msg.status == EMMessage.Status.INPROGRESS) {
									temp_expert.setFail(2);
								} else if (msg.direct == EMMessage.Direct.SEND
										&& msg.status == EMMessage.Status.SUCCESS) {
									temp_expert.setFail(0);
								} else {
									temp_expert.setFail(3);
								}
								// The local conversation's unread count replaces the stored value
								// for this expert.
								temp_expert.setUnread(conversation.getUnreadMsgCount());
								ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(), temp_expert,
										getCurrentActivity());

							}
						}
					}
				}
			}
		}

		setMyDoctor();
	}

	/**
	 * Pulls chat history from the server. For each message newer than an expert's stored
	 * last_time, it stores the time and a text digest. It then calls updateMessage, which overlays
	 * the local chat state and redraws.
	 */
	private void loadLastMessageInfo() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				Log.d("MyDoctorFragment.loadLastMessageInfo", "拉取聊天历史消息");
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy data = json.getJSONArrayOrNull("data");
						if (data != null && data.length() > 0) {
							Gson gson = new Gson();
							List<MessageInfo> infoList = null;
							try {
								// A parse failure leaves infoList null, so no expert is updated,
								// but updateMessage still runs.
								infoList = gson.fromJson(data.toString(), new TypeToken<List<MessageInfo>>() {
								}.getType());
							} catch (Exception e) {
							}
							if (infoList != null && infoList.size() > 0) {
								for (MessageInfo info : infoList) {
									ExpertInfo temp_expert = null;
									// If the current user sent the message, the expert is the
									// recipient; otherwise the expert is the sender.
									if (my != null && my.getEasemob_account() != null && my.getEasemob_account().equals(info.getFrom())) {
										temp_expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
												info.getTo(), getCurrentActivity());
									} else {
										temp_expert = ExpertDBHelper.getExpert(getCurrentActivity().getPatient_id(),
												info.getFrom(), getCurrentActivity());
									}
									// The server timestamp is multiplied by 1000 to match the
									// millisecond last_time, so 1,700,000,000 becomes
									// 1,700,000,000,000. Only a message newer than the stored one
									// replaces it.
									if (temp_expert != null && info.getTimestamp() * 1000L > temp_expert.getLast_time()) {
										temp_expert.setLast_time(info.getTimestamp() * 1000L);
										List<MessageBodyInfo> bodys = info.getBodies();
										if (bodys != null && bodys.size() > 0) {
											MessageBodyInfo body = bodys.get(0);
											// Only the first body is used. txt shows its text, and
											// img and audio show resource strings. Any other type
											// keeps the previous text, but the new time is still
											// saved.
											if ("txt".equals(body.getType())) {
												temp_expert.setLastmessage(body.getMsg());
											} else if ("img".equals(body.getType())) {
												temp_expert.setLastmessage(getCurrentActivity().getResources().getString(R.string.picture));
											} else if ("audio".equals(body.getType())) {
												temp_expert.setLastmessage(getCurrentActivity().getResources().getString(R.string.voice));
											}
											ExpertDBHelper.updateExpertLastMessage(getCurrentActivity().getPatient_id(),
													temp_expert, getCurrentActivity());

										}
									}
								}
							}
						}
						updateMessage();
					} else {
						// When success is not 0, the server message is shown and updateMessage is
						// skipped, so the rows are not redrawn.
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("messages");
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * Ends any current chat session, then logs in with the user's stored chat account and opens
	 * the chat with this expert on success. my must be non-null with credentials, which the row
	 * click handler checks before calling.
	 */
	private void login_em(final ExpertInfo expert) {
		if (EMChat.getInstance().isLoggedIn()) {
			EMChatManager.getInstance().logout(); // 退出当前登录

		}
		EMChatManager.getInstance().login(my.getEasemob_account(), my.getEasemob_password(), new EMCallBack() {

			@Override
			public void onSuccess() {
				if (getCurrentActivity() != null) {
					// UI work from the SDK callback is posted to the main thread and skipped when
					// the fragment has lost its activity.
					getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							// 更新当前用户的nickname
							EMChatManager.getInstance().updateCurrentUserNick(my.getNickname());
							Log.i("main", "登陆聊天服务器成功！");
							Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
							intent.putExtra("expert", expert);
							String my_avator = my.getAvatar_url();
							intent.putExtra("my_remote_avator", my_avator);
							intent.putExtra("chat_type", 1);
							// CLEAR_TOP reuses an existing ChatActivity in the task instead of
							// stacking another on top of it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {

				final String errorMessage = message;
				if (getCurrentActivity() != null) {
					getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (errorMessage != null)
								Toast.makeText(getCurrentActivity(), errorMessage, Toast.LENGTH_SHORT).show();
							// A failed chat login also stops the refresh spinner, in case a pull
							// was in progress.
							ptr_sc.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	/**
	 * 通过扫码得到的编号绑定医生
	 */
	private void bindExpert(final String qcode) {
		// Binds a doctor by the scanned or typed card number, sent as busicard_sn in a JSON
		// request body.
		JSONObject json = new JSONObject();
		try {
			json.put("busicard_sn", qcode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {

						// On success the local user and expert tables are cleared before the
						// profile reloads, so old doctor rows disappear until refresh refills
						// them.
						UserDBHelper.delAll(getCurrentActivity());
						JSONArrayPoxy data = json.getJSONArrayOrNull("data");
						ArrayList<String> values = new ArrayList<String>();
						if (data != null && data.length() > 0) {
							// Collects each item's title. An item that fails to read is logged and
							// skipped, and a null title is still added to the list.
							int k = data.length();
							for (int i = 0; i < k; i++) {
								try {
									String value = data.getJSONObject(i).getStringOrNull("title");
									values.add(value);
								} catch (JSONException e) {
									Log.e("RemindContentInfo tolist", e.toString());
								}
							}
						}
						ExpertDBHelper.delAllExpert(getCurrentActivity());
						// The collected titles decide whether loadPatientPackageInfo opens the
						// gift screen or simply refreshes.
						loadPatientPackageInfo(values);
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(json.toString());
		httpSetting.setFunctionId("/myself/bind_doctor");
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}


	/**
	 * 获取打包信息和我的信息
	 */
	private void loadPatientPackageInfo(final ArrayList<String> values) {
		// Reloads the user's profile after binding and updates both my and the user table. It then
		// opens GiftReceiveActivity with the titles, or calls refresh when there are none.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onEnd(HttpResult result) {

				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					if (success == 0) {
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							PatientPackageInfo info = gson.fromJson(data.toString(),
									new TypeToken<PatientPackageInfo>() {
									}.getType());
							if (info != null) {
								if (info.getMyself() != null) {
									my = info.getMyself();
									UserDBHelper.insertUser(info.getMyself(), getCurrentActivity());

								}
								if(values!=null && values.size()>0){
									Intent intent = new Intent(getCurrentActivity(), GiftReceiveActivity.class);
									intent.putExtra("values",values);
									// Started through the host activity with the Gift request
									// code; refresh is not called on this path.
									getCurrentActivity().startActivityForResult(intent,Gift);
								}else{
									refresh();
								}
							}
						}
					}
				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("myself/packed_info");
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}


	/**
	 * 初始化积分信息
	 */
	private void loadPoint() {
		// Fetches today's points: the total, the login and invite bonuses, and the step settings.
		// The raw data is cached under HOME_POINT so setPoint can redraw without a request.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101)
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONObjectProxy data = json.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							HomePoint temp = gson.fromJson(data.toString(), HomePoint.class);
							if (temp != null) {
								// The total is shown as a plain number.
								total_points.setText(String.valueOf(temp.getTotal_point()));
								if (temp.getPoint_task() != null && temp.getPoint_task().size() > 0) {
									for (int i = 0; i < temp.getPoint_task().size(); i++) {
										TypePoint item = temp.getPoint_task().get(i);
										if (item != null) {

											String type = item.getType();
											if ("login".equals(type)) {// 每日签到
												day_bonus_login.setText("今日" + item.getPoint() + "分");
											} else if ("invite_friends_register".equals(type)) {// 每日邀请朋友
												day_bonus_medical.setText("今日" + item.getPoint() + "分");
											} else if ("step_counter".equals(type)) {// 计步
												// Step points are computed locally from today's
												// pedometer record, using the server's rate and cap
												// rather than the fields.
												stepPointResult(item.getRate(), item.getMax_point());

												// The preferences are rewritten only when both the
												// rate and the cap differ from the fields. The
												// fields themselves keep their old values until init
												// runs again.
												if (item.getRate() != rate
														&& item.getMax_point() != max_point) {
													SharedPreferences sharedPreferences = getCurrentActivity()
															.getSharedPreferences(
																	"androidClient",
																	Context.MODE_PRIVATE);
													sharedPreferences.edit()
															.putInt("max_point", item.getMax_point()).commit();
													sharedPreferences.edit().putFloat("rate", item.getRate()).commit();
												}
											}
										}

									}
								}
							}
							// The HOME_POINT row is replaced whenever data exists, even if it
							// parsed to null above.
							TipDBHelper.delTip(getCurrentActivity().getPatient_id(), TipDBHelper.HOME_POINT, getCurrentActivity());
							TipInfo tip_info = new TipInfo();
							tip_info.setPatient_id(getCurrentActivity().getPatient_id());
							tip_info.setTip_type(TipDBHelper.HOME_POINT);
							tip_info.setTip_value(data.toString());
							TipDBHelper.insertTip(tip_info, getCurrentActivity());
						}
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
				ptr_sc.onRefreshComplete();
			}
		};
		// Unlike the doctor requests, this one shows the progress bar.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("myself/current_added_points");
		httpSetting.setUrl("https://portal.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}
	/**
	 * Today's step points are floor(steps × rate), capped at max_point. At 0.01 with the default
	 * cap, 5000 steps give 50, and 12000 give 120, which is capped to 100. With no record or zero
	 * steps, the result is 0.
	 */
	private void stepPointResult(float rate, int max_point) {
		PedometerUserProfileInfo currentDay = PedometerUserDBHelper.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
				getCurrentActivity());
		int now_point = 0;
		if (currentDay != null) {
			int temp = currentDay.getCurrent_setp();
			if (temp > 0) {
				if ((int) Math.floor(temp * rate) > max_point) {
					now_point = max_point;
				} else {
					now_point = (int) Math.floor(temp * rate);
				}
			}
		}
		day_bonus_jibu.setText("今日" + now_point + "分");
	}
	/**
	 * Draws points from the HOME_POINT cache and calls loadPoint whenever the cache cannot be
	 * used.
	 */
	private void setPoint() {
		Gson gson = new Gson();
		TipInfo tipInfo = TipDBHelper.getTip(this.getCurrentActivity().getPatient_id(), TipDBHelper.HOME_POINT, this.getCurrentActivity());
		if (tipInfo != null && tipInfo.getTip_value() != null) {
			// 是否为当天
			if ((tipInfo.getTip_updated() < DateUtil.getTimesmorningInMillis()
					&& tipInfo.getTip_updated() < DateUtil.getNextmorning())) {
				// A cached row whose update time is earlier than DateUtil's morning timestamps is
				// dropped and fetched again, so the figures come from today.
				TipDBHelper.delTip(getCurrentActivity().getPatient_id(), TipDBHelper.HOME_POINT, getCurrentActivity());
				loadPoint();
			} else {
				HomePoint temp = gson.fromJson(tipInfo.getTip_value(), new TypeToken<HomePoint>() {
				}.getType());
				if (temp != null) {
					// 设置页面数据
					total_points.setText(String.valueOf(temp.getTotal_point()));

					if (temp.getPoint_task() != null && temp.getPoint_task().size() > 0) {
						for (int i = 0; i < temp.getPoint_task().size(); i++) {
							TypePoint item = temp.getPoint_task().get(i);
							if (item != null) {
								String type = item.getType();
								if ("login".equals(type)) {// 每日签到
									day_bonus_login.setText("今日" + item.getPoint() + "分");
								} else if ("invite_friends_register".equals(type)) {// 每日邀请朋友
									day_bonus_medical.setText("今日" + item.getPoint() + "分");
								}
							}
						}
					} else {
						// Without task items, both bonus labels show zero.
						day_bonus_login.setText("今日0分");
						day_bonus_medical.setText("今日0分");
					}

					// Uses the rate and cap fields, which came from shared preferences, not the
					// cached JSON.
					stepPointResult(rate, max_point);
				} else {
					loadPoint();
				}
			}
		} else {
			loadPoint();
		}
	}

}
