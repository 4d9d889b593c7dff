/*
 * Lists the measuring devices bound to the current patient and binds new ones by scanning or
 * typing a serial number. initView first shows the bound list cached by MonitorDBHelper and asks
 * the server only when that cache is empty. getDevices fetches the server list, replaces the
 * patient's cached rows, keeps the bound entries and shows them. The refreshData flag gates
 * getDevices: a shown non-empty list clears it, and refreshData() or a successful bind sets it
 * again. A scan result comes back through onActivityResult, which extracts the serial and passes
 * it to bindDevice; a successful bind triggers getDevices.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DeviceAdapter;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.SystemUtil;
import com.garlalin.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindActivity extends BaseActivity{
	/**
	 * Request code that ties the scanner's result to the binding path in onActivityResult.
	 */
	private static final int SCAN_DEVICE = 0x01;

	private ListView device_list;
	private ImageView empty;
	private DeviceAdapter adapter;
	private RelativeLayout no_network_refresh;
	private RelativeLayout no_binded_device_layout;
	private TextView tex_go_mall;
	private List<MonitorInfo> devices;
	/**
	 * Starts true so the first getDevices call sends a request; while it is false, getDevices does
	 * nothing.
	 */
	private boolean refreshData =true;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.device_bind_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.my_device);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceBindActivity.this.finish();
			}
		});
		setTitleBtnRight(R.string.add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), CaptureActivity.class);
				intent.putExtra("scan_type", "device");
				intent.setAction("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, SCAN_DEVICE);
			}
		});
		initView();
	}

	private void initView(){
		empty =(ImageView)this.findViewById(R.id.empty);
		no_network_refresh = (RelativeLayout)this.findViewById(R.id.no_network_refresh);
		empty.setVisibility(View.GONE);
		no_binded_device_layout=(RelativeLayout)this.findViewById(R.id.no_binded_device_layout);
		tex_go_mall =(TextView)this.findViewById(R.id.tex_go_mall);
		tex_go_mall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent =new Intent(getCurrentActivity(),WebViewActivity.class);
				intent.putExtra("url", "https://ec.service.example/mall/activities/glucose_meter");
				intent.putExtra("fromMall", true);
				startActivity(intent);
			}
		});

		device_list=(ListView)this.findViewById(R.id.device_list);
		adapter=new DeviceAdapter(this,device_list);
		device_list.setAdapter(adapter);
			// The local cache is used first; the network is queried only when it has no rows for
			// this patient.
			devices=	MonitorDBHelper.getBindedMonitorList(getPatient_id(), this);
			if(devices!=null&&devices.size()>0) {
				adapter.setData(devices);
			}else{
			getDevices();
			}
		// The connectivity check only decides whether the retry layout shows; tapping it calls
		// getDevices, which requests only while refreshData is true.
		if(SystemUtil.isNetWorkConnected(getCurrentActivity())){
			no_network_refresh.setVisibility(View.GONE);
		}else{
			no_network_refresh.setVisibility(View.VISIBLE);
			no_network_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getDevices();
				}
			});
		}
	}

	/**
	 * Public entry that forces a reload even after a list has already been shown.
	 */
	public void refreshData(){
		refreshData =true;
		getDevices();
	}

	private void getDevices(){
		if(refreshData)
		{
			HttpTask httpTask=new HttpTask(this) {
				@Override
				public void onStart() {
				}

				@Override
				public void onEnd(final HttpResult result) {
					if (result != null && result.getJsonObject() != null) {
						JSONObjectProxy jsonObjectProxy = result.getJsonObject();
						int status = jsonObjectProxy.getIntOrNull("success");
						// A non-zero status changes nothing on screen and shows no message.
						if(status==0){
							no_network_refresh.setVisibility(View.GONE);
							JSONArrayPoxy data = jsonObjectProxy.getJSONArrayOrNull("data");
							// Three outcomes follow: a non-empty parsed list, a data array that
							// parses to nothing, or no data at all; the last two clear the list
							// and the cache.
							if(data!=null&&data.length()>0){
								device_list.setVisibility(View.VISIBLE);
								empty.setVisibility(View.GONE);
								devices= MonitorInfo.tolist(data);
								if(devices!=null&&devices.size()>0) {
									String patient_id = getPatient_id();
									// The patient's cached rows are replaced with the full server
									// list, unbound entries included, before filtering.
									MonitorDBHelper.delMonitor(patient_id,DeviceBindActivity.this);
									MonitorDBHelper.insertMonitor(patient_id, devices, DeviceBindActivity.this);
									// keep only the devices that are bound
									for(int i=0;i<devices.size();i++){
										MonitorInfo info=devices.get(i);
										if(!info.isDevice_binded()){
											devices.remove(i);
											// After a removal the next item shifts into index i,
											// so stepping back makes the loop check that slot
											// again; removing index 2 moves index 3 to 2, which is
											// checked next.
											i--;
										}
									}
									if(devices!=null&&devices.size()>0){
										no_binded_device_layout.setVisibility(View.GONE);
									}else{
										no_binded_device_layout.setVisibility(View.VISIBLE);
									}
									adapter.setData(devices);
									// Clearing the flag stops later getDevices calls until a
									// refresh or bind sets it again.
									refreshData=false;
								}else{
									adapter.clear();
									no_binded_device_layout.setVisibility(View.VISIBLE);
									refreshData =true;
									MonitorDBHelper.delMonitor(getPatient_id(),DeviceBindActivity.this);
								}
							}else{
								device_list.setVisibility(View.GONE);
								empty.setVisibility(View.VISIBLE);
								no_binded_device_layout.setVisibility(View.VISIBLE);
								adapter.clear();
								refreshData =true;
								MonitorDBHelper.delMonitor(getPatient_id(), DeviceBindActivity.this);
							}

						}
					}
				}

				@Override
				public void onError(HttpError error) {
					// Only error code 101 shows a toast; other failures are silent.
					if(error!=null&&error.getErrorCode()== 101)
						Toast.makeText(getCurrentActivity(),"网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onProgress(int progress, int maxProgress) {
				}
			};
			HttpSetting httpSetting=new HttpSetting();
			httpSetting.setFunctionId("wellness/devices_and_records");
			httpSetting.setUrl("https://work.service.example/api/v4/");
			httpSetting.setType(ConstHttpProp.TYPE_JSON);
			httpTask.executes(httpSetting);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SCAN_DEVICE) {
				String type = data.getStringExtra("SCAN_RESULT_FORMAT");
				String device_sn = null;
				// A format of "input" means the serial was typed, so it is used unchanged.
				if ("input".equals(type)) {
					device_sn = data.getStringExtra("SCAN_RESULT");
				} else {
					String qcode = data.getStringExtra("SCAN_RESULT");
					if (qcode != null) {
						// either a URL carrying a device_sn query parameter or a raw serial number
						if (qcode.startsWith("http://") && qcode.contains("device_sn")) {
							// A code of the form prefix?a=1&device_sn=ABC splits on "?" into two
							// parts, then on "&" into parameters, and the first one holding
							// device_sn splits on "=" to give ABC; a code with more than one "?"
							// yields no serial.
							String[] values = qcode.split("[?]");
							if (values.length == 2) {
								String[] p = values[1].split("&");
								if (p.length > 0) {
									for (int i = 0; i < p.length; i++) {
										if (p[i].contains("device_sn")) {
											String[] f = p[i].split("=");
											if (f.length > 1) {
												device_sn = f[1];
											}
											// The search stops at the first parameter containing
											// device_sn, even one with no value.
											break;
										}
									}
								}
							}
						} else if (qcode.startsWith("F") && qcode.length() == 16) {
							// A raw code is accepted only if it starts with "F" and is exactly 16
							// characters; anything else leaves device_sn null.
							device_sn = qcode;
						}
					}
				}
				// With no serial found, nothing is sent and the user gets no message.
				if (device_sn != null) {
					bindDevice(device_sn);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void bindDevice(String qcode) {
		System.out.println("bindDevice" + " qcode=" + qcode);
		// The request body is {"device_sn": serial}; if building it throws, the trace is printed
		// and the request is still sent.
		org.json.JSONObject json = new org.json.JSONObject();
		try {
			json.put("device_sn", qcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(final HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = result.getJsonObject();
					int status = jsonObjectProxy.getIntOrNull("success");
					String message = jsonObjectProxy.getStringOrNull("message");
					if (status == 0) {
						JSONArrayPoxy data = jsonObjectProxy.getJSONArrayOrNull("data");
						if (data != null && data.length() > 0) {
							// On success, any list the server returns replaces the patient's
							// cached rows before the screen reloads.
							MonitorDBHelper.delMonitor(getCurrentActivity().getPatient_id(), getCurrentActivity());
							ArrayList<MonitorInfo> infos = MonitorInfo.tolist(data);
							MonitorDBHelper.insertMonitor(getCurrentActivity().getPatient_id(), infos, getCurrentActivity());
						}
						Toast.makeText(getCurrentActivity(), "设备绑定成功", Toast.LENGTH_SHORT).show();
						// Setting the flag makes getDevices send a request even if an earlier load
						// had cleared it.
						refreshData=true;
						getDevices();
					} else {
						// A failed bind shows the server's message and leaves the list and cache
						// unchanged.
						Toast.makeText(getCurrentActivity(), message,Toast.LENGTH_SHORT).show();
					}

				}
			}

			@Override
			public void onError(HttpError error) {
			}

			@Override
			public void onProgress(int progress, int maxProgress) {
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(json.toString());
		httpSetting.setFunctionId("wellness/bind_sn_device");
		httpSetting.setUrl("https://work.service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
}
