/*
 * Debounces button presses with one static timestamp shared by all callers. A call within 1500 ms
 * of the last accepted click reports a double click and leaves the timestamp as it is.
 */
package com.garlalin.tool;

public class DoubleClickUtil {
    private static long lastClickTime;
    private static int MIN_CLICK_DELAY_TIME=1500;
    /**
     * 防止两次按钮事件过快的方法
     */
    public static boolean isDoubleClick() {
        boolean flag = false;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A zero or negative gap, such as the same millisecond or a clock set back, counts as a
        // fresh click and resets the timestamp.
        if ( 0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
               flag = true;
        }else{
        	lastClickTime = currentTime;
        }
        return flag;
    }
}
