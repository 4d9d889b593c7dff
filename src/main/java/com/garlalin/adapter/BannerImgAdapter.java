/*
 * Builds banner pages for a ViewPager, one ImageView per BannerBean. Each page shows a default
 * drawable until Glide delivers the bitmap. Tapping a page opens WebViewActivity with that
 * banner's link. The pager then adds and removes these stored views. getItemPosition reports views
 * that are no longer in the list as gone, so a data reset rebuilds the pages.
 */
package com.garlalin.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannerImgAdapter extends PagerAdapter {
    private Context context;

    /**
     * Page views in display order; the pager uses each view itself as the page key.
     */
    private List<ImageView> goods;

    public BannerImgAdapter(Context context) {
        this.context = context;
        goods = new ArrayList<ImageView>();
    }

    public BannerImgAdapter(Context context, final List<BannerBean> goods_url) {
        this.context = context;
        goods = new ArrayList<ImageView>();
        initData(goods_url);

    }

    /**
     * The list is cleared before initData runs, because initData assumes goods starts empty.
     */
    public void setData(List<BannerBean> goods_url) {
        goods.clear();
        initData(goods_url);
        notifyDataSetChanged();
    }

    /**
     * Appends one view per banner. A null or empty list adds nothing.
     */
    private void initData(final List<BannerBean> goods_url) {
        if (goods_url != null && goods_url.size() > 0) {
            for (int i = 0; i < goods_url.size(); i++) {
                ImageView imageView = new ImageView(context);
                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.FILL_PARENT,
                        ActionBar.LayoutParams.WRAP_CONTENT);

                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(R.drawable.homepage_banner);
                imageView.setLayoutParams(params);
                // Captures the loop index so each click handler opens the link of its own banner.
                final int j = i;
                goods.add(imageView);
                // Since goods was empty on entry, index i is the view just added. The callback
                // targets this exact view.
                final ImageView finalImageView = goods.get(i);
                Glide.with(context).load(goods_url.get(i).getImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null bitmap leaves the default drawable in place.
                        if (resource != null) {
                            finalImageView.setImageBitmap(resource);
                        }
                    }
                });

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", goods_url.get(j).getUrl());
                        context.startActivity(i);
                    }
                });


            }
        }

    }

    /**
     * Replaces all pages with a single center-cropped image of one banner. That page has a
     * placeholder but no click handler.
     */
    public void setData(BannerBean goods_url) {
        goods.clear();
        ImageView imageView = new ImageView(context);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        goods.add(imageView);
        Glide.with(context).load(goods_url.getImage()).placeholder(R.drawable.product_default).into(imageView);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(goods.get(position));
        return goods.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // After a setData, the old views are not in the list. They report POSITION_NONE, so the
        // pager destroys them and instantiates the new ones.
        int index = goods.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view the pager passes in, not goods.get(position). This still works after
        // goods has been replaced.
        container.removeView((View)object);
    }
}
