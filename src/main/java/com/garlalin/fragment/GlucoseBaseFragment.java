package com.garlalin.fragment;

import com.garlalin.activity.GlucoseRecordActivity;

/**
 * 血糖记录页（GlucoseRecordActivity）的各个 Fragment 的基类
 */
public abstract class GlucoseBaseFragment extends HostedFragment<GlucoseRecordActivity> {
}
