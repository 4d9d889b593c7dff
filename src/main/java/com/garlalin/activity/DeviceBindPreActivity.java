/*
 * Shows a binding tutorial for one kind of measuring device, launches a code scanner, takes a
 * device serial number from the scan result and posts it to the server to bind the device. The
 * integer device_class_id from the launching intent picks the animation, the titles and the shop
 * page, and a typed-in serial can replace it. A successful bind replaces the patient's locally
 * stored monitor list with the one the server returns. The activity then finishes with RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindPreActivity extends BaseActivity{
	
	/**
	 * Request code sent with the scanner launch and matched again in onActivityResult.
	 */
	private static final int SCAN_DEVICE = 1;
	private ImageView bind_course_gif;    
	private Button bind_device_btn;
	private TextView device_bind_title;
	private TextView device_name;
	private TextView goto_mall_text;
	/**
	 * 1 selects the blood pressure texts and animation and 2 the glucose ones. Any other value,
	 * including the default 0, loads no animation, keeps the layout's default texts and sends the
	 * shop page without a url extra.
	 */
	private int device_class_id;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.device_bind_pre_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		device_class_id = getIntent().getIntExtra("device_class_id",0);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	private void initView(){
		bind_course_gif = (ImageView)findViewById(R.id.bind_course_gif);
		
		// Scale the tutorial animation so its unscaled width fills the screen width
		BitmapFactory.Options bfoOptions = new BitmapFactory.Options();  
        bfoOptions.inScaled = false;  
        // Decoding with inScaled off gives the image's raw pixel width, whatever the screen
        // density. The bitmap is recycled at once because only that width is needed. The glucose
        // image is measured even when the blood pressure animation is shown.
        Bitmap gif = BitmapFactory.decodeResource(getResources(), R.drawable.glucose_bind_course, bfoOptions);  
        int imageWidth = gif.getWidth();  
        if(!gif.isRecycled()) {  
        	gif.recycle();
        }
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// For example, a 1080 px wide screen and a 540 px wide image give a scale of 2.0 on both
		// axes.
		float scale = (float)width / (float)imageWidth;
		bind_course_gif.setScaleX(scale);
		bind_course_gif.setScaleY(scale);

		bind_device_btn = (Button)findViewById(R.id.bind_device_btn);
		bind_device_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), CaptureActivity.class);
				// The scanner gets the scan type and the class id, so a serial typed in by hand
				// can come back with a class id.
				intent.putExtra("scan_type", "device");
				intent.putExtra("device_class_id", device_class_id);
				intent.setAction("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, SCAN_DEVICE);
			}
		});
		device_bind_title = (TextView)findViewById(R.id.device_bind_title);
		device_name = (TextView)findViewById(R.id.device_name);
		if(1 == device_class_id){
			Glide.with(this).load(R.drawable.blood_pressure_bind_course).asGif().into(bind_course_gif);
			setTitleText(R.string.bind_blood_pressure_device);
			device_bind_title.setText(R.string.bind_blood_pressure_title);
			device_name.setText(R.string.blood_pressure_device_name);
		} else if(2 == device_class_id){
			Glide.with(this).load(R.drawable.glucose_bind_course).asGif().into(bind_course_gif);
			setTitleText(R.string.bind_glucose_device);
			device_bind_title.setText(R.string.bind_glucose_title);
			device_name.setText(R.string.glucose_device_name);
		}
		goto_mall_text = (TextView)findViewById(R.id.tex_go_mall);
		goto_mall_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),WebViewActivity.class);
				if(1 == device_class_id){
					intent.putExtra("url", "https://ec.medportal.example/mall/activities/blood_pressure_meter");
				}else if(2 == device_class_id){
					intent.putExtra("url", "https://ec.medportal.example/mall/activities/glucose_meter");
				}
				// The fromMall flag is sent for both device kinds.
				intent.putExtra("fromMall", true);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, but the superclass still gets every result.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SCAN_DEVICE:
				String device_sn=null;
				String type = data.getStringExtra("SCAN_RESULT_FORMAT");
				// The "input" format means the user typed the serial. It is used as is, and the
				// class id in the result replaces the current one.
				if("input".equals(type)){
					device_sn = data.getStringExtra("SCAN_RESULT");
					device_class_id = data.getIntExtra("device_class_id", 0);
				}else{
					String qcode = data.getStringExtra("SCAN_RESULT");
					if(qcode != null){
						// For URL codes, the text after the single '?' is split on '&'. The first
						// parameter that contains device_sn supplies the text after its first '='.
						// For example, a query "a=1&device_sn=F12" gives F12. With no '?', more
						// than one '?', or no value after '=', device_sn stays null.
						if(qcode.startsWith("http://")&&qcode.contains("device_sn")){
							String[] values = qcode.split("[?]");
							if(values.length == 2){
								String[] p = values[1].split("&");
								if(p.length>0){
									for(int i = 0 ;i<p.length;i++){
										if (p[i].contains("device_sn")) {
											String[] f = p[i].split("=");
											if(f.length>1){
												device_sn = f[1];
											}
											break;
										}
									}
								}
							}
						}else{
							// Any other code is accepted only if it is exactly 16 characters long
							// and starts with F. Otherwise it is ignored.
							if (qcode.startsWith("F")&& qcode.length() == 16) { // 设备二维码
								device_sn = qcode;
							}
							
						}
					}
				}
				// If no serial could be parsed, nothing is sent and the user gets no message.
				if(device_sn!=null){					
					bindDevice(device_class_id, device_sn);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * qcode holds the parsed serial number, sent as device_sn together with the class id.
	 */
	private void bindDevice(int device_class_id, final String qcode) {
		System.out.println("bindDevice qcode="+qcode);
		JSONObject json = new JSONObject();
		try {
			json.put("device_sn", qcode);
			json.put("device_class_id", device_class_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only onEnd acts on the outcome. Errors and missing responses are silently ignored.
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			public void onStart() {

			}

			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
						int success = jsonObjectProxy.getIntOrNull("success");
						String message = jsonObjectProxy.getStringOrNull("message");
						
						// A success value of 0 means the bind succeeded. Any other value shows the
						// server's message and the screen stays open.
						if (success == 0) {
							JSONArrayPoxy data = jsonObjectProxy.getJSONArrayOrNull("data");
							if(data != null && data.length() >0){
								// Old rows are deleted before the insert, so the stored list
								// matches the server's list. If data is empty or absent, the old
								// rows stay.
								MonitorDBHelper.delMonitor(getCurrentActivity().getPatient_id(), getCurrentActivity());
								ArrayList<MonitorInfo> infos = MonitorInfo.tolist(data);
								MonitorDBHelper.insertMonitor(getCurrentActivity().getPatient_id(), infos, getCurrentActivity());
							}
							Toast.makeText(getCurrentActivity(), "设备绑定成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// The caller gets RESULT_OK with an empty intent.
							setResult(RESULT_OK, intent);
							finish();

						} else {
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}

				}
			}

			public void onProgress(int curr_progress, int max_progress) {

			}

			public void onError(HttpError httpError) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(json.toString());
		httpSetting.setFunctionId("wellness/bind_device");
		httpSetting.setUrl("https://work.medportal.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
}
