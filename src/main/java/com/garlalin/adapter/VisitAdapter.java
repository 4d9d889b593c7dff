/*
 * Lists clinic visit slots; each row shows the weekday, time range, clinic type, price and an
 * optional location from a CallInfomation. setData clears the adapter's own list, copies the given
 * entries into it and refreshes. A null list therefore empties the view.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CallInfomation;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VisitAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CallInfomation> infos;

    public VisitAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        infos = new ArrayList<>();
    }

    public void setData(List<CallInfomation> list) {
        infos.clear();
        if (list != null) {
            infos.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public CallInfomation getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallInfomation item = getItem(position);
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.call_information_item, null);
            vh.text_date = (TextView) convertView.findViewById(R.id.text_date);
            vh.text_time_slot = (TextView) convertView.findViewById(R.id.text_time_slot);
            vh.text_clinic_type = (TextView) convertView.findViewById(R.id.text_clinic_type);
            vh.text_price = (TextView) convertView.findViewById(R.id.text_price);
            vh.text_site = (TextView) convertView.findViewById(R.id.text_site);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.text_date.setText(item.getWeekday());
        vh.text_time_slot.setText(item.getDuration());
        // A price of -1 means no price and leaves the field blank. Any other value is followed by
        // a per-visit unit, so 50 shows as "50元/次".
        if (item.getPrice() == -1) {
            vh.text_price.setText("");
        } else {
            vh.text_price.setText(item.getPrice() + "元/次");
        }
        // When the location is empty, its text is cleared and the view set to GONE, so it takes no
        // space and a recycled row shows no old location. It becomes visible again whenever a
        // location exists.
        if (!StringUtils.isEmpty(item.getLocation())) {
            vh.text_site.setText(item.getLocation());
            vh.text_site.setVisibility(View.VISIBLE);
        } else {
            vh.text_site.setText("");
            vh.text_site.setVisibility(View.GONE);
        }
        vh.text_clinic_type.setText(item.getCi_type());
        return convertView;
    }

    /**
     * Holds the row's five text views, so lookups happen only on first inflation.
     */
    public class ViewHolder {
        TextView text_date;
        TextView text_time_slot;
        TextView text_clinic_type;
        TextView text_price;
        TextView text_site;
    }
}
