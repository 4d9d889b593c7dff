/*
 * Lists health monitors, each row showing a device name, an image loaded with Glide and a button
 * whose label and colour follow whether the monitor is added. A tap on an unadded monitor goes
 * straight to select on MonitorListActivity; a tap on an added one first opens a confirmation
 * dialog, and only its OK button calls unselect. The adapter keeps no state of its own about the
 * result: the row changes only when new data and a redraw arrive. check_id is stored and returned
 * but not read by the adapter.
 */
package com.garlalin.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.activity.MonitorListActivity;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MonitorAdapter extends BaseAdapter{
	private MonitorListActivity context;
	private LayoutInflater inflater;
	private List<MonitorInfo> data;
	
	private int check_id = -1;
	
	public MonitorAdapter(MonitorListActivity c){
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<MonitorInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MonitorInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends to the current items rather than replacing them, then asks the list to redraw.
	 */
	public void addData(List<MonitorInfo> data){
		if(null == this.data){
			this.data = new ArrayList<MonitorInfo>();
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
		final MonitorInfo item = data.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.monitor_list_item_layout,
					null);
			vh = new ViewHolder();
			vh.device_name = (TextView) convertView.findViewById(R.id.device_name);
			vh.stop_monitor = (TextView) convertView.findViewById(R.id.stop_monitor);
			vh.device_img = (CircularImage) convertView.findViewById(R.id.device_img);
			vh.monitor_message = (TextView) convertView.findViewById(R.id.monitor_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// A missing device name falls back to a label chosen by monitor type, "glucose" or
		// "hypertension".
		if(null != item.getDevice_name()){
			vh.device_name.setText(item.getDevice_name());
		} else{
			if("glucose".equals(item.getMonitor_type())){
				vh.device_name.setText(R.string.glucose_monitor);
			} else if("hypertension".equals(item.getMonitor_type())){
				vh.device_name.setText(R.string.pressure_monitor);
			}
		}
		
		Glide.with(context).load(item.getDevice_img_url()).placeholder(R.drawable.no_img).into(vh.device_img);
		
		// Added monitors get a red disable button; others get a blue enable button.
		if(item.isAdded()){
			vh.monitor_message.setText(R.string.monitor_enable);
			vh.stop_monitor.setText(R.string.disable);
			vh.stop_monitor.setBackgroundResource(R.drawable.btn_red_selector);
		} else{
			vh.monitor_message.setText(R.string.monitor_disable);
			vh.stop_monitor.setText(R.string.enable);
			vh.stop_monitor.setBackgroundResource(R.drawable.btn_blue_selector);
		}
		
		// The item is read at tap time, so the branch follows isAdded as it is then, not as it was
		// when the row was bound.
		vh.stop_monitor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.isAdded()){
					showConfirmDialog(item);
				} else{
					context.select(item);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds the confirmation dialog for stopping a monitor; the message is longer when a device
	 * is bound, since stopping then also unbinds it.
	 */
	private void showConfirmDialog(final MonitorInfo item){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The custom layout is set after show(), because the dialog sets up its own layout when
		// first shown and would replace one set earlier.
		dlg.show();		
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView)window.findViewById(R.id.title);
		title.setText("停用确认");
		TextView content = (TextView)window.findViewById(R.id.content);
		if(item.isDevice_binded()){
			content.setText("停用该监测将同时解绑您的设备，确认停用该检测吗？");
		} else{
			content.setText("确认停用该检测吗？");
		}
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// unselect runs before dismiss, so the activity acts while the dialog is still on
				// screen.
				context.unselect(item);
				dlg.dismiss();
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		// let the dialog window take focus and show the soft keyboard
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
	}
	
	public class ViewHolder{
		public TextView device_name;
		public TextView stop_monitor;
		public CircularImage device_img;
		public TextView monitor_message;
	}

}
