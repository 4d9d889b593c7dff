package com.garlalin.fragment;

import com.garlalin.activity.SleepBreathListActivity;

/**
 * 睡眠呼吸记录页（SleepBreathListActivity）的各个 Fragment 的基类
 */
public abstract class BreathBaseFragment extends HostedFragment<SleepBreathListActivity> {
}
