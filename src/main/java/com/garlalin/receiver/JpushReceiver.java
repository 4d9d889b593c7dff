/*
 * Handles push broadcasts from the JPush library, turning custom messages into local health
 * records, tips, dialogs or notifications. A custom message is cut to start at its first '{',
 * parsed as JSON and dispatched on its "type" field. The hypertension, glucose and respirator
 * types each build a record, serialize it with Gson, store it per monitor id, add a type marker to
 * the second-tab tip, and then refresh the current FrameActivity through updateHealth. The diet
 * type becomes a DietAriticle: in the background it is stored and posted as a notification, and in
 * the foreground it is shown as an image dialog. A handler retries the UI work every 200 ms until
 * an activity is current, and opening a notification brings the app's task to the front.
 */
package com.garlalin.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.BloodPressureInfo;
import com.garlalin.bean.DietAriticle;
import com.garlalin.bean.GlucoseInfo;
import com.garlalin.bean.SleepBreathRecord;
import com.garlalin.bean.TipInfo;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.log.Log;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.ImageLoader;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.SelectableRoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	public static final String BROADCAST_RECEIVER = "com.garlalin.receiver.JpushReceiver";
	public static final String BROADCAST_NEW_BLOOD_GLUCOSE_INFO = "BROADCAST_NEW_BLOOD_GLUCOSE_INFO";
	public static final String BROADCAST_NEW_BLOOD_PRESSURE_INFO = "BROADCAST_NEW_BLOOD_PRESSURE_INFO";
	private String TAG = "JpushReceiver";
	/**
	 * Handler created with the looper of the thread that constructs the receiver. What 0 refreshes
	 * the measure values on the current FrameActivity, and what 1 shows the diet dialog for the
	 * DietAriticle held in obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// If the current activity exists but is not a FrameActivity, the message is
					// dropped. Only a null activity reschedules a retry.
					Activity activity = GarlalinApplication.getInstance().getCurrentActivity();
					if(activity != null){				
						if(activity instanceof FrameActivity){			
							((FrameActivity) activity).updateMeasureValue();
						}
					}else{
						// retry until an activity is available
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								handler.sendEmptyMessage(0);
							}
						}, 200);
					}
					
					break;
				case 1:
					// The same article is re-posted every 200 ms until an activity exists, and
					// then the dialog is shown once.
					final Activity activity_image = GarlalinApplication.getInstance().getCurrentActivity();
					final DietAriticle info = (DietAriticle)msg.obj;
					if(activity_image != null){
						showDialog(activity_image, info);
					}else{
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// A new Message is obtained because the one being handled is
								// recycled by the looper after handleMessage returns.
								Message msg = Message.obtain();
								msg.what = 1;
								msg.obj = info;
								handler.sendMessage(msg);
							}
						}, 200);
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Only custom messages are parsed. A null bundle leaves message null, so nothing is done.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			Bundle bundle = intent.getExtras();
			String message = null;
			if(bundle!=null){
				message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			}
			
			// Used as a plain substring, not as a pattern. The extra is cut to begin at its first
			// '{', so 'x{"type":"diet"}' becomes '{"type":"diet"}'.
			String regularExpression = "{";
			// Empty, blank, or brace-less extras are ignored entirely.
			if(message!=null&&!message.trim().equals("")&&message.contains(regularExpression)){
				message = message.substring(message.indexOf(regularExpression));
				if(Log.D) Log.d("onReceive", message);
				
				JSONObject jsonobject = null;
				// A parse failure is only logged. jsonobject stays null and no branch runs.
				try {
					jsonobject = new JSONObject(message);
					
				} catch (JSONException e) {
					if(Log.E) Log.e("", e.toString());
				}
				if(jsonobject!=null){
					JSONObjectProxy jp  = new JSONObjectProxy(jsonobject);
					// type selects one of four handlers. A missing or unknown type is ignored.
					String type = jp.getStringOrNull("type");
					if("hypertension".equals(type)){
						// Missing numeric fields default to 0. Each getter is called twice, once
						// for the null test and once for the value.
						int sbp = jp.getIntOrNull("sbp") == null?0:jp.getIntOrNull("sbp");
						int dbp = jp.getIntOrNull("dbp") == null?0:jp.getIntOrNull("dbp");
						int level = jp.getIntOrNull("level") == null?0:jp.getIntOrNull("level");
						String acktype_i18n = jp.getStringOrNull("acktype_i18n");
						int id = jp.getIntOrNull("monitor_id") == null?0:jp.getIntOrNull("monitor_id");
						long timestamp = jp.getLongOrNull("reported_time")==null?0:jp.getLongOrNull("reported_time");
						// reported_time is in seconds. When it is absent or 0, the current time is
						// used, divided down from milliseconds; for example, 5000 ms becomes 5.
						if(timestamp == 0){
							timestamp = System.currentTimeMillis()/1000;
						}
						// An empty string is used when no patient id is stored, and it is still
						// passed to the database helpers.
						String patient_id = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
								.getString("patient_id", "");
						BloodPressureInfo info = new BloodPressureInfo();
						info.setSbp(sbp);
						info.setDbp(dbp);
						info.setLevel(level);
						info.setAcktype_i18n(acktype_i18n);
						info.setTimestamp(timestamp);
						GsonBuilder gb = new GsonBuilder();
						gb.disableHtmlEscaping();
						Gson gson = gb.create();
						String value = gson.toJson(info);
						// Replaces the stored value for this monitor. A missing monitor_id writes
						// to id 0.
						MonitorDBHelper.updateMeasureValue(patient_id, id, value, context);
						// The second-tab tip holds a semicolon-separated list of types.
						// 'hypertension;' is appended only if absent, so 'glucose;' becomes
						// 'glucose;hypertension;'. A missing row or null value starts a new list.
						TipInfo tip_info = TipDBHelper.getTip(patient_id, TipDBHelper.SECOND_TAB_TIP, context);
						if(tip_info != null){
							if(tip_info.getTip_value() != null){
								if(!tip_info.getTip_value().contains("hypertension;")){
									tip_info.setPatient_id(patient_id);
									tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tip_info.setTip_value(tip_info.getTip_value()+"hypertension;");
									TipDBHelper.insertTip(tip_info, context);
								}
							}else{
								tip_info.setPatient_id(patient_id);
								tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
								tip_info.setTip_value("hypertension;");
								TipDBHelper.insertTip(tip_info, context);
							}
						}else{
							tip_info = new TipInfo();
							tip_info.setPatient_id(patient_id);
							tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
							tip_info.setTip_value("hypertension;");
							TipDBHelper.insertTip(tip_info, context);
						}	
						// Runs after the database writes, so the activity reads the new value.
						updateHealth();
					}else if("glucose".equals(type)){
						// Follows the same flow as the hypertension branch, but the record carries
						// one reading value plus acktype.
						double value = jp.getDoubleOrNull("value") == null?0.0:jp.getDoubleOrNull("value");
						int level = jp.getIntOrNull("level") == null?0:jp.getIntOrNull("level");
						String acktype = jp.getStringOrNull("acktype");
						String acktype_i18n = jp.getStringOrNull("acktype_i18n");
						int id = jp.getIntOrNull("monitor_id") == null?0:jp.getIntOrNull("monitor_id");
						long timestamp = jp.getLongOrNull("reported_time")==null?0:jp.getLongOrNull("reported_time");
						if(timestamp == 0){
							timestamp = System.currentTimeMillis()/1000;
						}
						String patient_id = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
								.getString("patient_id", "");
						GlucoseInfo info = new GlucoseInfo();
						info.setValue(value);
						info.setLevel(level);
						info.setAcktype(acktype);
						info.setAcktype_i18n(acktype_i18n);
						info.setTimestamp(timestamp);
						GsonBuilder gb = new GsonBuilder();
						gb.disableHtmlEscaping();
						Gson gson = gb.create();
						String value_json = gson.toJson(info);
						MonitorDBHelper.updateMeasureValue(patient_id, id, value_json, context);
						// Appends 'glucose;' to the tip list under the same rules as the
						// hypertension marker.
						TipInfo tip_info = TipDBHelper.getTip(patient_id, TipDBHelper.SECOND_TAB_TIP, context);
						if(tip_info != null){
							if(tip_info.getTip_value() != null){
								if(!tip_info.getTip_value().contains("glucose;")){
									tip_info.setPatient_id(patient_id);
									tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tip_info.setTip_value(tip_info.getTip_value()+"glucose;");
									TipDBHelper.insertTip(tip_info, context);
								}
							}else{
								tip_info.setPatient_id(patient_id);
								tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
								tip_info.setTip_value("glucose;");
								TipDBHelper.insertTip(tip_info, context);
							}
						}else{
							tip_info = new TipInfo();
							tip_info.setPatient_id(patient_id);
							tip_info.setTip_type(TipDBHelper.SECOND_TAB_TIP);
							tip_info.setTip_value("glucose;");
							TipDBHelper.insertTip(tip_info, context);
						}	
						updateHealth();
					}else if("respirator".equals(type)){
						// Sleep-breathing summary. The doubles are narrowed to float for the
						// record, and missing values become 0.
						double single_use_time = jp.getDoubleOrNull("single_use_time") == null?0.0:jp.getDoubleOrNull("single_use_time");
						double ahi_avg = jp.getDoubleOrNull("ahi_avg") == null?0.0:jp.getDoubleOrNull("ahi_avg");
						double p_avg = jp.getDoubleOrNull("p_avg") == null?0.0:jp.getDoubleOrNull("p_avg");
						double leak_avg = jp.getDoubleOrNull("leak_avg") == null?0.0:jp.getDoubleOrNull("leak_avg");
						int id = jp.getIntOrNull("monitor_id") == null?0:jp.getIntOrNull("monitor_id");
						// The timestamp here comes from start_time, not reported_time, and falls
						// back to the current time in seconds.
						long start_time = jp.getLongOrNull("start_time")==null?0:jp.getLongOrNull("start_time");
						if(start_time == 0){
							start_time = System.currentTimeMillis()/1000;
						}
						String patient_id = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE)
								.getString("patient_id", "");
						SleepBreathRecord data = new SleepBreathRecord();
						data.setStart_time(start_time);
						data.setAhi_avg((float)ahi_avg);
						data.setP_avg((float)p_avg);
						data.setLeak_avg((float)leak_avg);
						data.setSingle_use_time((float)single_use_time);
						GsonBuilder gb = new GsonBuilder();
						gb.disableHtmlEscaping();
						Gson gson = gb.create();
						String diet_json = gson.toJson(data);
						MonitorDBHelper.updateMeasureValue(patient_id, id, diet_json, context);
						// Appends 'respirator;' to the tip list under the same rules as the other
						// types.
						TipInfo tempinfo = TipDBHelper.getTip(patient_id, TipDBHelper.SECOND_TAB_TIP, context);		
						
						if(tempinfo != null){
							if(tempinfo.getTip_value() != null){
								if(!tempinfo.getTip_value().contains("respirator;")){
									tempinfo.setPatient_id(patient_id);
									tempinfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
									tempinfo.setTip_value(tempinfo.getTip_value()+"respirator;");
									TipDBHelper.insertTip(tempinfo, context);
								}
							}else{
								tempinfo.setPatient_id(patient_id);
								tempinfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
								tempinfo.setTip_value("respirator;");
								TipDBHelper.insertTip(tempinfo, context);
							}
							
						}else{
							tempinfo = new TipInfo();
							tempinfo.setPatient_id(patient_id);
							tempinfo.setTip_type(TipDBHelper.SECOND_TAB_TIP);
							tempinfo.setTip_value("respirator;");
							TipDBHelper.insertTip(tempinfo, context);
						}	
										
						updateHealth();
					}else if("diet".equals(type)){
						// content holds JSON text nested inside the payload, so it is parsed a
						// second time. A failure leaves new_jsonobject null and drops the message.
						Gson gson = new Gson();	
						JSONObject new_jsonobject = null;
						try {
							new_jsonobject = new JSONObject(jp.optString("content"));
						} catch (JSONException e) {
							if(Log.E) Log.e("", e.toString());
						}
						if(new_jsonobject != null){
							final DietAriticle info = gson.fromJson(new_jsonobject.toString(), new TypeToken<DietAriticle>() {}.getType());
							// In the background the article is stored and notified. In the
							// foreground it is shown as a dialog without being stored.
							if (GarlalinApplication.isApplicationBroughtToBackground(context)){
								// Title and text come from the push bundle, with fixed defaults
								// when they are empty.
								String title = bundle.getString(JPushInterface.EXTRA_TITLE);
								if(StringUtils.isEmpty(title)){
									title = "医云健康";
								}
								String message1 = bundle.getString(JPushInterface.EXTRA_MESSAGE);
								if(StringUtils.isEmpty(message1)){
									message1 = "您收到一条新消息";
								}
								String patient_id = context.getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", "");		
								// Without a stored patient id, neither the article nor the
								// notification is produced.
								if(!"".equals(patient_id)){
									// insertDietData runs first. It cancels notifications for
									// previously stored articles before notifyApp posts the new
									// one.
									insertDietData(context, patient_id, new_jsonobject.toString());
									notifyApp(context, title, message1, info);
								}
							}else{
								if(info != null){
									final Activity activity = GarlalinApplication.getInstance().getCurrentActivity();
									if(activity != null){
										showDialog(activity, info);
									}else{
										// With no current activity, this thread waits one second
										// and then hands off to the handler, which keeps retrying
										// every 200 ms.
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										Message msg = Message.obtain();
										msg.what = 1;
										msg.obj = info;
										handler.sendMessage(msg); 
									}
								}
							}
						}
					}
				}
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Acts only when an activity is current and the app is in the background. The first
			// running task whose top activity belongs to this package is moved to the front.
			Activity activity = GarlalinApplication.getInstance().getCurrentActivity();
			if(activity != null){
				if (GarlalinApplication.isApplicationBroughtToBackground(activity)) {
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					List<RunningTaskInfo> tasks = am
							.getRunningTasks(Integer.MAX_VALUE);
					if (tasks != null && tasks.size() > 0) {
						for (RunningTaskInfo task : tasks) {
							ComponentName topActivity = task.topActivity;
							if (topActivity != null
									&& topActivity.getPackageName().equals(
											context.getPackageName())) {
								am.moveTaskToFront(task.id, 0);
								return;
							}
						}
					}
				}
			}
		}else {
			// Every other action is only logged.
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
		
	}
	/**
	 * Builds a non-cancelable dialog from dialog_image_layout with a title, a banner image and
	 * ok/cancel buttons. show() runs before setContentView so the custom layout replaces the
	 * default dialog content instead of being overwritten when first shown.
	 */
	private void showDialog(final Activity activity,final DietAriticle info){
		final AlertDialog dlg = new AlertDialog.Builder(activity).setCancelable(false).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_image_layout);
		TextView content = (TextView)window.findViewById(R.id.content);	
		content.setText(info.getTitle()==null?"":info.getTitle());
		SelectableRoundedImageView img = (SelectableRoundedImageView)window.findViewById(R.id.img);
		int width = DPIUtils.getWidth();
        // Integer 5:9 banner ratio: a width of 1080 gives a height of 600.
        int height = width*5/9;
        new ImageLoader(activity).displayImage(img, width, height, info.getImg(), null, R.drawable.default_jpush_img);						
		LinearLayout ok = (LinearLayout)window.findViewById(R.id.ok);		
		LinearLayout cancle = (LinearLayout)window.findViewById(R.id.cancle);
		final String url = info.getUrl();
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!StringUtils.isEmpty(url)&&(url.contains("http://")||url.contains("https://"))){
					Intent new_intent = new Intent(activity, WebViewActivity.class);
					new_intent.putExtra("url", url);
					new_intent.putExtra("to", "MainActivity");
					activity.startActivity(new_intent);																						
				}
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});											
		// Makes the dialog window focusable and asks for the soft keyboard to be visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	/**
	 * Posts an auto-cancelling notification with the default sound and vibration. Tapping it opens
	 * WebViewActivity with the article url. The article id is the notification id, which
	 * insertDietData later uses to cancel it.
	 */
	private void notifyApp(Context context,String title,String content,DietAriticle info){		
		String ns = Context.NOTIFICATION_SERVICE;
		if(ns != null){
			NotificationManager mNM = (NotificationManager)context.getSystemService(ns);		
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			Intent notificationIntent = new Intent(context, WebViewActivity.class);
			notificationIntent.putExtra("url", info.getUrl());
			notificationIntent.putExtra("to", "MainActivity");
			// Request code 0 with FLAG_UPDATE_CURRENT makes every article share one PendingIntent,
			// whose extras are replaced by the latest article's url.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(context, title, content, contentIntent);
	        mNM.notify(info.getId(), notification);
		}
	}
	/**
	 * Keeps only the newest received article per patient. Each stored article's JSON is parsed to
	 * cancel its notification by id, the rows are deleted, and diet_obj is saved with the current
	 * time in milliseconds.
	 */
	private void insertDietData(Context context,String patient_id,String diet_obj){
		if(!StringUtils.isEmpty(diet_obj)){
			List<TipInfo> infos = TipDBHelper.getAllTip(patient_id, TipDBHelper.ARTICLE_RECEIVED, context);
			if(infos!=null&&infos.size()>0){
				String ns = Context.NOTIFICATION_SERVICE;
				if(ns != null){
					NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
					Gson gson = new Gson();
					for(TipInfo tipInfo : infos){
						DietAriticle info = gson.fromJson(tipInfo.getTip_value(), new TypeToken<DietAriticle>() {
						}.getType());
						nMgr.cancel(info.getId());
					}
				}
			}
			TipDBHelper.delTip(patient_id, TipDBHelper.ARTICLE_RECEIVED, context);
			TipInfo info = new TipInfo();
			info.setPatient_id(patient_id);
			info.setTip_type(TipDBHelper.ARTICLE_RECEIVED);
			info.setTip_value(diet_obj);			
			info.setTip_updated(System.currentTimeMillis());
			TipDBHelper.insertTip(info, context);
		}
	}
	/**
	 * Refreshes the measure values on the current FrameActivity. Any other current activity is
	 * left untouched.
	 */
	private void updateHealth(){
		Activity activity = GarlalinApplication.getInstance().getCurrentActivity();
		if(activity != null){				
			if(activity instanceof FrameActivity){			
				((FrameActivity) activity).updateMeasureValue();
			}
		}else{
			// With no current activity, this thread sleeps one second before delegating the retry
			// to the handler.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}
}
