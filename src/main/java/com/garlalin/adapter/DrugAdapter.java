/*
 * Backs a list of drugs, showing one name per row from a list of DrugInfo records. Callers fill it
 * with setData or addData and refresh a record in place with updateData. Each of these ends in
 * notifyDataSetChanged, so the attached view redraws.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.DrugInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表的adapter
 */
public class DrugAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	/**
	 * The constructor and setData always leave this non-null.
	 */
	private List<DrugInfo> data;
	
	public DrugAdapter(Activity c){
		context=c;
		inflater=LayoutInflater.from(context);
		data=new ArrayList<DrugInfo>();
	}
	
	
	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public DrugInfo getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	
	/**
	 * Finds every entry whose id equals info's id and copies info's fields into it. The existing
	 * object is kept, so references held elsewhere see the change. With no match the list is
	 * unchanged, but the view still refreshes.
	 */
	public void updateData(DrugInfo info) {
		if (data != null && data.size() > 0) {
			for (DrugInfo item : data) {
				if (item.getId() == info.getId()) {
					item.setId(info.getId());
					item.setName(info.getName());
					item.setDosage(info.getDosage());
					item.setFrequency(info.getFrequency());
					item.setMedicine_type(info.getMedicine_type());
					item.setStartdate(info.getStartdate());
					item.setSub_type(info.getSub_type());
					item.setUnit(info.getUnit());
				}
			}
		}
		this.notifyDataSetChanged();
	}
	

	public void addData(DrugInfo info) {
		if (data == null) {
			data = new ArrayList<DrugInfo>();
		}
		data.add(info);
		this.notifyDataSetChanged();
	}

	public void addData(List<DrugInfo> infos) {
		if (data == null) {
			data = new ArrayList<DrugInfo>();
		}
		data.addAll(infos);
		this.notifyDataSetChanged();
	}

	public List<DrugInfo> getData() {
		return data;
	}

	public void setData(List<DrugInfo> new_data) {
		if (new_data != null) {
			// The caller's list is kept, not copied, so later changes to it show up at the next
			// notify.
			data = new_data;
		} else {
			data = new ArrayList<DrugInfo>();
		}
		this.notifyDataSetChanged();
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrugInfo item=data.get(position);
		ViewHolder vh=new ViewHolder();
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.drug_item_layout, null);
			vh.drug_name=(TextView)convertView.findViewById(R.id.drug_name);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		
		vh.drug_name.setText(item.getName());
		return convertView;
	}

	
	
	 public class ViewHolder{
		public TextView drug_name;
	}
	
}
