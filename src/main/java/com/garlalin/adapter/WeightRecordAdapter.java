/*
 * Lists weight records; each row shows the weight on a background that reflects its BMI level, the
 * record time and whether the record came from a device or was typed in. The host screen supplies
 * rows through setItemData (replace) or addData (append) and can delete one with remove, and each
 * change refreshes the view. glucoseSource sets the source label and its icon on every bind.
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
import com.garlalin.activity.WeightRecordActivity;
import com.garlalin.bean.WeightInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeightRecordAdapter extends BaseAdapter {
    private WeightRecordActivity context;
    private LayoutInflater inflater;
    private List<WeightInfo> data;
    /**
     * One formatter is shared by all rows instead of being created on each bind. It prints times
     * as year-month-day hour:minute.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public WeightRecordAdapter(WeightRecordActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WeightInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position must be within 0 to size-1, or ArrayList.remove throws.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }


    /**
     * infos must not be null, since addAll is called on it directly. The entries go after the
     * existing ones.
     */
    public void addData(List<WeightInfo> infos) {
        if (data == null) {
            data = new ArrayList<WeightInfo>();
        }
        data.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Clears and then copies datas, so the adapter keeps its own list. datas must not be null.
     */
    public void setItemData(List<WeightInfo> datas) {

        if (data == null) {
            data = new ArrayList<WeightInfo>();
        } else {
            data.clear();
        }
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeightInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weight_record_item_layout, null);

            holder.weight_value_layout = (LinearLayout) convertView
                    .findViewById(R.id.weight_value_layout);
            holder.weight_value = (TextView) convertView
                    .findViewById(R.id.weight_value);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.source = (TextView) convertView.findViewById(R.id.source);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Starts at the normal background, so a BMI level outside 0 to 3 still gets one. The
        // levels map as 0 low, 1 normal, 2 high and 3 extra high; for example, level 2 picks
        // weight_high_level.
        int bg_drawable_id = R.drawable.weight_normal_level;

        int levelBmi = item.getLevelBmi();
        if (levelBmi == 0) {
            bg_drawable_id = R.drawable.weight_low_level;
        } else if (levelBmi == 1) {
            bg_drawable_id = R.drawable.weight_normal_level;
        } else if (levelBmi == 2) {
            bg_drawable_id = R.drawable.weight_high_level;
        } else if (levelBmi == 3) {
            bg_drawable_id = R.drawable.weight_x_high_level;
        }

        holder.weight_value_layout.setBackgroundResource(bg_drawable_id);

        // Appending an empty string turns the weight into text, because setText has no overload
        // for a raw number other than an int resource id.
        holder.weight_value.setText(item.getWeight() + "");
        holder.date.setText(sdf.format(item.getTimestamp()));
        glucoseSource(holder, item.getSource());

        return convertView;
    }

    public class ViewHolder {
        public LinearLayout weight_value_layout;
        public TextView weight_value;
        public TextView date;
        public TextView source;
    }

    /**
     * Source 1 shows the manual-input label with an edit icon. Source 0 and any other value show
     * the device-sync label with the auto icon.
     */
    private void glucoseSource(ViewHolder holder, int source) {
        switch (source) {
            case 0:
                holder.source.setText("设备同步");
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.icon_auto);
                // setBounds is needed because setCompoundDrawables draws the drawable at its own
                // bounds, which stay empty until set. Using the minimum width and height draws the
                // icon at its natural size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.source.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                holder.source.setText("手动输入");
                drawable = context.getResources().getDrawable(
                        R.drawable.edit_icon_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.source.setCompoundDrawables(drawable, null, null, null);
                break;
            default:
                holder.source.setText("设备同步");
                drawable = context.getResources().getDrawable(
                        R.drawable.icon_auto);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.source.setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }

}
