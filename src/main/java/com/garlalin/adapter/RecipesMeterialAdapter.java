/*
 * Lists a recipe's ingredients, one row per IngredientSumInfo showing its name and its weight
 * followed by its unit. setData replaces the whole list and redraws; a null list leaves it empty.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.IngredientSumInfo;

import java.util.ArrayList;
import java.util.List;

public class RecipesMeterialAdapter extends BaseAdapter {

    
    private Context context;
    private LayoutInflater inflater;
    private List<IngredientSumInfo> datas;
    
    
    public RecipesMeterialAdapter(Context c){
        this.context=c;
        inflater=LayoutInflater.from(c);
        // The list is created here and never reassigned, so setData needs no null check.
        this.datas=new ArrayList<IngredientSumInfo>();
    }
    
    public void setData(List<IngredientSumInfo> new_datas){
        this.datas.clear();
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
    public IngredientSumInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem throws for positions outside 0 to getCount() - 1.
        IngredientSumInfo item=getItem(position);
        ViewHolder holder=null;
        if(convertView==null){
            // Views are looked up only on first inflation and kept in the holder stored as the
            // row's tag.
            convertView=inflater.inflate(R.layout.item_recipes_material, null);
            holder=new ViewHolder();
            holder.material_name=(TextView)convertView.findViewById(R.id.material_name);
            holder.material_weight=(TextView) convertView.findViewById(R.id.material_weight);
            
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // A null name shows as an empty string.
        holder.material_name.setText(item.getName()==null?"":item.getName());
        // Weight and unit are joined with no separator between them.
        holder.material_weight.setText(item.getWeight()+item.getUnit());
        return convertView;
    }

    class ViewHolder {
        TextView material_name;
        TextView material_weight;
    }
}
