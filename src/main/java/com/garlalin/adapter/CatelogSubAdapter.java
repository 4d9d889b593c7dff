/*
 * Shows a list of CatelogSubInfo entries, one name per row, from a single inflated layout cached
 * in a ViewHolder tag. The add methods append and setData replaces, and each of them calls
 * notifyDataSetChanged. clearData empties the list without notifying, so the list view is not told
 * until something else notifies it.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CatelogSubInfo;

import java.util.ArrayList;
import java.util.List;

public class CatelogSubAdapter extends BaseAdapter {

    private Activity context;

    private LayoutInflater inflater = null;

    private List<CatelogSubInfo> contentInfos;

    /**
     * Returns the adapter's own list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<CatelogSubInfo> getContentInfos() {
        return contentInfos;
    }

    public CatelogSubAdapter(Activity pcontext) {
        this.context = pcontext;
        inflater = LayoutInflater.from(context);
        contentInfos = new ArrayList<CatelogSubInfo>();
    }

    @Override
    public int getCount() {
        return contentInfos.size();
    }

    @Override
    public CatelogSubInfo getItem(int position) {
        return contentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(CatelogSubInfo info) {
        if (contentInfos == null) {
            contentInfos = new ArrayList<CatelogSubInfo>();
        }
        contentInfos.add(info);
        notifyDataSetChanged();
    }

    /**
     * A null or empty list adds nothing but still triggers a refresh.
     */
    public void addData(List<CatelogSubInfo> infos) {
        if (contentInfos == null) {
            contentInfos = new ArrayList<CatelogSubInfo>();
        }
        if (infos != null && infos.size() > 0) {
            contentInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears first and treats null or empty input as an empty list, then refreshes.
     */
    public void setData(List<CatelogSubInfo> infos) {
        if (contentInfos == null) {
            contentInfos = new ArrayList<CatelogSubInfo>();
        } else {
            contentInfos.clear();
        }
        if (infos != null && infos.size() > 0) {
            contentInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list but does not call notifyDataSetChanged; a caller has to call it, or a
     * following setData or addData, before getCount and the shown rows agree.
     */
    public void clearData() {
        if (contentInfos == null) {
            contentInfos = new ArrayList<CatelogSubInfo>();
        }
        if (contentInfos.size() > 0) {
            contentInfos.clear();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads contentInfos directly, the same list getItem uses, so position must be below
        // getCount().
        final CatelogSubInfo contentInfo = contentInfos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.catelog_sub_item, null);
            
            holder.catelog_sub_name = (TextView) convertView
                    .findViewById(R.id.catelog_sub_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.catelog_sub_name.setText(contentInfo.getName());
        return convertView;
    }

    public static class ViewHolder {

        TextView catelog_sub_name;

    }
}
