/*
 * Consultation screen for one expert passed in as "big_expert": it shows the expert's name, title,
 * hospital and department, and offers phone or text chat. Text chat needs the current user's chat
 * account and password. These are read first from the local UserDBHelper store and, if they are
 * missing or blank, fetched from the "myself" endpoint and saved back. Opening chat goes straight
 * to ChatActivity when the EMChat SDK is already logged in; otherwise it logs in first and opens
 * the chat from the success callback. The unread count for the conversation with the expert is
 * refreshed on creation and on every resume.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

public class VisitActivity extends BaseActivity {
	private LinearLayout phone;
	private RelativeLayout picture;
	private LinearLayout visit_layout;
	private TextView in_unread_message_num;
	private TextView visit_text_layout;
	private CircularImage doctor_portrait;
	private TextView doctor_name;
	private TextView doctor_postion;
	private TextView doctor_workplace;
	/**
	 * Read from the intent in initView, whose getters are called without a null check, so the
	 * extra must be present.
	 */
	private ExpertInfo expert;
	/**
	 * Holds the chat credentials; filled from the local database and replaced by the server
	 * profile when loadUserProfile gets a success reply with data.
	 */
	private UserProfileInfo userInfo;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.consultation_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) { setTitleText(R.string.consultation);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	private void initView(){
		expert=(ExpertInfo)this.getIntent().getParcelableExtra("big_expert");
		doctor_portrait=(CircularImage) findViewById(R.id.doctor_portrait);
		doctor_name=(TextView) findViewById(R.id.doctor_name);
		doctor_postion=(TextView) findViewById(R.id.doctor_postion);
		doctor_workplace=(TextView) findViewById(R.id.doctor_workplace);
		in_unread_message_num=(TextView) findViewById(R.id.small_unread_message_num);
		doctor_name.setText(expert.getName());
		doctor_postion.setText(expert.getLevel());
		doctor_workplace.setText(expert.getHospital()+ "\t"
				+ expert.getDepartment());
		Glide.with(getCurrentActivity()).load(expert.getAvatar_url()).placeholder(R.drawable.default_user_photo).into(doctor_portrait);
		phone=(LinearLayout) findViewById(R.id.phone);
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getCurrentActivity(),PhoneChatActivity.class);
				intent.putExtra("expert", expert);
				startActivity(intent);
				
			}
		});
		
		picture=(RelativeLayout) findViewById(R.id.picture);
		picture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// Repeats the blank-credential test from initView at tap time, because the server
				// request may have filled userInfo since then; it also requires expert.
				if (expert == null || userInfo == null
						|| userInfo.getEasemob_account() == null
						|| (userInfo.getEasemob_account() != null && userInfo
								.getEasemob_account().trim().equals(""))
						|| userInfo.getEasemob_password() == null
						|| (userInfo.getEasemob_password() != null && userInfo
								.getEasemob_password().trim().equals(""))) {
					Toast.makeText(VisitActivity.this, "咨询服务暂不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With an existing session the chat opens directly; otherwise login_em opens it
				// only after a successful login.
				if (EMChat.getInstance().isLoggedIn()) {
					Intent intent = new Intent(VisitActivity.this,
							ChatActivity.class);
					intent.putExtra("expert", expert);

					// The avatar is read again from the local database at tap time rather than
					// taken from userInfo.
					String my_avator = UserDBHelper.getUser(getPatient_id(),
							VisitActivity.this).getAvatar_url();
					intent.putExtra("my_remote_avator", my_avator);
					intent.putExtra("chat_type", 1);
					startActivity(intent);
				} else {
					login_em();
				}

			}
		});
		visit_layout=(LinearLayout) findViewById(R.id.visit_layout);
		// The visit layout and its text are always hidden, leaving only the phone and chat
		// entries.
		visit_layout.setVisibility(View.GONE);
		visit_text_layout=(TextView) findViewById(R.id.visit_text_layout);
		visit_text_layout.setVisibility(View.GONE);
		//获取咨询平台账号
		userInfo = UserDBHelper.getUser(
				getPatient_id(), VisitActivity.this);
		// A null profile, or a null or whitespace-only account or password, triggers the network
		// fetch; for example, an account of "  " counts as missing.
		if (userInfo == null
				|| userInfo.getEasemob_account() == null
				|| (userInfo.getEasemob_account() != null && userInfo
						.getEasemob_account().trim().equals(""))
				|| userInfo.getEasemob_password() == null
				|| (userInfo.getEasemob_password() != null && userInfo
						.getEasemob_password().trim().equals(""))) {
			loadUserProfile();
		}
		// First badge refresh; onResume repeats it each time the screen returns.
		setUnreadMessage();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		setUnreadMessage();
	}

	/**
	 * 显示未读消息数
	 */
	public void setUnreadMessage()
	{
		// Skipped unless logged in and the expert has a chat account; when skipped, the badge
		// keeps its layout state.
		if (EMChat.getInstance().isLoggedIn() && expert != null
				&& expert.getEasemob_account() != null)
		{
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(expert.getEasemob_account());
			// The conversation is keyed by the expert's chat account.
			int big_unreadMsgCountTotal = conversation.getUnreadMsgCount();
			// For example, 3 unread messages show "3"; a count of 0 hides the badge.
			if (big_unreadMsgCountTotal > 0)
			{
				in_unread_message_num.setText(""
						+ big_unreadMsgCountTotal);
				in_unread_message_num.setVisibility(View.VISIBLE);
			} else
			{
				in_unread_message_num.setText("0");
				in_unread_message_num.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 登录咨询平台
	 */
	private void login_em()
	{
		// Ends any existing session first, so that the login uses this user's account.
		if (EMChat.getInstance().isLoggedIn())
		{
			EMChatManager.getInstance().logout();
		}
		// onError and onProgress are empty, so a failed login gives the user no feedback.
		EMChatManager.getInstance().login(userInfo.getEasemob_account(),
				userInfo.getEasemob_password(), new EMCallBack()
				{
					@Override
					public void onError(int arg0, String arg1)
					{
					}

					@Override
					public void onProgress(int arg0, String arg1)
					{
					}

					@Override
					public void onSuccess()
					{
						// runOnUiThread makes the nickname update and the activity start run on
						// the main thread, whatever thread calls onSuccess.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								EMChatManager.getInstance()
										.updateCurrentUserNick(
												userInfo.getNickname());
								Log.i("main", "登陆聊天服务器成功！");

								if (expert != null)
								{
									Intent intent = new Intent(
											VisitActivity.this,
											ChatActivity.class);
									intent.putExtra("expert", expert);

									String my_avator = UserDBHelper
											.getUser(getPatient_id(),
													VisitActivity.this)
											.getAvatar_url();
									intent.putExtra("my_remote_avator",
											my_avator);
									intent.putExtra("chat_type", 1);
									startActivity(intent);
								}
							}
						});
					}

				});

	}
	//获取咨询平台账号密码
			private void loadUserProfile()
			{
				HttpTask httpTask = new HttpTask(VisitActivity.this)
				{

					@Override
					public void onStart()
					{
					}

					@Override
					public void onEnd(HttpResult httpResult)
					{
						if (httpResult == null || httpResult.getJsonObject() == null)
						{
							return;
						}
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						int success = jSONObjectProxy
								.getIntOrNull("success");
						// A success value of 0 is the success case; any other value leaves
						// userInfo unchanged.
						if (success == 0)
						{
							JSONObjectProxy data = jSONObjectProxy
									.getJSONObjectOrNull("data");
							if (data != null)
							{
								Gson gson = new Gson();
								// userInfo is replaced even when the returned account is blank,
								// but it is stored in the database only when the account is
								// non-blank.
								userInfo = gson.fromJson(data.toString(),
										new TypeToken<UserProfileInfo>()
										{
										}.getType());
								if (userInfo != null
										&& userInfo.getEasemob_account() != null
										&& !userInfo.getEasemob_account().trim()
												.equals(""))
								{

									// 保存或者更新到数据库
									UserDBHelper.insertUser
									(userInfo, VisitActivity.this);
								}

							}
						}
					}

					@Override
					public void onError(HttpError httpError)
					{
						if (httpError == null)
							return;
						// Only error code 101 shows a toast; other errors pass silently.
						if (httpError.getErrorCode() == 101)
						{
							Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgress(int percent, int progress)
					{

					}
				};
				// Runs without a progress bar, so the screen stays usable while the profile loads.
				httpTask.setShow_progressbar(false);
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setFunctionId("myself");
				httpSetting.setUrl("https://work.clinic-service.example/api/v4/");
				httpSetting.setType(ConstHttpProp.TYPE_JSON);
				httpTask.executes(httpSetting);
			}
	
}
