/*
 * Holds an editable list of reminder time strings, each row showing the time and a delete button.
 * Callers add one or several times, overwrite one by position, or read the live list back with
 * getData; every change calls notifyDataSetChanged so the list redraws. Deleting from a row
 * removes that entry straight from the backing list.
 */
package com.garlalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlalin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置闹钟
 */
public class SetReminderTimeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> data;
    @SuppressWarnings("unused")
    private Activity context;

    public SetReminderTimeAdapter(Activity context) {
        this.context = context;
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
     * 添加单条数据
     *
     * @param info
     */
    public void addData(String info) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(info);
        notifyDataSetChanged();
    }

    /**
     * 添加多条数据
     *
     * @param infos
     */
    public void addData(List<String> infos) {
        // infos must not be null, since addAll is called on it.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * 更新某条数据
     *
     * @param postion
     * @param info
     */
    public void updateData(int postion, String info) {
        // The position must lie between 0 and size minus one, or ArrayList.set throws
        // IndexOutOfBoundsException.
        data.set(postion, info);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so the caller also sees later deletes and additions.
     */
    public ArrayList<String> getData() {
        return data;
    }

    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {
        final String item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drug_time_item_layout, null);
            holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
            holder.drug_time = (TextView) convertView.findViewById(R.id.drug_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.drug_time.setText(item);
        // The listener captures the position from this bind; removing an entry shifts later ones
        // down by one, and the redraw that follows rebinds each row with its new position, e.g.
        // removing index 1 of three times moves the old index 2 to index 1.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                data.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public ImageButton delete;
        public TextView drug_time;
    }

}
