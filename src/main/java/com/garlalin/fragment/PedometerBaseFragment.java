package com.garlalin.fragment;

import com.garlalin.activity.PedometerActivity;

/**
 * 计步页（PedometerActivity）的各个 Fragment 的基类
 */
public abstract class PedometerBaseFragment extends HostedFragment<PedometerActivity> {
}
