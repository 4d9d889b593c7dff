/*
 * Lists food exchange records, each pairing a sponsor food and a passive food with their images,
 * weights in grams and a kilocalorie value, under a relative time label. setData replaces the list
 * and addData appends to it; both accept a null list. getView binds through a cached holder and
 * formats the record time with getTime against the current clock.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.FoodExchageInfo;
import com.garlalin.view.CircularImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExchangeHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FoodExchageInfo> datas;


    public ExchangeHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = new ArrayList<FoodExchageInfo>();
    }

    /**
     * Clears first and then copies the entries, so a null argument leaves an empty list.
     */
    public void setData(List<FoodExchageInfo> new_datas){
        datas.clear();
        if(new_datas!=null){
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; a null argument only triggers a refresh.
     */
    public void addData(List<FoodExchageInfo> new_datas){
        if(new_datas!=null){
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FoodExchageInfo getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodExchageInfo item = getItem(position);
        ViewHolder vh;
        if(convertView==null){
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_exchange_food, null);
            vh.time = (TextView) convertView.findViewById(R.id.time);
            vh.sponsor_img = (CircularImage) convertView.findViewById(R.id.sponsor_img);
            vh.sponsor_name = (TextView) convertView.findViewById(R.id.sponsor_name);
            vh.sponsor_weight = (TextView) convertView.findViewById(R.id.sponsor_weight);
            vh.heat = (TextView) convertView.findViewById(R.id.heat);
            vh.passive_name = (TextView) convertView.findViewById(R.id.passive_name);
            vh.passive_weight = (TextView) convertView.findViewById(R.id.passive_weight);
            vh.passive_img = (CircularImage) convertView.findViewById(R.id.passive_img);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        //热量：kilocalorie  千卡  热量的时间：create_time  时间戳
        vh.time.setText(getTime(item.getCreate_time()*1000L,new Date().getTime()));
        // default_diet is shown while each food image loads.
        Glide.with(context).load(item.getSponsor_img()).placeholder(R.drawable.default_diet).into(vh.sponsor_img);
        Glide.with(context).load(item.getPassive_img()).placeholder(R.drawable.default_diet).into(vh.passive_img);
        vh.sponsor_name.setText(item.getSponsor_name());
        // Weights get a " g" suffix and heat a " 千卡" suffix, so the item supplies plain numbers.
        vh.sponsor_weight.setText(item.getSponsor_weight()+" g");
        vh.passive_name.setText(item.getPassive_name());
        vh.passive_weight.setText(item.getPassive_weight()+" g");
        vh.heat.setText(item.getKilocalorie()+" 千卡");
        return convertView;
    }

    /**
     * 根据时间戳获取时间字符串
     */
    private String getTime(long d1,long d2){
        // d1 is the record time in milliseconds and d2 is now. getView computes d1 as create_time
        // seconds times 1000L, which keeps the product in long arithmetic. The default label is
        // "MM-dd HH:mm", and time2 keeps only its "HH:mm" part for the relative labels.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");//当跨年的时候，需要显示年份
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String simpleTime = format.format(new Date(d1));
        String time = simpleTime.split(" ")[0];
        String time2 = simpleTime.split(" ")[1];

        Calendar c1=Calendar.getInstance();
        c1.setTimeInMillis(d1);
        int year1 = c1.get(Calendar.YEAR);
        int day_of_year1= c1.get(Calendar.DAY_OF_YEAR);

        Calendar c2=Calendar.getInstance();
        c2.setTimeInMillis(d2);
        int year2 = c2.get(Calendar.YEAR);
        int day_of_year2 = c2.get(Calendar.DAY_OF_YEAR);
        // Within the same calendar year, a day-of-year one less than today gives "昨天 HH:mm" and an
        // equal day gives "今天 HH:mm"; for example, day 41 against today's 42 yields 昨天. Any other
        // day keeps "MM-dd HH:mm". A different year switches to "yyyy-MM-dd HH:mm", so a record
        // from the last day of the previous year shows a full date, not 昨天.
        if(year1==year2){
            if(day_of_year1+1==day_of_year2){
                simpleTime = "昨天 "+time2;
            }else if(day_of_year1==day_of_year2){
                simpleTime = "今天 "+time2;
            }
        }else{
             simpleTime =format1.format(new Date(d1));
        }
        return simpleTime;
    }

    /**
     * Holds the row's views, looked up once at inflation; the sponsor fields show one food of the
     * exchange and the passive fields the other.
     */
    class ViewHolder{
        TextView time;//交换的时间
        CircularImage sponsor_img;
        TextView sponsor_name;
        TextView sponsor_weight;
        TextView heat;

        TextView passive_name;
        TextView passive_weight;
        CircularImage passive_img;
    }
}
