/*
 * Backs a list of leased order goods. Each row shows a thumbnail, a name with the item's attribute
 * put in, the lease cycle in days, a customer-service button and a comment button. The host
 * BaseActivity is kept so that row clicks can start the product detail, customer service or
 * comment screens, the comment screen for a result. Callers fill the list through setData, addData
 * and removeItem, and getView reads the same list by position, so a position passed in must stay
 * below getCount.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.activity.CustomerServiceActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.bean.OrderGoodsInfo;
import com.garlalin.bean.ProductListInfo;

import java.util.ArrayList;
import java.util.List;

public class LeaseOrderGoodsAdapter extends BaseAdapter {
    private BaseActivity context;
    private LayoutInflater inflater;
    /**
     * Row source for every method. It is created empty in the constructor, so getCount returns 0
     * before any data arrives.
     */
    private List<OrderGoodsInfo> data;

    public LeaseOrderGoodsAdapter(BaseActivity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public OrderGoodsInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends one item without notifying the list, so the caller must call notifyDataSetChanged
     * afterwards for the row to appear.
     */
    public void addData(OrderGoodsInfo data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.add(data);
    }

    public List<OrderGoodsInfo> getData() {
        return data;
    }

    /**
     * Copies into the adapter's own list instead of keeping the argument, so later changes to the
     * caller's list do not reach the adapter. A null argument throws in addAll.
     */
    public void setData(List<OrderGoodsInfo> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data.clear();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes by index; a position outside 0..getCount()-1 throws.
     */
    public void removeItem(int postion) {
        data.remove(postion);
        notifyDataSetChanged();
    }

    public void removeAll() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Scans in order and returns the first item whose goods_id matches, or null when none does;
     * with duplicate ids, later matches are never returned.
     */
    public OrderGoodsInfo getShoppingCarInfo(int goods_id) {
        OrderGoodsInfo info = null;
        for (OrderGoodsInfo i : data) {
            if (i.getGoods_id() == goods_id) {
                info = i;
                break;
            }
        }
        return info;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderGoodsInfo item = data.get(position);
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in the view's tag.
            convertView = inflater.inflate(R.layout.lease_order_goods_item_layout, null);
            holder.goods_thumb = (ImageView) convertView.findViewById(R.id.goods_thumb);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.lease_day = (TextView) convertView.findViewById(R.id.lease_day);
            holder.customer_service_phone = (Button) convertView.findViewById(R.id.customer_service_phone);
            holder.comment_bt = (Button) convertView.findViewById(R.id.comment_bt);
            holder.customer_service_phone.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(item.getGoods_thumb()).placeholder(R.drawable.no_img_square).into(holder.goods_thumb);
        // Without an attribute the raw name is shown. Otherwise every bracketed part, in ASCII or
        // full-width parentheses, is replaced by the attribute in ASCII parentheses: "Bed (large)"
        // with attribute "white" becomes "Bed (white)". A name with no brackets is shown
        // unchanged.
        if (StringUtils.isEmpty(item.getGoods_attr())) {
            holder.goods_name.setText(item.getGoods_name());
        } else {
            if (item.getGoods_name() != null) {
                String temp_str = item.getGoods_name().replaceAll("\\((.*?)\\)|（(.*?)）", "(" + item.getGoods_attr() + ")");
                holder.goods_name.setText(temp_str);
            }
        }
        // Listeners are set again on every bind, so a recycled row opens the item it now shows and
        // not the one it was inflated for. Details open only for items whose is_real flag is set.
        holder.goods_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.isIs_real()) {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    intent.putExtra("goods_id", item.getGoods_id());
                    intent.putExtra("selected_attr_value", item.getGoods_attr_id());
                    intent.putExtra("selected_attr_value", item.getGoods_attr());
                    intent.putExtra("market_price", item.getMarket_price());
                    intent.putExtra("shop_price", item.getGoods_price());
                    context.startActivity(intent);
                }
            }
        });

        holder.customer_service_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomerServiceActivity.class);
                context.startActivity(intent);
            }
        });
        holder.comment_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddCommentActivity.class);
                // The comment screen receives only the id, name, thumbnail, order id and is_real
                // flag, packed into a ProductListInfo under "goods_item".
                ProductListInfo info = new ProductListInfo();
                info.setGoods_id(item.getGoods_id());
                info.setGoods_name(item.getGoods_name());
                info.setGoods_thumb(item.getGoods_thumb());
                info.setOrder_id(item.getOrder_id());
                info.setIs_real(item.isIs_real());
                intent.putExtra("goods_item", info);
                // Started through the host activity, so its onActivityResult gets
                // ADD_COMMENT_REQUEST when the comment screen returns.
                context.startActivityForResult(intent, AddCommentActivity.ADD_COMMENT_REQUEST);
            }
        });
        //是否可以评论
        if (item.isCan_comment() && !item.isIs_comment()) {
            // Both branches set visibility because a recycled row may still carry the other state.
            // The button shows only for items that can be commented on and have no comment yet.
            holder.comment_bt.setVisibility(View.VISIBLE);
        } else {
            holder.comment_bt.setVisibility(View.GONE);
        }
        // The label is the lease_cycle string followed by the duration and a fixed suffix; a
        // duration of 30 gives the label then "30天/周期".
        holder.lease_day.setText(context.getString(R.string.lease_cycle) + item.getDuration_day() + "天/周期");
        return convertView;
    }

    public class ViewHolder {
        public ImageView goods_thumb;
        public TextView goods_name;
        public TextView lease_day;
        public Button customer_service_phone;
        public Button comment_bt;
    }
}
