/*
 * Shows today's walking progress: a circular step bar against the daily goal, plus distance,
 * calories, up to two food equivalents and the points earned, all read from the current day's
 * record in a local database. When the view is built, a default record is written if none exists,
 * the goal and starting progress are set, height and weight may be fetched from the server, and
 * the latest step-points record is requested. onResume starts the step service and a polling
 * thread when the record's pedometer switch is on; that thread posts an empty message to handler
 * every sampling_rate milliseconds, and each message rereads the record and refreshes every label.
 * onPause clears is_start so the polling loop ends.
 */
package com.garlalin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.R;
import com.garlalin.activity.PedometerActivity;
import com.garlalin.activity.PedometerHealthContentActivity;
import com.garlalin.activity.PedometerShareActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.ContentInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.server.PedometerService;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircleBarView;

import java.util.Date;
import java.util.List;

public class TodayPedometerFragment extends PedometerBaseFragment {

	/**
	 * Loop flag read by the polling thread; startHandlerServer sets it true and onPause sets it
	 * false.
	 */
	private boolean is_start = true;
	/**
	 * Milliseconds the polling thread sleeps between refresh messages, so 200 gives about five
	 * display refreshes per second.
	 */
	private int sampling_rate = 200;
	private TextView today_pedometer_points,task_details,last_points_record,last_points_record_tips;
	private TextView energy0,energy1,energy2,tex_distance,tex_calories,today_pedometer_points_tips;
	private ImageView energy_img1,  energy_img2,share;
	/**
	 * Kept so onResume can reuse a thread that has been created but not started, instead of
	 * building another.
	 */
	private Thread stepThread;
	private CircleBarView pedometer_progress;
	private LinearLayout pedometer_points_task;
	private View divider_line;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,ViewGroup container) {
		View view = inflater.inflate(R.layout.today_pedometer_layout, container, false);
		// The cast requires the host to be a PedometerActivity; any other host throws
		// ClassCastException here.
		setCurrentActivity((PedometerActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view) {
		divider_line = view.findViewById(R.id.divider_line);
		energy0 = (TextView) view.findViewById(R.id.energy0);
		energy1 = (TextView) view.findViewById(R.id.energy1);
		energy_img1 = (ImageView) view.findViewById(R.id.energy_img1);
		energy2 = (TextView) view.findViewById(R.id.energy2);
		energy_img2 = (ImageView) view.findViewById(R.id.energy_img2);
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), PedometerShareActivity.class);
				startActivity(intent);
			}
		});
		pedometer_progress = (CircleBarView) view.findViewById(R.id.pedometer_progress);


		// The record may be null on first use; initPedometerTable writes a default record but does
		// not change this local reference, so the record is read again after it.
		PedometerUserProfileInfo info = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		initPedometerTable(info);
		info = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		// The goal is set before the progress so the bar draws the current steps against the right
		// maximum.
		setMaxStep(info);
		setUpText(info);

		int current_step=0;
		if(info!=null){
			current_step=info.getCurrent_setp();
		}
		pedometer_progress.setProgress(current_step,
				1);
		pedometer_progress.startCustomAnimation();
		tex_distance = (TextView)view.findViewById(R.id.tex_distance);
		tex_calories = (TextView)view.findViewById(R.id.tex_calories);
		today_pedometer_points = (TextView) view.findViewById(R.id.today_pedometer_points);
		today_pedometer_points_tips = (TextView) view.findViewById(R.id.today_pedometer_points_tips);
		task_details = (TextView) view.findViewById(R.id.task_details);
		last_points_record = (TextView) view.findViewById(R.id.last_points_record);
		last_points_record_tips = (TextView) view.findViewById(R.id.last_points_record_tips);
		task_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
				intent.putExtra("url", "https://portal.clinic-service.example/point_tasks/step_counter");
				startActivity(intent);
			}
		});
		pedometer_points_task = (LinearLayout) view.findViewById(R.id.pedometer_points_task);

		// A fetch runs when there is no record, when height contains a decimal point, or when
		// weight lacks one. The defaults written by initPedometerTable are height "175.0" and
		// weight "65", so a freshly created record always meets this test and triggers loadData.
		if(info==null||(info.getHeight().contains(".")||!info.getWeight().contains("."))){
			loadData();
		}
		// Runs on every view build, independent of the profile fetch above.
		loadLastStepPoint();
	}

	private void loadData() {
		final HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if(httpResult!=null&&httpResult.getJsonObject()!=null){
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if(success == 0){
						JSONObjectProxy jSONObject = jSONObjectProxy.getJSONObjectOrNull("data");
						if(jSONObject!=null){
							List<ContentInfo> list = ContentInfo.tolist(jSONObject.getJSONArrayOrNull("items"));
							PedometerUserProfileInfo info = PedometerUserDBHelper
									.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
											getCurrentActivity());
							// The record is created again if none exists by the time the response
							// arrives, so the loop below always has a record to write into.
							if(info==null){
								 initPedometerTable(info);
								 info = PedometerUserDBHelper
										.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
												getCurrentActivity());
							}
							// Only items named "weight" and "height" are used. A null value
							// becomes the string "null" through String.valueOf, so that case and
							// an empty value leave the stored field unchanged.
							for(ContentInfo ci:list){
								if("weight".equals(ci.getName())){
									String string = String.valueOf(ci.getValue());
									if(!"null".equals(string)&&!StringUtils.isEmpty(string)){
										info.setWeight(string);
									}
								}else if("height".equals(ci.getName())){
									String string = String.valueOf(ci.getValue());
									if(!"null".equals(string)&&!StringUtils.isEmpty(string)){
										info.setHeight(string);
									}
								}
							}
							// The record is written back even when the response had neither item.
							PedometerUserDBHelper.updateUser(info, getCurrentActivity());
							// Applies the same test as initView. If the defaults are still in
							// place, for example height "175.0", the prompt asking for height and
							// weight is shown.
							if(info.getHeight().contains(".")||!info.getWeight().contains(".")){
								dialog();
							}
						}
					}
				}
				
			}

			@Override
			public void onProgress(int progress, int max) {
				
			}

			@Override
			public void onError(HttpError error) {
				if(error!=null){
					if(error.getErrorCode()==101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("profiles/physical");
		httpSetting.setUrl("https://portal.clinic-service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * The dialog is shown before its content is set, because an AlertDialog's window does not
	 * build its content until show() is called.
	 */
	private void dialog(){
		AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置布局内容
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("计步");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("您还没有填写身高体重\n填写身高和体重能更加准确地计算卡路里");
		Button ok = (Button) window.findViewById(R.id.ok);
		ok.setText("去填写");
		Button cancle = (Button) window.findViewById(R.id.cancle);
		cancle.setText("下次再说");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						PedometerHealthContentActivity.class);
				startActivity(intent);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// 让对话框可以获取焦点并使用输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 设置输入法显示模式
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	/**
	 * With a record whose pedometer switch is on, the service is started and polling begins.
	 * Otherwise a single message is sent, so the labels refresh once from the stored record.
	 */
	private void startHandlerServer() {
		is_start = true;
		PedometerUserProfileInfo inf = PedometerUserDBHelper
				.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(),
						getCurrentActivity());
		 if (inf != null&&inf.isPedometer_switch()) {
			try {
				Intent intent = new Intent(getCurrentActivity(),
						PedometerService.class);
				getCurrentActivity().startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startStepThread();
		 }else {
			 Message ms = new Message();
			 handler.sendMessage(ms);
		}
	}

	/**
	 * 从当天记录刷新步数、距离、热量和积分显示
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is built with the no-argument constructor, so it delivers on the looper of
		// the thread that creates the fragment. Each message triggers a fresh database read; no
		// step count is kept in the fragment.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(getCurrentActivity().getPatient_id(), getCurrentActivity());
			//设置文本
			if(info!=null){
				int current_step = info.getCurrent_setp();
				// One point per 100 steps, capped at 100. For example, 4,250 steps gives 42 points
				// and 12,000 steps gives 120, which is capped to 100. The points labels stay
				// hidden until at least one point is earned.
				int current_points = current_step/100;
				if(current_points>100){
					current_points=100;
				}
				if(current_points>0){
					today_pedometer_points.setVisibility(View.VISIBLE);
					today_pedometer_points_tips.setVisibility(View.VISIBLE);
					today_pedometer_points.setText("今天走路获得"+current_points+"积分");
				}
				pedometer_progress.setProgress(current_step, 1);
				tex_distance.setText(String.valueOf(info.getDistance())+"公里");
				tex_calories.setText(String.valueOf(info.getCalories())+"千卡");
				List<String> foot = PedometerUserProfileInfo.foodMapping(info.getCalories());
				if (foot!=null&&foot.size() > 0) {
					for (int j = 0; j < foot.size(); j++) {
						// Each entry is "text" or "text,resourceId". An entry shows its image
						// only when both parts are present.
						String[] strs = foot.get(j).split(",");
						// Only the first two mapped foods are shown, in the two slots. Entries
						// after index 1 are ignored.
						if(strs!=null){
							if (j == 0) {
								energy0.setVisibility(View.VISIBLE);
								energy1.setVisibility(View.VISIBLE);
								energy1.setText(strs[0]);
								if (strs.length == 2) {
									energy_img1.setVisibility(View.VISIBLE);
									// The second part of the entry is parsed as a drawable
									// resource id.
									energy_img1.setImageResource(Integer
											.valueOf(strs[1]));
								}
							}
							if (j == 1) {
								energy2.setVisibility(View.VISIBLE);
								energy2.setText(" + " + strs[0]);
								if (strs.length == 2) {
									energy_img2.setVisibility(View.VISIBLE);
									energy_img2.setImageResource(Integer
											.valueOf(strs[1]));
								}
							}

						}
					}
				}
				setUpText(info);
			}
		};
	};

	/**
	 * Only changes the bar's top text, and only once the goal is reached; it never restores the
	 * text otherwise. For example, with target "6000", 5,999 steps leaves the text as it is and
	 * 6,000 replaces it. A non-numeric target throws NumberFormatException.
	 */
	private void setUpText(PedometerUserProfileInfo info) {
		if(info!=null&&!StringUtils.isEmpty(info.getTarget_footsteps())){
			int target_footeps = Integer.valueOf(info.getTarget_footsteps());
			if(info.getCurrent_setp()>=target_footeps){
				pedometer_progress.updateUpText("已达成目标");
			}
		}
		
	}

	/**
	 * Writes a default record only when there is none or its patient id is empty. Reassigning the
	 * parameter does not reach the caller, which is why callers read the record again afterwards.
	 * The goal comes from the shared preference keyed by "pedometer_target_step" plus the patient
	 * id, and falls back to "6000".
	 */
	private void initPedometerTable(PedometerUserProfileInfo info) {
		if (info == null || StringUtils.isEmpty(info.getPatient_id())) {
			info = new PedometerUserProfileInfo();
			info.setPatient_id(getCurrentActivity().getPatient_id());
			info.setCurrent_setp(0);
			SharedPreferences sp = getCurrentActivity().getSharedPreferences(
					"androidClient", Context.MODE_PRIVATE);
			String target_step = sp.getString("pedometer_target_step" + getCurrentActivity().getPatient_id(), "6000");
			info.setTarget_footsteps(target_step);
			info.setHeight("175.0");
			info.setWeight("65");
			info.setPedometer_switch(true);
			info.setDistance(0.0);
			info.setCalories(0.0);
			info.setIs_upload(false);
			info.setSport_date(DateUtil.getMornigEightInMillis());
			PedometerUserDBHelper.updateUser(info, getCurrentActivity());
		}
	}

	/**
	 * The fallback of 5000 is used only when there is no record or its target is empty. A target
	 * of "8000" sets the bar maximum to 8000 and puts that number in the bottom text.
	 */
	private void setMaxStep(PedometerUserProfileInfo info) {
		int maxStep ;
		if(info!=null&&!StringUtils.isEmpty(info.getTarget_footsteps())){
			maxStep = Integer.valueOf(info.getTarget_footsteps());
		}else {
			maxStep = 5000;
		}
		pedometer_progress.setMax(maxStep);
		String downText = "目标:" + maxStep + "步";
		pedometer_progress.setDownText(downText);
	}

	/**
	 * If a thread exists and is not yet terminated but is not alive, it is still in the NEW state
	 * and is started. If it is already running, nothing happens. A null or terminated thread is
	 * replaced, because a Java thread cannot be started twice.
	 */
	private void startStepThread() {
		if (stepThread != null
				&& stepThread.getState() != Thread.State.TERMINATED) {
			if (!stepThread.isAlive()) {
				stepThread.start();
			}
		} else {
			stepThread = new Thread(new Runnable() {
				public void run() {
					while (is_start) {
						try {
							Thread.sleep(sampling_rate);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}
			});
			stepThread.start();
		}

	}

	@Override
	public void onResume() {
		// Polling is restarted on every resume, which undoes the is_start = false set in onPause.
		startHandlerServer();
		super.onResume();
	}

	@Override
	public void onPause() {
		// The loop sees this after its current sleep, so at most one more refresh message follows
		// the pause.
		is_start = false;
		super.onPause();
	}
	
	/**
	 * Requests only the newest step-points record (page 1, limit 1) and reads the first element of
	 * "records".
	 */
	private void loadLastStepPoint(){
		final HttpTask httpTask = new HttpTask(getCurrentActivity()){

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if(httpResult!=null&&httpResult.getJsonObject()!=null){
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					if(success == 0){
						JSONObjectProxy jSONObject = jSONObjectProxy.getJSONObjectOrNull("data");
						if(jSONObject!=null){
							JSONArrayPoxy records = jSONObject.getJSONArrayOrNull("records");
							if(records!=null){
								JSONObjectProxy last_record = records.getJSONObjectOrNull(0);
								if(last_record!=null){
									long timestamp ;
									// A missing timestamp or given_points value becomes 0.
									if(last_record.getLongOrNull("timestamp")==null){
										timestamp = 0L;
									}else {
										timestamp = last_record.getLongOrNull("timestamp");
									}
									long yesterday = DateUtil.getIntervalDate(new Date(), -1);
									int points ;
									if(last_record.getIntOrNull("given_points")==null){
										points=0;
									}else {
										points = last_record.getIntOrNull("given_points");
									}
									// Both branches show the points. Only the older branch also
									// rewrites the tip line with the record's date, passing the
									// timestamp multiplied by 1000 to the date formatter.
									if(timestamp>=yesterday){
										pedometer_points_task.setVisibility(View.VISIBLE);
										last_points_record.setText(points+"积分");
									}else{
										pedometer_points_task.setVisibility(View.VISIBLE);
										last_points_record.setText(points+"积分");
										last_points_record_tips.setText("已获取"+DateUtil.stamp2CnYMD(timestamp*1000)+"计步积分奖励");
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				if(error!=null){
					if(error.getErrorCode()==101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("myself/step_records?page="+1+"&limit="+1);
		httpSetting.setUrl("https://portal.clinic-service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
}
