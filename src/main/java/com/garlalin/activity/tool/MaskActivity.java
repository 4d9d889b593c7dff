/*
 * Shows a series of overlay images, given as resource IDs in the intent's "mask" list, one at a
 * time. Each tap on the layout moves to the next image, and the activity finishes after the last.
 * The image position comes from optional top and bottom margins in dp and an align_bottom flag.
 */
package com.garlalin.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;

public class MaskActivity extends BaseActivity {
    private RelativeLayout mask_layout;
    private ImageView imageView;
    private ArrayList<Integer> images;
    private int marginTop;//距离顶部的距离
    private int marginBottm = 0;//距离底部的距离
    private boolean align_bottom;//是否底部对齐
    /**
     * Index into images, starting at 0 and advanced by each tap.
     */
    int current_img = 0;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.mask_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        Intent intent = getIntent();
        marginTop = intent.getIntExtra("top", 0);
        marginBottm = intent.getIntExtra("bottom", 0);
        align_bottom = intent.getBooleanExtra("align_bottom", false);
        images = intent.getIntegerArrayListExtra("mask");
        // Must run before the layout params are set, since it looks up imageView.
        initView();
        // Margins are converted from dp to px, and only positive values are applied, so a missing
        // extra leaves that margin at 0.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (marginTop > 0) {
            lp.topMargin = DPIUtils.dip2px(marginTop);
        }
        if (align_bottom) {
            // -1 is RelativeLayout.TRUE, which pins the image to the parent's bottom.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        }
        if (marginBottm > 0) {
            lp.bottomMargin = DPIUtils.dip2px(marginBottm);
        }
        imageView.setLayoutParams(lp);

        // A null list closes the screen at once. An empty list keeps it open with no image set and
        // no tap listener.
        if (null != images) {
            if (images.size() > 0) {
                imageView.setImageResource(images.get(current_img));
                mask_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        current_img++;
                        // With three images, taps show index 1 and then 2; the third tap makes the
                        // index 3, which exceeds size - 1 = 2, so the activity finishes.
                        if (current_img <= images.size() - 1) {
                            imageView.setImageResource(images.get(current_img));
                        } else {
                            finish();
                        }
                    }
                });
            }
        } else {
            finish();
        }
    }


    private void initView() {
        mask_layout = (RelativeLayout) findViewById(R.id.mask_layout);
        imageView = (ImageView) findViewById(R.id.img_mask);

    }
}
