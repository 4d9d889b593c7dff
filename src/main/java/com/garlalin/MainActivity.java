/*
 * Runs the app's main tabbed screen and the background work tied to it. onCreate reads the launch
 * extras, registers two ordered chat broadcast receivers, loads the cached profile, requests the
 * patient package and monitor data, builds five navigation tabs and fetches the mall address.
 * Every onResume runs a set of jobs that are each limited to once a day: check-in, version check,
 * ad sync, module config and pedometer upload. Each job compares a timestamp in the
 * "androidClient" shared preferences with the start of today from DateUtil. Each request is an
 * anonymous HttpTask whose onEnd accepts only "success" == 0 and writes the parsed result into a
 * DBHelper table or a preference.
 */
package com.garlalin;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.activity.AdvertActivity;
import com.garlalin.activity.ChatActivity;
import com.garlalin.activity.LoginWellcomeActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.bean.AdvertInfo;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.ImageInfo;
import com.garlalin.bean.ModuleInfo;
import com.garlalin.bean.MonitorInfo;
import com.garlalin.bean.PatientPackageInfo;
import com.garlalin.bean.PedometerUserProfileInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.AdvertDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.CustomTypeDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.PedometerUserDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.CommunityFragment;
import com.garlalin.fragment.HealthCenterFragment;
import com.garlalin.fragment.KnowledgeCircleFragment;
import com.garlalin.fragment.MallMainFragment;
import com.garlalin.fragment.MyDoctorFragment;
import com.garlalin.fragment.MyFragment;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.ApplicationUpgradeHelper;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.FileService;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.tool.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FrameActivity {

    /**
     * Kept in a field so that onDestroy can unregister the same instance that initUnreadMsg
     * registered.
     */
    private NewMessageBroadcastReceiver msgReceiver;
    /**
     * Starts as the local database copy loaded in onCreate. It is replaced by the server copy in
     * loadPatientPackageInfo or loadUserProfile, and loadPatientPackageInfo reads its chat account
     * fields to decide whether to load recent messages.
     */
    private UserProfileInfo userInfo;
    /**
     * Set once from the "isLogin" launch extra, with false when the extra is absent. It can also
     * be changed through setIsLogin.
     */
    public boolean isLogin = false;

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab index handed to commit in initNavigation; it is 0 when the launcher sent no
        // "init_tag" extra.
        int initTag = getIntent().getIntExtra("init_tag", 0);
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        // Resets the shared DirectAccessManagerImpl singleton on every creation. onResume later
        // asks the same singleton isRefreshMain and isTourists.
        DirectAccessManagerImpl.getInstance().clear();
        initJpushStytle();
        // Reads the cached profile for the current patient, so userInfo has a value before any
        // network reply arrives.
        userInfo = UserDBHelper.getUser(getPatient_id(), this);
        // The receivers registered here are removed only in onDestroy, so they stay active while
        // the activity is paused or stopped.
        initUnreadMsg();
        loadPatientPackageInfo();
        // All tabs are added before commit runs, so initTag can select any of the five.
        initNavigation(initTag);
        getMonitor();
        // Also called by checksofteWareUpdated, so the mall address is requested both at creation
        // and during the daily check.
        loadMallMainUrl();
    }

    private void initJpushStytle() {
        // Builds the look used for push notifications: launcher icon, removal when tapped, and
        // sound, vibration and lights together.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL ; //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
        // The style is registered under builder id 101 and applies only to pushes that ask for
        // that builder id.
        JPushInterface.setPushNotificationBuilder(101, builder);
    }

    private void initUnreadMsg() {
        //注册一个接收消息的BroadcastReceiver
        msgReceiver = new NewMessageBroadcastReceiver();
        // The new-message broadcast is ordered. Priority 3 lets this receiver run early enough
        // that its abortBroadcast call can stop it reaching receivers of lower priority.
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        // The command-message broadcast uses the same priority, so cmdMessageReceiver can consume
        // it the same way.
        IntentFilter cmdMessageIntentFilter = new IntentFilter(
                EMChatManager.getInstance().getCmdMessageBroadcastAction());
        cmdMessageIntentFilter.setPriority(3);
        registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);

        // Called last, after both receivers are in place, to mark the chat SDK's app setup as
        // complete.
        EMChat.getInstance().setAppInited();
    }

    /**
     * 显示欢迎页面，每个自然日显示一次
     */
    private void startWellcome() {
        // Millisecond timestamp for the start of today, used as the daily limit.
        long morning_time = DateUtil.getTimesmorningInMillis();
        // The stored value defaults to 0, so a device that has never checked in always sends the
        // request.
        long check_in_time = getSharedPreferences("androidClient", MODE_PRIVATE).getLong("check_in_time", 0);
        // Example: a last check-in at 21:00 yesterday is below today's 00:00 mark, so the request
        // goes out; a second resume later today finds the new stamp above the mark and skips it.
        if (check_in_time < morning_time) {
            HttpTask httpTask = new HttpTask(this) {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if (null != httpResult && null != httpResult.getJsonObject()) {
                        JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                        int success = jSONObjectProxy.getIntOrNull("success");
                        if (success == 0) {
                            // The stamp is written only on success, so a failed or rejected
                            // check-in is retried on the next resume.
                            getSharedPreferences("androidClient", MODE_PRIVATE).edit().putLong("check_in_time", System.currentTimeMillis()).commit();
                            JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                            if (data != null) {
                                int points = data.getIntOrNull("points");
                                int duration = data.getIntOrNull("duration");
                                // The welcome screen opens only when the server awarded points;
                                // both points and duration go to it as extras.
                                if (points > 0) {
                                    Intent intent = new Intent(MainActivity.this, LoginWellcomeActivity.class);
                                    intent.putExtra("points", points);
                                    intent.putExtra("duration", duration);
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                }

                @Override
                public void onError(HttpError httpError) {
                }

                @Override
                public void onProgress(int progress, int max) {
                }

            };
            HttpSetting httpSetting = new HttpSetting();
            // Check-in request; the response must carry success 0 and an optional data object
            // holding points and duration.
            httpSetting.setFunctionId("myself/checkin");
            httpSetting.setUrl("https://work.health-app.example/api/v4/");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

    /**
     * Initialize the navigation.
     */
    private void initNavigation(int initTag) {
        // Tag strings paired with each fragment in setNavigation. They identify the fragments and
        // do not follow the tab titles.
        String FRAG_HISTORY = "history_frag";
        String FRAG_EXAMINATION = "examination_frag";
        String FRAG_INFORM = "inform_frag";
        String FRAG_HOME = "home_frag";
        String FRAG_KNOWLEDGE = "knowledge_circle_frag";


        // fragment
        Fragment fragmentMine = new MyFragment();
        Fragment fragmentMall = new MallMainFragment();
        Fragment fragmentHealth = new HealthCenterFragment();
        Fragment fragmentMyDoctors = new MyDoctorFragment();
        Fragment fragmentKnowledgeCircle = new KnowledgeCircleFragment();

        // Tabs are added in this order, so initTag indexes into it. The needback flag is true only
        // for the knowledge-circle and shopping tabs, and no tab starts highlighted.
        setNavigation(R.string.my_doctor, R.drawable.main_navigation_home_n, R.drawable.main_navigation_home_h, fragmentMyDoctors, FRAG_HOME, false, false);
        setNavigation(R.string.knowledge_circle, R.drawable.main_navigation_my_comm_n, R.drawable.main_navigation_my_comm_h, fragmentKnowledgeCircle, FRAG_KNOWLEDGE, true, false);
        // Both icon arguments are the highlighted image, so this tab shows the same image whether
        // it is selected or not.
        setNavigation(R.string.health_center, R.drawable.main_navigation_consultation_h, R.drawable.main_navigation_consultation_h, fragmentHealth, FRAG_EXAMINATION, false, false);
        setNavigation(R.string.shopping, R.drawable.main_navigation_shopping_n, R.drawable.main_navigation_shopping_h, fragmentMall, FRAG_INFORM, true, false);
        setNavigation(R.string.personal_center, R.drawable.main_navigation_my_n, R.drawable.main_navigation_my_h, fragmentMine, FRAG_HISTORY, false, false);

        // commit the navigation.
        commit(initTag);

    }

    /**
     * Packs the title text and the two icons into a ButtonStyle, and the fragment, tag and flags
     * into a ButtonAction. It then hands both to addTab from FrameActivity.
     */
    private void setNavigation(int titleId, int imageId, int h_imageId, Fragment fragmentp, String fragmentTagp, boolean needbackp, boolean highlightp) {
        ButtonStyle buttonStyle = new ButtonStyle(getString(titleId), imageId, h_imageId);
        ButtonAction buttonAction = new ButtonAction(fragmentp, fragmentTagp, needbackp, highlightp);
        addTab(buttonStyle, buttonAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared manager asks for a main refresh, a fresh MainActivity is started and
        // this one finishes. The remaining resume steps still run on this instance.
        if (DirectAccessManagerImpl.getInstance().isRefreshMain()) {
            Intent mIntent = new Intent(getCurrentActivity(), MainActivity.class);
            startActivity(mIntent);
            finish();
        }
        // Paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
        //是否需要升级
        checkUpdated();
        // Guest users never trigger the daily check-in or its welcome screen.
        boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity());
        if (!isTourists) {
            startWellcome();
        }
        updateUnreadLabel();
        updateMeasureValue();
        checkInitPedometerTarget();
        uploadPedometerData();
        // Paired chat SDK lifecycle call; it runs on every resume after the unread label and the
        // data jobs.
        EMChatManager.getInstance().activityResumed();
        popUpAd();
    }

    /**
     * 广告弹窗，每半小时弹一次
     */
    private void popUpAd() {
        // Does nothing unless something else set ad_popup_flag. The flag is cleared at the end
        // whether or not an ad was shown, so each time it is set it allows at most one check.
        Boolean popUp = getSharedPreferences("androidClient", MODE_PRIVATE).getBoolean("ad_popup_flag", false);
        if (popUp) {

            long ad_time = getSharedPreferences("androidClient", MODE_PRIVATE).getLong("ad_time", 0);
            long time = System.currentTimeMillis() - ad_time;
            // Elapsed milliseconds are converted to whole minutes. Example: 1,900,000 ms gives
            // 1900 s and then 31 min, which is 30 or more, so the ad is considered. With ad_time
            // missing, the default 0 makes the elapsed time huge.
            if (((time / 1000) / 60) >= 30) {
                AdvertInfo info = new AdvertInfo();
                info.setType("cycle_splash_ad");
                info.setPatient_id(getPatient_id());
                // The ad screen opens only when this patient has stored "cycle_splash_ad" records.
                List<AdvertInfo> infos = AdvertDBHelper.query(this, info);
                if (infos != null && infos.size() > 0) {
                    Intent intent = new Intent(getCurrentActivity(), AdvertActivity.class);
                    startActivity(intent);
                }
            }
            getSharedPreferences("androidClient", MODE_PRIVATE).edit().putBoolean("ad_popup_flag", false).commit();
        }
    }

    /**
     * android 版本升级
     */
    private void checkUpdated() {

        // The stamp is written by checksofteWareUpdated after a successful version check. It gates
        // both the ad refresh and the daily block below.
        long software_update = getSharedPreferences("androidClient", MODE_PRIVATE).getLong("software_update", 0);

        long morning_time = DateUtil.getTimesmorningInMillis();

        // ID of the user the ad list was last synced for, written by getAdvert after a successful
        // sync.
        int last_update_user_id = getSharedPreferences("androidClient", MODE_PRIVATE).getInt("ad_update_user_id", 0);
        // For the same user, ads refresh only while today's version check has not yet succeeded.
        // After a user switch, ads always refresh, whatever the time.
        if (last_update_user_id == getUser_id()) {
            if (software_update < morning_time) {
                //没有数据或者本日没有跟新过
                getAdvert();
            }
        } else if (last_update_user_id != getUser_id()) {

            getAdvert();
        }

        // A stored force flag bypasses the daily limit, so the block below runs on every resume
        // while the flag stays true.
        boolean is_force_update = getSharedPreferences("androidClient", MODE_PRIVATE).getBoolean("is_force_software_update", false);
        if (software_update < morning_time || is_force_update) {
            // Order of the daily block: reset the diet values, check the version (which also
            // writes software_update), then request the module config.
            clearDietCache();
            checksofteWareUpdated();
            updateModule();
        }

    }

    /**
     * Requests the module list and passes it to CustomTypeDBHelper.insertCustomType. A missing or
     * empty list leaves the stored modules untouched.
     */
    private void updateModule() {

        HttpTask updateModuleTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                    if (success == 0) {
                        if (data != null && data.length() > 0) {
                            Gson gson = new Gson();
                            // Gson turns the data array into ModuleInfo objects through the
                            // TypeToken, which carries the generic list type at run time.
                            List<ModuleInfo> moduleInfoList = gson.fromJson(data.toString(),
                                    new TypeToken<List<ModuleInfo>>() {
                                    }.getType());
                            CustomTypeDBHelper.insertCustomType(getCurrentActivity(), moduleInfoList);
                        }
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows a toast; all other failures pass silently.
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };
        // Runs without a progress bar because it is a background refresh during resume.
        updateModuleTask.setShow_progressbar(false);
        HttpSetting moduleSetting = new HttpSetting();
        moduleSetting.setFunctionId("config/statistics");
        moduleSetting.setUrl("https://login.health-app.example/");
        moduleSetting.setType(ConstHttpProp.TYPE_JSON);
        moduleSetting.setHttp_type(1);
        updateModuleTask.executes(moduleSetting);

    }

    /**
     * Resets the cached daily diet numbers to 0 and the recommendation text to null, so the diet
     * screens start the new day empty.
     */
    private void clearDietCache() {
        getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("standard_calory", 0).commit();
        getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("actual_intake_calory", 0).commit();
        getSharedPreferences("androidClient", MODE_PRIVATE).edit().putString("dietary_recommendations", null).commit();
        getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("written_user_info", 0).commit();
    }

    /**
     * Syncs the locally stored ads with the server list, deleting the cached images of ads the
     * server no longer returns.
     */
    private void getAdvert() {
        HttpTask advertTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {

                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                    if (success == 0) {
                        // Goes on only when the data array is not empty by StringUtils' test. A
                        // response without an array changes nothing, not even ad_update_user_id.
                        if (!StringUtils.isEmpty(data)) {
                            Gson gson = new Gson();
                            List<AdvertInfo> newInfos = gson.fromJson(data.toString(),
                                    new TypeToken<List<AdvertInfo>>() {
                                    }.getType());

                            // The ads stored earlier for the current user, compared with the new
                            // list below.
                            List<AdvertInfo> oldInfos = AdvertDBHelper.queryUserInfos(MainActivity.this.getCurrentActivity(), MainActivity.this.getUser_id());

                            if (newInfos != null && newInfos.size() > 0) {
                                // removeAll matches entries through AdvertInfo.equals. What
                                // remains are ads that have been withdrawn. Example: stored {A, B}
                                // and server {B, C} leave {A}, so only A's image file is deleted.
                                oldInfos.removeAll(newInfos);
                                if (oldInfos.size() > 0) {
                                    for (AdvertInfo oldInfo : oldInfos) {
                                        ImageInfo image = new ImageInfo(oldInfo.getImage_url());
                                        image.setType(-1);
                                        // The file path is the external image directory resolved
                                        // for this ImageInfo, plus a slash and the image name.
                                        String imageDir = FileService
                                                .getExternalImageDirectory(
                                                        image).getPath()
                                                + "/"
                                                + image.getName();
                                        FileService.deleteSubFile(imageDir);
                                    }
                                }

                                for (int i = 0; i < newInfos.size(); i++) {
                                    // Each new ad is tagged with the current patient before
                                    // insertion, matching the patient filter that popUpAd queries
                                    // with.
                                    newInfos.get(i).setPatient_id(getPatient_id());
                                }

                                AdvertDBHelper.insert(newInfos, MainActivity.this.getCurrentActivity());
                            } else if (newInfos != null && newInfos.size() == 0) {
                                for (AdvertInfo oldInfo : oldInfos) {
                                    ImageInfo image = new ImageInfo(oldInfo.getImage_url());
                                    image.setType(-1);
                                    String imageDir = FileService
                                            .getExternalImageDirectory(
                                                    image).getPath()
                                            + "/" + image.getName();
                                    FileService.deleteSubFile(imageDir);
                                }
                                AdvertDBHelper.deleteAll(MainActivity.this.getCurrentActivity());
                            }
                            // Records the user the list was synced for, which stops checkUpdated
                            // from forcing another refresh after a user switch.
                            MainActivity.this.getSharedPreferences("androidClient", MODE_PRIVATE).edit().putInt("ad_update_user_id", MainActivity.this.getUser_id()).commit();
                        }
                    }

                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null
                        && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };
        advertTask.setShow_progressbar(false);
        HttpSetting advertSettings = new HttpSetting();
        // Ad list request; no http_type is set here, unlike the check-in and upload requests.
        advertSettings.setFunctionId("ads/new");
        advertSettings.setUrl("https://work.health-app.example/api/v4/");
        advertSettings.setType(ConstHttpProp.TYPE_JSON);
        advertTask.executes(advertSettings);
    }

    @Override
    protected void onPause() {
        // The push library's pause hook runs before the framework's onPause.
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered. Each call has its own try
        // block, so a failure on the first still lets the second run.
        try {
            unregisterReceiver(msgReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cmdMessageReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 如果用户没有运动步数目标，设置一个默认值
     */
    private void checkInitPedometerTarget() {
        // The step target is kept per patient under a key ending in the patient ID, as a string;
        // "0" means no target has been set yet.
        String target_step = getSharedPreferences("androidClient", MODE_PRIVATE).getString("pedometer_target_step" + getPatient_id(), "0");
        if ("0".equals(target_step)) {
            // The default target of 6000 is written to the preferences and, when today's pedometer
            // record exists, to that record too.
            getSharedPreferences("androidClient", MODE_PRIVATE).edit().putString("pedometer_target_step" + getPatient_id(), "6000").commit();
            PedometerUserProfileInfo info = PedometerUserDBHelper.getUserCurrentDayRecord(getPatient_id(), this);
            if (info != null) {
                info.setTarget_footsteps("6000");
                PedometerUserDBHelper.updateUser(info, getCurrentActivity());
            }
        }
    }

    /**
     * 上传步数数据
     */
    private void uploadPedometerData() {
        // Once a day, steps not yet uploaded are sent; the stamp is kept per patient.
        long morning_time = DateUtil.getTimesmorningInMillis();
        long check_pedometer_is_upload = getSharedPreferences("androidClient", MODE_PRIVATE).getLong("check_pedometer_is_upload" + getPatient_id(), 0);

        if (check_pedometer_is_upload < morning_time) {
            // Declared final so the onEnd callback can delete exactly the records that were sent.
            // The query uses today's start as its time bound.
            final List<PedometerUserProfileInfo> infos = PedometerUserDBHelper.getAllNoUpload(this.getPatient_id(), this.getCurrentActivity(), DateUtil.getTimesmorningInMillis());
            if (infos != null && infos.size() > 0) {
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                for (PedometerUserProfileInfo info : infos) {
                    JSONObject obj1 = new JSONObject();
                    try {
                        // sport_date is in milliseconds and the server gets seconds. Example:
                        // 1,700,000,000,123 ms becomes 1,700,000,000 after integer division by
                        // 1000.
                        obj1.put("timestamp", info.getSport_date() / 1000);
                        obj1.put("steps", info.getCurrent_setp());
                        obj1.put("calories", info.getCalories());
                        obj1.put("distance", info.getDistance());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(obj1);
                }
                try {
                    // The request body has the form {"step_records": [ {timestamp, steps,
                    // calories, distance}, ... ]}.
                    obj.put("step_records", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpTask uploadTask = new HttpTask(this) {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd(HttpResult httpResult) {

                        if (null != httpResult && null != httpResult.getJsonObject()) {
                            JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                            int success = jSONObjectProxy.getIntOrNull("success");
                            if (success == 0) {

                                // On success the daily stamp is written and the uploaded rows are
                                // deleted, so they are not sent again. On failure both stay, and
                                // the next resume retries.
                                getSharedPreferences("androidClient", MODE_PRIVATE).edit().putLong("check_pedometer_is_upload" + getPatient_id(), System.currentTimeMillis()).commit();
                                PedometerUserDBHelper.deleteList(infos, getCurrentActivity());
                            }
                        }

                    }

                    @Override
                    public void onError(HttpError httpError) {

                    }

                    @Override
                    public void onProgress(int progress, int max) {

                    }
                };
                HttpSetting uploadSetting = new HttpSetting();
                // The JSON text is attached as the request parameters of the step-records call.
                uploadSetting.setJsonParams(obj.toString());
                uploadSetting.setFunctionId("myself/step_records");
                uploadSetting.setUrl("https://work.health-app.example/api/v4/");
                uploadSetting.setType(ConstHttpProp.TYPE_JSON);
                uploadSetting.setHttp_type(2);
                uploadTask.executes(uploadSetting);
            }


        }
    }

    /**
     * Runs once a day from checkUpdated. It refreshes the mall address and asks the server for the
     * latest Android version.
     */
    private void checksofteWareUpdated() {

        loadMallMainUrl();

        HttpTask yourtask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        // The stamp is written on success before the data is read, so an empty
                        // data object still counts as today's check.
                        getSharedPreferences("androidClient", MODE_PRIVATE).edit().putLong("software_update", System.currentTimeMillis()).commit();
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (data != null) {
                            String newVersion = data.getStringOrNull("version");
                            String url = data.getStringOrNull("url");
                            String changelog = data.getStringOrNull("changelog");
                            Integer force_int = data.getIntOrNull("is_force");
                            boolean is_force = false;
                            // A force upgrade applies only when is_force is exactly 1; a missing
                            // value or any other number means an optional upgrade.
                            if (force_int != null && 1 == force_int) {
                                is_force = true;
                            }

                            String oldVersion = SystemUtil.getSoftwareVersionName(MainActivity.this);
                            // The installed version name and the server's version, URL, changelog
                            // and force flag all go to ApplicationUpgradeHelper, which decides
                            // whether to upgrade.
                            ApplicationUpgradeHelper.tryUpgrade(MainActivity.this, newVersion, oldVersion, url, changelog, is_force);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {

            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };
        yourtask.setShow_progressbar(false);
        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("/version?platform=android");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        yourtask.executes(yoursetting);
    }

    /**
     * Public so that it can also run when an "unbind_doctor" command arrives, and it runs at
     * creation. It refreshes the profile, clinic and doctors in one request.
     */
    public void loadPatientPackageInfo() {

        HttpTask yourtask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // The data object is parsed into a PatientPackageInfo that holds the
                            // user profile, the clinic and a list of doctors.
                            PatientPackageInfo info = gson.fromJson(data.toString(),
                                    new TypeToken<PatientPackageInfo>() {
                                    }.getType());
                            if (info != null) {
                                if (info.getMyself() != null) {
                                    // The server profile replaces userInfo. The push alias becomes
                                    // "patient_" followed by the patient ID, so pushes can target
                                    // this patient.
                                    userInfo = info.getMyself();
                                    if (null != userInfo.getPatient_id()) {
                                        JPushInterface.setAlias(MainActivity.this, "patient_" + userInfo.getPatient_id(), null);
                                    }
                                    UserDBHelper.insertUser(info.getMyself(), getCurrentActivity());
                                }
                                if (info.getClinic() != null) {
                                    // The clinic is tagged with the current patient before
                                    // storage, as in loatClinicInfo.
                                    info.getClinic().setPatient_id(getPatient_id());
                                    ClinicDBHelper.insertClinic(info.getClinic(), getCurrentActivity());
                                }
                                // Doctors are inserted or updated for this patient; an empty or
                                // missing list leaves the stored doctors as they are.
                                if (info.getDoctors() != null && info.getDoctors().size() > 0) {
                                    ExpertDBHelper.insertOrUpdateExpert(info.getDoctors(), getPatient_id(), getCurrentActivity());
                                }
                                // 只有已有环信账号和密码时才加载最近消息
                                if (userInfo.getEasemob_account() != null && !userInfo.getEasemob_account().trim().equals("") && userInfo.getEasemob_password() != null && !userInfo.getEasemob_password().trim().equals("")) {
                                    // userInfo here is either the server profile stored above or
                                    // the local copy from onCreate when the package had no
                                    // profile. Recent messages load only when both chat
                                    // credentials are non-blank.
                                    loadLastMessageInfo();
                                }
                            }
                        }
                    } else {
                        // When success is not 0, the server's message text is shown as a toast.
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onError(HttpError err) {

            }
        };

        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("myself/packed_info");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        yourtask.executes(yoursetting);
    }

    /**
     * Runs when an "update_profile" command arrives. The parsed profile is stored and then read
     * back from the database, so userInfo ends up as the stored form for the current patient.
     */
    private void loadUserProfile() {
        HttpTask yourtask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            userInfo = gson.fromJson(data.toString(),
                                    new TypeToken<UserProfileInfo>() {
                                    }.getType());
                            if (userInfo != null) {
                                UserDBHelper.insertUser(userInfo, MainActivity.this);
                                userInfo = UserDBHelper.getUser(getPatient_id(), MainActivity.this);
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onError(HttpError err) {

            }
        };

        yourtask.setShow_progressbar(false);
        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("myself");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        yourtask.executes(yoursetting);
    }

    /**
     * Runs when an "update_doctors" command arrives. Doctors are upserted for the patient, and
     * recent messages are reloaded only when the list is not empty.
     */
    private void loatDoctorList() {
        HttpTask yourtask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            List<ExpertInfo> expertList = gson.fromJson(data.toString(),
                                    new TypeToken<List<ExpertInfo>>() {
                                    }.getType());
                            if (expertList != null && expertList.size() > 0) {
                                ExpertDBHelper.insertOrUpdateExpert(expertList, getPatient_id(), MainActivity.this);
                                loadLastMessageInfo();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // when the error encode is 101 and there is no description ,it
                // means NETWORK lost.
                if (null != httpError && 101 == httpError.getErrorCode() && "".equals(httpError.getMessage())) {
                    Toast.makeText(getApplicationContext(), "没有网络",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };

        yourtask.setShow_progressbar(false);

        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("/doctors/consultlist");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        yourtask.executes(yoursetting);
    }

    /**
     * Runs when an "update_clinic" command arrives. The clinic is tagged with the current patient
     * and stored; a missing data object changes nothing.
     */
    private void loatClinicInfo() {
        HttpTask yourtask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            ClinicInfo clinic = gson.fromJson(data.toString(),
                                    new TypeToken<ClinicInfo>() {
                                    }.getType());
                            if (clinic != null) {
                                clinic.setPatient_id(getPatient_id());
                                ClinicDBHelper.insertClinic(clinic, getCurrentActivity());
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                // when the error encode is 101 and there is no description ,it
                // means NETWORK lost.
                if (null != httpError && 101 == httpError.getErrorCode() && "".equals(httpError.getMessage())) {
                    Toast.makeText(getApplicationContext(), "没有网络",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgress(int progress, int max) {

            }
        };

        yourtask.setShow_progressbar(false);

        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("/clinic");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        yourtask.executes(yoursetting);
    }


    /**
     * /wellness/devices_and_records
     */
    private void getMonitor() {
        // Fetches the wellness devices and records. MonitorInfo.tolist turns the array into
        // objects, which are stored for the current patient; an empty array stores nothing.
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {

                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null && data.length() > 0) {
                            ArrayList<MonitorInfo> infos = MonitorInfo.tolist(
                                    data);
                            MonitorDBHelper.insertMonitor(getCurrentActivity().getPatient_id(), infos,
                                    getCurrentActivity());
                        }
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {

            }

            @Override
            public void onProgress(int i, int i1) {

            }
        };
        httpTask.setShow_progressbar(false);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("wellness/devices_and_records");
        httpSetting.setUrl("https://work.health-app.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Fetches the mall address into the "mall_url" preference. A missing or blank value leaves the
     * stored address unchanged.
     */
    private void loadMallMainUrl() {
        HttpTask yourtask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        if (data != null) {
                            String mall_url = data.getStringOrNull("mall_url");
                            if (mall_url != null && !"".equals(mall_url.trim())) {
                                getSharedPreferences("androidClient", MODE_PRIVATE).edit().putString("mall_url", mall_url).commit();
                            }

                        }
                    }
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onError(HttpError err) {

            }
        };

        yourtask.setShow_progressbar(false);
        HttpSetting yoursetting = new HttpSetting();
        yoursetting.setFunctionId("/myself/mall_url");
        yoursetting.setUrl("https://work.health-app.example/api/v4/");
        yoursetting.setType(ConstHttpProp.TYPE_JSON);
        // This request uses the only-cache mode from ConstHttpProp instead of the default.
        yoursetting.setCacheMode(ConstHttpProp.CACHE_MODE_ONLY_CACHE);
        yourtask.executes(yoursetting);
    }


    /**
     * new message broadcast receiver
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Decides whether this screen should consume an incoming chat message. It does so when no
         * ChatActivity exists, or when the open chat's expert account differs from the message's
         * target (group chat) or sender (single chat). Example: the chat with expert X is open and
         * a message comes from Y, so it is aborted here and counted as unread. A message from X
         * passes on.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 发消息的人的username(userid)
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");

            // Looks the message up by its ID in the chat manager, so its chat type and target can
            // be checked.
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (ChatActivity.activityInstance == null || (message.getChatType() == EMMessage.ChatType.GroupChat ?
                    (!message.getTo().equals(ChatActivity.activityInstance.getExpert().getEasemob_account()))
                    : !from.equals(ChatActivity.activityInstance.getExpert().getEasemob_account()))) {
                // Stops the ordered broadcast so receivers with lower priority do not see the
                // message, then updates the unread label and this sender's count.
                abortBroadcast();

                updateUnreadLabel();
                updateUnreadMsgCount(from);
            }
        }
    }

    /**
     * Consumes every command message and dispatches on its action string. Each action either
     * reloads one kind of data from the server or refreshes an open chat.
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Always aborts first, so no lower-priority receiver handles command messages, even
            // those with an unknown or null action.
            abortBroadcast();

            Log.d("cmdMessageReceiver", "收到透传消息");

            EMMessage message = intent.getParcelableExtra("message");
            //获取消息body
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String action = cmdMsgBody.action;
            if (action != null) {
                if ("update_doctors".equals(action)) {
                    loatDoctorList();
                } else if ("update_clinic".equals(action)) {
                    loatClinicInfo();
                } else if ("update_profile".equals(action)) {
                    loadUserProfile();
                } else if ("unbind_doctor".equals(action)) {
                    //如果解除绑定，直接删除本地诊所信息
                    ClinicDBHelper.delAll(getCurrentActivity());
                    loadPatientPackageInfo();
                } else if ("session_end".equals(action) || "end_session".equals(action)) {
                    // Both session-end spellings refresh the chat screen, but only when it is the
                    // application's current activity.
                    if (GarlalinApplication.getInstance().getCurrentActivity() instanceof ChatActivity)
                        ((ChatActivity) GarlalinApplication.getInstance().getCurrentActivity()).refresh();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the mall fragment when it is showing. Its return value is ignored, and
        // the framework's handling always runs afterwards.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof MallMainFragment) {
            ((MallMainFragment) currentFragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only when the current fragment is a CommunityFragment,
        // after the framework has handled them.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CommunityFragment) {
            ((CommunityFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }
}
