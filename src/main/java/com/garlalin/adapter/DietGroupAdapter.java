/*
 * Shows food records as rows of name, weight and calories, kept in the adapter's own list.
 * setDatas replaces the rows with a copy of the given list, and delete removes one row by
 * position. Both redraw the list.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class DietGroupAdapter extends BaseAdapter {
    private Context context;
    private List<FoodRecordDetail> datas;
    private LayoutInflater inflater;

    public DietGroupAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        datas = new ArrayList<FoodRecordDetail>();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the argument list do
     * not affect the rows. Passing null empties the adapter.
     */
    public void setDatas(List<FoodRecordDetail> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * The position must be within 0 to getCount()-1, or ArrayList.remove throws
     * IndexOutOfBoundsException. Later rows shift up by one.
     */
    public void delete(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FoodRecordDetail getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoodRecordDetail item = getItem(position);
        ChildViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_food_record, null);
            vh = new ChildViewHolder();
            vh.food_avater =  convertView.findViewById(R.id.food_avater);
            vh.food_name =  convertView.findViewById(R.id.food_name);
            vh.food_weight =  convertView.findViewById(R.id.food_weight);
            vh.food_calorie =  convertView.findViewById(R.id.food_calorie);
            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }
        vh.food_name.setText(item.getIngredients_name());
        // The weight is rounded to one decimal place in the default locale, with the unit appended
        // directly after it. For example, 12.34 with unit g gives 12.3g. Calories get 千卡 appended.
        vh.food_weight.setText(String.format("%.1f", item.getIngredients_weight()) + item.getIngredients_unit());
        vh.food_calorie.setText(item.getIngredients_calory() + "千卡");
        return convertView;
    }

    private class ChildViewHolder {
        CircularImage food_avater;
        TextView food_name;
        TextView food_weight;
        TextView food_calorie;
    }
}
