/*
 * Holds attainment statistics as plain strings: the overall range and total count of days meeting
 * the target, the range and length of the current streak, and the count of days missing it.
 * Nothing here parses or checks the values, so callers convert them to numbers and must handle
 * null or non-numeric text.
 */
package com.garlalin.bean;

public class ScheduleInfo {

    private String all_max;//累计达标程度最大值
    private String all_min;//累计达标程度最小值
    private String all_count;//累计达标总天数
    private String max;//当前连续达标程度最大值
    private String min;//当前连续达标程度最小值
    private String unsatisfy_count;//未达标天数
    /**
     * Pairs with max and min above, which describe the same current streak.
     */
    private String count;//当前连续达标天数

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUnsatisfy_count() {
        return unsatisfy_count;
    }

    public void setUnsatisfy_count(String unsatisfy_count) {
        this.unsatisfy_count = unsatisfy_count;
    }

    public String getAll_min() {
        return all_min;
    }

    public void setAll_min(String all_min) {
        this.all_min = all_min;
    }

    public String getAll_max() {
        return all_max;
    }

    public void setAll_max(String all_max) {
        this.all_max = all_max;
    }

    public String getAll_count() {
        return all_count;
    }

    public void setAll_count(String all_count) {
        this.all_count = all_count;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
