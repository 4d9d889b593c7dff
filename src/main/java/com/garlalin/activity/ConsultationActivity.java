/*
 * Shows the user's consultation doctor and sends taps to the phone, picture-chat and visit
 * screens. initView wires the click handlers and reads the profile and expert list from the local
 * database. It falls back to server requests when the chat account is missing or no experts are
 * cached, and setExpert then picks the expert to show and refreshes unread counts. Picture chat
 * needs a current expert and non-blank chat credentials, and logs in through EMChatManager first
 * when EMChat has no session. A scan result in onActivityResult is parsed for a busicard_sn and
 * posted to bind a doctor, after which cached clinic and expert data are cleared and the screen
 * closes with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.ImageControlHelp;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationActivity extends BaseActivity {

	private TextView visit_text_layout;
	private LinearLayout visit_layout;

	private TextView big_unread_message_num;
	private TextView small_unread_message_num;

	private CircularImage doctor_portrait;
	private TextView doctor_name;
	private TextView doctor_postion;
	private TextView doctor_workplace;
	/**
	 * Cached profile holding the chat account, password, nickname and avatar; loadUserProfile
	 * replaces it when the server answers, so a later picture tap sees the new credentials.
	 */
	private UserProfileInfo userInfo;
	private RelativeLayout visit;
	private LinearLayout phone;
	private RelativeLayout picture;
	/**
	 * Expert the phone and picture-chat screens are opened for; setExpert sets it to the doctor
	 * when there is one, otherwise to the leader, and it stays null until an expert list has been
	 * applied.
	 */
	private ExpertInfo current_expert;

	/**
	 * Last entry with role "leader" in the applied list; the visit button does nothing while this
	 * is null.
	 */
	private ExpertInfo big_expert;
	/**
	 * Last entry with role "doctor" in the applied list.
	 */
	private ExpertInfo small_expert;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.consultation_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.prvivate_doctor);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		visit_layout = (LinearLayout) findViewById(R.id.visit_layout);
		visit_text_layout = (TextView) findViewById(R.id.visit_text_layout);
		big_unread_message_num = (TextView) findViewById(R.id.big_unread_message_num);
		small_unread_message_num = (TextView) findViewById(R.id.small_unread_message_num);

		doctor_portrait = (CircularImage) findViewById(R.id.doctor_portrait);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		doctor_postion = (TextView) findViewById(R.id.doctor_postion);
		doctor_workplace = (TextView) findViewById(R.id.doctor_workplace);

		phone = (LinearLayout) findViewById(R.id.phone);
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						PhoneChatActivity.class);
				intent.putExtra("expert", current_expert);
				startActivity(intent);
			}
		});
		picture = (RelativeLayout) findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat needs an expert to talk to and non-blank credentials; values of only
				// whitespace count as missing.
				if (current_expert == null || userInfo == null
						|| userInfo.getEasemob_account() == null
						|| userInfo.getEasemob_account().trim().equals("")
						|| userInfo.getEasemob_password() == null
						|| userInfo.getEasemob_password().trim().equals("")) {
					Toast.makeText(ConsultationActivity.this, "咨询服务暂不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// With a live session the chat screen opens at once; otherwise login_em logs in
				// and opens it from its success callback with the same extras.
				if (EMChat.getInstance().isLoggedIn()) {
					Intent intent;
					intent = new Intent(ConsultationActivity.this,
							ChatActivity.class);
					intent.putExtra("expert", current_expert);

					String my_avator = UserDBHelper.getUser(getUser_name(),
							ConsultationActivity.this).getAvatar_url();// 获取自己头像的图片地址

					intent.putExtra("my_remote_avator", my_avator);// 传自己的头像到聊天界面
					intent.putExtra("chat_type", 1);

					startActivity(intent);
				} else {
					login_em();
				}
			}
		});

		visit = (RelativeLayout) findViewById(R.id.visit);
		visit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visit screen is tied to the leader only, so with just a doctor or no list
				// the tap is ignored.
				if (big_expert != null) {
					Intent intent = new Intent(getCurrentActivity(),
							VisitActivity.class);
					intent.putExtra("big_expert", big_expert);
					startActivity(intent);
				}
			}
		});

		// The profile lookup and the expert lookup below both key on the logged-in user name.
		userInfo = UserDBHelper.getUser(getUser_name(), this);

		// A missing or blank chat account or password starts a server fetch; it runs
		// asynchronously, so userInfo keeps the value read here until the response arrives.
		if (userInfo == null || userInfo.getEasemob_account() == null
				|| userInfo.getEasemob_account().trim().equals("")
				|| userInfo.getEasemob_password() == null
				|| userInfo.getEasemob_password().trim().equals("")) {
			loadUserProfile();
		}

		List<ExpertInfo> m_list = ExpertDBHelper.getExpertList(getUser_name(),
				this);

		// Cached experts are used as they are; the server is asked only when the cache is empty.
		if (m_list != null && m_list.size() > 0) {
			setExpert(m_list);
		} else
			loatDoctorList();

	}

	/**
	 * For example [leader A, doctor B] shows B with the visit row visible; [leader A] alone shows
	 * A and hides the row; a list with neither role hides the row and leaves the doctor card
	 * unchanged. Roles are compared exactly, so any other role is skipped.
	 */
	private void setExpert(List<ExpertInfo> ret) {
		if (ret == null || ret.size() <= 0)
			return;
		for (ExpertInfo info : ret) {
			// When several entries share a role each later one overwrites the earlier, so the last
			// leader and last doctor win.
			if (info.getRole().equals("leader")) {
				big_expert = info;
				continue;
			}

			if (info.getRole().equals("doctor")) {
				small_expert = info;
				continue;
			}
		}

		// The doctor is preferred for the card, and only in this case is the visit row shown.
		if (small_expert != null) {
			visit_layout.setVisibility(View.VISIBLE);
			visit_text_layout.setVisibility(View.VISIBLE);

			current_expert = small_expert;

			doctor_name.setText(small_expert.getName());
			doctor_postion.setText(small_expert.getTitle());
			doctor_workplace.setText(small_expert.getHospital() + "\t"
					+ small_expert.getDepartment());
			ImageControlHelp ich = new ImageControlHelp(getCurrentActivity());
			ich.showImage(doctor_portrait, small_expert.getAvatar_url());
		} else {
			if (big_expert != null) {
				current_expert = big_expert;

				doctor_name.setText(big_expert.getName());
				doctor_postion.setText(big_expert.getTitle());
				doctor_workplace.setText(big_expert.getHospital() + "\t"
						+ big_expert.getDepartment());
				ImageControlHelp ich = new ImageControlHelp(
						getCurrentActivity());
				ich.showImage(doctor_portrait, big_expert.getAvatar_url());

				visit_text_layout.setVisibility(View.GONE);
				visit_layout.setVisibility(View.GONE);
			} else if (big_expert == null) {

				visit_text_layout.setVisibility(View.GONE);
				visit_layout.setVisibility(View.GONE);

			}
		}

		// The counts depend on big_expert and small_expert, so they are refreshed only after both
		// are set.
		setUnreadMessage();
	}

	/**
	 * 登录环信后进入聊天界面，已登录时先退出再重新登录
	 */
	private void login_em() {
		// 判断环信是否已登陆
		if (EMChat.getInstance().isLoggedIn()) {
			// An existing session is ended first, so the login with the profile's account always
			// starts from a logged-out state.
			EMChatManager.getInstance().logout();
		}

		EMChatManager.getInstance().login(userInfo.getEasemob_account(),
				userInfo.getEasemob_password(), new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// runOnUiThread posts the nickname update and the chat intent so they run
						// on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								EMChatManager.getInstance()
										.updateCurrentUserNick(
												userInfo.getNickname());
								Log.i("main", "登陆聊天服务器成功！");

								Intent intent = new Intent(
										ConsultationActivity.this,
										ChatActivity.class);
								intent.putExtra("expert", current_expert);
								String my_avator = userInfo.getAvatar_url();// 获取自己头像的图片地址
								intent.putExtra("my_remote_avator", my_avator);// 传自己的头像到聊天界面
								intent.putExtra("chat_type", 1);

								startActivity(intent);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					// onProgress and onError are empty, so a failed login shows no message and the
					// user stays on this screen.
					@Override
					public void onError(int code, String message) {

					}
				});
		// setAppInited runs right after the login request is made, not inside the callback.
		EMChat.getInstance().setAppInited();
	}

	/**
	 * 获取 login的account和password
	 */
	private void loadUserProfile() {
		// onStart, onProgress and onError are empty, so only a parsed JSON response with success 0
		// has any effect.
		HttpTask httpTask = new HttpTask(ConsultationActivity.this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (0 == success) {
						JSONObjectProxy data = jSONObjectProxy
								.getJSONObjectOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							// userInfo takes the parsed profile even when it lacks a chat account;
							// only a profile with a non-blank account is stored, so without one
							// the next launch fetches again.
							userInfo = gson
									.fromJson(
											data.toString(),
											new TypeToken<UserProfileInfo>() {
											}.getType());

							if (userInfo != null
									&& userInfo.getEasemob_account() != null
									&& !userInfo.getEasemob_account().trim()
											.equals("")) {
								UserDBHelper.insertUser(userInfo,
										ConsultationActivity.this);
							}
						}
					}
				}
			}

		};
		// The profile fetch runs without the progress circle.
		httpTask.setShow_progressbar(false);// 关闭圆圈的旋转圆
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/myself");
		setting.setUrl("http://work.example/api");
		setting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(setting);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the chat screen may have changed unread counts, so they are read again on
		// every resume.
		setUnreadMessage();
	}

	public void setUnreadMessage() {

		// Without a chat session nothing is updated, so the badges keep their previous state.
		if (EMChat.getInstance().isLoggedIn()) {
			if (big_expert != null && big_expert.getEasemob_account() != null) {
				EMConversation eMConversation = EMChatManager.getInstance()
						.getConversation(big_expert.getEasemob_account());// 获取用户与某人的聊天信息
				int big_unreadMsgCountTotal = eMConversation.getUnreadMsgCount();// 会话中的未读消息条数
				// A positive count shows the badge with its number, e.g. 3 shows "3"; zero resets
				// the text to "0" and hides the badge.
				if (big_unreadMsgCountTotal > 0) {
					big_unread_message_num.setText(""
							+ big_unreadMsgCountTotal);
					big_unread_message_num.setVisibility(View.VISIBLE);
				} else {
					big_unread_message_num.setText("0");
					big_unread_message_num.setVisibility(View.GONE);
				}
			}

			if (small_expert != null
					&& small_expert.getEasemob_account() != null) {
				EMConversation eMConversation = EMChatManager.getInstance()
						.getConversation(small_expert.getEasemob_account());
				int small_unreadMsgCountTotal = eMConversation
						.getUnreadMsgCount();
				if (small_unreadMsgCountTotal > 0) {
					small_unread_message_num.setText(""
							+ small_unreadMsgCountTotal);
					small_unread_message_num.setVisibility(View.VISIBLE);
				} else {
					small_unread_message_num.setText("0");
					small_unread_message_num.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Reached only when the cached expert list is empty.
	 */
	private void loatDoctorList() {
		HttpTask httpTask = new HttpTask(ConsultationActivity.this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if (0 == success) {
						JSONArrayPoxy data = jSONObjectProxy
								.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<ExpertInfo> ret = gson.fromJson(
									data.toString(),
									new TypeToken<List<ExpertInfo>>() {
									}.getType());
							// The list is stored for this user before it is shown, so initView
							// finds it next time without a request.
							if (ret != null && ret.size() > 0) {
								ExpertDBHelper.insertExpert(ret, getUser_name(),
										ConsultationActivity.this);
								setExpert(ret);
							}
						}
					}
				}
			}
		};

		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/doctors/consultlist");
		setting.setUrl("http://work.example/api");
		setting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(setting);
	}

	/**
	 * Request code that onActivityResult accepts as a scan result for binding.
	 */
	private static final int Expert = 0xb;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When SCAN_RESULT_FORMAT is "input", SCAN_RESULT is used directly as the serial; any
		// other format is parsed for it as a query string.
		if (resultCode == RESULT_OK && requestCode == Expert) {
			String type = data.getStringExtra("SCAN_RESULT_FORMAT");
			String busicard_sn = null;
			if ("input".equals(type)) {
				busicard_sn = data.getStringExtra("SCAN_RESULT");
			} else {
				// 从扫描结果的查询参数中取出 busicard_sn
				String barCode = data.getStringExtra("SCAN_RESULT");
				// Example: "x?a=1&busicard_sn=42" splits on "?" into two parts, the query splits
				// on "&" into "a=1" and "busicard_sn=42", and the first part containing
				// busicard_sn yields "42". A code with no "?" or more than one gives no serial,
				// and a match without "=" ends the search with none.
				String param[] = barCode.split("[?]");
				if (param.length == 2) {
					String[] params = param[1].split("&");
					if (params.length > 0) {
						for (int i = 0; i < params.length; i++) {
							String e = params[i];
							if (e.contains("busicard_sn")) {
								String[] pa = e.split("=");
								if (pa.length > 1) {
									busicard_sn = pa[1];
								}
								break;
							}
						}
					}
				}
			}

			// Binding is tried only when a serial was found.
			if (busicard_sn != null) {
				bindExpert(busicard_sn);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bindExpert(String qcode) {

		JSONObject json = new JSONObject();
		try {
			json.put("busicard_sn", qcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpTask httpTask = new HttpTask(ConsultationActivity.this) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current, int total) {

			}

			@Override
			public void onError(HttpError httpError) {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult
							.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					// On success the local user is marked "real_binded" and the clinic and expert
					// tables are emptied, so the next visit loads the newly bound doctor from the
					// server; RESULT_OK tells the caller the binding changed.
					if (0 == success) {
						UserProfileInfo info = UserDBHelper.getUser(
								getUser_name(), ConsultationActivity.this);
						info.setStatus("real_binded");
						UserDBHelper.updateUser(info, ConsultationActivity.this);

						ClinicDBHelper.delAll(ConsultationActivity.this);

						ExpertDBHelper.delAllExpert(ConsultationActivity.this);

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// On failure the server's message text is shown and the screen stays open.
						Toast.makeText(ConsultationActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setJsonParams(json.toString());
		setting.setFunctionId("/myself/bind_doctor");
		setting.setUrl("https://work.example/api");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		httpTask.executes(setting);
	}

}
