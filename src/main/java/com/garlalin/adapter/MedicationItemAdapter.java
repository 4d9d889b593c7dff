/*
 * Lists the medicines in use. Each row shows a name, an icon chosen by medicine category, a
 * frequency text and a single-dose text. Data handling matches the history adapter: two addData
 * overloads and setData notify the list, while clearData only empties it. getView binds by
 * position, using a holder cached in the row's tag.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.MedicationInfo;

import java.util.ArrayList;
import java.util.List;

public class MedicationItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Activity context;
	private List<MedicationInfo> contentInfos;

	public List<MedicationInfo> getContentInfos() {
		return contentInfos;
	}

	public MedicationItemAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		contentInfos = new ArrayList<>();
	}

	public int getCount() {
		return contentInfos.size();
	}

	public MedicationInfo getItem(int position) {
		return contentInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public void addData(MedicationInfo data) {
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}
		contentInfos.add(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Null or empty input adds nothing but still notifies.
	 */
	public void addData(List<MedicationInfo> data) {
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}
		if(data!= null && data.size()>0){
			contentInfos.addAll(data);
		}
		this.notifyDataSetChanged();
	}


	public void setData(List<MedicationInfo> data) {
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}else{
			contentInfos.clear();
		}
		if(data!= null && data.size()>0){
			contentInfos.addAll(data);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying; the visible rows stay until something else calls
	 * notifyDataSetChanged.
	 */
	public void clearData(){
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}
		if(contentInfos.size() > 0){
			contentInfos.clear();
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final MedicationInfo contentInfo = contentInfos.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Child views are found only on first inflate; recycled rows take the holder from the
			// tag.
			convertView = inflater.inflate(R.layout.medication_item, null);
			holder.medicine_icon = (ImageView) convertView
					.findViewById(R.id.medicine_icon);
			holder.medicine_name = (TextView) convertView.findViewById(R.id.medicine_name);
			holder.medicine_frequency = (TextView) convertView.findViewById(R.id.medicine_frequency);
			holder.medicine_dose = (TextView) convertView.findViewById(R.id.medicine_dose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.medicine_name.setText(contentInfo.getMedicineName());
		Resources res =context.getResources();
		// category 1: medicine, category 2: injection
		if (1 == contentInfo.getMedicineCategoryId()) {
			Drawable drawable = res.getDrawable(R.drawable.medicine_icon_medicine);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.medicine_icon.setImageDrawable(drawable);
		}else if (2 == contentInfo.getMedicineCategoryId()) {
			Drawable drawable = res.getDrawable(R.drawable.medicine_icon_inject);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.medicine_icon.setImageDrawable(drawable);
		} 
		holder.medicine_frequency.setText(contentInfo.getMedicineFrequency());
		// The dose text is "1次" followed by the dose and the unit with no separator; dose 2 with
		// unit "片" gives "1次2片".
		holder.medicine_dose.setText("1次"+contentInfo.getMedicineDose()+contentInfo.getMedicineUnit());
		return convertView;
	}

	public static class ViewHolder {
		ImageView medicine_icon;
		TextView medicine_name;
		TextView medicine_frequency;
		TextView  medicine_dose;
	}
}
