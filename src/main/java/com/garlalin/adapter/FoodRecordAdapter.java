/*
 * Drives an expandable list of a day's food record. Each group is a named entry whose value is
 * shown as a calorie total, and its children are the foods recorded under it. setData rebuilds
 * both lists from a FoodRecordInfo. The group list and child list are kept index-aligned, so group
 * i owns child list i. Each child's type code chooses which of the weight and calorie fields are
 * visible.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.bean.FoodRecordInfo;
import com.garlalin.bean.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日饮食记录数据
 */
public class FoodRecordAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<NameValue> group;
    /**
     * Parallel to group: entry i holds the children of group i, and every change must keep both
     * lists the same length.
     */
    private List<ArrayList<FoodRecordDetail>> child;
    //饮食记录ID
    private int diet_rec_id;

    /**
     * Child type codes as returned by getChildType; the view code tests only for
     * type_photo_upload.
     */
    public static final int type_ingredients = 0;
    public static final int type_Recipes = 1;
    public static final int type_custom_menu = 2;
    public static final int type_photo_upload = 3;

    public FoodRecordAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        group = new ArrayList<NameValue>();
        child = new ArrayList<ArrayList<FoodRecordDetail>>();
    }

    public void setData(FoodRecordInfo new_info) {
        group.clear();
        child.clear();
        // With null input both lists stay empty and diet_rec_id keeps its earlier value. Otherwise
        // setAllData is run on the info before its name and detail lists are copied in.
        if (new_info != null) {
            new_info.setAllData();
            group.addAll(new_info.getDiet_names());
            child.addAll(new_info.getDiet_datas());
            this.diet_rec_id = new_info.getDiet_rec_id();
        }
        notifyDataSetChanged();
    }

    public void delete(int groupPosition, int childPosition) {
        // Removing a group's last child also drops the group itself, so no empty group remains.
        // For example, deleting the only child of group 1 removes group 1, and the old group 2
        // becomes group 1.
        child.get(groupPosition).remove(childPosition);
        if (child.get(groupPosition).size() <= 0) {
            child.remove(groupPosition);
            group.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return group.size();
    }

    public int getDiet_rec_id() {
        return diet_rec_id;
    }

    public void setDiet_rec_id(int diet_rec_id) {
        this.diet_rec_id = diet_rec_id;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type comes straight from the entry's ingredients type, so for the list's view
        // recycling it must lie from 0 to 3, the range declared by getChildTypeCount.
        return child.get(groupPosition).get(childPosition).getIngredients_type();
    }

    @Override
    public int getChildTypeCount() {
        //0	食材；1	菜谱；2	自助菜式；3	图片上传:
        return 4;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child.get(groupPosition).size();
    }

    @Override
    public NameValue getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    @Override
    public FoodRecordDetail getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns the adapter's own list for that group, not a copy, or null for an index outside the
     * groups.
     */
    public ArrayList<FoodRecordDetail> getAllChild(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < child.size()) {
            return child.get(groupPosition);
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_food_record, null);
            vh = new GroupViewHolder();
            vh.diet_name = (TextView) convertView.findViewById(R.id.diet_name);
            vh.diet_value = (TextView) convertView.findViewById(R.id.diet_value);
            convertView.setTag(vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag();
        }
        vh.diet_name.setText(group.get(groupPosition).getName());
        // The group's value is shown followed by the kilocalorie unit.
        vh.diet_value.setText(group.get(groupPosition).getValue() + "千卡");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder vh = null;
        int type = getChildType(groupPosition, childPosition);

        FoodRecordDetail item = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_child_food_record, null);
            vh = new ChildViewHolder();
            vh.food_avater = (ImageView) convertView.findViewById(R.id.food_avater);
            vh.food_name = (TextView) convertView.findViewById(R.id.food_name);
            vh.food_weight = (TextView) convertView.findViewById(R.id.food_weight);
            vh.food_calorie = (TextView) convertView.findViewById(R.id.food_calorie);
            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }
        // The default image is set first so a recycled row never shows the previous food's
        // picture. The tag set next always equals the current image URL, so the check stops Glide
        // only when that URL is null.
        vh.food_avater.setImageResource(R.drawable.default_diet);
        vh.food_avater.setTag(R.id.key_tag_food_record_item,item.getIngredients_img());
        if (vh.food_avater.getTag(R.id.key_tag_food_record_item)!=null && vh.food_avater.getTag(R.id.key_tag_food_record_item).equals(item.getIngredients_img())){
            Glide.with(context).load(item.getIngredients_img()).placeholder(R.drawable.default_diet).into(vh.food_avater);
        }
        vh.food_name.setText(item.getIngredients_name());
        // Photo uploads never show a weight; other types show the weight followed by its unit.
        if (type == type_photo_upload) {
            vh.food_weight.setVisibility(View.GONE);
        } else {
            vh.food_weight.setText(item.getIngredients_weight() + item.getIngredients_unit());
            vh.food_weight.setVisibility(View.VISIBLE);
        }
        // A positive calorie count is always shown. Zero or less is hidden for photo uploads and
        // otherwise shown; for example, 0 gives 0 followed by the kilocalorie unit.
        if (item.getIngredients_calory() > 0) {
            vh.food_calorie.setText(item.getIngredients_calory() + "千卡");
            vh.food_calorie.setVisibility(View.VISIBLE);
        } else {
            if (type == type_photo_upload) {
                vh.food_calorie.setVisibility(View.GONE);
            } else {
                vh.food_calorie.setText(item.getIngredients_calory() + "千卡");
                vh.food_calorie.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView diet_name;
        TextView diet_value;
    }

    private class ChildViewHolder {
        ImageView food_avater;
        TextView food_name;
        TextView food_weight;
        TextView food_calorie;
    }
}
