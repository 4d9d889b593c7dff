/*
 * Shows reminder entries as a list of drug names, one text row per entry. The entry list is built
 * in the constructor and exposed live by getContentInfos. addData appends one entry or a list,
 * setData replaces the list, and clearData empties it. Rows cache their single text view in a
 * holder kept on the view's tag.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.RemindContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked suppression covers the raw ArrayList constructions in this class.
 */
@SuppressWarnings("unchecked")
public class TaskItemAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater = null;
	private List<RemindContentInfo> contentInfos;

	public List<RemindContentInfo> getContentInfos() {
		return contentInfos;
	}

	public TaskItemAdapter(Activity pcontext) {
		this.context = pcontext;
		this.inflater = LayoutInflater.from(this.context);
		this.contentInfos = new ArrayList();
	}

	@Override
	public int getCount() {
		return this.contentInfos.size();
	}

	@Override
	public RemindContentInfo getItem(int position) {
		return this.contentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends and notifies on each call, so adding many entries one at a time redraws once per
	 * entry.
	 */
	public void addData(RemindContentInfo info) {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		}
		this.contentInfos.add(info);
		notifyDataSetChanged();
	}

	public void addData(List<RemindContentInfo> infos) {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		}
		// Null or empty input adds nothing, but the list is still notified.
		if ((infos != null) && (infos.size() > 0)) {
			this.contentInfos.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void setData(List<RemindContentInfo> infos) {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		} else {
			this.contentInfos.clear();
		}
		if ((infos != null) && (infos.size() > 0)) {
			this.contentInfos.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not notify, so the view changes only on a later notification.
	 */
	public void clearData() {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		}
		if (this.contentInfos.size() > 0)
			this.contentInfos.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemindContentInfo contentInfo = this.contentInfos
				.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the layout attributes on the row's root element are not applied.
			convertView = this.inflater.inflate(R.layout.task_item, null);
			holder.drug_name = ((TextView) convertView
					.findViewById(R.id.drug_name));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.drug_name.setText(contentInfo.getDrug_name());

		return convertView;
	}

	public static class ViewHolder {
		TextView drug_name;
	}
}
