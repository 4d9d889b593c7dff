package com.garlalin.bean;

import java.util.List;

/**
 * 批量评价：toJson 后作为 {"comments":[...]} 提交
 */
public class CommentListInfo {

	private List<CommentInfo> comments;

	public List<CommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<CommentInfo> comments) {
		this.comments = comments;
	}
}
