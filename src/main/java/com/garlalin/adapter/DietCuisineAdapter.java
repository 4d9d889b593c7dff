/*
 * Lists cuisines as selectable text rows, reusing the diet category row layout, with a synthetic
 * entry named 全部 and id 0 placed first. index marks the highlighted row by position. setIndex
 * redraws the list so that only that row is shown as selected.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.EntityInfo;

import java.util.ArrayList;
import java.util.List;

public class DietCuisineAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    List<EntityInfo> datas;
    /**
     * Position of the highlighted row. The default of 0 points at the 全部 entry.
     */
    private int index = 0;

    public DietCuisineAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        datas = new ArrayList<EntityInfo>();
    }

    public void setIndex(int index){
        this.index = index;
        notifyDataSetChanged();
    }

    public int getIndex(){
        return index;
    }

    /**
     * Adds the 全部 entry to the passed list itself before copying it, so the caller's list grows by
     * one and must allow insertion. A null list leaves zero rows.
     */
    public void setData(List<EntityInfo> new_datas) {
        datas.clear();
        if(new_datas!=null){
            EntityInfo info = new EntityInfo();
            info.setId(0);
            info.setName("全部");
            new_datas.add(0,info);
            datas.addAll(new_datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public EntityInfo getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_diet_category,null);
            vh  = new ViewHolder();
            vh.catalog_name = convertView.findViewById(R.id.catalog_name);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        vh.catalog_name.setText(getItem(position).getName());
        // Both branches are needed because recycled rows keep the selected state from their
        // previous position.
        if(index==position){
            vh.catalog_name.setSelected(true);
        }else{
            vh.catalog_name.setSelected(false);
        }
        return convertView;
    }

    class ViewHolder{
        TextView catalog_name;
    }
}
