/*
 * Tuning values for the sensor step counter, database update and time arithmetic, plus share-type
 * keys and a service phone number.
 */
package com.garlalin.config;

public class Constants {
    public static final int UPTATE_INTERVAL_TIME = 20; // 传感器回调间隔时间,单位毫秒
    /**
     * A window of 5 samples at the 20 ms callback interval covers about 5 × 20 = 100 ms of sensor
     * data per average.
     */
    public static final int SMOOTH_LENGTH = 5; // 数组滑动窗口长度,即用多少个数据点来计算平均值，最后用平均值来判断是否计步
    public static final int STEP_THRESHOLD = 5; // 计步阈值
    public static final long THRESHOLD = 10000; // 数据库更新阈值
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 fits in an int, but multiplying it by 25 or more days in
     * int arithmetic overflows past 2,147,483,647, so widen to long first.
     */
    public static final int MIL_SECONDS_DAY = 24 * 60 * 60 * 1000; // 一天的毫秒数
    public static final String DIET_ANALYSIS_SHARE = "diet_analysis_share";
    public static final String DIET_INGREDIENTS_SHARE = "diet_ingredients_share";
    public static final String NUTRITION_MEALS_SHARE = "nutrition_meals_share";
    public static final String STEP_SHARE = "step_share";
    public static final String CUSTOMER_SERVICE_PHONE = "0000-00000000";
}
