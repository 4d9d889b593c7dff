/*
 * Lists a recipe's ingredients, one RecipesInstancesDetail per row, showing name, weight with
 * unit, calories and a thumbnail. setDatas replaces the whole list and rebinds. getView recycles
 * rows through a ViewHolder tag and restarts the thumbnail request on every bind, so an image
 * meant for an earlier item can't stay on the row.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.RecipesInstancesDetail;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IngredientsAdpater extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RecipesInstancesDetail> datas;

    public IngredientsAdpater(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        datas = new ArrayList<RecipesInstancesDetail>();
    }

    /**
     * Clears first, so a null or empty argument leaves the adapter empty instead of failing.
     */
    public void setDatas(ArrayList<RecipesInstancesDetail> new_datas) {
        datas.clear();
        if (new_datas != null && new_datas.size() > 0) {
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public RecipesInstancesDetail getItem(int position) {
        // No bounds check: getView relies on the list view asking only for positions below
        // getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecipesInstancesDetail item = getItem(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recipes_ingredients_layout, null);
            vh = new ViewHolder();
            vh.ingredients_name = (TextView) convertView.findViewById(R.id.ingredients_name);
            vh.ingredients_weight = (TextView) convertView.findViewById(R.id.ingredients_weight);
            vh.ingredients_calorie = (TextView) convertView.findViewById(R.id.ingredients_calorie);
            vh.small_ingredients_icon = (ImageView) convertView.findViewById(R.id.small_ingredients_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            vh.ingredients_name.setText(item.getSub_ingredients_name());
            vh.ingredients_weight.setText(item.getSub_ingredients_weight() + item.getSub_ingredients_unit());
            // Calories get the 千卡 suffix; a value of 120 shows as 120千卡.
            vh.ingredients_calorie.setText(item.getSub_ingredients_calory() + "千卡");
            // The URL is kept under a dedicated tag key on the ImageView, separate from the
            // ViewHolder tag on the row view.
            vh.small_ingredients_icon.setTag(R.id.key_tag_ingredients_item, item.getSub_ingredients_img());
            // Clearing cancels any request still running for the row's previous item, so its image
            // can't arrive after the default is set.
            Glide.clear(vh.small_ingredients_icon);
            vh.small_ingredients_icon.setImageResource(R.drawable.default_diet);
            // The tag was just set to this URL, so a load starts exactly when StringUtils.isEmpty
            // reports the URL non-empty; otherwise the default diet image stays.
            if (!StringUtils.isEmpty(item.getSub_ingredients_img()) &&
                    vh.small_ingredients_icon.getTag(R.id.key_tag_ingredients_item) != null &&
                    vh.small_ingredients_icon.getTag(R.id.key_tag_ingredients_item).equals(item.getSub_ingredients_img())) {
                Glide.with(context).load(item.getSub_ingredients_img()).placeholder(R.drawable.default_diet).into(vh.small_ingredients_icon);
            }
        }
        return convertView;
    }

    /**
     * Child views looked up once when a row is inflated and stored as that row's tag.
     */
    class ViewHolder {
        TextView ingredients_name;
        TextView ingredients_weight;
        TextView ingredients_calorie;
        ImageView small_ingredients_icon;
    }
}
