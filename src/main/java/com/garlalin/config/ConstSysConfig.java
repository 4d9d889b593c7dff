/*
 * Shared static constants: storage and flag key names for the current user, the background
 * service, chat message attributes and app settings, plus app IDs for the three login platforms
 * and the database file name. Other classes read them by name, so a key's string value must match
 * on both the writing and the reading side. Every field is final except num, which any class can
 * reassign.
 */
package com.garlalin.config;

public class ConstSysConfig {
    public static final String baseUrl = "";
    public static final String downloadUrl = "";
    public static final String rootFilePath = "garlalin";
    public static final String dbName = "garlalin.db";//当前DB名字
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信登录ID
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";//qq
    public static final String APP_ID_SINA = "YOUR_SINA_APP_ID";//sina
    public static final String SYS_ACTION_APP_EXIT_CLEAR_CACHE = "Action_Clear_Cache";//退出时清除缓存
    public static final String SYS_ACTION_RESTART_SERVICE = "Action_restart_service";//重启service

    public static final String SYS_SERVICE_MESSAGE = "Message";
    public static final String SYS_SERVICE_COOKIES = "cookies";
    public static final String SYS_CURRENT_USER_ID = "userId";//当前用户id

    public static final String SYS_CURRENT_USER_NAME = "userName";//系统当前用户名
    public static final String SYS_CUST_CLIENT = "androidClient";//系统客户端编号
    public static final String SYS_REGISTER_DEVICE = "registerDevice";//是否注册设备
    public static final String SYS_SERVER_CONFIG = "serverConfig";//系统服务器配置
    /**
     * These two keys share a comment but differ as strings, so values stored under one are never
     * visible under the other.
     */
    public static final String SYS_SERVICE_STOP_FLAG = "serviceStopFlag";//服务停止标志
    public static final String SYS_SERVICE_STOPED = "service_stoped";//服务停止标志
    public static final String SYS_USER_REMEMBER = "remember";//保存登录信息
    public static final String SYS_PRESSURE_CODE = "pressure_code";//血压
    public static final String SYS_GLUCOSE_CODE = "glucose_code";//血糖
    public static final String WRITTEN_USER_INFO = "written_user_info";//完善用户信息标志
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String NOTIFY_ON_NEW_VERSION = "notify_on_new_version";
    public static final String NOTIFY_ON_NEW_MSG = "notify_on_new_msg";
    public static final String SOFTWARE_UPDATE = "software_update";
    public static final String IS_FORCE_SOFTWARE_UPDATE = "is_force_software_update";
    /**
     * These four names are attribute keys, so each string must match exactly wherever a message
     * attribute is written or read.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_CARD = "is_card_message";
    public static final String MESSAGE_ATTR_IS_SYSTEM = "is_system_message";
    public static final String EMChatConnected = "onnection";


    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_TOKEN = "device_token";
    public static final String KEY_UID = "uid";
    public static final String STANDARD_CALORY = "standard_calory";
    public static final String ACTUAL_INTAKE_CALORY = "actual_intake_calory";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String AD_POPUP_FLAG = "ad_popup_flag";
    public static final String AD_TIME = "ad_time";
    /**
     * This is the only non-final field here; it starts at 9 whenever the class loads, and a change
     * made anywhere is seen by every reader in the process.
     */
    public static int num = 9;
    public static final String AD_LAST_UPDATE_USER_ID = "ad_update_user_id";
    public static final String DIETARY_RECOMMENDATIONS = "dietary_recommendations";

    /**
     * 微信登录标志
     */
    public static final String weixing_code = "weixing_code";
    /**
     * This is the companion key to weixing_code; like it, its value equals its own name.
     */
    public static final String weixing_status = "weixing_status";
}
