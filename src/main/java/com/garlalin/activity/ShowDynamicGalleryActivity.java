/*
 * Shows the community images passed in the intent as a swipeable pager of full-size pages, with a
 * row of dots marking the current page when there are two or more images. init reads the image
 * list and the start index, inflates one page view per image, builds the dots, and links the
 * pager's page-selected callback to setSelectPager; it builds the bottom popup last. The title's
 * right button sends tourists to login and opens the popup for everyone else. The popup's save
 * button calls saveImage, which draws the current page view into a bitmap and writes it under
 * external storage.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.adapter.DynamicImagePagerAdapter;
import com.garlalin.bean.CommunityImage;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.FileUtils;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.view.FixedViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 说说照片展示页面
 *
 */
public class ShowDynamicGalleryActivity extends BaseActivity {

    /**
     * Root view inflated in setCurrentContentView; the popup is shown anchored to its bottom edge.
     */
    private View parentView;
    /**
     * Created in initPop at the end of init; the right title button uses pop and ll_popup, so the
     * popup must exist before that button is pressed.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    /**
     * Read from the "data" extra and may be null, in which case no pages and no dots are built.
     */
    private List<CommunityImage> imageData;

    private DynamicImagePagerAdapter adapter;
    private FixedViewPager dynamic_image_gallery;

    private LinearLayout dot_layout;

    @Override
    protected void setCurrentContentView() {
        parentView = getLayoutInflater().inflate(
                R.layout.show_dynamic_image_layout, null);
        setContentView(parentView);
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        this.setTitleLeftBtn(com.garlalin.R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.setTitleText(R.string.picture_browse);
        setImageTitleBtnRight(R.drawable.my_info_notice, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 检测是否为游客用户

                if (DirectAccessManagerImpl.getInstance().isTourists(
                        getCurrentActivity())) {
                    Intent intent = new Intent(getCurrentActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Only the inner panel gets the slide-in animation; the popup window itself is
                    // shown plainly right after.
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(
                            getCurrentActivity(), R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            }
        });

        // The adapter receives this same list, and it is indexed in step with the page views built
        // below.
        imageData = getIntent().getParcelableArrayListExtra("data");

        // The key is read exactly as spelled, so callers must use the same spelling; with no extra
        // the pager opens on index 2.
        int postion = getIntent().getIntExtra("postion", 2);

        List<View> list = new ArrayList<View>();

        LayoutInflater inflater = LayoutInflater.from(this);


        // 构建可以显示大图的布局
        if (imageData != null && imageData.size() > 0) {
            // One page view per image keeps page index i paired with imageData index i for the
            // adapter.
            for (int i = 0; i < imageData.size(); i++) {
                View view = inflater.inflate(R.layout.show_big_image_layout,
                        null);
                list.add(view);
            }
        }


        dot_layout = (LinearLayout) findViewById(R.id.dot_layout);

        // Needs dot_layout looked up first, and it reads imageData, so it must run after the
        // extras are read.
        setDotView();

        // 适配器
        dynamic_image_gallery = (FixedViewPager) findViewById(R.id.dynamic_image_gallery);
        adapter = new DynamicImagePagerAdapter(this, list, imageData);

        // Attached before setAdapter and setCurrentItem, so the jump to the start index also fires
        // onPageSelected and moves the dot off index 0.
        dynamic_image_gallery
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        setSelectPager(arg0);
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                });

        dynamic_image_gallery.setAdapter(adapter);

        dynamic_image_gallery.setCurrentItem(postion, true);

        // Builds the popup last, after the pager is ready.
        initPop();

    }

    private void setDotView() {

        // Dots appear only for two or more images; a single image leaves dot_layout empty, so
        // setSelectPager then does nothing.
        if (imageData != null && imageData.size() > 0
                && imageData.size() >= 2) {

            // Each dot is a 15dp square with 10px of padding on every side, so the drawable fills
            // only the inner area.
            int width = DPIUtils.dip2px(15f);

            // Clears earlier children so a rebuild does not stack a second set of dots.
            dot_layout.removeAllViews();

            // One params object is shared by every dot, since they are all the same size.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                    width);

            for (int i = 0; i < imageData.size(); i++) {

                ImageView imageView = new ImageView(getCurrentActivity());
                imageView.setPadding(10, 10, 10, 10);
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.dot_select);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setSelected(false);
                dot_layout.addView(imageView);
            }
            // The first dot starts selected; if the pager opens elsewhere, for example on index 2
            // of three images, onPageSelected(2) moves the highlight there.
            dot_layout.getChildAt(0).setSelected(true);

            dot_layout.setVisibility(View.VISIBLE);

        }
    }

    public void initPop() {

        // Full width and content height. The empty background drawable, together with focusable
        // and outside-touchable, lets a tap outside the popup or the back key dismiss it.
        pop = new PopupWindow(getCurrentActivity());

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        LinearLayout popupwindows_camera_ly = (LinearLayout) view
                .findViewById(R.id.popupwindows_camera_ly);
        // The camera row is hidden, and the photo button is relabelled "保存" (save) and reused for
        // saving.
        popupwindows_camera_ly.setVisibility(View.GONE);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText("保存");
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Taps on the backdrop, on save and on cancel all dismiss the popup and clear the panel
        // animation started by the right title button.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saves before dismissing, while the current pager item is still the one the user
                // is viewing.
                saveImage();

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    private void setSelectPager(int currentPager) {

        // Ignores indexes that have no matching dot, which covers the single-image case where no
        // dots exist.
        if (currentPager >= 0 && currentPager < dot_layout.getChildCount()) {

            for (int i = 0; i < dot_layout.getChildCount(); i++) {

                dot_layout.getChildAt(i).setSelected(false);
            }

            dot_layout.getChildAt(currentPager).setSelected(true);

        }
    }

    private void saveImage() {
        // The same pager index selects both the image record and the page view from the adapter.
        int currentPager = dynamic_image_gallery.getCurrentItem();

        CommunityImage ci = adapter.getCurrentData(currentPager);

        View v = adapter.getCurrentView(currentPager);

        String relativelyPath = "/garlalin_photo";
        String saveImagePath = Environment.getExternalStorageDirectory() + relativelyPath;

        String image_url = ci.getOriginurl();

        // Keeps the last URL segment together with its leading slash, e.g. ".../a/pic.jpg" gives
        // "/pic.jpg", so it can be appended straight to the folder path.
        String image_name = image_url.substring(image_url.lastIndexOf("/"));

        File f = new File(saveImagePath);

        if (!f.exists()) {
            // mkdirs also creates any missing parent folders.
            f.mkdirs();
        }

        f = new File(saveImagePath + image_name);

        // An existing file with the same name is kept and not redrawn; the success toast shows in
        // both cases.
        if (!f.exists()) {

            // The saved picture is a drawing of the on-screen page view, not a download of the
            // original URL.
            Bitmap bmp = ScreenshotUtil.getViewBitmap((ViewGroup) v);

            FileUtils.saveBitmap(bmp, saveImagePath + image_name);
        }
        
        Toast.makeText(getCurrentActivity(), "保存成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
