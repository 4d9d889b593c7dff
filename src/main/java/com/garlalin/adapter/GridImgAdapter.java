/*
 * Shows a grid of image URLs, one ImageView per cell, loaded through Glide with a square
 * placeholder. setData copies the given list into goods_url, so later changes to the caller's list
 * affect the grid only after setData is called again.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlalin.R;

import java.util.ArrayList;
import java.util.List;

public class GridImgAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> goods_url;

    public GridImgAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        goods_url = new ArrayList<>();
    }

    public void setData(List<String> goods_url)
    {
        // The list is cleared first, so a null argument leaves the grid empty.
        this.goods_url.clear();
        if (goods_url != null && goods_url.size() >= 0)
        {
            this.goods_url.addAll(goods_url);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return goods_url.size();
    }

    @Override
    public String getItem(int position)
    {
        return goods_url.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_grid_img, null);
            vh = new ViewHolder();
            convertView.setTag(vh);
        } else
        {
            vh = (ViewHolder) convertView.getTag();
        }
        // The image view is looked up again on every call, even when the cell is reused.
        vh.goods_img = (ImageView) convertView.findViewById(R.id.img_goods);

        String url = getItem(position);
        // Full http or https URLs load directly. Other values are treated as paths on the asset
        // host, so "a/b.png" becomes the host prefix followed by "a/b.png".
        if (url != null && (url.contains("http://") || url.contains("https://")))
        {
            Glide.with(context).load(url).placeholder(R.drawable.no_img_square).into(vh.goods_img);
        } else
        {
            Glide.with(context).load("https://shop-assets.example/" + url).placeholder(R.drawable.no_img_square).into(vh.goods_img);
        }


        return convertView;
    }

    class ViewHolder
    {
        ImageView goods_img;
    }
}
