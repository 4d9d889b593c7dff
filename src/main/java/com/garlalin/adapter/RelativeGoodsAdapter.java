/*
 * Shows a list of related products, each row with a thumbnail, name and price, filled by the
 * caller through setData, which replaces the held rows and tells the attached view to redraw. Rows
 * are recycled: a holder cached in each row's tag keeps its three child views, so they are looked
 * up only once per inflated row. Thumbnail paths that are not full web addresses get a fixed image
 * host prefix before Glide loads them.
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
import com.garlalin.bean.ProductListInfo;

import java.util.ArrayList;
import java.util.List;

public class RelativeGoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Created once in the constructor and never replaced, so setData copies the caller's items
     * into it rather than keeping the caller's list.
     */
    private List<ProductListInfo> products;

    /**
     * 初始化适配器
     * @param context 上下文
     */
    public RelativeGoodsAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<ProductListInfo>();
    }

    /**
     * 赋值数据
     * @param products items
     */
    public void setData(List<ProductListInfo> products) {
        // A null argument keeps the current rows but still triggers a redraw.
        if (products != null) {
            this.products.clear();
            this.products.addAll(products);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public ProductListInfo getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ProductListInfo item = getItem(i);
        ViewHolder vh;
        // A row is inflated only when no recycled view is passed in; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_relative_goods, null);
            vh = new ViewHolder();
            vh.img_relative_goods = (ImageView) convertView.findViewById(R.id.img_relative_goods);
            vh.name_relative_goods = (TextView) convertView.findViewById(R.id.name_relative_goods);
            vh.price_relative_goods = (TextView) convertView.findViewById(R.id.price_relative_goods);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String url = item.getGoods_thumb();
        // Any url containing an http or https scheme is loaded as it is; a relative path such as
        // "img/a.jpg" goes to the else branch and gets the host prefix, and so does a null url.
        if (url != null && (url.contains("http://") || url.contains("https://"))) {
            Glide.with(context)
                    .load(url)
                    .dontAnimate()
                    .placeholder(R.drawable.product_default)
                    .into(vh.img_relative_goods);
        }else {
            Glide.with(context)
                    .load("https://shop-images.example/" + url)
                    .dontAnimate()
                    .placeholder(R.drawable.product_default)
                    .into(vh.img_relative_goods);
        }
        vh.name_relative_goods.setText(item.getGoods_name());
        // The price is shown as plain text after a yuan sign.
        vh.price_relative_goods.setText("￥" + item.getShop_price());
        return convertView;
    }

    /**
     * 绑定视图
     */
    class ViewHolder{
        ImageView img_relative_goods;
        TextView name_relative_goods;
        TextView price_relative_goods;
    }
}
