/*
 * Lists diet categories as selectable text rows, with a synthetic 全部 entry of id 0 always placed
 * first. The index field marks the single highlighted row by position. setIndex redraws the list,
 * and getView sets the selected state only on that row.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.CatagorySumInfo;

import java.util.ArrayList;
import java.util.List;

public class DietCategoryAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    List<CatagorySumInfo> datas;
    /**
     * Position of the highlighted row. It defaults to 0, which is the 全部 entry after setData.
     */
    private int index = 0;

    public DietCategoryAdapter(Context ctx){
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        datas = new ArrayList<CatagorySumInfo>();
    }

    public void setIndex(int index){
        this.index = index;
        notifyDataSetChanged();
    }

    public int getIndex(){
        return index;
    }

    /**
     * Inserts the 全部 entry into the caller's list itself, so that list must accept add and gains
     * one element. Given null, the adapter ends up with no rows and no 全部 entry. Example: passing
     * two categories gives three rows, with 全部 at position 0.
     */
    public void setData(List<CatagorySumInfo> new_datas) {
        datas.clear();
        if(new_datas!=null){
            CatagorySumInfo info = new CatagorySumInfo();
            info.setId(0);
            info.setCatalog("全部");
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
    public CatagorySumInfo getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_diet_category,null);
            vh  = new ViewHolder();
            vh.catalog_name = convertView.findViewById(R.id.catalog_name);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }
        vh.catalog_name.setText(getItem(position).getCatalog());
        // setSelected is applied in both branches because a recycled row may still carry the state
        // of the row it showed before.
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
