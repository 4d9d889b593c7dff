package com.garlalin.fragment;

import com.garlalin.activity.BloodPressureActivity;

/**
 * 血压记录页（BloodPressureActivity）的各个 Fragment 的基类
 */
public abstract class BloodPressureBaseFragment extends HostedFragment<BloodPressureActivity> {
}
