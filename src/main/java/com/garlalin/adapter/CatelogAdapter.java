/*
 * Backs a two-level expandable list. Each CatelogInfo in catelogInfos is a group header, and its
 * items list supplies the children under it. addData appends groups and refreshes. Every child
 * lookup goes through children, which turns a null items list into an empty one so that counts and
 * views agree. Group and child views are inflated once and then reused through holder objects kept
 * in the view tag.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CatelogInfo;
import com.garlalin.bean.CatelogSubInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 药物分类：分组是 CatelogInfo（大类），子项是它的 items（CatelogSubInfo）。
 */
public class CatelogAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private List<CatelogInfo> catelogInfos;

	public CatelogAdapter(Activity c) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		catelogInfos = new ArrayList<CatelogInfo>();
	}

	/**
	 * 返回适配器自己的列表
	 */
	public List<CatelogInfo> getCatelogInfos() {
		// Callers get the live list, not a copy. Adding or removing groups through it changes what
		// the adapter shows, but only once notifyDataSetChanged is called.
		return catelogInfos;
	}

	/**
	 * 追加分组，null 忽略
	 */
	public void addData(List<CatelogInfo> infos) {
		// An empty list is skipped as well as null, and a refresh is requested either way.
		if (infos != null && infos.size() > 0) {
			catelogInfos.addAll(infos);
		}
		notifyDataSetChanged();
	}

	private List<CatelogSubInfo> children(int groupPosition) {
		List<CatelogSubInfo> items = catelogInfos.get(groupPosition).getItems();
		// A group with null items reports zero children instead of throwing; for example,
		// getChildrenCount returns 0 for it.
		return items == null ? new ArrayList<CatelogSubInfo>() : items;
	}

	@Override
	public int getGroupCount() {
		return catelogInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children(groupPosition).size();
	}

	@Override
	public CatelogInfo getGroup(int groupPosition) {
		return catelogInfos.get(groupPosition);
	}

	@Override
	public CatelogSubInfo getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so an id identifies a child only together with its
		// group. With hasStableIds false, the list does not rely on these ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catelog_group_item, null);
			holder = new GroupHolder();
			holder.catelog_name = (TextView) convertView.findViewById(R.id.catelog_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.catelog_name.setText(getGroup(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catelog_sub_item, null);
			holder = new ChildHolder();
			holder.catelog_sub_name = (TextView) convertView.findViewById(R.id.catelog_sub_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		holder.catelog_sub_name.setText(getChild(groupPosition, childPosition).getName());
		return convertView;
	}

	/**
	 * 子项可点，点击由界面的 OnChildClickListener 处理
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		TextView catelog_name;
	}

	class ChildHolder {
		TextView catelog_sub_name;
	}
}
