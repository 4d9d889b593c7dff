/*
 * Shows a list of relation names, each with a radio button, and keeps at most one of them selected
 * in check_item. A tap stores that row's name as the selection and redraws. getView then checks
 * only the row whose name equals the selection, so the other buttons clear.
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

import java.util.ArrayList;
import java.util.List;

public class FolkRelationAdapter extends BaseAdapter {
	private List<String> data;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Holds the selected name, or null when nothing is chosen; it is not required to be one of the
	 * listed names.
	 */
	private String check_item = null;

	public FolkRelationAdapter(Activity c) {
		context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<String>();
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

	/**
	 * Returns the selection only when it is present in the list. A name set through setCheck_item
	 * that is not listed yields null here, while getCheck_item still returns it.
	 */
	public String getChecked() {
		if (data != null && data.size() > 0) {
			for (String s : data) {
				if (s.equals(check_item)) {
					return s;
				}
			}
		}
		return null;
	}

	public void addData(List<String> infos) {
		if (data == null) {
			data = new ArrayList<String>();
		}
		// infos must be non-null, since addAll would throw a NullPointerException.
		data.addAll(infos);
		notifyDataSetChanged();
	}

	public void setData(List<String> infos) {
		if (data == null) {
			data = new ArrayList<String>();
		}
		data.clear();
		data.addAll(infos);
		notifyDataSetChanged();
	}

	public String getCheck_item() {
		return check_item;
	}

	public void setCheck_item(String check_item) {
		this.check_item = check_item;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String item = data.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.folk_relation_item_layout,
					null);
			holder = new ViewHolder();
			holder.relation_name = (TextView) convertView
					.findViewById(R.id.relation_name);
			holder.relation_check = (RadioButton) convertView
					.findViewById(R.id.relation_check);
			holder.relation_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The row may be recycled, so the name is read from the button's tag,
							// which getView resets for each position, instead of a captured item.
							String info = (String) holder.relation_check
									.getTag();
							if (info.equals(check_item)) {

							} else {
								if (isChecked) {
									check_item = info;
									notifyDataSetChanged();
								}
							}
						}
					});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag must be set before setChecked, because setChecked can fire the listener above,
		// which reads the tag. When it fires with the current selection, the equality check makes
		// it do nothing.
		holder.relation_check.setTag(item);
		if (item.equals(check_item)) {
			holder.relation_check.setChecked(true);
		} else {
			holder.relation_check.setChecked(false);
		}
		holder.relation_name.setText(item);
		return convertView;
	}

	public class ViewHolder {
		public RadioButton relation_check;
		public TextView relation_name;
	}
}
