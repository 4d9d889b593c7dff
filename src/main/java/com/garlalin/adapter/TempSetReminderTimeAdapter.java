/*
 * Keeps an editable list of time strings for a list view, where each row shows one string and a
 * delete button that removes that entry. Callers append with either addData overload, replace an
 * entry with updateData or read the live list through getData. Every change calls
 * notifyDataSetChanged, so rows are rebound from the current list.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlalin.R;

import java.util.ArrayList;
import java.util.List;

public class TempSetReminderTimeAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<String> data;
	public TempSetReminderTimeAdapter(Activity context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		data=new ArrayList<String>();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void addData(String info){
		if(data==null){
			data=new ArrayList<String>();
		}
		data.add(info);
		notifyDataSetChanged();
	}
	
	public void addData(List<String> infos){
		if(data==null){
			data=new ArrayList<String>();
		}
		data.addAll(infos);
		notifyDataSetChanged();
	}

	/**
	 * postion must be within 0 to size-1, or ArrayList.set throws. The row then redraws with the
	 * new text.
	 */
	public void updateData(int postion,String value){
		data.set(postion, value);
		notifyDataSetChanged();
	}
	public ArrayList<String> getData() {
		return data;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String item=data.get(position);
		ViewHolder holder=new ViewHolder();
		if(convertView==null){
	     convertView=inflater.inflate(R.layout.drug_time_item_layout, null);
			holder.delete=(ImageButton)convertView.findViewById(R.id.delete);
			holder.drug_time=(TextView)convertView.findViewById(R.id.drug_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.drug_time.setText(item);
		// The listener is set again on every bind, so a reused row deletes the entry it currently
		// shows. After a removal the rows below shift up and are rebound with their new positions.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			data.remove(position);
		     notifyDataSetChanged();
				
			}
		});
		return convertView;
	}
	public class ViewHolder{
		public ImageButton delete;
		public TextView drug_time;
	}
	
	
}
