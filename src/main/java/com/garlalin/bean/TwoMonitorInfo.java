/*
 * Groups two MonitorInfo objects into one pair, and either may be null until it is set.
 */
package com.garlalin.bean;

public class TwoMonitorInfo {
    public MonitorInfo getMonitorInfo1() {
        return monitorInfo1;
    }

    public void setMonitorInfo1(MonitorInfo monitorInfo1) {
        this.monitorInfo1 = monitorInfo1;
    }

    public MonitorInfo getMonitorInfo2() {
        return monitorInfo2;
    }

    public void setMonitorInfo2(MonitorInfo monitorInfo2) {
        this.monitorInfo2 = monitorInfo2;
    }

    /**
     * Package-private, so classes in com.garlalin.bean can read these fields without the getters.
     */
    MonitorInfo monitorInfo1;
    MonitorInfo monitorInfo2;
}
