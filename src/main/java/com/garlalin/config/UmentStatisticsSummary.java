/*
 * Static wrappers around the Umeng analytics SDK: one sets the channel label, one turns off
 * automatic activity tracking, and the rest report page and session start/end. A page name is a
 * class's simple name, so each start call must be matched by an end call with the same class.
 */
package com.garlalin.config;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.garlalin.tool.SystemUtil;

/**
 * 
 * 说明：通过友盟统计第三方系统使用数据
 */
public class UmentStatisticsSummary {
	
	/**
	 * 渠道名称
	 * @param ctx
	 */
	public static void setChannel(Context ctx){
		// The channel string comes from SystemUtil and is passed to AnalyticsConfig unchanged.
		String  channel = SystemUtil.getChannelId(ctx);
		AnalyticsConfig.setChannel(channel);
	}
	
	/**
	 * 关闭MobclickAgent对Activity的自动统计
	 */
	public static void setOpenActivityDurationTrack(){
		MobclickAgent.openActivityDurationTrack(false);
	}
	/**
	 * activity开始
	 * @param context
	 * @param mClass
	 */
	public static void activityStart(Context context,Class<?> mClass){
		// Pages are keyed by simple name only, so two classes with the same simple name in
		// different packages count as one page.
		MobclickAgent.onPageStart(mClass.getSimpleName());
		MobclickAgent.onResume(context);
	}
	/**
	 * 当前activity结束
	 * @param context
	 * @param mClass
	 */
	public static void activityEnd(Context context,Class<?> mClass){
		MobclickAgent.onPageEnd(mClass.getSimpleName());
		MobclickAgent.onPause(context);
	}
	/**
	 * This records only the session resume; each fragment inside reports its own page through
	 * fragmentStart and fragmentEnd.
	 */
	public static void fragmentActivityStart(Context context){
		MobclickAgent.onResume(context);
	}
	public static void fragmentActivityEnd(Context context){
		MobclickAgent.onPause(context);
	}
	public static void fragmentStart(Class<?> mClass){
		MobclickAgent.onPageStart(mClass.getSimpleName());
	}
	public static void fragmentEnd(Class<?> mClass){
		MobclickAgent.onPageEnd(mClass.getSimpleName());
	}
	
	
	/**
	 * This declares start/end hooks for third-party statistics; nothing in this class calls them.
	 */
	public interface UmentStatisticsListener{
		/**
		 * 第三方开始
		 */
		public void startStatistics();
		/**
		 * 第三方结束
		 */
		public void endStatistics();
	}

}
