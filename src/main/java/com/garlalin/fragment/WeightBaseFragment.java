package com.garlalin.fragment;

import com.garlalin.activity.WeightRecordActivity;

/**
 * 体重记录页（WeightRecordActivity）的各个 Fragment 的基类
 */
public abstract class WeightBaseFragment extends HostedFragment<WeightRecordActivity> {
}
