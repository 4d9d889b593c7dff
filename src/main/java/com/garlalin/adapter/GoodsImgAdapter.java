/*
 * Feeds a pager with product images. setData builds one ImageView per URL up front, starts its
 * Glide load and keeps it in goods. instantiateItem then attaches that prebuilt view to the
 * container and returns it as the page key, which isViewFromObject matches by identity. Both
 * setData forms clear the previous pages before rebuilding and always call notifyDataSetChanged.
 */
package com.garlalin.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlalin.R;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgAdapter extends PagerAdapter
{
    private Context context;
    /**
     * One prebuilt view per page, in URL order; getCount is its size.
     */
    private List<ImageView> goods;

    public GoodsImgAdapter(Context context)
    {
        this.context = context;
        goods = new ArrayList<>();
    }

    public void setData(List<String> goods_url)
    {
        goods.clear();
        if (goods_url != null && goods_url.size() > 0)
        {

            for (int i = 0; i < goods_url.size(); i++)
            {
                ImageView imageView = new ImageView(context);
                /**
                 * 定义一个LayoutParams
                 */
                ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(mParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                goods.add(imageView);

                String url = goods_url.get(i);
                // Absolute http or https URLs load as given; anything else is treated as a path
                // and prefixed with the fixed asset host. goods.get(i) is the view just added,
                // since goods was cleared and each pass adds exactly one.
                if (url != null && (url.contains("http://") || url.contains("https://")))
                {
                    setImageView(context, goods.get(i), url);
                } else
                {
                    setImageView(context, goods.get(i), "https://shop-assets.example/" + url);
                }
            }
        }
        notifyDataSetChanged();


    }

    private void setImageView(Context c, ImageView imageView, String url)
    {
        // Glide shows the product placeholder until the load finishes and fits the image inside
        // the view.
        Glide.with(c).load(url).placeholder(R.drawable.product_default).fitCenter().into(imageView);
    }

    /**
     * Single-image form: an empty string gives zero pages, and a non-empty value is always treated
     * as a path on the asset host.
     */
    public void setData(String goods_url)
    {
        goods.clear();

        if (!StringUtils.isEmpty(goods_url))
        {
            ImageView imageView = new ImageView(context);
            /**
             * 定义一个LayoutParams
             */
            ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            goods.add(imageView);
            setImageView(context, imageView, "https://shop-assets.example/" + goods_url);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        // No view is inflated here; the view built in setData is attached as it is, so it must not
        // already have a parent.
        container.addView(goods.get(position));
        return goods.get(position);
    }

    @Override
    public int getCount()
    {

        return goods.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

        // Removes the page view that was handed back from instantiateItem, so it stays correct
        // even if goods has changed since.
        container.removeView((View) object);
    }


}
