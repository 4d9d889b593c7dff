/*
 * Shows a column of day entries from DayPoint, each row with date, day number, points and upper
 * and lower divider lines. setData replaces the list and rebinds. getView styles the dividers by
 * position, fading the lower one in and out across the first seven rows, and enables or disables a
 * row's views according to whether that day is achieved.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.DayPoint;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IntegrationLoginAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private List<DayPoint> data;

    public IntegrationLoginAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<DayPoint>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DayPoint getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<DayPoint> infos) {
        // Clears before copying, so a null argument simply empties the adapter.
        data.clear();
        if (infos != null) {
            data.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayPoint item = getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_integration_login_layout, null);
            vh.date = (TextView) convertView.findViewById(R.id.date);
            vh.day_num = (TextView) convertView.findViewById(R.id.day_num);
            vh.day_point = (TextView) convertView.findViewById(R.id.day_point);
            vh.divider_down = convertView.findViewById(R.id.divider_down);
            vh.divider_up = convertView.findViewById(R.id.divider_up);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the upper divider; later rows hide it explicitly so a recycled
        // first row doesn't keep it.
        if (position == 0) {
            vh.divider_up.setVisibility(View.VISIBLE);
        } else {
            vh.divider_up.setVisibility(View.GONE);
        }

        //set down divider bg alpha
        if (position == 0) {
            // mutate() gives this view its own drawable state, so the alpha change doesn't spread
            // to other views sharing the same background. Alpha runs from 0 to 255, so 25 is about
            // a tenth opaque.
            vh.divider_up.getBackground().mutate().setAlpha(25);
            vh.divider_down.getBackground().mutate().setAlpha(50);
        } else {
            vh.divider_up.setVisibility(View.GONE);
            // Lower-divider alpha by position: 50 for 0, then 75, 100, 100, 75, 50 and 20 for
            // positions 1 to 6. A row past position 6 keeps whatever alpha its recycled drawable
            // last had.
            if (position == 1) {
                vh.divider_down.getBackground().mutate().setAlpha(75);
            } else if (position == 2) {
                vh.divider_down.getBackground().mutate().setAlpha(100);
            } else if (position == 3) {
                vh.divider_down.getBackground().mutate().setAlpha(100);
            } else if (position == 4) {
                vh.divider_down.getBackground().mutate().setAlpha(75);
            } else if (position == 5) {
                vh.divider_down.getBackground().mutate().setAlpha(50);
            } else if (position == 6) {
                vh.divider_down.getBackground().mutate().setAlpha(20);
            }
        }
        if (item != null) {
            // Enabled state is set both ways on every bind so a recycled row never keeps the
            // previous day's achieved look.
            if (item.isHas_achieved()) {
                vh.divider_up.setEnabled(true);
                vh.divider_down.setEnabled(true);
                vh.day_num.setEnabled(true);
            } else {
                vh.divider_up.setEnabled(false);
                vh.divider_down.setEnabled(false);
                vh.day_num.setEnabled(false);
            }
            // Shows blank text when StringUtils.isEmpty reports the date empty.
            vh.date.setText(StringUtils.isEmpty(item.getDate()) ? "" : item.getDate());
            // The day number comes from the position, not the item: position 0 reads 1天 and
            // position 6 reads 7天.
            vh.day_num.setText(String.valueOf(position + 1) + "天");
            vh.day_point.setText(String.valueOf(item.getPoints()));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView day_num;
        public TextView date;
        public TextView day_point;
        public View divider_up; //if divider visible or gone
        public View divider_down;
    }
}
