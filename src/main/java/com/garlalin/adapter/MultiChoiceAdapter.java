/*
 * Shows a list of choices, each with a name and a checkbox, and writes every check change back
 * into the matching MultiChoiceInfo. getData returns the adapter's own list, so callers read the
 * chosen items from the same objects. One change listener is attached per inflated row. That
 * listener finds its item through the checkbox tag, which each bind points at the row's current
 * item.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.MultiChoiceInfo;

import java.util.ArrayList;

public class MultiChoiceAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<MultiChoiceInfo> data;
	
	public MultiChoiceAdapter(Activity c){
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<MultiChoiceInfo>();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MultiChoiceInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends the given choices and redraws; earlier items stay.
	 */
	public void addData(ArrayList<MultiChoiceInfo> infos){
		if(data == null){
			data = new ArrayList<MultiChoiceInfo>();
		}
		data.addAll(infos);
		notifyDataSetChanged();
	}
	
	public ArrayList<MultiChoiceInfo> getData() {
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiChoiceInfo item = data.get(position);
		// A fresh holder is made each call, but on a recycled row it is replaced by the one stored
		// in the row's tag.
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multi_choice_item_layout, null);
			vh.choice_name = (TextView) convertView.findViewById(R.id.choice_name);
			vh.choice_status = (CheckBox) convertView.findViewById(R.id.choice_status);
			final ViewHolder checkedHolder = vh;
			vh.choice_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// the checkbox tag holds the item currently bound to this row
					MultiChoiceInfo info = (MultiChoiceInfo) checkedHolder.choice_status.getTag();
					info.setChoice_status(isChecked);
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The tag must be set before setChecked: setChecked fires the listener, which writes to
		// the tagged item. With the new item tagged first, it gets back the status it already has.
		// If the order were reversed, a recycled row would copy the new item's status onto the
		// item it showed before.
		vh.choice_status.setTag(item);
		vh.choice_name.setText(item.getChoice_name());
		if (item.isChoice_status()) {
			vh.choice_status.setChecked(true);
		} else {
			vh.choice_status.setChecked(false);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView choice_name;
		public CheckBox choice_status;
	}
}
