/*
 * Shows the current user's login points. The header is filled from the locally stored profile
 * (avatar loaded by Glide, plus the name). A single request then fills today's points, the count
 * of consecutive login days, and the list adapter. initView must run before loadData, because the
 * response callback writes into the views and adapter that initView creates.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.IntegrationLoginAdapter;
import com.garlalin.bean.LoginPoints;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.CircularImage;

public class LoginIntegerationActivity extends BaseActivity {

    /**
     * Created empty in initView and filled later by the request callback.
     */
    private IntegrationLoginAdapter adapter;
    private CircularImage user_portrait;
    private TextView user_name;
    private TextView today_login;
    private TextView all_login ;
    private ListView list_login;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.integration_login_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.login_point);
        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        loadData();
    }

    private void initView() {
        user_portrait=(CircularImage)findViewById(R.id.user_portrait);
        user_name=(TextView)findViewById(R.id.user_name);
        today_login=(TextView)findViewById(R.id.today_login);
        all_login=(TextView)findViewById(R.id.all_login);
        list_login=(ListView)findViewById(R.id.list_login);
        adapter=new IntegrationLoginAdapter(getCurrentActivity());
        list_login.setAdapter(adapter);
        // The profile comes from the local database for the current patient id; when none is
        // found, the header keeps its layout defaults.
        UserProfileInfo info=UserDBHelper.getUser(getPatient_id(),getCurrentActivity());
        if(info!=null){
            // The placeholder image shows until the avatar finishes loading.
            Glide.with(getCurrentActivity()).load
                    (info.getAvatar_url()).placeholder
                    (R.drawable.default_user_photo).into(user_portrait);
            user_name.setText(info.getName());
        }
    }

    private void loadData() {

        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int finish, int total) {

            }

            @Override
            public void onError(HttpError httpError) {
                // A toast appears only for error code 101; other errors leave the screen
                // unchanged.
                if (httpError != null
                        && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd(HttpResult result) {
                if (result != null && result.getJsonObject() != null) {
                    JSONObjectProxy jsonObjectProxy = result.getJsonObject();
                    int success = jsonObjectProxy
                            .getIntOrNull("success");
                    String message = jsonObjectProxy
                            .getStringOrNull("message");
                    // A success value of 0 means the data object holds the points; any other value
                    // shows the server's message.
                    if (0 == success) {
                        JSONObjectProxy data = jsonObjectProxy
                                .getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // Gson fills LoginPoints by matching the JSON keys to its field names.
                            LoginPoints points = gson
                                    .fromJson(
                                            data.toString(),
                                            LoginPoints.class);
                            // Numbers are placed between fixed labels; for example 5 today's
                            // points gives "今日登录：5分".
                            today_login.setText("今日登录："+points.getLogin_points_for_today()+"分");
                            all_login.setText("全部登录："+points.getSequential_logined_days()+"天");
                            if(points!=null){
                                if( points.getSequential_logined_points() != null) {
                                    // The list is replaced only when the response includes
                                    // sequential points, so otherwise the adapter keeps its
                                    // earlier contents.
                                    adapter.setData(points.getSequential_logined_points());
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                }

            }

        };
        // A progress indicator is shown while the request runs.
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting
                .setFunctionId("myself/footprint");
        httpSetting.setUrl("https://api.records-service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(1);
        httpTask.executes(httpSetting);
    }
}
