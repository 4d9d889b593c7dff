/*
 * Shows a gift screen. The background is a gift image decoded at a reduced sample size to fit the
 * display, and a grid lists the string values passed in the intent. init prepares both and then
 * calls loadUserProfile, which fetches the user's profile without a progress indicator and stores
 * it through UserDBHelper without changing the screen. The receive button only returns RESULT_OK
 * and closes the screen.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.GiftReceiverAdapter;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GiftReceiveActivity extends BaseActivity {
    private Button receive_award;
    private MyGridView gift_content;
    private LinearLayout gift_bonus_layout;
    private GiftReceiverAdapter adapter;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.gift_receive_layout);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void init(Bundle savedInstanceState) {
        // values is null if the extra is missing; it is handed to the adapter unchanged.
        List<String> values = getIntent().getStringArrayListExtra("values");
        gift_bonus_layout = (LinearLayout) findViewById(R.id.gift_bonus_layout);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills outWidth and
        // outHeight, which the sample size below is computed from.
        BitmapFactory.decodeResource(getResources(), R.drawable.gift_bg, opt);
        // 设置颜色显示为16位
        opt.inPreferredConfig = Config.RGB_565;
        // 打开内存分配，
        opt.inJustDecodeBounds = false;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // 计算缩放率
        int height = opt.outHeight;
        int width = opt.outWidth;
        int inSampleSize = 1;
        // Example: a 2160x3840 image on a 1080x1920 screen gives ratios 2 and 2, so every second
        // pixel is kept. A 1500-wide, 1000-high image on the same screen gives round(1.39)=1 and
        // round(0.52)=1, so there is no reduction. The smaller ratio is chosen so neither side
        // shrinks more than needed, apart from rounding.
        if (height > screenHeight || width > screenWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) screenHeight);
            final int widthRatio = Math.round((float) width
                    / (float) screenWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        opt.inSampleSize = inSampleSize;

        InputStream is = this.getResources().openRawResource(R.drawable.gift_bg);

        // The stream is closed right after decoding; a failure to close is only printed.
        Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        // setBackground exists from API 16 on; older versions use setBackgroundDrawable, which is
        // why init suppresses deprecation warnings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            gift_bonus_layout.setBackground(bd);
        } else {
            gift_bonus_layout.setBackgroundDrawable(bd);
        }
        gift_content = (MyGridView) findViewById(R.id.gift_content);
        receive_award = (Button) findViewById(R.id.receive_award);
        receive_award.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button only reports success to the caller; this method sends no request.
                Intent mIntent = new Intent();
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
        adapter = new GiftReceiverAdapter(this);
        adapter.addData(values);
        gift_content.setAdapter(adapter);
        // The profile is loaded last, and its result is only stored, not shown on this screen.
        loadUserProfile();
    }

    private void loadUserProfile() {
        HttpTask http_info = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult result) {

                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonResult = result.getJsonObject();
                    // Non-zero codes, a missing body and missing data are all ignored without any
                    // message.
                    int ret_code = jsonResult.getIntOrNull("success");
                    if (ret_code == 0) {
                        JSONObjectProxy data = jsonResult
                                .getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            UserProfileInfo userInfo = gson
                                    .fromJson(
                                            data.toString(),
                                            new TypeToken<UserProfileInfo>() {

                                            }.getType());
                            // Only a profile that parses to a non-null object is written to the
                            // local user store.
                            if (userInfo != null) {
                                UserDBHelper.insertUser(userInfo,
                                        GiftReceiveActivity.this);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                if (error != null) {
                    if (error.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int total, int progress) {

            }
        };

        // The progress indicator is turned off, so this refresh runs in the background without
        // blocking the gift screen.
        http_info.setShow_progressbar(false);
        HttpSetting setting1 = new HttpSetting();
        setting1.setFunctionId("myself");
        setting1.setUrl("https://api.service.example/api/v4/");
        setting1.setType(ConstHttpProp.TYPE_JSON);
        http_info.executes(setting1);
    }

}
