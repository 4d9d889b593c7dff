/*
 * Shows a login-bonus screen: it decodes a background image scaled down to the screen, and
 * displays the points and consecutive-login day count passed in the starting Intent. Tapping OK
 * asks the server for the user's point total and writes it into the locally stored user record.
 * Any result reaching onEnd closes the screen. A network error only shows a toast and leaves the
 * screen open. The back key is swallowed, so the OK request is the only way out.
 */
package com.garlalin.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.io.IOException;
import java.io.InputStream;

public class LoginWellcomeActivity extends BaseActivity {
	private Button ok;
	private TextView points, duration;
	private LinearLayout login_bonus_layout;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.login_welcom_layout);
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		login_bonus_layout = (LinearLayout)findViewById(R.id.login_bonus_layout);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
		// outHeight, so the size is known before any pixel memory is allocated.
		opt.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login_welcom, opt);
		// RGB_565 stores two bytes per pixel instead of four, halving the memory of the real
		// decode.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inJustDecodeBounds = false;
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		int screenWidth = display.widthPixels;
		int screenHeight = display.heightPixels;
		int width = opt.outWidth;
		int height = opt.outHeight;
		// 图片超出屏幕时按较小的缩放比例采样
		int size = 1;
		// Example: a 2000x1000 image on a 1000x1000 screen gives ratios 2 and 1, so size is 1. A
		// ratio that rounds to 0 gives size 0, which BitmapFactory treats like 1.
		if (width > screenWidth || height > screenHeight) {
		  int widthRatio = Math.round((float) width / (float) screenWidth);
		  int heightRatio = Math.round((float)height / (float) screenHeight);
		  size = widthRatio < heightRatio ? widthRatio : heightRatio;
		}
		opt.inSampleSize = size;
		
		// The real decode reads the raw resource stream using the sample size and pixel format set
		// above.
		InputStream is = getResources().openRawResource(R.drawable.login_welcom);
		bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {  
            is.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);  
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {  
        	login_bonus_layout.setBackground(bd);  
        } else {  
        	login_bonus_layout.setBackgroundDrawable(bd);  
        }  
		// Both extras default to 0 when the starting Intent omits them.
		int point = getIntent().getIntExtra("points", 0);
		int duration = getIntent().getIntExtra("duration", 0);
		points = (TextView)findViewById(R.id.points);
		points.setText("+" + point);
		this.duration = (TextView)findViewById(R.id.duration);
		
		String prefix = "连续登录第";
		String endfix = "天";
		// Example: duration 7 gives "连续登录第7天", with start 5 and end 6, so only the "7" is coloured
		// and enlarged.
		String text = prefix + duration + endfix;
		int start = prefix.length();
		int end = text.length() - endfix.length();
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hilight_text_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The true flag makes 25 a dip size rather than raw pixels.
		style.setSpan(new AbsoluteSizeSpan(25, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.duration.setText(style);
		
		ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUserPoint();
			}
		});
	}
	/**
	 * Requests "myself/point". On success code 0 with a data object, it stores the returned point
	 * in the local user row for getPatient_id(), if that row exists. Any other code toasts the
	 * server message.
	 */
	private void loadUserPoint() {
		HttpTask task = new HttpTask(this) {
			@Override
			public void onStart() {
			}
			@Override
			public void onProgress(int current, int max) {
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
							int point = data.getIntOrNull("point");
							UserProfileInfo user = UserDBHelper.getUser(getPatient_id(), LoginWellcomeActivity.this);
							if (user != null) {
								user.setPoint(point);
								UserDBHelper.updateUser(user, LoginWellcomeActivity.this);
							}
						}
					} else {
						Toast.makeText(LoginWellcomeActivity.this, message, Toast.LENGTH_SHORT).show();	
					}
				}
				// This runs for every result reaching onEnd, including a null or failed one, so
				// the screen closes after any response.
				finish();
			}
			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 is reported. Since onError does not call finish, the
					// user stays here and can tap OK again.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					} 
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("myself/point");
		setting.setUrl("https://work.health.example/api/v4/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.executes(setting);
	}
	// 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
