/*
 * Lists food search results with an image, name, calorie figure and a suitability badge. setData
 * replaces the rows and addData appends, for example another page; both treat null as no new rows
 * and still redraw. getView reuses the row's tagged holder when a view is recycled, then binds the
 * item, with setSuitableInfo mapping the item's suitability code to the badge's text, background
 * and colour.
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
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class SearchFoodAdapter extends BaseAdapter {

    private List<IngredientSumInfo> datas;
    private Context context;
    private LayoutInflater inflater;

    public SearchFoodAdapter(Context cxt){
        this.context = cxt;
        datas = new ArrayList<IngredientSumInfo>();
        inflater = LayoutInflater.from(cxt);
    }

    public void setData(List<IngredientSumInfo> new_datas){
        datas.clear();
        // Null leaves the list cleared, so the view shows nothing after the redraw.
        if(new_datas != null){
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    public void addData(List<IngredientSumInfo> new_datas){
        if(new_datas != null){
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public IngredientSumInfo getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IngredientSumInfo item = getItem(position);
        ViewHolder vh = null;
        if(convertView == null){
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_food_search,null);
            vh.food_avater = (CircularImage) convertView.findViewById(R.id.food_avater);
            vh.food_name = (TextView) convertView.findViewById(R.id.food_name);
            vh.food_calorie = (TextView) convertView.findViewById(R.id.food_calorie);
            vh.suitable_eating = (TextView) convertView.findViewById(R.id.suitable_eating);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Glide shows the default image until the food picture loads.
        Glide.with(context).load(item.getImg()).placeholder(R.drawable.default_image).into(vh.food_avater);
        vh.food_name.setText(item.getName());
        // Kilocalories are shown as a bare number with no unit.
        vh.food_calorie.setText(String.valueOf(item.getKilocalorie()));
        // The badge is driven only by the item's suitability code.
        setSuitableInfo(vh.suitable_eating,item.getD_sg());
        return convertView;
    }

    class ViewHolder{
        CircularImage food_avater;
        TextView food_name;
        TextView food_calorie;
        TextView suitable_eating;
    }

    /**
     * Code 1 gives a green "suitable to eat" badge, 2 an orange "eat in moderation" one, 3 a red
     * "eat with caution" one, and 9 a dash with no background in gray; any other code leaves the
     * view unchanged, so a recycled row keeps the previous item's badge.
     */
    private void setSuitableInfo(TextView view,int type){
        if(type == 1){
            view.setText("适宜吃");
            view.setBackgroundResource(R.drawable.background_green);
            view.setTextColor(context.getResources().getColor(R.color.green));
        }else if(type == 2){
            view.setText("适量吃");
            view.setBackgroundResource(R.drawable.background_orange);
            view.setTextColor(context.getResources().getColor(R.color.orange));
        }else if(type == 3){
            view.setText("谨慎吃");
            view.setBackgroundResource(R.drawable.background_red);
            view.setTextColor(context.getResources().getColor(R.color.red));
        }else if(type == 9){
            view.setText("———");
            view.setBackgroundResource(0);
            view.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }
}
