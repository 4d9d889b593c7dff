/*
 * Shows the measurement page and manages the user's bound devices. initView reads the device list
 * from the local database, and only when that list is empty does it fetch the list from the
 * server. Either list feeds a ViewPager adapter and chooses between the bound-devices layout and
 * the unbound prompt. Binding starts from a dialog that opens a QR scanner or a manual input
 * screen under one request code. onActivityResult extracts a serial and posts it to the bind
 * endpoint, and a successful bind re-runs the fetch so the database, adapter and layouts update
 * together.
 */
package com.garlalin.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.ChartActivity;
import com.garlalin.activity.GlucoseRecordsActivity;
import com.garlalin.adapter.DevicePagerAdapter;
import com.garlalin.bean.DeviceInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.zxing.CaptureActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementFragment extends BaseFragment {

	/**
	 * Request code used by both bind screens; onActivityResult ignores results that come back
	 * under any other code.
	 */
	private static final int GLUCOMETER = 1;

	private RelativeLayout unbound_device_layout;
	private LinearLayout bound_device_layout;

	private ViewPager device_view_pager;
	private DevicePagerAdapter adapter;

	private Button scan_qr_code;
	private ImageView chart_btn_image;
	private ImageView measurement_history_image;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.measurement_layout, container,
				false);
		// Set before init runs, because initView and every network callback reach the host
		// activity through getCurrentActivity.
		setCurrentActivity((FrameActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		setPageTitle(R.string.measurement);
		initView(view);

	}

	private void initView(View view) {
		unbound_device_layout = (RelativeLayout) view
				.findViewById(R.id.unbound_device_layout);
		bound_device_layout = (LinearLayout) view
				.findViewById(R.id.bound_device_layout);

		device_view_pager = (ViewPager) view.findViewById(R.id.device_view_pager);

		// Local cache filtered by the current user name; getDevices fills it after a successful
		// fetch.
		devices = DeviceDBHelper.getDeviceList(getCurrentActivity()
				.getUser_name(), getCurrentActivity());

		// A null or empty list shows the unbound prompt and starts a network fetch that may later
		// switch the layouts.
		if (devices != null && devices.size() > 0) {
			bound_device_layout.setVisibility(View.VISIBLE);
			unbound_device_layout.setVisibility(View.GONE);
			adapter = new DevicePagerAdapter(getCurrentActivity(), devices,device_view_pager);
		} else {
			bound_device_layout.setVisibility(View.GONE);
			unbound_device_layout.setVisibility(View.VISIBLE);
			// The adapter starts with no data here; getDevices later fills it through setData.
			adapter = new DevicePagerAdapter(getCurrentActivity(),device_view_pager);
			getDevices();
		}
		device_view_pager.setAdapter(adapter);
		// The adapter also listens for page changes.
		device_view_pager.setOnPageChangeListener(adapter);
		// With more than one page the pager opens on index 1, so a count of 3 starts on the second
		// page.
		if(adapter.getCount() > 1){
			device_view_pager.setCurrentItem(1);
		}

		scan_qr_code = (Button) view.findViewById(R.id.scan_qr_code);
		chart_btn_image = (ImageView) view.findViewById(R.id.chart_btn_image);
		measurement_history_image = (ImageView) view
				.findViewById(R.id.measurement_history_image);

		scan_qr_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		chart_btn_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						ChartActivity.class);
				startActivity(intent);
			}
		});

		measurement_history_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						GlucoseRecordsActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Written both by the database read in initView and by the Gson parse in getDevices; the
	 * latest write wins.
	 */
	List<DeviceInfo> devices;

	/**
	 * Fetches the bound-device list without a progress bar. onStart, onProgress and onError do
	 * nothing, so a failed request leaves the layouts as they were.
	 */
	private void getDevices() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int step, int total) {

			}

			@Override
			public void onEnd(HttpResult result) {
				// Stays true, which shows the unbound prompt, unless the reply has success 0, a
				// non-null data array and at least one parsed device.
				boolean flag = true;
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy imJSONObjectProxy = result.getJsonObject();
					int success = imJSONObjectProxy.getIntOrNull("success");
					if (success == 0) {
						JSONArrayPoxy data = imJSONObjectProxy
								.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							devices = gson
									.fromJson(
											data.toString(),
											new TypeToken<List<DeviceInfo>>() {
											}.getType());
							if (devices != null && devices.size() > 0) {
								// 有设备
								flag = false;
								// Each device gets the current user name before the insert, so the
								// user-filtered read in initView finds these devices on later
								// visits.
								String user_name = getCurrentActivity().getUser_name();
								for (DeviceInfo deviceInfo : devices) {
									deviceInfo.setUser_name(user_name);
								}
								DeviceDBHelper.insertDevice(devices,
										getCurrentActivity());
								// Replaces the adapter's contents in place; the pager already
								// holds this adapter. An empty parsed list instead clears the
								// stored devices through delAllDevice.
								adapter.setData(devices);
							} else {
								// 无设备
								DeviceDBHelper
										.delAllDevice(getCurrentActivity());
							}
						}
					}
				}
				if (flag) {
					unbound_device_layout.setVisibility(View.VISIBLE);
					bound_device_layout.setVisibility(View.GONE);
				} else {
					unbound_device_layout.setVisibility(View.GONE);
					bound_device_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(HttpError error) {

			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();

		httpSetting.setFunctionId("/myself/devices");
		httpSetting.setUrl("http://work.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * 绑定设备
	 */
	private void bindDevice(final String qcode) {
		// Builds the request body {"device_sn": qcode}. A JSONException is only printed, and the
		// request is still sent.
		JSONObject json = new JSONObject();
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
			public void onProgress(int step, int total) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy imJSONObjectProxy = result.getJsonObject();
					int success = imJSONObjectProxy.getIntOrNull("success");
					String message = imJSONObjectProxy
							.getStringOrNull("message");
					// Success 0 with data true re-runs getDevices to refresh the list. Data false
					// shows a fixed failure toast. Any other success value shows the server's
					// message. A null result gives no feedback.
					if (success == 0) {
						boolean data = imJSONObjectProxy
								.getBooleanOrNull("data");
						if (data) {
							getDevices();
						} else {
							Toast.makeText(getCurrentActivity(), "设备绑定失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError error) {

			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(json.toString());
		httpSetting.setFunctionId("/myself/bind_device");
		httpSetting.setUrl("http://work.example/api");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from both the scanner and the manual input screen arrive here under the same
		// request code.
		if (resultCode == getCurrentActivity().RESULT_OK
				&& requestCode == GLUCOMETER) {
			String type = data.getStringExtra("SCAN_RESULT_FORMAT");
			String device_sn = null;
			// A manual entry is taken whole as the serial.
			if ("input".equals(type)) {
				device_sn = data.getStringExtra("SCAN_RESULT");
			} else {
				String code = data.getStringExtra("SCAN_RESULT");
				// For example, "x?a=1&device_sn=AB12" splits into ["x", "a=1&device_sn=AB12"],
				// then into ["a=1", "device_sn=AB12"], and finally into ["device_sn", "AB12"],
				// giving AB12. Text with no '?' or with more than one does not split into two
				// parts, so nothing is bound.
				String[] values = code.split("[?]");
				if (values.length == 2) {
					String[] p = values[1].split("&");
					if (p.length > 0) {
						for (int i = 0; i < p.length; i++) {
							// The first parameter whose text contains device_sn ends the search,
							// even when it has no value after '='; in that case the serial stays
							// null.
							if (p[i].contains("device_sn")) {
								String[] f = p[i].split("=");
								if (f.length > 1) {
									device_sn = f[1];
								}
								break;
							}
						}
					}
				}
			}
			// With no serial extracted, no bind request is sent and the user sees nothing.
			if (device_sn != null) {
				bindDevice(device_sn);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择绑定方式，手动输入&扫描二维码
	 */
	private void showDialog() {

		// The dialog is shown first, and only then is its window given the custom layout and
		// searched for the two buttons.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_select_layout);
		Button scan_code = (Button) window.findViewById(R.id.scan_code);
		Button input_code = (Button) window.findViewById(R.id.input_code);
		scan_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						CaptureActivity.class);
				// The action string is the ZXing scan action; the extra marks this as a device
				// scan. The dialog is dismissed only after the screen is launched.
				intent.putExtra("scan_type", "device");
				intent.setAction("com.google.zxing.client.android.SCAN");
				startActivityForResult(intent, GLUCOMETER);
				dlg.dismiss();
			}
		});
		input_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						BarcodeInputActivity.class);
				startActivityForResult(intent, GLUCOMETER);
				dlg.dismiss();
			}
		});

		// Clearing these two flags lets the dialog window take focus and interact with the soft
		// keyboard; the next line asks for the keyboard to be shown.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	}
}
