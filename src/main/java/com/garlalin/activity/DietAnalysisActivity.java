/*
 * Shows one day's diet analysis report, fetched from a server, and lets the user share a
 * screenshot of it. init reads a record id and a seconds timestamp from the launching Intent,
 * binds every view in initView and then calls loadData. The HTTP callback in loadData parses the
 * JSON data object into a DietAnalysisReport stored in info and hands it to setView. setView fills
 * the summary and suggestion blocks and, for each of breakfast, lunch and dinner, either hides the
 * section, shows only its text summary, or runs the per-meal helpers keyed by meal code 1, 2 or 3.
 * Sharing is gated by can_share_to: setView turns it on, activateShare turns it off until
 * ShareActivity returns, and the screenshot taken inside the Handler is cached and its saved path
 * reused.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.DietAnalysisReport;
import com.garlalin.bean.MealInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.tool.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * initView's findViewById calls only find views once setCurrentContentView has installed
 * diet_analysis_layout, so BaseActivity must call setCurrentContentView before init.
 */
public class DietAnalysisActivity extends BaseActivity {

    /**
     * Scroll view whose whole content is rendered into the share screenshot by
     * ScreenshotUtil.getViewBitmap.
     */
    private ScrollView share_sv;
    /**
     * Header strip made visible by activateShare just before capture and hidden again by the
     * handler afterwards.
     */
    private LinearLayout analysis_head_ly;
    /**
     * Outer breakfast section; setView hides it when the report has neither a breakfast object nor
     * a breakfast summary.
     */
    private LinearLayout breakfast_ly;
    private LinearLayout lunch_ly;
    private LinearLayout dinner_ly;
    /**
     * Detail container hidden by setView when the meal object is null but a summary text exists.
     */
    private LinearLayout breakfast_detail_ly;
    private LinearLayout lunch_detail_ly;
    private LinearLayout dinner_detail_ly;
    /**
     * Typed as View because it is only used as the lookup root in setDietStructure; bound from the
     * breakfast_structure_ly id.
     */
    private View breakfast_nutrition_ly;
    private View lunch_nutrition_ly;
    private View dinner_nutrition_ly;
    /**
     * Shows the meal's summary text from the report; setView hides it when that summary is empty.
     */
    private TextView breakfast_error;
    private TextView lunch_error;
    private TextView dinner_error;
    /**
     * Hidden by setView only when both summary halves are empty.
     */
    private LinearLayout summary_ly;
    /**
     * Suggestion block, hidden by setView only when both suggestion halves are empty.
     */
    private LinearLayout sugestion_ly;
    /**
     * Footer strip that is visible only while the screenshot is being taken, like
     * analysis_head_ly.
     */
    private LinearLayout analysis_tail_ly;
    /**
     * Left and right halves of the summary; a null half is shown as an empty string.
     */
    private TextView summary_left;
    private TextView summary_right;
    private TextView suggestion_left;
    private TextView suggestion_right;
    /**
     * Holds the per-food-group tip texts filled by initDietaryPatternText for breakfast.
     */
    private LinearLayout breakfast_pattern_ly;
    private LinearLayout lunch_pattern_ly;
    private LinearLayout dinner_pattern_ly;

    /**
     * Holds the calorie and macronutrient figures and level labels filled by initThreeNutritionPie
     * for breakfast.
     */
    private LinearLayout breakfast_nutrition_heart_ly;
    private LinearLayout lunch_nutrition_heart_ly;
    private LinearLayout dinner_nutrition_heart_ly;

    /**
     * Holds the calorie, fat, protein and carbohydrate advice texts filled by
     * initThreeNutritionText for breakfast.
     */
    private LinearLayout breakfast_nutrition_suggestion_ly;
    private LinearLayout lunch_nutrition_suggestion_ly;
    private LinearLayout dinner_nutrition_suggestion_ly;
    /**
     * Title line set once in initView from date_time plus a fixed suffix.
     */
    private TextView analysis_title;
    /**
     * Month-day text in the form two-digit month, dash, two-digit day, derived in init from the
     * Intent timestamp.
     */
    private String date_time;

    /**
     * Path returned by FileService.saveBitmap for the cached screenshot; together with
     * screenBitmap it decides whether the handler captures again.
     */
    private String image_local_url;
    /**
     * Cached screenshot; once set, later share requests reuse it instead of capturing the scroll
     * view again.
     */
    private Bitmap screenBitmap;
    // 能否分享至等
    private boolean can_share_to = false;
    /**
     * Message code that activateShare posts and the handler checks; other codes are ignored.
     */
    private final static int MSG_ACTIVATE_SHARE = 111;
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the activity, which is the UI thread where view work is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ACTIVATE_SHARE) {
                // The message is handled asynchronously, so the activity may already be closing;
                // in that case nothing is captured or started.
                if (isFinishing()) {
                    return;
                }
                // Capture happens only when no bitmap is cached or the saved path is empty, so
                // after the first share the same image file is sent every time, even if the report
                // view has changed since.
                if (screenBitmap == null || StringUtils.isEmpty(image_local_url)) {
                    // 生成截图
                    screenBitmap = ScreenshotUtil.getViewBitmap(share_sv);
                    // The file name is the current time in milliseconds plus .jpeg, so each
                    // capture gets a distinct name inside the /diet/share folder.
                    image_local_url = FileService.saveBitmap(screenBitmap, "/diet/share", System.currentTimeMillis() + ".jpeg");
                }
                // Runs after the capture, so the header and footer appear in the image but are
                // hidden again on screen.
                analysis_head_ly.setVisibility(View.GONE);
                analysis_tail_ly.setVisibility(View.GONE);
                ShareMessage share_msg = new ShareMessage();
                share_msg.setImg_local_url(image_local_url);
                // The type, title, description and model values are passed to ShareActivity as
                // they stand inside the serialized ShareMessage extra.
                share_msg.setType(1);
                share_msg.setTitle("今日饮食数据");
                share_msg.setDesc("饮食数据分析图");
                share_msg.setModel("diet_analysis_share");
                Intent intent = new Intent(getCurrentActivity(), ShareActivity.class);
                intent.putExtra("SHARE_MSG", share_msg);
                // Started for a result so that onActivityResult can turn can_share_to back on when
                // the share screen returns.
                startActivityForResult(intent, ShareActivity.SHARE_REQUEST);
            }
        }
    };

    /**
     * Report record id from the Intent; 0 when the diet_rec_id extra is missing, and it is sent as
     * is in the request.
     */
    private int diet_rec_id;
    /**
     * Report parsed from the server response; stays null until a load succeeds, and setView does
     * nothing while it is null.
     */
    private DietAnalysisReport info;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.diet_analysis_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both extras default to 0 when absent; a 0 timestamp formats as the epoch start in the
        // device time zone.
        diet_rec_id = intent.getIntExtra("diet_rec_id", 0);
        long time = intent.getLongExtra("date_time", 0);

        // SimpleDateFormat uses the default locale and time zone, so the same timestamp can show a
        // different day on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        // The extra is in seconds and Date expects milliseconds, hence the multiplication; for
        // example 86400 becomes 86,400,000 ms, exactly one day after the epoch.
        date_time = sdf.format(new Date(time * 1000));
        setTitleText(R.string.daily_analysis);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share button in the title bar only acts once can_share_to is true, which needs a
        // loaded report.
        setImageTitleBtnRight(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateShare();
            }
        });
        // Called last so that date_time is already formatted when initView builds the title text.
        initView();
    }

    /**
     * Binds every field before loadData runs; setView reads these fields from the HTTP callback,
     * so the request must not start before the lookups finish.
     */
    private void initView() {
        share_sv = (ScrollView) findViewById(R.id.share_sv);
        breakfast_ly = (LinearLayout) findViewById(R.id.breakfast_ly);
        lunch_ly = (LinearLayout) findViewById(R.id.lunch_ly);
        dinner_ly = (LinearLayout) findViewById(R.id.dinner_ly);
        breakfast_detail_ly = (LinearLayout) findViewById(R.id.breakfast_detail_ly);
        lunch_detail_ly = (LinearLayout) findViewById(R.id.lunch_detail_ly);
        dinner_detail_ly = (LinearLayout) findViewById(R.id.dinner_detail_ly);
        summary_ly = (LinearLayout) findViewById(R.id.summary_ly);
        sugestion_ly = (LinearLayout) findViewById(R.id.sugestion_ly);
        summary_left = (TextView) findViewById(R.id.summary_left);
        summary_right = (TextView) findViewById(R.id.summary_right);
        suggestion_left = (TextView) findViewById(R.id.suggestion_left);
        suggestion_right = (TextView) findViewById(R.id.suggestion_right);
        breakfast_error = (TextView) findViewById(R.id.breakfast_error);
        lunch_error = (TextView) findViewById(R.id.lunch_error);
        dinner_error = (TextView) findViewById(R.id.dinner_error);
        breakfast_nutrition_ly = findViewById(R.id.breakfast_structure_ly);
        lunch_nutrition_ly = findViewById(R.id.lunch_structure_ly);
        dinner_nutrition_ly = findViewById(R.id.dinner_structure_ly);
        breakfast_pattern_ly = (LinearLayout) findViewById(R.id.breakfast_pattern_ly);
        lunch_pattern_ly = (LinearLayout) findViewById(R.id.lunch_pattern_ly);
        dinner_pattern_ly = (LinearLayout) findViewById(R.id.dinner_pattern_ly);
        breakfast_nutrition_heart_ly = (LinearLayout) findViewById(R.id.breakfast_nutrition_heart_ly);
        lunch_nutrition_heart_ly = (LinearLayout) findViewById(R.id.lunch_nutrition_heart_ly);
        dinner_nutrition_heart_ly = (LinearLayout) findViewById(R.id.dinner_nutrition_heart_ly);
        breakfast_nutrition_suggestion_ly = (LinearLayout) findViewById(R.id.breakfast_nutrition_suggestion_ly);
        lunch_nutrition_suggestion_ly = (LinearLayout) findViewById(R.id.lunch_nutrition_suggestion_ly);
        dinner_nutrition_suggestion_ly = (LinearLayout) findViewById(R.id.dinner_nutrition_suggestion_ly);
        analysis_head_ly = (LinearLayout) findViewById(R.id.analysis_head_ly);
        analysis_tail_ly = (LinearLayout) findViewById(R.id.analysis_tail_ly);
        analysis_title = (TextView) findViewById(R.id.analysis_title);
        // date_time was set in init, so the title reads like the month-day followed by the fixed
        // suffix.
        analysis_title.setText(date_time + "青禾饮食分析");
        // true asks HttpTask to show its progress bar for this first load.
        loadData(true);

    }

    /**
     * Fills the food-group block (grains, fruit and vegetables, meat-egg-dairy, fats) under parent
     * with calories and level labels for meal code 1, 2 or 3; any other code looks the views up
     * but changes nothing.
     */
    private void setDietStructure(View parent, int diet_type) {
        TextView rate_gushu = (TextView) parent.findViewById(R.id.rate_gushu);
        TextView level_gushu = (TextView) parent.findViewById(R.id.level_gushu);
        TextView rate_shuguo = (TextView) parent.findViewById(R.id.rate_shuguo);
        TextView level_shuguo = (TextView) parent.findViewById(R.id.level_shuguo);
        TextView rate_roudannai = (TextView) parent.findViewById(R.id.rate_roudannai);
        TextView level_roudannai = (TextView) parent.findViewById(R.id.level_roudannai);
        TextView level_youzhi = (TextView) parent.findViewById(R.id.level_youzhi);
        TextView rate_youzhi = (TextView) parent.findViewById(R.id.rate_youzhi);
        TextView meal_pie_title = (TextView) parent.findViewById(R.id.meal_pie_title);
        Drawable level_gushu_drawable;
        Drawable level_shuguo_drawable;
        Drawable level_roudannai_drawable;
        Drawable level_youzhi_drawable;
        MealInfo meal;

        // Codes 1, 2 and 3 select breakfast, lunch and dinner from info; the caller guarantees the
        // chosen meal is non-null, since setView only calls this when the meal object exists.
        if (diet_type == 1) {
            meal = info.getBreakfast();
            meal_pie_title.setText("早餐膳食结构分析");
            // Each calorie figure is the getter value concatenated with the kcal unit, so a value
            // of 250 shows as 250千卡.
            rate_gushu.setText(meal.getGushu_calory() + "千卡");
            rate_shuguo.setText(meal.getShuguo_calory() + "千卡");
            rate_roudannai.setText(meal.getRoudannai_calory() + "千卡");
            rate_youzhi.setText(meal.getYouzhi_calory() + "千卡");

            // Level codes map 0 to 合理 with level_normal, 1 to 偏高 with level_high and -1 to 偏低 with
            // level_low; any other code leaves the label with whatever text and icon the layout
            // gives it.
            if (meal.getGushu_level() == 0) {
                level_gushu.setText("合理");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_normal);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set from its minimum size first.
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == 1) {
                level_gushu.setText("偏高");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_high);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == -1) {
                level_gushu.setText("偏低");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_low);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            }

            if (meal.getShuguo_level() == 0) {
                level_shuguo.setText("合理");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == 1) {
                level_shuguo.setText("偏高");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_high);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == -1) {
                level_shuguo.setText("偏低");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_low);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            }

            if (meal.getRoudannai_level() == 0) {
                level_roudannai.setText("合理");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == 1) {
                level_roudannai.setText("偏高");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_high);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == -1) {
                level_roudannai.setText("偏低");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_low);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            }

            if (meal.getYouzhi_level() == 0) {
                level_youzhi.setText("合理");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == 1) {
                level_youzhi.setText("偏高");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_high);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == -1) {
                level_youzhi.setText("偏低");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_low);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            }

        }
        // Lunch uses the same mapping as breakfast, with its own title and the lunch MealInfo.
        if (diet_type == 2) {
            meal = info.getLunch();
            meal_pie_title.setText("午餐膳食结构分析");

            rate_gushu.setText(meal.getGushu_calory() + "千卡");
            rate_shuguo.setText(meal.getShuguo_calory() + "千卡");
            rate_roudannai.setText(meal.getRoudannai_calory() + "千卡");
            rate_youzhi.setText(meal.getYouzhi_calory() + "千卡");

            if (meal.getGushu_level() == 0) {
                level_gushu.setText("合理");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == 1) {
                level_gushu.setText("偏高");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_high);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == -1) {
                level_gushu.setText("偏低");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_low);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            }

            if (meal.getShuguo_level() == 0) {
                level_shuguo.setText("合理");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == 1) {
                level_shuguo.setText("偏高");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_high);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == -1) {
                level_shuguo.setText("偏低");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_low);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            }

            if (meal.getRoudannai_level() == 0) {
                level_roudannai.setText("合理");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == 1) {
                level_roudannai.setText("偏高");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_high);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == -1) {
                level_roudannai.setText("偏低");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_low);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            }

            if (meal.getYouzhi_level() == 0) {
                level_youzhi.setText("合理");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == 1) {
                level_youzhi.setText("偏高");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_high);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == -1) {
                level_youzhi.setText("偏低");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_low);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            }
        }
        // Dinner uses the same mapping again, with the dinner MealInfo.
        if (diet_type == 3) {
            meal = info.getDinner();
            meal_pie_title.setText("晚餐膳食结构分析");

            rate_gushu.setText(meal.getGushu_calory() + "千卡");
            rate_shuguo.setText(meal.getShuguo_calory() + "千卡");
            rate_roudannai.setText(meal.getRoudannai_calory() + "千卡");
            rate_youzhi.setText(meal.getYouzhi_calory() + "千卡");

            if (meal.getGushu_level() == 0) {
                level_gushu.setText("合理");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == 1) {
                level_gushu.setText("偏高");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_high);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            } else if (meal.getGushu_level() == -1) {
                level_gushu.setText("偏低");
                level_gushu_drawable = getResources().getDrawable(R.drawable.level_low);
                level_gushu_drawable.setBounds(0, 0, level_gushu_drawable.getMinimumWidth(), level_gushu_drawable.getMinimumHeight());
                level_gushu.setCompoundDrawables(level_gushu_drawable, null, null, null);
            }

            if (meal.getShuguo_level() == 0) {
                level_shuguo.setText("合理");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == 1) {
                level_shuguo.setText("偏高");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_high);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            } else if (meal.getShuguo_level() == -1) {
                level_shuguo.setText("偏低");
                level_shuguo_drawable = getResources().getDrawable(R.drawable.level_low);
                level_shuguo_drawable.setBounds(0, 0, level_shuguo_drawable.getMinimumWidth(), level_shuguo_drawable.getMinimumHeight());
                level_shuguo.setCompoundDrawables(level_shuguo_drawable, null, null, null);
            }

            if (meal.getRoudannai_level() == 0) {
                level_roudannai.setText("合理");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == 1) {
                level_roudannai.setText("偏高");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_high);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            } else if (meal.getRoudannai_level() == -1) {
                level_roudannai.setText("偏低");
                level_roudannai_drawable = getResources().getDrawable(R.drawable.level_low);
                level_roudannai_drawable.setBounds(0, 0, level_roudannai_drawable.getMinimumWidth(), level_roudannai_drawable.getMinimumHeight());
                level_roudannai.setCompoundDrawables(level_roudannai_drawable, null, null, null);
            }

            if (meal.getYouzhi_level() == 0) {
                level_youzhi.setText("合理");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_normal);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == 1) {
                level_youzhi.setText("偏高");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_high);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            } else if (meal.getYouzhi_level() == -1) {
                level_youzhi.setText("偏低");
                level_youzhi_drawable = getResources().getDrawable(R.drawable.level_low);
                level_youzhi_drawable.setBounds(0, 0, level_youzhi_drawable.getMinimumWidth(), level_youzhi_drawable.getMinimumHeight());
                level_youzhi.setCompoundDrawables(level_youzhi_drawable, null, null, null);
            }
        }
    }

    /**
     * Writes each food group's tip text followed by its warning text into the meal's pattern
     * container for meal code 1, 2 or 3.
     */
    private void initDietaryPatternText(int diet_type) {
        LinearLayout parent = null;
        MealInfo mealInfo = null;
        if (diet_type == 1) {
            parent = breakfast_pattern_ly;
            mealInfo = info.getBreakfast();
        } else if (diet_type == 2) {
            parent = lunch_pattern_ly;
            mealInfo = info.getLunch();
        } else if (diet_type == 3) {
            parent = dinner_pattern_ly;
            mealInfo = info.getDinner();
        }
        // Precondition: diet_type must be 1, 2 or 3, otherwise parent is still null here and this
        // lookup throws a NullPointerException.
        TextView gushu_suggestion = (TextView) parent.findViewById(R.id.gushu_suggestion);
        TextView shuguo_suggestion = (TextView) parent.findViewById(R.id.shuguo_suggestion);
        TextView roudannai_suggestion = (TextView) parent.findViewById(R.id.roudannai_suggestion);
        // The same fat_suggestion id is also looked up in initThreeNutritionText, but under a
        // different parent container, so each call finds its own view.
        TextView fat_suggestion = (TextView) parent.findViewById(R.id.fat_suggestion);

        // filterNullString turns missing parts into empty strings, so a null tip with a warning of
        // text W shows just W, never the word null.
        gushu_suggestion.setText(filterNullString(mealInfo.getGushu_tips()) + filterNullString(mealInfo.getGushu_dangerous()));
        shuguo_suggestion.setText(filterNullString(mealInfo.getShuguo_tips()) + filterNullString(mealInfo.getShuguo_dangerous()));
        roudannai_suggestion.setText(filterNullString(mealInfo.getRoudannai_tips()) + filterNullString(mealInfo.getRoudannai_dangerous()));
        fat_suggestion.setText(filterNullString(mealInfo.getYouzhi_tips()) + filterNullString(mealInfo.getYouzhi_dangerous()));
    }

    /**
     * Fills the meal's energy block: title, total calories, grams of carbohydrate, fat and
     * protein, and a level label for each, for meal code 1, 2 or 3.
     */
    private void initThreeNutritionPie(int diet_type) {
        LinearLayout parent = null;
        MealInfo mealInfo = null;
        if (diet_type == 1) {
            parent = breakfast_nutrition_heart_ly;
            mealInfo = info.getBreakfast();
        } else if (diet_type == 2) {
            parent = lunch_nutrition_heart_ly;
            mealInfo = info.getLunch();
        } else if (diet_type == 3) {
            parent = dinner_nutrition_heart_ly;
            mealInfo = info.getDinner();
        }
        // Same precondition as the other per-meal helpers: a code outside 1 to 3 leaves parent
        // null and this lookup throws.
        TextView three_nutrition_title = (TextView) parent.findViewById(R.id.three_nutrition_title);

        if (diet_type == 1) {
            three_nutrition_title.setText("早餐三大营养元素能量分析");
        } else if (diet_type == 2) {
            three_nutrition_title.setText("午餐三大营养元素能量分析");
        } else if (diet_type == 3) {
            three_nutrition_title.setText("晚餐三大营养元素能量分析");
        }

        TextView calory = (TextView) parent.findViewById(R.id.calory);
        TextView weight_carbohydrate = (TextView) parent.findViewById(R.id.weight_carbohydrate);
        TextView weight_fat = (TextView) parent.findViewById(R.id.weight_fat);
        TextView weight_protein = (TextView) parent.findViewById(R.id.weight_protein);
        TextView level_carbohydrate = (TextView) parent.findViewById(R.id.level_carbohydrate);
        TextView level_fat = (TextView) parent.findViewById(R.id.level_fat);
        TextView level_protein = (TextView) parent.findViewById(R.id.level_protein);
        TextView level_caloery = (TextView) parent.findViewById(R.id.level_caloery);

        // Calories get the kcal unit and the three macronutrients the gram unit, appended to the
        // raw getter values.
        calory.setText(mealInfo.getCalory() + "千卡");
        weight_carbohydrate.setText(mealInfo.getCarbohydrate() + "克");
        weight_fat.setText(mealInfo.getFat() + "克");
        weight_protein.setText(mealInfo.getProtein() + "克");
        Drawable level_carbohydrate_drawable;
        Drawable level_fat_drawable;
        Drawable level_protein_drawable;
        Drawable level_caloery_drawable;
        // Uses the same 0, 1 and -1 level mapping and icons as setDietStructure; unknown codes
        // leave the layout defaults.
        if (mealInfo.getCalory_level() == 0) {
            level_caloery.setText("合理");
            level_caloery_drawable = getResources().getDrawable(R.drawable.level_normal);
            level_caloery_drawable.setBounds(0, 0, level_caloery_drawable.getMinimumWidth(),
                    level_caloery_drawable.getMinimumHeight());
            level_caloery.setCompoundDrawables(level_caloery_drawable, null, null, null);
        } else if (mealInfo.getCalory_level() == 1) {
            level_caloery.setText("偏高");
            level_caloery_drawable = getResources().getDrawable(R.drawable.level_high);
            level_caloery_drawable.setBounds(0, 0, level_caloery_drawable.getMinimumWidth(),
                    level_caloery_drawable.getMinimumHeight());
            level_caloery.setCompoundDrawables(level_caloery_drawable, null, null, null);
        } else if (mealInfo.getCalory_level() == -1) {
            level_caloery.setText("偏低");
            level_caloery_drawable = getResources().getDrawable(R.drawable.level_low);
            level_caloery_drawable.setBounds(0, 0, level_caloery_drawable.getMinimumWidth(),
                    level_caloery_drawable.getMinimumHeight());
            level_caloery.setCompoundDrawables(level_caloery_drawable, null, null, null);
        }
        if (mealInfo.getCarbohydrate_level() == 0) {
            level_carbohydrate.setText("合理");
            level_carbohydrate_drawable = getResources().getDrawable(R.drawable.level_normal);
            level_carbohydrate_drawable.setBounds(0, 0, level_carbohydrate_drawable.getMinimumWidth(),
                    level_carbohydrate_drawable.getMinimumHeight());
            level_carbohydrate.setCompoundDrawables(level_carbohydrate_drawable, null, null, null);
        } else if (mealInfo.getCarbohydrate_level() == 1) {
            level_carbohydrate.setText("偏高");
            level_carbohydrate_drawable = getResources().getDrawable(R.drawable.level_high);
            level_carbohydrate_drawable.setBounds(0, 0, level_carbohydrate_drawable.getMinimumWidth(),
                    level_carbohydrate_drawable.getMinimumHeight());
            level_carbohydrate.setCompoundDrawables(level_carbohydrate_drawable, null, null, null);
        } else if (mealInfo.getCarbohydrate_level() == -1) {
            level_carbohydrate.setText("偏低");
            level_carbohydrate_drawable = getResources().getDrawable(R.drawable.level_low);
            level_carbohydrate_drawable.setBounds(0, 0, level_carbohydrate_drawable.getMinimumWidth(),
                    level_carbohydrate_drawable.getMinimumHeight());
            level_carbohydrate.setCompoundDrawables(level_carbohydrate_drawable, null, null, null);
        }
        if (mealInfo.getFat_level() == 0) {
            level_fat.setText("合理");
            level_fat_drawable = getResources().getDrawable(R.drawable.level_normal);
            level_fat_drawable.setBounds(0, 0, level_fat_drawable.getMinimumWidth(), level_fat_drawable.getMinimumHeight());
            level_fat.setCompoundDrawables(level_fat_drawable, null, null, null);
        } else if (mealInfo.getFat_level() == 1) {
            level_fat.setText("偏高");
            level_fat_drawable = getResources().getDrawable(R.drawable.level_high);
            level_fat_drawable.setBounds(0, 0, level_fat_drawable.getMinimumWidth(), level_fat_drawable.getMinimumHeight());
            level_fat.setCompoundDrawables(level_fat_drawable, null, null, null);
        } else if (mealInfo.getFat_level() == -1) {
            level_fat.setText("偏低");
            level_fat_drawable = getResources().getDrawable(R.drawable.level_low);
            level_fat_drawable.setBounds(0, 0, level_fat_drawable.getMinimumWidth(), level_fat_drawable.getMinimumHeight());
            level_fat.setCompoundDrawables(level_fat_drawable, null, null, null);
        }

        if (mealInfo.getProtein_level() == 0) {
            level_protein.setText("合理");
            level_protein_drawable = getResources().getDrawable(R.drawable.level_normal);
            level_protein_drawable.setBounds(0, 0, level_protein_drawable.getMinimumWidth(),
                    level_protein_drawable.getMinimumHeight());
            level_protein.setCompoundDrawables(level_protein_drawable, null, null, null);
        } else if (mealInfo.getProtein_level() == 1) {
            level_protein.setText("偏高");
            level_protein_drawable = getResources().getDrawable(R.drawable.level_high);
            level_protein_drawable.setBounds(0, 0, level_protein_drawable.getMinimumWidth(),
                    level_protein_drawable.getMinimumHeight());
            level_protein.setCompoundDrawables(level_protein_drawable, null, null, null);
        } else if (mealInfo.getProtein_level() == -1) {
            level_protein.setText("偏低");
            level_protein_drawable = getResources().getDrawable(R.drawable.level_low);
            level_protein_drawable.setBounds(0, 0, level_protein_drawable.getMinimumWidth(),
                    level_protein_drawable.getMinimumHeight());
            level_protein.setCompoundDrawables(level_protein_drawable, null, null, null);
        }
    }

    /**
     * Fills four advice texts for the meal, each built from diagnosis, warning, reasons and tips
     * in that fixed order.
     */
    private void initThreeNutritionText(int diet_type) {
        LinearLayout parent = null;
        MealInfo mealInfo = null;
        if (diet_type == 1) {
            parent = breakfast_nutrition_suggestion_ly;
            mealInfo = info.getBreakfast();
        } else if (diet_type == 2) {
            parent = lunch_nutrition_suggestion_ly;
            mealInfo = info.getLunch();
        } else if (diet_type == 3) {
            parent = dinner_nutrition_suggestion_ly;
            mealInfo = info.getDinner();
        }

        // Lookups are scoped to the meal's suggestion container, so the same ids in the other
        // meals' containers are not touched.
        TextView calory_suggestion = (TextView) parent.findViewById(R.id.calory_suggestion);
        TextView fat_suggestion = (TextView) parent.findViewById(R.id.fat_suggestion);
        TextView protein_suggestion = (TextView) parent.findViewById(R.id.protein_suggestion);
        TextView carbohydrate_suggestion = (TextView) parent.findViewById(R.id.carbohydrate_suggestion);

        // Empty parts drop out; for example a diagnosis D with null warning, empty reasons and
        // tips T shows DT with no separator between the parts.
        calory_suggestion.setText(filterNullString(mealInfo.getCalory_diagnosis())
                + filterNullString(mealInfo.getCalory_dangerous()) + filterNullString(mealInfo.getCalory_reasons())
                + filterNullString(mealInfo.getCalory_tips()));
        fat_suggestion.setText(filterNullString(mealInfo.getFat_diagnosis()) + filterNullString(mealInfo.getFat_dangerous())
                + filterNullString(mealInfo.getFat_reasons()) + filterNullString(mealInfo.getFat_tips()));
        protein_suggestion.setText(filterNullString(mealInfo.getProtein_diagnosis()) + filterNullString(mealInfo.getProtein_dangerous())
                + filterNullString(mealInfo.getProtein_reasons()) + filterNullString(mealInfo.getProtein_tips()));
        carbohydrate_suggestion.setText(filterNullString(mealInfo.getCarbohydrate_diagnosis())
                + filterNullString(mealInfo.getCarbohydrate_dangerous()) + filterNullString(mealInfo.getCarbohydrate_reasons())
                + filterNullString(mealInfo.getCarbohydrate_tips()));
    }

    /**
     * Fills the screen from info and then enables sharing; it runs on each successful load.
     */
    private void setView() {
        // Without a report nothing is shown and can_share_to stays false, so the share button
        // keeps doing nothing.
        if (info != null) {
            // The block is hidden only when both halves are empty; with one half present the other
            // is set to an empty string.
            if (StringUtils.isEmpty(info.getSummary_left()) && StringUtils.isEmpty(info.getSummary_right())) {
                summary_ly.setVisibility(View.GONE);
            } else {
                summary_left.setText(info.getSummary_left() == null ? "" : info.getSummary_left());
                summary_right.setText(info.getSummary_right() == null ? "" : info.getSummary_right());
            }
            if (StringUtils.isEmpty(info.getSuggestion_left()) && StringUtils.isEmpty(info.getSuggestion_right())) {
                sugestion_ly.setVisibility(View.GONE);
            } else {
                suggestion_left.setText(info.getSuggestion_left() == null ? "" : info.getSuggestion_left());
                suggestion_right.setText(info.getSuggestion_right() == null ? "" : info.getSuggestion_right());
            }

            // Four cases per meal: no data and no summary hides the section; summary only hides
            // the details and shows the summary; data only fills the details and hides the
            // summary; both fill the details and show the summary. For example a null breakfast
            // with summary S shows just S.
            if (info.getBreakfast() == null && StringUtils.isEmpty(info.getBreakfast_summary())) {
                breakfast_ly.setVisibility(View.GONE);
            } else if (info.getBreakfast() == null) {
                breakfast_detail_ly.setVisibility(View.GONE);
                breakfast_error.setText(info.getBreakfast_summary());
            } else if (StringUtils.isEmpty(info.getBreakfast_summary())) {
                setBreakfastDetail();
                breakfast_error.setVisibility(View.GONE);
            } else {
                setBreakfastDetail();
                breakfast_error.setText(info.getBreakfast_summary());
            }
            // Lunch follows the same four cases as breakfast.
            if (info.getLunch() == null && StringUtils.isEmpty(info.getLunch_summary())) {
                lunch_ly.setVisibility(View.GONE);
            } else if (info.getLunch() == null) {
                lunch_detail_ly.setVisibility(View.GONE);
                lunch_error.setText(info.getLunch_summary());
            } else if (StringUtils.isEmpty(info.getLunch_summary())) {
                setLunchDetail();
                lunch_error.setVisibility(View.GONE);
            } else {
                setLunchDetail();
                lunch_error.setText(info.getLunch_summary());
            }
            // Dinner follows the same four cases as breakfast.
            if (info.getDinner() == null && StringUtils.isEmpty(info.getDinner_summary())) {
                dinner_ly.setVisibility(View.GONE);
            } else if (info.getDinner() == null) {
                dinner_detail_ly.setVisibility(View.GONE);
                dinner_error.setText(info.getDinner_summary());
            } else if (StringUtils.isEmpty(info.getDinner_summary())) {
                setDinnerDetail();
                dinner_error.setVisibility(View.GONE);
            } else {
                setDinnerDetail();
                dinner_error.setText(info.getDinner_summary());
            }
            // Set only after every section has been filled, so a screenshot never captures a
            // half-built report.
            can_share_to = true;
        }
    }

    /**
     * Runs the four per-meal helpers with meal code 1; only called when the breakfast object
     * exists, which those helpers need.
     */
    private void setBreakfastDetail() {
        setDietStructure(breakfast_nutrition_ly, 1);
        initThreeNutritionPie(1);
        initThreeNutritionText(1);
        initDietaryPatternText(1);
    }

    /**
     * Same sequence as setBreakfastDetail with meal code 2.
     */
    private void setLunchDetail() {
        setDietStructure(lunch_nutrition_ly, 2);
        initThreeNutritionPie(2);
        initThreeNutritionText(2);
        initDietaryPatternText(2);
    }

    /**
     * Same sequence as setBreakfastDetail with meal code 3.
     */
    private void setDinnerDetail() {
        setDietStructure(dinner_nutrition_ly, 3);
        initThreeNutritionPie(3);
        initThreeNutritionText(3);
        initDietaryPatternText(3);
    }

    /**
     * Maps whatever StringUtils.isEmpty treats as empty, including null, to an empty string, so
     * that string concatenation in the helpers never inserts null.
     */
    private String filterNullString(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Requests the analysis report for the current user and diet_rec_id, then parses it on
     * completion.
     */
    private void loadData(boolean show_progressbar) {
        HttpTask task = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A null result or a response without a JSON body is ignored with no message to
                // the user.
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy objectProxy = result.getJsonObject();
                    // The server signals success with 0; any other value shows the server's
                    // message text as a toast.
                    int success = objectProxy.getIntOrNull("success");
                    String message = objectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy dataProxy = objectProxy.getJSONObjectOrNull("data");
                        if (dataProxy != null) {
                            Gson gson = new Gson();
                            // Gson maps the data object's fields onto DietAnalysisReport by name,
                            // replacing any earlier report before setView runs.
                            info = (DietAnalysisReport) gson.fromJson(dataProxy.toString(),
                                    new TypeToken<DietAnalysisReport>() {
                                    }.getType());
                            setView();
                        } else {
                            // A success response without a data object also shows the server's
                            // message instead of updating the screen.
                            Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 produces the network error toast; other errors are passed
                // over silently.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int totalSize, int finishedSize) {

            }
        };
        task.setShow_progressbar(show_progressbar);
        HttpSetting setting = new HttpSetting();
        // The function id carries the query string with the user id from BaseActivity and the
        // record id, both appended without extra encoding.
        setting.setFunctionId("dietrecord/analyze_report?user_id=" + getUser_id() + "&diet_rec_id=" + diet_rec_id);
        setting.setUrl("https://dev.nutrition-app.example/");
        // Asks for a JSON response, which is what onEnd reads through getJsonObject.
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(1);
        task.executes(setting);
    }

    /**
     * Starts a share only when a report is loaded and no share is in progress.
     */
    private void activateShare() {
        if (can_share_to) {
            Message msg = new Message();
            msg.what = MSG_ACTIVATE_SHARE;
            // Cleared before posting, so repeated taps before ShareActivity returns post no
            // further messages.
            can_share_to = false;
            analysis_head_ly.setVisibility(View.VISIBLE);
            analysis_tail_ly.setVisibility(View.VISIBLE);
            // The capture is queued rather than done inline, so it happens in a later pass of the
            // main looper than this visibility change.
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareActivity.SHARE_REQUEST) {
            can_share_to = true;
        }
    }

    /**
     * Chart value formatter that prints a number rounded to a whole percentage with a space before
     * the percent sign.
     */
    public class MyPercentFormatter implements ValueFormatter {

        protected DecimalFormat mFormat;

        public MyPercentFormatter() {
            // The 0 pattern keeps no decimal places; DecimalFormat rounds half to even by default,
            // so 33.6 gives 34 and 12.5 gives 12.
            mFormat = new DecimalFormat("0");
        }

        @Override
        public String getFormattedValue(float value) {

            // For example a value of 33.6 becomes the text 34 %.
            return mFormat.format(value) + " %";
        }
    }
}
