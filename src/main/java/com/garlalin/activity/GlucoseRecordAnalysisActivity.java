/*
 * Shows the analysis of one blood-glucose record: its level title, points earned, suggestion,
 * optional introduction and a list of recommended articles, all read from a GlucoseTipMessage
 * passed in the launching intent. init reads that extra and then builds the views, so setView only
 * has data to show if the extra was supplied. The diet button picks between the diet-management
 * and participation screens using a participation flag cached in TipDBHelper. When nothing usable
 * is cached, it fetches the flag from the server, stores it and then navigates. Leaving by back,
 * title button or a successful child result always returns RESULT_OK with an empty intent.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.GlucoseTipMessage;
import com.garlalin.bean.RecommendArticle;
import com.garlalin.bean.TipInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.TipDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.CircularImage;

import java.util.List;

public class GlucoseRecordAnalysisActivity extends BaseActivity {

    private TextView record_level;
    private TextView record_point;
    private TextView record_tips;
    private TextView record_suggestion;
    private Button upload_medication_btn;
    private Button daily_diet_btn;
    /**
     * Set once in init from the "glucose_tip" parcelable extra; null when the caller omitted it,
     * in which case setView leaves every view at its layout default.
     */
    private GlucoseTipMessage glucose_tip;
    private LinearLayout tip_layout, articles_layout;

    /**
     * Public request code; nothing inside this class reads it.
     */
    public static final int ANALYSIS_REQUEST = 111;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.glucose_record_analysis_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.glucose_analysis);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Must run before initView, because initView ends in setView, which reads this field.
        glucose_tip = getIntent().getParcelableExtra("glucose_tip");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first down event of a back press is handled here; auto-repeat events from a
        // held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    private void initView() {
        record_level = (TextView) findViewById(R.id.record_level);
        record_point = (TextView) findViewById(R.id.record_point);
        record_tips = (TextView) findViewById(R.id.record_tips);
        record_suggestion = (TextView) findViewById(R.id.record_suggestion);
        daily_diet_btn = (Button) findViewById(R.id.daily_diet_btn);
        upload_medication_btn = (Button) findViewById(R.id.upload_medication_btn);
        daily_diet_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tourist users are sent to login instead, and this screen stays open underneath.
                if (DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())) {
                    Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Looks up the cached participation flag for the current patient;
                    // loadParticipateStatue writes this same row.
                    TipInfo tipInfo = TipDBHelper.getTip(getCurrentActivity().getPatient_id(), TipDBHelper.IS_PARTICIPATE, getCurrentActivity());
                    // Use the cached participation state if present, otherwise fetch it from the server
                    if (tipInfo != null && (tipInfo == null || !StringUtils.isEmpty(tipInfo.getTip_value()))) {
                        int statue = 0;
                        if (tipInfo != null) {
                            // The cached value must be an integer string. loadParticipateStatue
                            // stores String.valueOf of an int, so a row written there parses back
                            // to the same number.
                            statue = Integer.parseInt(tipInfo.getTip_value());
                        }
                        Intent intent;
                        // Any positive flag means the user already participates, so the user goes
                        // to diet management. Zero or negative opens the participation screen. For
                        // example, a cached "1" goes to DietManageActivity and "0" goes to
                        // ParticipateActivity.
                        if (statue > 0) {
                            intent = new Intent(getCurrentActivity(), DietManageActivity.class);
                        } else {
                            intent = new Intent(getCurrentActivity(), ParticipateActivity.class);
                        }
                        intent.putExtra("back_to_health_center", true);
                        startActivity(intent);
                        // This screen is finished after navigating, so the next screen does not
                        // come back here.
                        finish();
                    } else {
                        loadParticipateStatue();
                    }
                }
            }
        });
        upload_medication_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Medication upload needs no tourist or participation check and always replaces
                // this screen.
                Intent intent = new Intent(getCurrentActivity(), MedicationSolutionActivity.class);
                intent.putExtra("back_to_health_center", true);
                startActivity(intent);
                finish();
            }
        });
        tip_layout = (LinearLayout) findViewById(R.id.tip_layout);
        articles_layout = (LinearLayout) findViewById(R.id.articles_layout);
        setView();
    }

    private void setView() {
        if (glucose_tip != null) {
            record_level.setText(glucose_tip.getTitle());
            // Builds the points label by wrapping the numeric point value in fixed Chinese text.
            record_point.setText("获得" + glucose_tip.getPoint() + "积分");
            record_suggestion.setText(glucose_tip.getSuggestion());
            // When the introduction is empty, the whole tip section is hidden rather than left
            // blank.
            if (!com.ta.utdid2.android.utils.StringUtils.isEmpty(glucose_tip.getIntroduction())) {
                record_tips.setText(glucose_tip.getIntroduction());
            } else {
                tip_layout.setVisibility(View.GONE);
            }
            // A null or empty list leaves articles_layout exactly as declared in the layout.
            if (glucose_tip.getRecommend_writings() != null && glucose_tip.getRecommend_writings().size() > 0) {
                // Clears any existing children so that a second call to setView does not duplicate
                // the rows.
                articles_layout.removeAllViews();
                List<RecommendArticle> articles = glucose_tip.getRecommend_writings();
                // The loop variable is final so that each row's click listener captures its own
                // article.
                for (final RecommendArticle article : articles) {
                    View convertView = LayoutInflater.from(getCurrentActivity()).inflate(R.layout.recommend_article, null);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    ImageView image = (ImageView) convertView.findViewById(R.id.image);
                    CircularImage author_avatar_view = (CircularImage) convertView.findViewById(R.id.author_head);
                    TextView author_name = (TextView) convertView.findViewById(R.id.author_name);
                    TextView hospital = (TextView) convertView.findViewById(R.id.hospital);
                    // The article image is loaded only when its URL is non-null. The avatar below
                    // is loaded without that check and falls back to the same placeholder.
                    if (article.getImage_url() != null) {
                        Glide.with(getCurrentActivity()).load(article.getImage_url()).placeholder(R.drawable.no_img).into(image);
                    }
                    CircularImage author_head = (CircularImage) convertView.findViewById(R.id.author_head);
                    Glide.with(getCurrentActivity()).load(article.getAuthor_avatar()).placeholder(R.drawable.no_img).into(author_head);
                    author_name.setText(article.getAuthor_name());
                    hospital.setText(article.getAuthor_hospital());
                    title.setText(article.getTitle());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null URL shows a toast instead of opening a WebViewActivity with
                            // no address.
                            if (article != null && article.getUrl() != null) {
                                Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                                intent.putExtra("url", article.getUrl());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getCurrentActivity(), "推荐文章URL有异常！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    articles_layout.addView(convertView);
                    ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);//创建一个FILL_PARENT(宽度不限);高度为1像素的线条对象
                    LinearLayout line = new LinearLayout(getCurrentActivity());
                    line.setBackgroundColor(getCurrentActivity().getResources().getColor(R.color.dividing_line));
                    // A one-pixel divider is added after every row, including the last one.
                    articles_layout.addView(line, linearParams);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result of RESULT_OK closes this screen with RESULT_OK, whatever the request
        // code, so success propagates back to this screen's caller.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server whether the current user participates, caches the answer under the patient
     * id, then navigates exactly as the cached branch of the diet button does.
     */
    private void loadParticipateStatue() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onEnd(HttpResult result) {
                // A null result or a missing JSON body ends the call silently, with no toast and
                // no navigation.
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = result.getJsonObject();

                    int success = jsonObjectProxy.getIntOrNull("success");
                    String message = jsonObjectProxy.getStringOrNull("message");
                    // A success value of 0 means the call succeeded; any other value shows the
                    // server's message as a toast.
                    if (success == 0) {
                        int statue = jsonObjectProxy.getIntOrNull("data");
                        // Deletes the old row before inserting, so the patient keeps a single
                        // participation row that the next button press will read.
                        TipDBHelper.delTip(getCurrentActivity().getPatient_id(), TipDBHelper.IS_PARTICIPATE, getCurrentActivity());
                        TipInfo tip_info = new TipInfo();
                        tip_info.setPatient_id(getCurrentActivity().getPatient_id());
                        tip_info.setTip_type(TipDBHelper.IS_PARTICIPATE);
                        tip_info.setTip_value(String.valueOf(statue));
                        TipDBHelper.insertTip(tip_info, getCurrentActivity());
                        Intent intent;
                        // Same rule as the cached path: a positive value opens diet management,
                        // otherwise the participation screen opens.
                        if (statue > 0) {
                            intent = new Intent(getCurrentActivity(), DietManageActivity.class);
                        } else {
                            intent = new Intent(getCurrentActivity(), ParticipateActivity.class);
                        }
                        intent.putExtra("back_to_health_center", true);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 produces a toast; every other error is ignored and the user
                // stays on this screen.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

        };
        // No progress bar is shown, so the user sees nothing happen until onEnd or onError fires.
        httpTask.setShow_progressbar(false);
        HttpSetting setting = new HttpSetting();
        // The user id goes into the query string with %d, so getUser_id must return an integral
        // type, or String.format throws.
        setting.setFunctionId(String.format("dietrecord/checkImmediatelyParticipate?user_id=%d", getCurrentActivity()
                .getUser_id()));
        setting.setUrl("https://dev.health-app.example/");
        setting.setType(ConstHttpProp.TYPE_JSON);
        setting.setHttp_type(1);
        httpTask.executes(setting);
    }

}
