/*
 * Lists lipid records. Each row shows a value on a coloured circle chosen by the record's level, a
 * timestamp from one shared formatter, and a label with an icon for how the record was entered.
 * addData appends further records and setItemData replaces them all, and both notify the list;
 * remove drops one row by index. getView sets the background and the text, then hands the source
 * label to fromSource.
 */
package com.garlalin.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.LipidRecordActivity;
import com.garlalin.bean.LipidRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LipidRecordAdapter extends BaseAdapter {

    private LipidRecordActivity context;
    private LayoutInflater inflater;
    private List<LipidRecord> data;

    /**
     * One formatter is shared by all rows, and its pattern gives minute precision with no seconds.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public LipidRecordAdapter(LipidRecordActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LipidRecord getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing rows instead of replacing them; a null list throws.
     */
    public void addData(List<LipidRecord> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Clears and then copies, so the adapter never holds the caller's list itself; a null list
     * throws after the old rows are already gone.
     */
    public void setItemData(List<LipidRecord> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LipidRecord item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lipid_record_item_layout, null);
            holder.lipid_value_layout = (LinearLayout) convertView.findViewById(R.id.lipid_value_layout);
            holder.lipid_value = (TextView) convertView.findViewById(R.id.lipid_value);
            holder.lipid_date = (TextView) convertView.findViewById(R.id.lipid_date);
            holder.lipid_source = (TextView) convertView.findViewById(R.id.lipid_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Level 2 maps to the high circle and 0 to the low circle. 1 and any other value keep the
        // normal circle, which is also the starting value.
        int bg_drawable_id = R.drawable.normal_level_circle;
        if (item.getLevel() == 2) {
            bg_drawable_id = R.drawable.high_level_circle;
        } else if (item.getLevel() == 0) {
            bg_drawable_id = R.drawable.low_level_circle;
        } else if (item.getLevel() == 1) {
            bg_drawable_id = R.drawable.normal_level_circle;
        }
        holder.lipid_value_layout.setBackgroundResource(bg_drawable_id);
        // Concatenating with "" turns the value into a string, so setText gets text rather than a
        // number.
        holder.lipid_value.setText("" + item.getHdlc());
        holder.lipid_date.setText(item.getTimeStamp(sdf));
        fromSource(holder, item.getSource());
        return convertView;
    }

    /**
     * Source 1 shows manual input with the gray edit icon; 0 and any unknown value show device
     * sync with the auto icon. setCompoundDrawables draws nothing unless the drawable has bounds,
     * so each branch sets them to the drawable's minimum size first.
     */
    private void fromSource(ViewHolder holder, int source) {
        switch (source) {
            case 0:
                holder.lipid_source.setText("设备同步");
                Drawable drawable0 = context.getResources().getDrawable(R.drawable.icon_auto);
                drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                holder.lipid_source.setCompoundDrawables(drawable0, null, null, null);
                break;
            case 1:
                holder.lipid_source.setText("手动输入");
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.edit_icon_gray);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.lipid_source.setCompoundDrawables(drawable1, null, null, null);
                break;
            default:
                holder.lipid_source.setText("设备同步");
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_auto);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.lipid_source.setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }


    public class ViewHolder {
        public TextView lipid_value;
        public TextView lipid_date;
        public LinearLayout lipid_value_layout;
        public TextView lipid_source;
    }
}
