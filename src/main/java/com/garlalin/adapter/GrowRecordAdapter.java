/*
 * Lists growth-record entries, each showing a title, a signed amount and a time. setDatas replaces
 * the list and always refreshes, while addDatas appends and refreshes only when it receives at
 * least one entry. getView reuses rows through a holder stored as the row's tag.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.GrowRecordInfo;
import com.garlalin.tool.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class GrowRecordAdapter extends BaseAdapter
{

    private Context context;
    private LayoutInflater inflater;
    private List<GrowRecordInfo> datas;

    public GrowRecordAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.datas = new ArrayList<>();
    }

    /**
     * A null or empty list leaves no rows.
     */
    public void setDatas(List<GrowRecordInfo> new_datas)
    {
        datas.clear();
        if (new_datas != null && new_datas.size() > 0)
        {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    public void addDatas(List<GrowRecordInfo> new_datas)
    {
        // Null or empty input changes nothing and skips the refresh.
        if (new_datas != null && new_datas.size() > 0)
        {
            datas.addAll(new_datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return datas.size();
    }

    @Override
    public GrowRecordInfo getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        GrowRecordInfo item = getItem(position);
        ViewHolder viewHollder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.grow_record_item, null);
            viewHollder = new ViewHolder();
            viewHollder.detail_name = (TextView) convertView.findViewById(R.id.detail_name);
            viewHollder.detail_number = (TextView) convertView.findViewById(R.id.detail_number);
            viewHollder.operate_time = (TextView) convertView.findViewById(R.id.operate_time);
            convertView.setTag(viewHollder);
        } else
        {
            viewHollder = (ViewHolder) convertView.getTag();
        }

        viewHollder.detail_name.setText(item.getTitle() == null ? "" : item.getTitle());
        // The time arrives in seconds. The long literal keeps the product in 64 bits, so
        // 1600000000 becomes 1600000000000 ms without int overflow.
        long d = item.getTime() * 1000L;
        viewHollder.operate_time.setText(DateUtil.stamp2DayTime(d));
        // Positive values get an explicit plus sign and the theme colour, so 5 shows "+5". Zero
        // and negatives are red with no added sign, so -3 shows "-3" and 0 shows "0".
        if (item.getValue() > 0)
        {
            viewHollder.detail_number.setText("+" + String.valueOf(item.getValue()));
            viewHollder.detail_number.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else
        {
            viewHollder.detail_number.setText(String.valueOf(item.getValue()));
            viewHollder.detail_number.setTextColor(Color.RED);
        }

        return convertView;
    }

    /**
     * Holds the three text views found once per inflated row.
     */
    class ViewHolder
    {
        TextView detail_name, detail_number, operate_time;
    }
}
