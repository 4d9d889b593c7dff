/*
 * Shows solution detail items as title-and-content rows in a list. The item list is created in the
 * constructor and reached through getContentInfos, which returns the live list. addData appends
 * one item or a list, setData replaces the whole list, and clearData empties it. Each row caches
 * its two text views in a holder stored on the view's tag.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.SolutionDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked suppression covers the raw ArrayList constructions in this class.
 */
@SuppressWarnings("unchecked")
public class SolutionDetailItemAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater = null;
	private List<SolutionDetailItem> contentInfos;

	public List<SolutionDetailItem> getContentInfos() {
		return contentInfos;
	}

	public SolutionDetailItemAdapter(Activity pcontext) {
		this.context = pcontext;
		this.inflater = LayoutInflater.from(this.context);
		this.contentInfos = new ArrayList();
	}

	@Override
	public int getCount() {
		return this.contentInfos.size();
	}

	@Override
	public SolutionDetailItem getItem(int position) {
		return this.contentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addData(SolutionDetailItem info) {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		}
		this.contentInfos.add(info);
		notifyDataSetChanged();
	}

	public void addData(List<SolutionDetailItem> infos) {
		if (this.contentInfos == null) {
			this.contentInfos = new ArrayList();
		}
		// A null or empty list adds nothing, but observers are still notified.
		if ((infos != null) && (infos.size() > 0)) {
			this.contentInfos.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void setData(List<SolutionDetailItem> infos) {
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
	 * Empties the list without notifying, so the view shows the change only after a later
	 * notification.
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
		SolutionDetailItem contentInfo = this.contentInfos
				.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the layout attributes on the row's root element are not applied.
			convertView = this.inflater.inflate(R.layout.solution_detail_item,
					null);
			holder.item_title = ((TextView) convertView
					.findViewById(R.id.item_title));
			holder.item_content = ((TextView) convertView
					.findViewById(R.id.item_content));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_title.setText(contentInfo.getTitle());
		// A null value is shown as an empty string, so a recycled row does not keep the previous
		// item's text.
		String value = contentInfo.getValue();
		holder.item_content
				.setText(value == null ? "" : value.toString());

		return convertView;
	}

	public static class ViewHolder {
		TextView item_title;
		TextView item_content;
	}
}
