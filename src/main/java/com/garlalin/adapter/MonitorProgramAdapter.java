/*
 * Lists wellness monitor programs, each row with a name, a description and a slide switch showing
 * whether the program is open. The switch is locked for programs that are not editable. Sliding it
 * sends the requested new open state to the server through HttpTask. On acceptance the item's flag
 * is flipped and saved through WellnessMonitorsDBHelper for the activity's patient; on refusal or
 * error the switch is flipped back and the item is left as it was.
 */
package com.garlalin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.R;
import com.garlalin.activity.MonitorProgramListActivity;
import com.garlalin.bean.WellnessMonitorsInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.WellnessMonitorsDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MySlipSwitch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorProgramAdapter extends BaseAdapter {
	
	private MonitorProgramListActivity context;
	private LayoutInflater inflater;
	private List<WellnessMonitorsInfo> data;
	
	private int check_id = -1;
	
	public MonitorProgramAdapter(MonitorProgramListActivity c){
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<WellnessMonitorsInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WellnessMonitorsInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Despite the name, this appends to the existing items instead of replacing them.
	 */
	public void setData(List<WellnessMonitorsInfo> data){
		if(null == this.data){
			this.data = new ArrayList<WellnessMonitorsInfo>();
		}
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public int getCheck_id() {
		return check_id;
	}

	public void setCheck_id(int check_id) {
		this.check_id = check_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WellnessMonitorsInfo item = data.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.monitor_program_item_layout,
					null);
			vh = new ViewHolder();
			vh.device_name = (TextView) convertView.findViewById(R.id.device_name);
			vh.stop_monitor = (MySlipSwitch) convertView.findViewById(R.id.stop_monitor);
			vh.monitor_message = (TextView) convertView.findViewById(R.id.monitor_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		
		vh.device_name.setText(item.getName());
		vh.monitor_message.setText(item.getDesc());
		
		// The switch is set from the item on every bind, so a recycled row does not keep the
		// previous program's state.
		if(item.isOpen()){
			vh.stop_monitor.updateSwitchState(true);
		} else{
			vh.stop_monitor.updateSwitchState(false);
		}
		if(item.isEditable()){
			vh.stop_monitor.setCanSwitch(true);
		} else{
			vh.stop_monitor.setCanSwitch(false);
		}
		
		// The listener ignores isSwitchOn and always asks for the opposite of the item's stored
		// state.
		vh.stop_monitor.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn, MySlipSwitch slipSwitch) {
				selectOrUnselect(item, slipSwitch);
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the slug and the negation of the current open flag. The item is changed only after the
	 * server answers, so while a request is pending the switch and the item disagree. The switch
	 * is passed in so the callbacks can restore it. A null info sends nothing.
	 */
	public void selectOrUnselect(final WellnessMonitorsInfo info, final MySlipSwitch slipSwitch){
		if(info != null){
			JSONObject jsonobject = new JSONObject();
			try {
				jsonobject.put("slug", info.getSlug());
				jsonobject.put("open", !info.isOpen());
				HttpTask httpTask = new HttpTask(context){

					@Override
					public void onStart() {
						
					}

					@Override
					public void onEnd(HttpResult httpResult) {
						// A null result, or one without a JSON body, changes neither the item nor
						// the switch.
						if(httpResult != null && httpResult.getJsonObject() != null) {
							JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
							int success = jSONObjectProxy.getIntOrNull("success");
							String message = jSONObjectProxy.getStringOrNull("message");
							// 0 means the server accepted the change; otherwise roll the switch back
				            if (success == 0){
				            	// Flips the stored flag, then persists the whole item so the local
				            	// database matches the server.
				            	info.setOpen(info.isOpen() ? false:true);
				            	WellnessMonitorsDBHelper.insertOrUpdateWellnessMonitor(context.getPatient_id(),context,info);
				            } else{
				            	Toast.makeText(context	, message, Toast.LENGTH_SHORT).show();
				            	// Toggles whatever the switch shows now, which undoes the user's
				            	// slide.
				            	slipSwitch.updateSwitchState(slipSwitch.getSwitchState() ? false: true);
				            }
						}
					}

					@Override
					public void onError(HttpError httpError) {
						// Only error code 101 shows a toast. Every error reverts the switch, as the
						// info is unchanged.
						if(null != httpError && httpError.getErrorCode() == 101){
							Toast.makeText(context, "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
						slipSwitch.updateSwitchState(slipSwitch.getSwitchState() ? false :true);
					}

					@Override
					public void onProgress(int progress, int max) {
						
					}
					
				};
				
				HttpSetting httpSetting = new HttpSetting();
				httpSetting.setJsonParams(jsonobject.toString());
				httpSetting.setFunctionId("wellness/update_wellness_monitors");
				httpSetting.setUrl("https://work.service.example/api/v4/");
				httpSetting.setType(ConstHttpProp.TYPE_JSON);
				// Sends the request for the settings built above; the outcome arrives in onEnd or
				// onError.
				httpSetting.setHttp_type(2);
				
				httpTask.executes(httpSetting);
				
			} catch (JSONException e) {
			}
		}
	}
	
	public class ViewHolder{
		public TextView device_name;
		public MySlipSwitch stop_monitor;
		public TextView monitor_message;
	}
	
}
