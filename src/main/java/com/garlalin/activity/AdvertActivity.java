/*
 * Shows the cached "cycle_splash_ad" adverts for the current patient in a fading ViewFlipper. It
 * closes itself when their combined duration has counted down or when the skip label is tapped.
 * initView() loads the adverts and sums their durations into time before init() posts a
 * once-per-second Handler countdown, so that order must hold. Each tick decrements time, redraws
 * the two-digit label and finishes the activity once time is zero or below.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.AdvertInfo;
import com.garlalin.database.AdvertDBHelper;

import java.text.DecimalFormat;
import java.util.List;

public class AdvertActivity extends BaseActivity {
    private TextView ad_time;
    /**
     * Total of all advert durations, counted down by one each second by the Handler in init().
     */
    private int time = 0;
    private ViewFlipper viewFilpper;
    private DecimalFormat df;
    /**
     * Seconds each advert stays on screen; half of it is used for the fade-in and half for the
     * fade-out.
     */
    private float onceTime = 0;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.advert_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
        final Handler handler = new Handler(getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                time--;
                String result = df.format(time);
                ad_time.setText("跳过" + result);
                // With no adverts, time starts at 0, so the first tick, one second in, sees -1 and
                // finishes.
                if (time <= 0) {
                    viewFilpper.stopFlipping();
                    finish();
                    // 倒计时结束后不再继续计时
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
        ad_time.setText("跳过" + df.format(time));
    }

    private void initData() {
        df = new DecimalFormat("00");
    }

    private void initView() {
        ad_time = (TextView) findViewById(R.id.ad_time);
        ad_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewFilpper = (ViewFlipper) findViewById(R.id.viewFlipper);
        AdvertInfo searchInfo = new AdvertInfo();
        searchInfo.setType("cycle_splash_ad");
        searchInfo.setPatient_id(getPatient_id());
        List<AdvertInfo> adverts = AdvertDBHelper.query(this, searchInfo);
        for (int i = 0; i < adverts.size(); i++) {
            viewFilpper.addView(getImageView(adverts.get(i).getImage_url()));
            time += adverts.get(i).getDuration();
        }
        if (adverts.size() > 1) {
            // time and size are both ints, so this is integer division: durations 3 and 4 give a
            // time of 7 and an onceTime of 3, not 3.5.
            onceTime = time / adverts.size();
        } else {
            onceTime = time;
        }
        AccelerateInterpolator acc = new AccelerateInterpolator();
        AlphaAnimation aplhaAnimationin = new AlphaAnimation(0, 1);
        // With an onceTime of 3, each fade lasts 1500 ms and the flip interval is 3000 ms.
        aplhaAnimationin.setDuration((int) (onceTime / 2 * 1000));
        aplhaAnimationin.setInterpolator(acc);
        AlphaAnimation aplhaAnimationout = new AlphaAnimation(1, 0);
        aplhaAnimationout.setDuration((int) (onceTime / 2 * 1000));
        aplhaAnimationout.setInterpolator(acc);
        viewFilpper.setInAnimation(aplhaAnimationin);
        viewFilpper.setOutAnimation(aplhaAnimationout);
        // The cast applies to onceTime before multiplying, so any fractional part would be dropped
        // to whole seconds.
        viewFilpper.setFlipInterval((int) onceTime * 1000);
        viewFilpper.startFlipping();
    }

    private ImageView getImageView(String path) {
        ImageView image = new ImageView(this);//实例化一个ImageView
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));//设置layout
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Glide loads the image asynchronously into the view, which is returned at once.
        Glide.with(this).load(path).into(image);
        return image;
    }
}
