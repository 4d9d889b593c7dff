/*
 * Shows medication plans in a list, one row per plan, with a nested line for each of its detail
 * entries. The adapter owns a list that callers fill through addData, setData or clearData, or
 * read live through getContentInfos. getView binds a row to one plan and wires its option icon to
 * open MedicationSolutionEditActivity for that plan. Because the edit screen is started with
 * startActivityForResult on the host Activity, its result returns to that Activity rather than to
 * this adapter.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.MedicationSolutionEditActivity;
import com.garlalin.bean.MedicationSolutionInfo;
import com.garlalin.bean.SolutionDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Row positions double as item ids, so ids shift whenever the list is replaced or added to.
 */
public class MedicationSolutionItemAdapter extends BaseAdapter{
    private Activity context;
    private List<MedicationSolutionInfo> contentInfos;
    private LayoutInflater inflater = null;

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show only after the
     * adapter is notified.
     */
    public List<MedicationSolutionInfo> getContentInfos() {
        return contentInfos;
    }

    public MedicationSolutionItemAdapter(Activity pcontext) {
        this.context = pcontext;
        inflater = LayoutInflater.from(context);
        contentInfos = new ArrayList<MedicationSolutionInfo>();
    }

    @Override
    public int getCount() {
        return contentInfos.size();
    }

    @Override
    public MedicationSolutionInfo getItem(int position) {
        return contentInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(MedicationSolutionInfo msinfo){
        if (null == contentInfos) {
            contentInfos = new ArrayList<MedicationSolutionInfo>();
        }
        contentInfos.add(msinfo);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input adds nothing but still notifies the view, so a redraw happens either
     * way.
     */
    public void addData(List<MedicationSolutionInfo> msinfos){
        if (null == contentInfos) {
            contentInfos = new ArrayList<MedicationSolutionInfo>();
        }
        if (null != msinfos && msinfos.size() > 0){
            contentInfos.addAll(msinfos);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place: the same list object is cleared and refilled, so references
     * from getContentInfos stay valid.
     */
    public void setData(List<MedicationSolutionInfo> msinfos){
        if (null == contentInfos) {
            contentInfos = new ArrayList<MedicationSolutionInfo>();
        } else {
            contentInfos.clear();
        }
        if (null != msinfos && msinfos.size() > 0){
            contentInfos.addAll(msinfos);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the list view refreshes only on a
     * later notify.
     */
    public void clearData(){
        if (null == contentInfos) {
            contentInfos = new ArrayList<MedicationSolutionInfo>();
        }
        if (contentInfos.size() > 0){
            contentInfos.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's plan is final so the click listener below opens the plan this row was bound to
        // on this pass.
        final MedicationSolutionInfo contentInfo = contentInfos.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.medication_solution_item, null);
            vh.medication_option = (ImageView) convertView.findViewById(R.id.medication_option);
            vh.medication_name = (TextView) convertView.findViewById(R.id.medication_name);
            vh.multi_content_layout = (LinearLayout) convertView.findViewById(R.id.multi_content_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind, replacing the one from the plan a recycled row
        // showed before.
        vh.medication_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MedicationSolutionEditActivity.class);
                Bundle data = new Bundle();
                data.putParcelable("data",contentInfo);
                data.putString("type","edit");
                intent.putExtras(data);
                context.startActivityForResult(intent,MedicationSolutionEditActivity.edit_requestCode);
            }
        });
        vh.medication_name.setText(contentInfo.getName());
        // Recycled rows still hold the detail views of their previous plan, so they are removed
        // before the current plan's details are added.
        vh.multi_content_layout.removeAllViews();
        List<SolutionDetailItem> details = contentInfo.getDetails();
        if (null != details && details.size() > 0){
            for (SolutionDetailItem info : details){
                View item_view = inflater.inflate(R.layout.solution_detail_item, null);
                TextView item_title = (TextView) item_view.findViewById(R.id.item_title);
                TextView item_content = (TextView) item_view.findViewById(R.id.item_content);

                item_title.setText(info.getTitle());
                // A detail with value 5 and suffix "mg" reads "5 mg"; a null value and null suffix
                // leave only the single space.
                String value = info.getValue() == null ? "" : info.getValue().toString();
                item_content.setText(value + " " + (info.getSurfix() == null ? "" : info.getSurfix()));

                vh.multi_content_layout.addView(item_view);
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView medication_option;
        TextView medication_name;
        LinearLayout multi_content_layout;
    }
}
