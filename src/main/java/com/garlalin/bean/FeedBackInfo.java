/*
 * Pairs one feedback summary with the list of image path strings attached to it. Both are plain
 * fields set through accessors without checks, so either may be null.
 */
package com.garlalin.bean;

import java.util.List;

/** 
 * 项目名称：DocDoctor 
 * 类名称：FeedBackInfo 
 * 类描述：   意见反馈信息,:包括反馈的总结信息和反馈的图片的地址(字符串路径)
 */
public class FeedBackInfo {
	private FeedBackSummaryInfo feedback;
	private List<String> feedback_images;

	public FeedBackSummaryInfo getFeedback() {
		return feedback;
	}

	public void setFeedback(FeedBackSummaryInfo feedback) {
		this.feedback = feedback;
	}

	public List<String> getFeedback_images() {
		return feedback_images;
	}

	public void setFeedback_images(List<String> feedback_images) {
		this.feedback_images = feedback_images;
	}
}
