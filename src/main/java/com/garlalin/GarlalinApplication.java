/*
 * Application that starts push, analytics, crash handling and the Easemob chat SDK once per
 * process, and tracks whether the app is in the foreground by counting started activities. The
 * chat SDK setup runs only in the process named after the package, and this class registers its
 * connection, notification-text and notification-click callbacks. Those callbacks reach the UI
 * only through an ActivityHandlerInterface set with setAhi, so they do nothing visible until a
 * handler is registered. A static instance gives other code access to the Application once
 * onCreate has run.
 */
package com.garlalin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.MyDoctorFragment;
import com.garlalin.log.Log;
import com.garlalin.tool.BadgeUtil;
import com.garlalin.tool.CrashHandler;
import com.garlalin.tool.DeviceUuidTool;

import java.util.Iterator;
import java.util.List;

public class GarlalinApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Handler for the current screen, supplied from outside through setAhi. It stays null until
     * then, so getCurrentActivity returns null and the connection callbacks return early.
     */
    private ActivityHandlerInterface ahi;

    /**
     * Assigned in onCreate before any SDK initialisation, so the initialisers and the static
     * getInstance see a non-null value from then on.
     */
    private static GarlalinApplication instance;

    // Activity计数器
    private int activityAcount = 0;

    // 前台/后台状态标志
    private boolean isForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // On API level 10 and lower, loading AsyncTask here makes its class initialise on the main
        // thread, which ties its internal handler to the main looper before any background thread
        // uses it.
        if (Build.VERSION.SDK_INT <= 10) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
        // This assignment must come before the calls below, because they receive instance rather
        // than this.
        instance = this;

        // 初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // 初始化DeviceUuidTool
        new DeviceUuidTool(instance);

        // 初始化CrashHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(instance);

        // 初始化环信IM即时通讯
        onEMInit();

        // Registering this object enables onActivityStarted and onActivityStopped, which keep
        // activityAcount and isForeground up to date.
        registerActivityLifecycleCallbacks(this);

        /**
         * 极光统计相关
         */
        JAnalyticsInterface.init(this);
        //这个接口用来打开debug模式,这样可以看到上报数据的日志log。
        JAnalyticsInterface.setDebugMode(true);
    }

    /**
     * Configures the chat SDK once and registers its listeners. Every UI action in these listeners
     * is posted with runOnUiThread of the current activity, so each listener first needs a
     * registered handler.
     */
    public void onEMInit() {
        int pid = android.os.Process.myPid();
        // getAppName returns null when no running process matches this pid, and the check below
        // treats that the same as a secondary process.
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回

        if (processAppName == null || !processAppName.equalsIgnoreCase("com.garlalin")) {
            return;
        }

        // 初始化环信SDK
        EMChat.getInstance().init(instance);
        EMChat.getInstance().setDebugMode(false); // set debug mode in development
        // and do not call it in
        // production environment
        // 添加连接监听
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onDisconnected(final int error) {
                // With no registered handler or no current activity there is nothing to show, so
                // the disconnect is dropped.
                Activity activity = getCurrentActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The error code picks the reaction. -1023 and -1014 send the user to
                        // login, the latter after a toast. -1001 and -1003 only show a toast, and
                        // any other code is ignored.
                        if (error == -1023) {
                            // 帐号已经被移除
                            getAhi().go_to_login();
                        } else if (error == -1014) {
                            // 帐号在其他设备登录
                            // 需要再次登录
                            Log.i("main", "当前账号已在别处登录");
                            Toast.makeText(getCurrentActivity(), "当前账号已在别处登录", Toast.LENGTH_SHORT).show();
                            getAhi().go_to_login();
                        } else {
                            if (error == -1001) {
                                Toast.makeText(getCurrentActivity(), "当前网络不可用，请打开网络后重试！", Toast.LENGTH_SHORT).show();
                            } else if (error == -1003) {
                                Toast.makeText(getCurrentActivity(), "无法连接到服务器", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onConnected() {
                // Every successful connection writes a value into the androidClient preferences
                // before any UI work, even when no activity is available.
                getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("onnection", 2).commit();

                Activity activity = getCurrentActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // 设置获取到消息通知
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // 设置收到消息是否有通知栏提示
        options.setShowNotificationInBackgroud(true);

        // The SDK asks these callbacks for notification text. Each call also refreshes the
        // launcher badge from the total unread count, resetting the badge when the count is zero.
        options.setNotifyText(new OnMessageNotifyListener() {
            // 更新应用的Badge
            @Override
            public String onNewMessageNotify(EMMessage message) {
                int unreadMsgCount = EMChatManager.getInstance().getUnreadMsgsCount();
                if (unreadMsgCount > 0) {
                    BadgeUtil.setBadgeCount(GarlalinApplication.getInstance().getApplicationContext(), unreadMsgCount);
                } else {
                    BadgeUtil.resetBadgeCount(GarlalinApplication.getInstance().getApplicationContext());
                }
                // The sender is matched against the stored experts of the patient id kept in
                // preferences. With a match, the text is that expert's name followed by 发来了一条消息;
                // with no match or no stored experts, the default 医生 is used. If two experts share
                // the sender's account, the later one in the list wins, because the loop does not
                // stop at a match.
                String patient_id = getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", "");
                List<ExpertInfo> experts = ExpertDBHelper.getExpertList(patient_id, instance);
                String doctor_name = "医生";
                if (experts != null && experts.size() > 0) {
                    for (ExpertInfo e : experts) {
                        if (message.getFrom().equals(e.getEasemob_account())) {
                            doctor_name = e.getName();
                        }
                    }
                }
                return doctor_name + "发来了一条消息";
            }

            // 更新应用的Badge
            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messagesNum) {
                // Used for a summary of several messages. For example, 2 senders and 5 messages
                // produce 2个医生，发来了5条消息.
                int unreadMsgCount = EMChatManager.getInstance().getUnreadMsgsCount();
                if (unreadMsgCount > 0) {
                    BadgeUtil.setBadgeCount(GarlalinApplication.getInstance().getApplicationContext(), unreadMsgCount);
                } else {
                    BadgeUtil.resetBadgeCount(GarlalinApplication.getInstance().getApplicationContext());
                }
                // 多个联系人
                return fromUsersNum + "个医生，发来了" + messagesNum + "条消息";
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return "医云健康 新消息提醒";
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                return 0;
            }

        });

        // 设置点击事件
        options.setOnNotificationClickListener(new OnNotificationClickListener() {
            @Override
            public Intent onNotificationClick(EMMessage message) {
                // Only one-to-one chat messages open MainActivity; for any other chat type the
                // returned intent is null.
                Intent intent = null;
                // 根据类型回传不同的类型，可以定义跳转事件的回传数据的规则达到不同的效果
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 聊天消息
                    // 跳转到主界面
                    intent = new Intent(instance, MainActivity.class);
                } else { // 群聊消息
                }
                return intent;
            }
        });
    }

    public ActivityHandlerInterface getAhi() {
        return ahi;
    }

    public void setAhi(ActivityHandlerInterface ahi) {
        this.ahi = ahi;
    }

    public static GarlalinApplication getInstance() {
        return instance;
    }

    /**
     * Overwrites the static reference set in onCreate, so getInstance returns whatever was set
     * last.
     */
    public static void setInstance(GarlalinApplication instance) {
        GarlalinApplication.instance = instance;
    }

    /**
     * Delegates to the registered handler and returns null when setAhi has not been called yet.
     */
    public Activity getCurrentActivity() {
        if (ahi != null) {
            return ahi.getCurrentActivity();
        } else {
            return null;
        }
    }

    public void clearCache() {
    }

    public void clearImageCache() {
    }

    /**
     * Deletes all stored user records through UserDBHelper, using the handler's current activity
     * as the context. A handler must therefore have been set with setAhi before this is called.
     */
    @SuppressWarnings("deprecation")
    public void clearUserCache() {
        // 注销
        UserDBHelper.delAll(ahi.getCurrentActivity());
    }

    /**
     * Finds the name of the process with the given pid among the running app processes. The
     * application-info lookup acts as a filter: if it throws, the catch skips that process and the
     * loop moves on. Null is returned when no process matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                // 获取不到应用信息的进程跳过
            }
        }
        return processName;
    }

    /**
     * 检测程序是否在后台运行
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        // Looks only at the top task. Returns true when its top activity belongs to another
        // package, and false when it belongs to this package or no task is reported.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 使用Multidex 防止65535问题
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // onCreate loads any class that lives in them.
        MultiDex.install(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * 当Activity启动时，就代表应用显示在前台，判断activityAcount是否等于0，如果等于0则
     * 判断是从后台转入前台的。
     * activityAcount每启动一个Activity就加1
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // A rise from 0 means the app has come back from the background. If the returning activity
        // is MainActivity showing MyDoctorFragment, that fragment is refreshed. Android starts the
        // next activity before stopping the previous one, so moving between screens goes 1→2→1 and
        // never passes through 0.
        if(activityAcount==0){
            //app 从后台唤醒，进入前台
            isForeground = true;
            if(activity instanceof MainActivity){
                if(((MainActivity) activity).getCurrentFragment() instanceof MyDoctorFragment){
                    ((MyDoctorFragment) (((MainActivity) activity).getCurrentFragment())).refresh();
                }
            }
        }
        activityAcount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * 每停止一个Activity就减1，减到0时应用进入后台
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // When the count returns to 0, no activity of the app is started, so isForeground is
        // cleared; the next start sets it again.
        activityAcount--;
        if(activityAcount==0){
            // app 进入后台
            isForeground = false;

        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * 获取  Activity启动的数量
     */
    public int getActivityAcount(){
        return activityAcount;
    }

    /**
     * 判断应用是否处于前台状态
     */
    public boolean isForeground(){
        // Reflects only the start and stop callbacks received since registration in onCreate, so
        // it is false before the first activity starts.
        return isForeground;
    }

}
