/*
 * Builds follow-up records from JSON through the project's proxy wrappers. The constructor reads
 * one object's id, date and completion and nests a FollowContent built from its content object.
 * tolist turns a whole array into a list of these records.
 */
package com.garlalin.bean;

import com.garlalin.log.Log;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 项目名称：DocDoctor 类名称：FollowInfo 类描述：随访信息
 */
public class FollowInfo {
	private int id;

	private String date;

	private int completion;

	private FollowContent content;

	public FollowInfo(JSONObjectProxy json) {
		super();
		this.id = json.getIntOrNull("id");
		this.date = json.getStringOrNull("date");
		this.completion = json.getIntOrNull("completion");
		this.content = new FollowContent(json.getJSONObjectOrNull("content"));
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCompletion() {
		return completion;
	}

	public void setCompletion(int completion) {
		this.completion = completion;
	}

	public FollowContent getContent() {
		return content;
	}

	public void setContent(FollowContent content) {
		this.content = content;
	}

	public static ArrayList<FollowInfo> tolist(JSONArrayPoxy jsonArray) {
		// A null or empty array returns null, not an empty list.
		if (jsonArray == null || jsonArray.length() <= 0)
			return null;
		ArrayList<FollowInfo> list = new ArrayList<FollowInfo>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			// An element whose read throws JSONException is logged when Log.E is on and then
			// skipped, so the list can be shorter than the array. For example, three elements
			// where the second fails give two records.
			try {
				FollowInfo followInfo = new FollowInfo(
						jsonArray.getJSONObject(i));
				list.add(followInfo);
			} catch (JSONException e) {
				if (Log.E) {
					Log.e("", e.toString());
				}
			}
		}
		return list;
	}
}
