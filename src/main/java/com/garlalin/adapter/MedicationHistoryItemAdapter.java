/*
 * Shows medication history entries. Each row has a date, a medicine name, the action taken and any
 * number of detail lines built from the entry's SolutionDetailItem list. Two addData overloads
 * append one entry or many, setData replaces them all, and clearData empties the list; all of
 * these except clearData notify the list. getView rebuilds the detail lines on every bind.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.MedicationHistoryInfo;
import com.garlalin.bean.SolutionDetailItem;

import java.util.ArrayList;
import java.util.List;

public class MedicationHistoryItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Activity context;
	private List<MedicationHistoryInfo> contentInfos;

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MedicationHistoryInfo> getContentInfos() {
		return contentInfos;
	}

	public MedicationHistoryItemAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		contentInfos = new ArrayList<>();
	}

	public int getCount() {
		return contentInfos.size();
	}

	public MedicationHistoryInfo getItem(int position) {
		return contentInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public void addData(MedicationHistoryInfo data) {
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}
		contentInfos.add(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Null or empty input adds nothing but still notifies.
	 */
	public void addData(List<MedicationHistoryInfo> data) {
		if(contentInfos == null ){
			contentInfos = new ArrayList<>();
		}
		if(data!= null && data.size()>0){
			contentInfos.addAll(data);
		}
		this.notifyDataSetChanged();
	}


	/**
	 * Null or empty input leaves the adapter empty after the clear.
	 */
	public void setData(List<MedicationHistoryInfo> data) {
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
	 * Empties the list without notifying, so a visible list keeps its old rows until a later
	 * notifyDataSetChanged, such as the one in setData.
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
		final MedicationHistoryInfo contentInfo = contentInfos.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.medication_history_item, null);
			holder.medication_option_time = (TextView) convertView
					.findViewById(R.id.medication_option_time);
			holder.medication_name = (TextView) convertView.findViewById(R.id.medication_name);
			holder.medication_option = (TextView) convertView.findViewById(R.id.medication_option);
            holder.multi_content_layout = (LinearLayout)convertView.findViewById(R.id.multi_content_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.medication_option_time.setText(contentInfo.getDate());
		holder.medication_name.setText(contentInfo.getName());
		holder.medication_option.setText(contentInfo.getAction());
        // Old detail lines are removed before new ones are inflated; without this, a recycled row
        // would keep its previous entry's lines and grow on each bind.
        holder.multi_content_layout.removeAllViews();
        List<SolutionDetailItem> details = contentInfo.getDetails();
        if(details!= null && details.size() > 0){
            for(SolutionDetailItem info:details){
                View item_view = inflater.inflate(R.layout.solution_detail_item, null);
                TextView item_title = (TextView) item_view.findViewById(R.id.item_title);
                TextView item_content = (TextView) item_view.findViewById(R.id.item_content);
                item_title.setText(info.getTitle());
                String value;
                // A null value shows as empty and a null suffix is dropped, but the space stays:
                // value 5 with suffix "mg" gives "5 mg", and a null value with "mg" gives " mg".
                if(info.getValue() == null){
                    value = "";
                }else{
                    value = info.getValue().toString();
                }
                item_content.setText(value+" "+(info.getSurfix() == null ? "":info.getSurfix()));
                holder.multi_content_layout.addView(item_view);
            }
        }
		return convertView;
	}

	public static class ViewHolder {
        TextView medication_option_time;
        TextView medication_name;
        TextView medication_option;
        LinearLayout multi_content_layout;
	}
}
