/*
 * Shows a checkable list of measurement choices. Toggling a checkbox flips choice_status on the
 * MultiChoiceInfo object itself, so the caller reads the selection back through getData when the
 * user is done. Rows come only through addData; nothing removes or replaces them.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.MultiChoiceInfo;

import java.util.ArrayList;

public class MeasureChoiceAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private ArrayList<MultiChoiceInfo> data;
    private ArrayList<MultiChoiceInfo> choseData;

    public MeasureChoiceAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
        choseData = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MultiChoiceInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends and refreshes; a null list throws.
     */
    public void addData(ArrayList<MultiChoiceInfo> measureList) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(measureList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, holding the same objects the checkboxes change, so selections show
     * here without any copy.
     */
    public ArrayList<MultiChoiceInfo> getData() {
        return data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MultiChoiceInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_choice_item_layout, null);
            holder.choice_name = (TextView) convertView.findViewById(R.id.choice_name);
            holder.choice_status = (CheckBox) convertView.findViewById(R.id.choice_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.choice_name.setText(item.getChoice_name());
        // The box is set from the model on every bind, because a recycled row would otherwise keep
        // the previous item's checked state.
        if (item.isChoice_status()) {
            holder.choice_status.setChecked(true);
        } else {
            holder.choice_status.setChecked(false);
        }
        // The model flag is flipped on each click to follow the box's own toggle. The two stay in
        // step because the binding above always starts them equal.
        holder.choice_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (true == item.isChoice_status()) {
                    item.setChoice_status(false);
                } else {
                    item.setChoice_status(true);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView choice_name;
        public CheckBox choice_status;
    }
}
