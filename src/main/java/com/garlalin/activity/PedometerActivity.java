/*
 * Hosts two step-counter fragments, today and history, switched by a radio group with a sliding
 * indicator under the tabs. Fragments are first looked up by their class-name tag, so ones
 * restored after recreation are reused; otherwise they are created lazily. switchContent then
 * hides the old fragment, adds or shows the new one, and records it in currentFragment. The
 * activity implements ActivityHandlerInterface itself: it registers with the application, reads
 * user and cart values from the "androidClient" preferences, and keeps its HTTP state in
 * BaseActivity's static map. On go_to_login it clears local tables and credentials before
 * returning to MainActivity.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.HistoryPedometerFragment;
import com.garlalin.fragment.TodayPedometerFragment;
import com.garlalin.http.HttpState;
import com.garlalin.tool.DPIUtils;

public class PedometerActivity extends FragmentActivity implements ActivityHandlerInterface {
    /**
     * The fragment now on screen; switchContent changes it on each switch.
     */
    private Fragment currentFragment;
    private RadioGroup mRadioGroup;
    private ImageView statusLine;
    /**
     * Created in init_date and handed out by getHandler; it is null until onCreate reaches
     * init_date.
     */
    protected Handler handler;
    /**
     * Width from DPIUtils, used only to size and place the tab indicator.
     */
    private int screenWidth;
    private TextView title;
    private Button right_btn;
    private Button left_btn;
    private TodayPedometerFragment todayFragment;
    private HistoryPedometerFragment historyFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the application points at this screen during
        // creation. onResume registers again so the link is restored when the user returns here.
        GarlalinApplication.getInstance().setAhi(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedometer_layout);
        screenWidth = DPIUtils.getWidth();
        title = (TextView) findViewById(R.id.title_text);
        title.setText("计步");
        left_btn = (Button) findViewById(R.id.left_btn);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null, null);
        left_btn.setText(R.string.back);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setText(R.string.setting);
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PedometerActivity.this, PedometerSettingActivity.class);
                startActivity(intent);
            }
        });
        // init_date picks and adds the first fragment before setupWidgets wires the tabs.
        init_date();
        setupWidgets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarlalinApplication.getInstance().setAhi(this);
        // Analytics page timing, paired with onPageEnd in onPause and keyed by the class's
        // canonical name.
        JAnalyticsInterface.onPageStart(getCurrentActivity(), getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getCurrentActivity(), getClass().getCanonicalName());
    }


    private Drawable getBtnCompoundDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic
        // minimum size is set here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    private void init_date() {
        handler = new Handler();
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager may still hold these fragments. Finding them by
        // the class-name tag that switchContent uses avoids adding duplicates.
        if (null == todayFragment) {
            todayFragment = (TodayPedometerFragment) fm.findFragmentByTag(TodayPedometerFragment.class.getName());
        }
        if (null == historyFragment) {
            historyFragment = (HistoryPedometerFragment) fm.findFragmentByTag(HistoryPedometerFragment.class.getName());
        }
        if (null == todayFragment) {
            todayFragment = new TodayPedometerFragment();
        }
        // Because currentFragment and todayFragment are now the same, switchContent takes its
        // same-fragment branch, which only adds the fragment.
        currentFragment = todayFragment;
        // A restored fragment that is already attached needs no transaction.
        if (!todayFragment.isAdded()) {
            switchContent(currentFragment, todayFragment);
        }
    }

    private void setupWidgets() {
        statusLine = (ImageView) findViewById(R.id.statusLine);

        ViewGroup.LayoutParams lp = statusLine.getLayoutParams();
        // The indicator is one sixth of the width. On a 1080-pixel screen it is 180 wide.
        lp.width = screenWidth / 6;
        statusLine.setLayoutParams(lp);
        // A zero-length move with fill-after parks the indicator at 2/12 of the width. For 1080
        // pixels that is 180..360, centred at 270, which is the middle of the left tab half.
        TranslateAnimation animation = new TranslateAnimation(0, screenWidth * 2 / 12, 0F, 0F);
        animation.setFillAfter(true);
        animation.setDuration(0);
        statusLine.startAnimation(animation);

        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_record);
        // The tab is checked before the listener is attached, so this does not trigger a switch;
        // init_date already chose the first fragment.
        mRadioGroup.check(R.id.radio_record);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Animation animation = null;
                switch (checkedId) {
                    case R.id.radio_record:
                        if (null == todayFragment) {
                            todayFragment = new TodayPedometerFragment();
                        }
                        switchContent(currentFragment, todayFragment);
                        // The animation slides from the right-tab spot at 8/12 (720 of 1080,
                        // centred at 810) back to 2/12. It assumes the indicator was on the right
                        // tab.
                        animation = new TranslateAnimation(screenWidth * 8 / 12, screenWidth * 2 / 12, 0f, 0f);
                        break;

                    case R.id.radio_table:
                        if (null == historyFragment) {
                            historyFragment = new HistoryPedometerFragment();
                        }
                        switchContent(currentFragment, historyFragment);
                        animation = new TranslateAnimation(screenWidth * 2 / 12, screenWidth * 8 / 12, 0f, 0f);
                        break;
                }
                if (null != animation) {
                    animation.setFillAfter(true);
                    // A TranslateAnimation does not move the view's layout, so fill-after is what
                    // keeps the indicator at its end position.
                    animation.setDuration(150);
                    statusLine.startAnimation(animation);
                }

            }
        });
    }


    public void switchContent(Fragment from, Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction().setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // The check compares against currentFragment, not from; callers always pass
        // currentFragment as from.
        if (currentFragment != to) {
            currentFragment = to;
            // A fragment that is already added is shown rather than added again, so its views and
            // state survive tab switches.
            if (!to.isAdded()) {
                // 先判断是否被add过
                transaction.hide(from).add(R.id.fragment_container, to, to.getClass().getName()).commit();
                // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit();
                // 隐藏当前的fragment，显示下一个
            }
        } else {
            // support-v4 r7 的 removeFragment 在尚未 add 过任何 fragment 时会空指针，首次只 add
            if (currentFragment.isAdded()) {
                // If the same fragment is already attached, it is removed and added again, which
                // rebuilds it.
                transaction.remove(currentFragment);
            }
            // The tag is the class name, which init_date uses to find the fragment again.
            transaction.add(R.id.fragment_container, to, to.getClass().getName()).commit();
        }
    }

    @Override
    public int getUser_id() {
        // These accessors all read the private "androidClient" preferences. Missing keys give 0 or
        // an empty string.
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        return mySharedPreferences.getInt("user_id", 0);
    }

    @Override
    public String getPatient_id() {
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        return mySharedPreferences.getString("patient_id", "");
    }

    @Override
    public String getPhoneNumber() {
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        return mySharedPreferences.getString("phone_number", "");
    }

    @Override
    public String getUser_token() {
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        return mySharedPreferences.getString("token", "");
    }

    @Override
    public int getShoppingCarNum() {
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        return mySharedPreferences.getInt("shopping_car_num", 0);
    }

    @Override
    public void setShoppingCarNum(int num) {
        SharedPreferences mySharedPreferences = getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
        // commit writes synchronously; its boolean result is not checked.
        mySharedPreferences.edit().putInt("shopping_car_num", num).commit();
    }

    @Override
    public void go_to_login() {
        // Local tables are cleared first, then the stored credentials.
        UserDBHelper.delAll(PedometerActivity.this);
        DeviceDBHelper.delAllDevice(PedometerActivity.this);
        ClinicDBHelper.delAll(PedometerActivity.this);
        ExpertDBHelper.delAllExpert(PedometerActivity.this);
        CartInfoDBHelper.delAllCart(PedometerActivity.this);
        SharedPreferences mySharedPreferences = getCurrentActivity().getSharedPreferences("androidClient",
                Activity.MODE_PRIVATE);
        // user_id 0 and an empty token are what getUser_id and getUser_token return after logout.
        // Each value is committed in its own edit.
        mySharedPreferences.edit().putInt("user_id", 0).commit();
        mySharedPreferences.edit().putString("token", "").commit();
        mySharedPreferences.edit().putLong("check_in_time", 0).commit();
        setShoppingCarNum(0);
        // Chat logout is attempted only while connected. On success and on error alike the user
        // goes to MainActivity with "logout"=true, but only success resets the push alias.
        if (EMChatManager.getInstance().isConnected()) {
            EMChatManager.getInstance().logout(new EMCallBack() {

                @Override
                public void onSuccess() {
                    JPushInterface.setAlias(getCurrentActivity(), "nothing", null);
                    Intent intent = new Intent(PedometerActivity.this, MainActivity.class);
                    intent.putExtra("logout", true);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onProgress(int arg0, String arg1) {
                }

                @Override
                public void onError(int arg0, String arg1) {
                    Intent intent = new Intent(PedometerActivity.this, MainActivity.class);
                    intent.putExtra("logout", true);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            Intent intent = new Intent(PedometerActivity.this, MainActivity.class);
            intent.putExtra("logout", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public HttpState getHttpState() {
        // The map is static on BaseActivity and keyed by activity instance, so an entry stays
        // there until RemoveHttpState is called.
        return BaseActivity.stateMap.get(this);
    }

    @Override
    public void AddHttpState(HttpState state) {
        BaseActivity.stateMap.put(this, state);
    }

    @Override
    public void RemoveHttpState() {
        BaseActivity.stateMap.remove(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK replies to request code 3 are forwarded, to whichever fragments
            // exist. Other results stop after the superclass call.
            if (requestCode == 3) {
                if (todayFragment != null) {
                    todayFragment.onActivityResult(requestCode, resultCode, data);
                }
                if (historyFragment != null) {
                    historyFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
