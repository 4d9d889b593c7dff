/*
 * Lays out ingredient entries two to a row: each MulitiflyIngredients item supplies up to two
 * IngredientSumInfo cells, each shown with a Glide-loaded picture and a name. Picture height is
 * set once per inflated row to about half the screen width so each image fills its column. Tapping
 * a visible cell reports the row position and that cell's info through the OnCallback registered
 * with setOnCallback. setData replaces the rows and addData appends; both redraw even when given
 * null.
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
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.MulitiflyIngredients;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;
import java.util.List;

public class RecipesAdapter extends BaseAdapter {

    /**
     * Receives the row position, not a cell index, plus the tapped cell's info.
     */
    public interface OnCallback {
        public void onclickResult(int position, IngredientSumInfo info);
    }

    /**
     * A null callback is ignored, so a registered callback cannot be cleared this way.
     */
    public void setOnCallback(OnCallback callback) {
        if (callback != null)
            this.onCallback = callback;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<MulitiflyIngredients> datas;
    OnCallback onCallback;

    public RecipesAdapter(Context c) {
        this.context = c;
        inflater = LayoutInflater.from(c);
        this.datas = new ArrayList<MulitiflyIngredients>();
    }

    public void setData(List<MulitiflyIngredients> new_datas) {
        this.datas.clear();
        if (new_datas != null) {
            datas.addAll(new_datas);
        }
        this.notifyDataSetChanged();
    }

    public void addData(List<MulitiflyIngredients> new_datas) {
        if (new_datas != null) {
            datas.addAll(new_datas);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public MulitiflyIngredients getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MulitiflyIngredients item = getItem(position);
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recipes_layout, null);
            vh = new ViewHolder();
            // Both cells share child ids, so each picture and name is looked up inside its own
            // cell view.
            vh.recipes1 = convertView.findViewById(R.id.recipes1);
            vh.recipes2 = convertView.findViewById(R.id.recipes2);


            vh.pic1 = (ImageView) vh.recipes1.findViewById(R.id.catalog_img);
            vh.pic2 = (ImageView) vh.recipes2.findViewById(R.id.catalog_img);

            // square pictures, two per row
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.pic1.getLayoutParams();
            // For example, a 1080 px screen with 10 dp converting to 30 px gives 540 - 30 = 510
            // px. The same LayoutParams object is then set on both pictures, so they share this
            // height.
            int column_width = (int) ((double) DPIUtils.getWidth() / 2.0 - DPIUtils.dip2px(context, 10));
            params.height = column_width;
            vh.pic1.setLayoutParams(params);
            vh.pic2.setLayoutParams(params);

            vh.name1 = (TextView) vh.recipes1.findViewById(R.id.catalog_name);
            vh.name2 = (TextView) vh.recipes2.findViewById(R.id.catalog_name);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final IngredientSumInfo info1 = item.getInfo1();
        final IngredientSumInfo info2 = item.getInfo2();

        if (info1 != null) {
            // The placeholder is set before Glide loads; with a null image URL the tag check below
            // fails and this placeholder remains.
            vh.pic1.setImageResource(R.drawable.no_dish);
            vh.pic1.setTag(R.id.key_tag_recipes_item, info1.getImg());
            if (vh.pic1.getTag(R.id.key_tag_recipes_item) != null && vh.pic1.getTag(R.id.key_tag_recipes_item)
                    .equals(info1.getImg())) {
                Glide.with(context).load(info1.getImg()).placeholder(R.drawable.no_dish).into(vh.pic1);
            }
            vh.name1.setText(info1.getName());
            vh.recipes1.setVisibility(View.VISIBLE);
            vh.recipes1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The handler captures this bind's position and info and is replaced on every
                    // rebind; nothing happens until a callback is set.
                    if (onCallback != null)
                        onCallback.onclickResult(position, info1);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's layout space.
            vh.recipes1.setVisibility(View.INVISIBLE);
        }
        if (info2 != null) {
            vh.pic2.setImageResource(R.drawable.no_dish);
            // The second picture uses its own tag key; the check works as for the first cell.
            vh.pic2.setTag(R.id.key_tag_recipes_catalog_img, info2.getImg());
            if (vh.pic2.getTag(R.id.key_tag_recipes_catalog_img) != null && vh.pic2.getTag(R.id
                    .key_tag_recipes_catalog_img).equals(info2.getImg())) {
                Glide.with(context).load(info2.getImg()).placeholder(R.drawable.no_dish).into(vh.pic2);
            }
            vh.name2.setText(info2.getName());
            vh.recipes2.setVisibility(View.VISIBLE);
            vh.recipes2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (onCallback != null)
                        onCallback.onclickResult(position, info2);

                }
            });
        } else {
            vh.recipes2.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        View recipes1;
        View recipes2;

        ImageView pic1;
        ImageView pic2;
        TextView name1;
        TextView name2;
    }

}
