/*
 * Shows bookable appointment slots as a list in which at most one row's radio button is checked.
 * The checked row's index lives in check_postion, with -1 meaning none. getView draws each radio
 * from that index, and the row listener moves the index and the items' checked flags. removeItem
 * keeps the index pointing at the same item after a removal.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.AppointmentTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTimeAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private List<AppointmentTimeInfo> data;
	/**
	 * Index of the selected row in data, or -1 when no row is selected.
	 */
	private int check_postion = -1;

	public AppointmentTimeAdapter(Activity c) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<AppointmentTimeInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AppointmentTimeInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(AppointmentTimeInfo info) {
		if (data == null) {
			data = new ArrayList<AppointmentTimeInfo>();
		}
		data.add(info);
	}

	/**
	 * Returns the live list, so changes made by the caller affect the adapter directly.
	 */
	public List<AppointmentTimeInfo> getData() {
		return data;
	}

	/**
	 * Neither addData method refreshes the list, so callers need to call notifyDataSetChanged
	 * after adding.
	 */
	public void addData(List<AppointmentTimeInfo> infos) {
		if (data == null) {
			data = new ArrayList<AppointmentTimeInfo>();
		}
		data.addAll(infos);
	}

	/**
	 * Entries after the removed one shift down by one, so the selection is adjusted to match. For
	 * example, if 3 is checked and 1 is removed, the selection becomes 2; removing 3 itself clears
	 * it to -1.
	 */
	public void removeItem(int postion) {
		data.remove(postion);
		if (postion == check_postion) {
			check_postion = -1;
		} else if (postion < check_postion) {
			check_postion--;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppointmentTimeInfo item = data.get(position);
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appointment_time_item_layout,
					null);
			holder.appointment_check = (RadioButton) convertView
					.findViewById(R.id.appointment_check);
			holder.appointment_time = (TextView) convertView.findViewById(R.id.appointment_time);
			holder.appointment_price = (TextView) convertView.findViewById(R.id.appointment_price);
			holder.appointment_count = (TextView) convertView.findViewById(R.id.appointment_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show another row's check, so the old listener is detached and
		// each row's check is set here from the selected position.
		holder.appointment_check.setOnCheckedChangeListener(null);
		holder.appointment_check.setChecked(check_postion == position);

		holder.appointment_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Acts only when a row other than the current selection becomes checked.
						// Unchecking, or re-checking the selected row, changes nothing.
						if (check_postion != position) {
							if (isChecked) {
								if (check_postion > -1) {
									// Clears the flag on the previously selected item so only one
									// item is marked checked.
									data.get(check_postion).setChecked(false);
								}
								item.setChecked(true);
								check_postion = position;
								// Redraws every row so the old row's radio button is shown
								// unchecked.
								AppointmentTimeAdapter.this.notifyDataSetChanged();
							}
						}
					}
				});
		
		holder.appointment_time.setText(item.getDate());
		// Shows the slot type and its price followed by the currency unit, for example type A and
		// price 50 as "A:50元".
		holder.appointment_price.setText(item.getType()+":"+item.getPrice()+"元");
		holder.appointment_count.setText("还剩"+item.getAvailable_count()+"号");
		return convertView;
	}

	public class ViewHolder {
		public RadioButton appointment_check;
		public TextView appointment_time;
		public TextView appointment_price;
		public TextView appointment_count;
		
	}

}
