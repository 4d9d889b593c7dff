/*
 * Signs a user in through one of three flows (verified login, code login or instant access) and
 * reports the result to a caller-supplied callback. Each flow is a chain of asynchronous HTTP
 * requests, preference and local database writes, and a chat-service login. Each public entry
 * point stores a new Handler on the current activity's main looper in the shared `handler` field,
 * clears the diet preferences and starts its chain. Chain steps finish by calling errMsg or
 * successMsg, which post a Boolean to that handler; some branches open an activity instead.
 * Refresh flags live in DirectAccessLruCache as the string "YES".
 */
package com.garlalin.activity.datalogic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.MainActivity;
import com.garlalin.activity.InitUserInfoActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.UserInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectAccessManagerImpl implements DirectAccessManager {

	/**
	 * Created lazily on the first getInstance call and reused for every later call, so the
	 * `handler` field is shared by all callers.
	 */
	private static DirectAccessManagerImpl instance;
	public static DirectAccessManagerImpl getInstance()
	{
		if (instance == null) {
			instance = new DirectAccessManagerImpl();
		}
		return instance;
	}
	
	/**
	 * True only when the cached entry equals exactly "YES"; null, empty or any other text gives
	 * false. The flag is set by toLogInLoadUserProfile and login_em2 and is dropped only by
	 * clear().
	 */
	public boolean isRefreshMain() {
		String refresh = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshMain);
		if (!StringUtils.isEmpty(refresh)) {
			if (refresh.equals("YES")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the simple name of WebViewActivity sets the flag; null, empty or any other name, such
	 * as "MainActivity", is ignored.
	 */
	public void setRefreshSubActivity(String activity_name) {
		if (!StringUtils.isEmpty(activity_name)) {
			if (activity_name.equals(WebViewActivity.class.getSimpleName())) {

				DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshSubActivity, "YES");

			}
		}

	}

	/**
	 * Applies the same name gate as the setter and only reads the flag without resetting it, so it
	 * stays true until clear() runs.
	 */
	public boolean isRefreshSubActivity(String activity_name) {
		if (!StringUtils.isEmpty(activity_name)) {
			if (activity_name.equals(WebViewActivity.class.getSimpleName())) {
				String refresh = DirectAccessLruCache.getJsonLruCache(DirectAccessLruCache.refreshSubActivity);
				if (!StringUtils.isEmpty(refresh)) {
					if (refresh.equals("YES")) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Drops every cache entry, including both refresh flags.
	 */
	public void clear() {
		DirectAccessLruCache.clearCache();
	}
	
	/**
	 * Callback for the login flows; its methods are called from the Handler's handleMessage, so
	 * they run on the main thread.
	 */
	public interface DirectAccessBaseCall {
		public void success();

		public void error();
	}

	/**
	 * Replaced by each entry point and read by errMsg and successMsg, so those two can only run
	 * after logIn, weChatLogIn or diretAccess has set it. A second login started before the first
	 * finishes sends both results to the newer callback.
	 */
	private Handler handler;

	public void logIn(UserInfo user_info, ActivityHandlerInterface context,
			final DirectAccessBaseCall call
			) {
		// Bound to the main looper, so success and error reach the UI thread even when posted from
		// HTTP or chat-library callbacks. msg.obj carries a Boolean: true calls success, false
		// calls error, and a null call drops the result.
		handler = new Handler(context.getCurrentActivity().getMainLooper()) { 
            @Override 
            public void handleMessage(Message msg) {
            	if (null != call) {
            		if ((Boolean) msg.obj == true) {
                		call.success();
            		} else	{
            			call.error();
            		}
				}
            } 
        };
		// Runs before the request so the previous account's diet values don't survive into the new
		// session.
		clearDietCache(context);
		toLogIn(user_info, context);
	}

	public void weChatLogIn(String code, ActivityHandlerInterface context,
			final DirectAccessBaseCall call
			) {
		handler = new Handler(context.getCurrentActivity().getMainLooper()) { 
            @Override 
            public void handleMessage(Message msg) {
            	if (null != call) {
            		if ((Boolean) msg.obj == true) {
                		call.success();
            		} else	{
            			call.error();
            		}
				}
            } 
        };
		clearDietCache(context);
		weChatLogin(code, context);
	}

	/**
	 * A user counts as a visitor only when a patient_id is stored and the local user row for it
	 * has status "instant_logged". An empty patient_id or a missing row gives false.
	 */
	public boolean isTourists(ActivityHandlerInterface context) {
		String patient_id = context.getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.getString("patient_id", "");

		if (!StringUtils.isEmpty(patient_id)) {
			UserProfileInfo user = UserDBHelper.getUser(patient_id,
					context.getCurrentActivity());
			if (user != null && user.getStatus().equals("instant_logged")) {
				return true;
			}

		}
		return false;
	}

	public void diretAccess(ActivityHandlerInterface context,
			final DirectAccessBaseCall call
			) {
		handler = new Handler(context.getCurrentActivity().getMainLooper()) { 
            @Override 
            public void handleMessage(Message msg) {
            	if (null != call) {
            		if ((Boolean) msg.obj == true) {
                		call.success();
            		} else	{
            			call.error();
            		}
				}
            } 
        };
		clearDietCache(context);
		toDiretAccess(context);
	}
	/**
	 * Each key is committed on its own. Passing null to putString removes
	 * "dietary_recommendations" instead of storing a value.
	 */
	private void clearDietCache(ActivityHandlerInterface context) {
		context.getCurrentActivity()
		.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("standard_calory", 0)
		.commit();
		context.getCurrentActivity()
		.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("actual_intake_calory", 0)
		.commit();
		context.getCurrentActivity()
		.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putString("dietary_recommendations", null)
		.commit();
		context.getCurrentActivity()
		.getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("written_user_info", 0)
		.commit();
	}
	
	/**
	 * Instant access: requests "users/instant_login" without a body. If `success` is 0 and `data`
	 * parses to a UserInfo, it continues in initUser; otherwise it reports failure.
	 */
	private void toDiretAccess(final ActivityHandlerInterface context) {

		HttpTask mHttpTask = new HttpTask(context) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				// A missing result or body counts as a failure before any field is read.
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				// Only 0 counts as accepted. Any other value reports failure and shows the
				// server's message.
				int success = proxy.getIntOrNull("success");
				String message = proxy.getStringOrNull("message");
				JSONObjectProxy response = proxy
						.getJSONObjectOrNull("data");
				if (success == 0) {
					if (response != null) {
						UserInfo user_info = null;
						Gson gson = new Gson();
						user_info = gson.fromJson(response.toString(),
								new TypeToken<UserInfo>(){}.getType());
						if (user_info != null) {
							initUser(user_info, context);
						} else {
							errMsg();
						}

					} else {
						errMsg();
					}
				} else {
					errMsg();
					Toast.makeText(context.getCurrentActivity(), message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				// Only error code 101 shows the network toast; other errors only report failure.
				if(result != null && result.getErrorCode() == 101){
					Toast.makeText(context.getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setFunctionId("users/instant_login");
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpSetting.setHttp_type(2);

		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Resets "software_update", stores the new user_id, patient_id and token, and deletes the
	 * IS_PARTICIPATE tip for that patient. The credentials are committed before loadUserProfile
	 * starts the next request.
	 */
	private void initUser(UserInfo user_info, ActivityHandlerInterface context) {
		context.getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.edit().putLong("software_update", 0).commit();
		SharedPreferences config = context.getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE);

		config.edit().putInt("user_id", user_info.getUser_id()).commit();
		config.edit().putString("patient_id", user_info.getPatient_id())
				.commit();
		config.edit().putString("token", user_info.getToken()).commit();
		TipDBHelper.delTip(user_info.getPatient_id(), TipDBHelper.IS_PARTICIPATE,
				context.getCurrentActivity());
		loadUserProfile(context);
	}

	/**
	 * Fetches "myself", stores the phone number and the profile row, then hands over to the chat
	 * login. It is used only in the instant-access chain.
	 */
	private void loadUserProfile(final ActivityHandlerInterface context) {

		HttpTask mHttpTask = new HttpTask(context) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				int success = proxy.getIntOrNull("success");
				String message = proxy.getStringOrNull("message");
				if (success == 0) {
					JSONObjectProxy response = proxy
							.getJSONObjectOrNull("data");
					if (response != null) {
						UserProfileInfo user_info = null;
						Gson gson = new Gson();
						user_info = gson.fromJson(response.toString(),
								new TypeToken<UserProfileInfo>(){}.getType());
						if (user_info != null) {
							SharedPreferences config = context
									.getCurrentActivity().getSharedPreferences(
											"androidClient", Context.MODE_PRIVATE);
							config.edit()
									.putString("phone_number",
											user_info.getMobile_num()).commit();
							UserDBHelper.insertUser(user_info,
									context.getCurrentActivity());
							login_em(user_info);
						} else {
							errMsg();
						}
					} else {
						errMsg();
					}
				} else {
					errMsg();
					Toast.makeText(context.getCurrentActivity(), message,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				if (result != null && result.getErrorCode() == 101) {
					Toast.makeText(context.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setFunctionId("myself");
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Any existing chat session is logged out first so the new account replaces it. Login is tried
	 * only when both chat account and password are non-empty; if either is empty, no result
	 * message is posted.
	 */
	private void login_em(final UserProfileInfo userInfo) {
		if (EMChat.getInstance().isLoggedIn()) {
			EMChatManager.getInstance().logout();
		}
		if (!StringUtils.isEmpty(userInfo.getEasemob_account())
				&& !StringUtils.isEmpty(userInfo.getEasemob_password())) {
			EMChatManager.getInstance().login(userInfo.getEasemob_account(),
					userInfo.getEasemob_password(), new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							// Conversations are loaded before success is reported, so the caller
							// sees them as soon as its success callback runs.
							EMChatManager.getInstance().loadAllConversations();
							if (userInfo != null) {
								successMsg();
							}
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							errMsg();
						}
					});
		}
	}

	/**
	 * Verified login: sends user_name and verify as JSON to "myself/mobile_num_authenticate". A
	 * JSONException is only printed, and the request still goes out with whatever was added.
	 */
	private void toLogIn(UserInfo user_info,
			final ActivityHandlerInterface context) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("user_name", user_info.getUser_name());
			obj.put("verify", user_info.getVerify());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask mHttpTask = new HttpTask(context) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				int success = proxy.getIntOrNull("success");
				String message = proxy.getStringOrNull("message");
				JSONObjectProxy response = proxy
						.getJSONObjectOrNull("data");
				if (success == 0) {
					if (response != null) {
						UserInfo mUserInfo = null;
						Gson gson = new Gson();
						mUserInfo = gson.fromJson(response.toString(),
								new TypeToken<UserInfo>(){}.getType());

						// Routes on whether the account changed. For example, a stored patient_id
						// of "" (no earlier user) against a returned "p42" does not match, so the
						// logout and switch path runs; a match reuses local data and only
						// refreshes the profile.
						if (mUserInfo != null) {

							// Defaults to "" when nothing is stored, so equals can be called on it
							// directly.
							String patient_id = context.getCurrentActivity()
									.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
									.getString("patient_id", "");
							if (patient_id.equals(mUserInfo.getPatient_id())) {
								toLogInLoadUserProfile(context);
							} else {
								logout(mUserInfo, context);
							}

						} else {
							errMsg();
						}

					} else {
						errMsg();
					}
				} else {
					errMsg();
					// Code 1001 shows a fixed verification-code prompt instead of the server's
					// message.
					if (success == 1001) {
						Toast.makeText(context.getCurrentActivity(), "请输入正确的验证码。",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context.getCurrentActivity(), message,
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				if (result != null && result.getErrorCode() == 101) {
					Toast.makeText(context.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setJsonParams(obj.toString());
		mHttpSetting.setFunctionId("myself/mobile_num_authenticate");
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpSetting.setHttp_type(2);

		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Same-account path: fetches "myself", stores the phone number and profile row, then navigates
	 * instead of posting success. Only failures reach the caller's callback here, and no chat
	 * login is done.
	 */
	private void toLogInLoadUserProfile(final ActivityHandlerInterface context) {

		HttpTask mHttpTask = new HttpTask(context) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				int success = proxy.getIntOrNull("success");
				String message = proxy.getStringOrNull("message");
				if (success == 0) {
					JSONObjectProxy response = proxy
							.getJSONObjectOrNull("data");
					if (response != null) {
						UserProfileInfo user_info = null;
						Gson gson = new Gson();
						user_info = gson.fromJson(response.toString(),
								new TypeToken<UserProfileInfo>(){}.getType());
						if (user_info != null) {
							SharedPreferences config = context
									.getCurrentActivity().getSharedPreferences(
											"androidClient", Context.MODE_PRIVATE);
							config.edit()
									.putString("phone_number",
											user_info.getMobile_num()).commit();
							UserDBHelper.insertUser(user_info,
									context.getCurrentActivity());
							// With the literal first, a null status takes the else branch. Status
							// "init" marks the main screen for refresh and opens
							// InitUserInfoActivity.
							if ("init".equals(user_info.getStatus())) {
								DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshMain, "YES");
								Intent intent = new Intent(context
										.getCurrentActivity(),
										InitUserInfoActivity.class);
								context.getCurrentActivity().startActivity(
										intent);
								context.getCurrentActivity().finish();
							} else {
								Intent intent = new Intent(context
										.getCurrentActivity(),
										MainActivity.class);
								// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the
								// front and closes the activities above it in the task.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.getCurrentActivity().startActivity(
										intent);
								context.getCurrentActivity().finish();
							}

						} else {
							errMsg();
						}
					} else {
						errMsg();
					}
				} else {
					errMsg();
					Toast.makeText(context.getCurrentActivity(), message,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				if (result != null && result.getErrorCode() == 101) {
					Toast.makeText(context.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setFunctionId("myself");
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Account-switch path: wipes the previous account's user, device, clinic, expert and cart
	 * tables, then resets the session preferences. patient_id and phone_number are not reset here
	 * because initUser2 and loadUserProfile2 overwrite them.
	 */
	private void logout(final UserInfo user_info,
			final ActivityHandlerInterface context) {
		
		UserDBHelper.delAll(context.getCurrentActivity());
		DeviceDBHelper.delAllDevice(context.getCurrentActivity());
		ClinicDBHelper.delAll(context.getCurrentActivity());
		ExpertDBHelper.delAllExpert(context.getCurrentActivity());
		CartInfoDBHelper.delAllCart(context.getCurrentActivity());
		
		SharedPreferences config = context.getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE);
		config.edit().putInt("user_id", 0).commit();
		config.edit().putString("token", "").commit();
		config.edit().putLong("check_in_time", 0).commit();
		config.edit().putInt("shopping_car_num", 0).commit();
		
		// When connected, the switch to the new user continues from the chat logout success
		// callback. When no chat connection exists, it continues directly.
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout(new EMCallBack() {
				
				@Override
				public void onSuccess() {
					// Sets the push alias to the fixed value "nothing" before the new account's
					// credentials are stored.
					JPushInterface.setAlias(context.getCurrentActivity(), "nothing", null);
					initUser2(user_info, context);
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
				
				@Override
				public void onError(int code, String message) {
					// A chat logout failure ends the chain, so the new account's credentials are
					// never stored.
					errMsg();
				}
			});
		} else {
			JPushInterface.setAlias(context.getCurrentActivity(), "nothing", null);
			initUser2(user_info, context);
		}
	}

	/**
	 * Same storage steps as initUser but keeps the participation tip, then continues in
	 * loadUserProfile2.
	 */
	private void initUser2(UserInfo user_info, ActivityHandlerInterface context) {
		context.getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE)
				.edit().putLong("software_update", 0).commit();
		SharedPreferences config = context.getCurrentActivity()
				.getSharedPreferences("androidClient", Context.MODE_PRIVATE);

		config.edit().putInt("user_id", user_info.getUser_id()).commit();
		config.edit().putString("patient_id", user_info.getPatient_id())
				.commit();
		config.edit().putString("token", user_info.getToken()).commit();
		loadUserProfile2(context);
	}

	/**
	 * Same request and storage as loadUserProfile, but it passes the context on so login_em2 can
	 * navigate.
	 */
	private void loadUserProfile2(final ActivityHandlerInterface context) {

		HttpTask mHttpTask = new HttpTask(context) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				int success = proxy.getIntOrNull("success");
				String message = proxy.getStringOrNull("message");
				if (success == 0) {
					JSONObjectProxy response = proxy
							.getJSONObjectOrNull("data");
					if (response != null) {
						UserProfileInfo user_info = null;
						Gson gson = new Gson();
						user_info = gson.fromJson(response.toString(),
								new TypeToken<UserProfileInfo>(){}.getType());
						if (user_info != null) {
							SharedPreferences config = context
									.getCurrentActivity().getSharedPreferences(
											"androidClient", Context.MODE_PRIVATE);
							config.edit()
									.putString("phone_number",
											user_info.getMobile_num()).commit();
							UserDBHelper.insertUser(user_info,
									context.getCurrentActivity());
							login_em2(user_info, context);
						} else {
							errMsg();
						}
					} else {
						errMsg();
					}
				} else {
					errMsg();
					Toast.makeText(context.getCurrentActivity(), message,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				if (result != null && result.getErrorCode() == 101) {
					Toast.makeText(context.getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setFunctionId("myself");
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Like login_em, but after a chat login it always marks the main screen for refresh. Status
	 * "init" opens InitUserInfoActivity and finishes the current one without posting success; any
	 * other status posts success.
	 */
	private void login_em2(final UserProfileInfo userInfo,
			final ActivityHandlerInterface context) {
		if (EMChat.getInstance().isLoggedIn()) {
			EMChatManager.getInstance().logout();
		}
		if (!StringUtils.isEmpty(userInfo.getEasemob_account())
				&& !StringUtils.isEmpty(userInfo.getEasemob_password())) {
			EMChatManager.getInstance().login(userInfo.getEasemob_account(),
					userInfo.getEasemob_password(), new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							EMChatManager.getInstance().loadAllConversations();
							if (userInfo != null) {
								DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshMain, "YES");
								
								if (userInfo.getStatus().equals("init")) {
									Intent intent = new Intent(context
											.getCurrentActivity(),
											InitUserInfoActivity.class);
									context.getCurrentActivity().startActivity(
											intent);
									context.getCurrentActivity().finish();
								} else {
									successMsg();
								}
							}
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							errMsg();
						}
					});
		}
	}

	/**
	 * Code-based login: sends the code to "myself/weixin_authenticate" and then follows the same
	 * patient_id routing as toLogIn.
	 */
	private void weChatLogin(String code,
			final ActivityHandlerInterface mActivity) {
		// A JSONException from put is only printed, and the request is still sent.
		JSONObjectProxy obj = new JSONObjectProxy();

		try {
			obj.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask mHttpTask = new HttpTask(mActivity) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result == null || result.getJsonObject() == null) {
					errMsg();
					return;
				}
				JSONObjectProxy proxy = result.getJsonObject();
				String message = proxy.getStringOrNull("message");
				// `data` is read here as a string, not an object, and Gson parses that text into a
				// UserInfo.
				String json = proxy.getStringOrNull("data");
				int success = proxy.getIntOrNull("success");
				if (success == 0) {
					UserInfo mUserInfo = null;
					Gson gson = new Gson();
					mUserInfo = gson.fromJson(json.toString(),
							new TypeToken<UserInfo>(){}.getType());

					if (mUserInfo != null) {

						String patient_id = mActivity.getCurrentActivity()
								.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
								.getString("patient_id", "");
						if (patient_id.equals(mUserInfo.getPatient_id())) {
							toLogInLoadUserProfile(mActivity);
						} else {
							logout(mUserInfo, mActivity);
						}
					} else {
						errMsg();
					}

				} else {
					errMsg();
					// The toast shows the whole response JSON text, not just the message field.
					Toast.makeText(mActivity.getCurrentActivity(),
							proxy.toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError result) {
				errMsg();
				// The network toast also appears when the error message is the empty string.
				if (101 == result.getErrorCode()
						|| result.getMessage().equals("")) {
					Toast.makeText(mActivity.getCurrentActivity(), "没有网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mHttpTask.setShow_progressbar(false);

		HttpSetting mHttpSetting = new HttpSetting();
		mHttpSetting.setFunctionId("myself/weixin_authenticate");
		mHttpSetting.setType(ConstHttpProp.TYPE_JSON);
		mHttpSetting.setUrl("https://api.service.example/api/v4/");
		mHttpSetting.setJsonParams(obj.toString());
		mHttpSetting.setHttp_type(2);
		mHttpTask.executes(mHttpSetting);
	}

	/**
	 * Message.obtain reuses a pooled Message. The Boolean false makes handleMessage call error()
	 * on the main thread, whichever thread calls this.
	 */
	private void errMsg() {
		Message msg = Message.obtain();
		msg.obj = false;
		handler.sendMessage(msg);
	}

	/**
	 * Posts true through the same handler, which leads to the callback's success().
	 */
	private void successMsg() {
		Message msg = Message.obtain();
		msg.obj = true;
		handler.sendMessage(msg);
	}
}
