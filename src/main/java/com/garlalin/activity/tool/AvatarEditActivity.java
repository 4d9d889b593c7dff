/*
 * Lets the user change their avatar and nickname, starting from the profile that UserDBHelper
 * returns for the current patient id. Tapping the avatar opens SelectPicActivity, sends the chosen
 * file to the system crop action, saves the cropped bitmap to a temp file and uploads it as
 * multipart; a successful upload stores the returned avatar URL in memory and in the database,
 * then redraws the image. The OK button returns RESULT_OK at once if the nickname is unchanged, or
 * sends a JSON profile update and finishes only when the response reports success. Tapping the
 * outer layout or pressing back closes the page without setting a result.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpMultiUploadFileTask;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像昵称编辑页面
 */
public class AvatarEditActivity extends BaseActivity {

	/**
	 * Shared by both request callbacks: each writes the server-confirmed change into this object
	 * and then persists it with UserDBHelper.updateUser.
	 */
	private UserProfileInfo my;// 用户信息
	private RelativeLayout avatar_edit_layout;
	private CircularImage avatar;// 头像
	private EditText nick_name;
	private Button ok;// 确定
	/**
	 * File extension, dot included, taken from the picked path so the temp file keeps it, e.g.
	 * "/sdcard/a.png" gives ".png" and a temp file ending "temp.png"; a path without a usable dot
	 * leaves the previous value.
	 */
	private String end_name;
	/**
	 * Request codes that onActivityResult uses to tell the picker result from the crop result.
	 */
	private final int pic_requestCode = 11;// 选择图片返回码
	private final int photo_request_cut = 13;// 相册截取

	@Override
	protected void setCurrentContentView() {
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_one_bt_avatar_layout, null);
		// Pans the window when the keyboard opens so the nickname box stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 设置编辑框不被键盘覆盖
		setContentView(contentView);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Must run before initView, which reads the nickname and avatar URL from this object.
		my = UserDBHelper.getUser(getPatient_id(), getCurrentActivity());
		initView();
	}

	private void initView() {
		avatar_edit_layout = (RelativeLayout) findViewById(R.id.avatar_edit_layout);
		// The outer layout works as a dismiss area: tapping it closes the page with no result.
		avatar_edit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		avatar = (CircularImage) findViewById(R.id.avatar_image);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectPicActivity.class);
				startActivityForResult(intent, pic_requestCode);
			}
		});
		nick_name = (EditText) findViewById(R.id.nick_name);
		ok = (Button) findViewById(R.id.ok);
		setAvatarView();
		nick_name.setText(my.getNickname());
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(nick_name.getText()))
					Toast.makeText(getCurrentActivity(), "请输入昵称", Toast.LENGTH_SHORT).show();
				else if (my.getNickname().equals(nick_name.getText().toString())) {
					setResult(RESULT_OK);
					finish();
				} else {
					// Changed in memory only while the request is built; the in-memory and database
					// copies are updated when the response reports success.
					String old_nick = my.getNickname();
					my.setNickname(nick_name.getText().toString());
					updatetNickName(my);// 更新昵称请求
					// Restoring right away does not change what is sent, because updatetNickName
					// has already copied the new nickname into its JSON body and into the final
					// local its callback uses.
					my.setNickname(old_nick);
				}
			}
		});
	}

	/**
	 * 设置头像
	 */
	private void setAvatarView() {
		// The default photo shows until the URL loads.
		Glide.with(getCurrentActivity()).load(my.getAvatar_url())
				.placeholder(R.drawable.default_user_photo)
				.into(avatar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes back, so the default handling never runs.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case pic_requestCode:// 选择图片
				String data_path = data.getStringExtra("photo_path");
				if (data_path != null) {
					int last_p = data_path.lastIndexOf(".");
					// last_p > 0 rules out a missing dot (-1) and a dot at index 0.
					if (last_p > 0 && last_p < data_path.length())
						end_name = data_path.substring(last_p);
					// Second step: the crop result comes back under photo_request_cut.
					crop(Uri.fromFile(new File(data_path)));
				}
				break;
			case photo_request_cut:// 裁剪图片后
				 // The crop intent asked for return-data, so the cropped image arrives as a Bitmap
				 // extra rather than a file.
				 Bitmap bitmap = data.getParcelableExtra("data");
				 String file_path = FileService.getTempPath() +
				 "/temp" +end_name;
				 // The path that saveBitmap returns replaces the built one, and sendFile checks it
				 // before attaching.
				 file_path = FileService.saveBitmap(bitmap, file_path);
				 sendFile(file_path);
				break;
			default:
				break;
			}
		}
	}

	private void crop(Uri uri) {
		// Asks for a square crop, 1:1 aspect, scaled to 250 x 250 and returned inside the result
		// intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, photo_request_cut);
	}

	/**
	 * 发送图片到服务器
	 * 
	 * @param file_path
	 *            图片地址
	 */
	private void sendFile(String file_path) {
		// Stays null unless the path names an existing regular file; "avatar_file" is the
		// multipart field name for the upload.
		HashMap<String, List<File>> files = null;
		if (file_path != null) {
			File file = new File(file_path);
			if (file.exists() && file.isFile()) {
				files = new HashMap<String, List<File>>();
				List<File> file_list = new ArrayList<File>();
				file_list.add(new File(file_path));
				files.put("avatar_file", file_list);
			}
		}
		HttpMultiUploadFileTask task = new HttpMultiUploadFileTask(
				getCurrentActivity(), null, files, true) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError() {
			}

			@Override
			public void stop() {
			}

			@Override
			public boolean isStop() {
				return false;
			}

			@Override
			public void onEnd(JSONObjectProxy json_object) {
				// A null response is ignored; success 0 means accepted, and any other value shows
				// the server's message.
				if (json_object != null) {
					int success = json_object.getIntOrNull("success");
					String errormsg = json_object.getStringOrNull("message");
					if (success == 0) {
						JSONObjectProxy result = json_object.getJSONObjectOrNull("data");
						if (result != null) {
							String avatar_string = result
									.getStringOrNull("avatar");
							// Update order is memory, then database, then the view, so the redraw
							// reads the new URL.
							my.setAvatar_url(avatar_string);
							UserDBHelper.updateUser(my, getCurrentActivity());
							setAvatarView();
							Toast.makeText(getCurrentActivity(), "头像更新成功", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getCurrentActivity(), errormsg, Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		};
		String url = "https://work.health.example/api/v4//myself/avatar";
		task.executes(url);
	}

	/**
	 * 更新昵称
	 * 
	 * @param new_info
	 *            更新后的头像和昵称信息
	 */
	private void updatetNickName(final UserProfileInfo new_info) {
		// Captured as final so the success callback commits the value that was sent, whatever the
		// caller later does to the profile object.
		final String nickname = new_info.getNickname();
		JSONObject jsonobject = new JSONObject();
		// The body carries phone, name and nickname; a JSONException is only printed, and the body
		// is still sent with whatever fields were added.
		try {
			jsonobject.put("phone", new_info.getPhone());
			jsonobject.put("name", new_info.getName());
			jsonobject.put("nickname", new_info.getNickname());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json_object = result.getJsonObject();
					int success = json_object.getIntOrNull("success");
					String errormsg = json_object.getStringOrNull("message");
					if (success == 0) {
						// The nickname is committed to memory and the database only after the
						// server reports success.
						my.setNickname(nickname);
						UserDBHelper.updateUser(my, getCurrentActivity());
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(getCurrentActivity(), errormsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				// Only code 101 shows a message; other errors and a null error close nothing and
				// say nothing.
				if (error != null) {
					// 101: 网络未连接
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(),
								"网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// The request goes to the base URL plus the function id, with the JSON body as its
		// parameters.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/myself/profile");
		httpSetting.setUrl("https://work.health.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(jsonobject.toString());
		httpSetting.setHttp_type(3);
		httpTask.executes(httpSetting);
	}
}
