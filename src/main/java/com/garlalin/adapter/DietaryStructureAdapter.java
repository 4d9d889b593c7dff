/*
 * Shows meals as list rows, each row hosting a layout built in advance for that meal. setData
 * builds one vertical LinearLayout per meal into view_datas, at the same index as the meal in
 * datas. For each of a meal's instances it stacks either a single ingredient view or a recipe view
 * with nested ingredient lines. getView only attaches the prebuilt layout for its position into
 * the row container. It uses the container's tag and first child to skip that work when a recycled
 * row already shows the right layout.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.bean.DietingMeals;
import com.garlalin.bean.RecipesInstances;
import com.garlalin.bean.RecipesInstancesDetail;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class DietaryStructureAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DietingMeals> datas;
    /**
     * Prebuilt layouts, one per entry in datas and in the same order. getView reads this list by
     * row position.
     */
    private List<View> view_datas;

    public DietaryStructureAdapter(Context ctx){
        context = ctx;
        inflater = LayoutInflater.from(ctx);
        datas = new ArrayList<DietingMeals>();
        view_datas = new ArrayList<View>();
    }

    public void setData(List<DietingMeals> new_datas){

        // A null or empty list leaves zero rows: datas is replaced with a new list and view_datas
        // is cleared. Otherwise both are cleared and rebuilt from scratch, so layouts from the
        // previous call are no longer referenced.
        if(new_datas!=null&&new_datas.size()>0){
            datas.clear();
            view_datas.clear();
            datas.addAll(new_datas);

            for(DietingMeals item:datas){
                List<RecipesInstances> recipesInstances = item.getRecipes_instances();
                // A meal without instances adds an empty layout, so getView can read view_datas
                // at the row position.
                if(recipesInstances!=null&&recipesInstances.size()>0){
                    LinearLayout main_view = new LinearLayout(context);
                    main_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    main_view.setOrientation(LinearLayout.VERTICAL);
                    // Null instances are skipped, so the layout holds one child view per non-null
                    // instance.
                    for(int i=0;i<recipesInstances.size();i++){
                        if(recipesInstances.get(i)!=null){
                            RecipesInstances instances = recipesInstances.get(i);
                            // Type 0 is drawn as a single ingredient line filled from only the
                            // first detail entry. Any other type is drawn as a recipe heading with
                            // every detail entry listed beneath it.
                            if(instances.getIngredients_type()==0){
                                //生成一个材料视图
                                View view = inflater.inflate(R.layout.item_single_recipes_layout,null);
                                ImageView img = null;
                                img = view.findViewById(R.id.recipes_icon);
                                View divider_recipes =   view.findViewById(R.id.divider_recipes);
                                TextView food_name =  view.findViewById(R.id.recipes_name);
                                TextView recipes_calorie =   view.findViewById(R.id.recipes_calorie);
                                TextView food_weight =   view.findViewById(R.id.recipes_weight);
                                // With no detail entry, the inflated ingredient view is still
                                // added, with its fields left as the layout defines them.
                                if(instances.getRecipesInstancesDetail()!=null&&instances.getRecipesInstancesDetail().size()>0){
                                    if(instances.getRecipesInstancesDetail().get(0)!=null){
                                        RecipesInstancesDetail detail = instances.getRecipesInstancesDetail().get(0);
                                        food_weight.setText(detail.getSub_ingredients_weight()+detail.getSub_ingredients_unit());
                                        // Glide shows default_diet while the image loads.
                                        Glide.with(context).load(detail.getSub_ingredients_img()).placeholder(R.drawable.default_diet).into(img);
                                        food_name.setText(detail.getSub_ingredients_name());
                                        recipes_calorie.setText(detail.getSub_ingredients_calory()+"千卡");
                                    }
                                }
                                // The divider under the final instance is hidden so the meal's
                                // block ends without a separator.
                                if(i==recipesInstances.size()-1){
                                    divider_recipes.setVisibility(View.GONE);
                                }
                                main_view.addView(view);
                            }else{
                                //生成一个菜谱视图
                                View view = inflater.inflate(R.layout.item_diet_plan_line,null);
                                View divider_recipes =   view.findViewById(R.id.divider_recipes);
                                ImageView img = view.findViewById(R.id.icon_food);
                                TextView food_name =   view.findViewById(R.id.food_name);
                                LinearLayout recipes_content =  view.findViewById(R.id.recipes_content);
                                // The nested list view is hidden, and ingredient lines are added
                                // directly into recipes_content instead.
                                MyListView listview = view.findViewById(R.id.listview_ingredients);
                                listview.setVisibility(View.GONE);
                                recipes_content.setVisibility(View.VISIBLE);

                                Glide.with(context).load(instances.getIngredients_img()).placeholder(R.drawable.default_diet).into(img);
                                food_name.setText(instances.getIngredients_name());
                                // Adds one ingredient line per detail entry, with weight and unit
                                // joined directly and calories followed by 千卡.
                                for (int j = 0; j < instances.getRecipesInstancesDetail().size(); j++) {
                                    RecipesInstancesDetail recipesInstancesDetail = instances.getRecipesInstancesDetail().get(j);
                                    View ingredients_view = inflater.inflate(R.layout.item_recipes_ingredients_layout, null);
                                    TextView ingredients_name = ingredients_view.findViewById(R.id.ingredients_name);
                                    TextView ingredients_weight = ingredients_view.findViewById(R.id.ingredients_weight);
                                    TextView ingredients_calorie = ingredients_view.findViewById(R.id.ingredients_calorie);
                                    ImageView small_ingredients_icon =ingredients_view.findViewById(R.id.small_ingredients_icon);
                                    ingredients_name.setText(recipesInstancesDetail.getSub_ingredients_name());
                                    ingredients_weight.setText(recipesInstancesDetail.getSub_ingredients_weight()+recipesInstancesDetail.getSub_ingredients_unit());
                                    ingredients_calorie.setText(recipesInstancesDetail.getSub_ingredients_calory()+"千卡");
                                    // The icon is tagged with its image string and given the
                                    // default drawable first. Glide then loads the image only when
                                    // StringUtils.isEmpty reports the string as not empty and the
                                    // tag still equals it.
                                    small_ingredients_icon.setTag(R.id.key_tag_dietary_structure_item,recipesInstancesDetail.getSub_ingredients_img());
                                    small_ingredients_icon.setImageResource(R.drawable.default_diet);

                                    if(!StringUtils.isEmpty(recipesInstancesDetail.getSub_ingredients_img())
                                            && small_ingredients_icon.getTag(R.id.key_tag_dietary_structure_item)!=null
                                            && small_ingredients_icon.getTag(R.id.key_tag_dietary_structure_item).equals(recipesInstancesDetail.getSub_ingredients_img())){
                                        Glide.with(context).load(recipesInstancesDetail.getSub_ingredients_img()).placeholder(R.drawable.default_diet).into(small_ingredients_icon);
                                    }
                                    recipes_content.addView(ingredients_view);
                                }
                                if(i==recipesInstances.size()-1){
                                    divider_recipes.setVisibility(View.GONE);
                                }
                                main_view.addView(view);
                            }
                        }
                    }
                    view_datas.add(main_view);
                }else{
                    view_datas.add(new LinearLayout(context));
                }
            }
        }else{
            datas = new ArrayList<DietingMeals>();
            view_datas.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DietingMeals getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row container's tag holds the id of the meal whose layout it shows. A recycled row is
     * only refilled when that id differs or its attached layout is not the current one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DietingMeals item = getItem(position);
        int id = -1;
        ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_diet_structer,null);
            holder = new ViewHolder();
            holder.match_exmple = convertView.findViewById(R.id.match_exmple);
            holder.match_exmple.setTag(item.getId());
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
            // The tag holds the meal id stored when the layout was last attached, read back by
            // unboxing.
            id = (int)holder.match_exmple.getTag();
        }
        // A freshly inflated row keeps id at -1, so it always receives its layout here.
        if(id==-1){
            // Detaches whatever layout the row held before, since a view can have only one parent.
            holder.match_exmple.removeAllViews();
            //设置膳食列表的数据View
            View view=view_datas.get(position);
            holder.match_exmple.addView(view);
            holder.match_exmple.setTag(item.getId());
        }else{
            // Example: a row last showing meal 5, reused for a position whose meal is 7, has its
            // child replaced. After setData has rebuilt the layouts, a row showing the same meal
            // id still holds an old layout object. The identity check against view_datas then
            // triggers the replacement as well.
            if(id!=item.getId()||holder.match_exmple.getChildAt(0)!=view_datas.get(position)){
                holder.match_exmple.removeAllViews();
                //设置膳食列表的数据View
                View view=view_datas.get(position);
                holder.match_exmple.addView(view);
                holder.match_exmple.setTag(item.getId());
            }
        }
        return convertView;
    }

    class ViewHolder{
        LinearLayout match_exmple;
    }
}
