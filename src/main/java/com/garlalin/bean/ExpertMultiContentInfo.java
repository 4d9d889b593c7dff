/*
 * Packs a flat list of experts into rows of up to four, one ExpertMultiContentInfo per row, so
 * that each row's slots expert1 to expert4 can be read together.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称：DocDoctor 类名称：ExpertMultiContentInfo 类描述：装载多条专家信息
 * 
 */
public class ExpertMultiContentInfo {
	private ExpertInfo expert1;

	private ExpertInfo expert2;

	private ExpertInfo expert3;

	private ExpertInfo expert4;

	public ExpertInfo getExpert1() {
		return expert1;
	}

	public void setExpert1(ExpertInfo expert1) {
		this.expert1 = expert1;
	}

	public ExpertInfo getExpert2() {
		return expert2;
	}

	public void setExpert2(ExpertInfo expert2) {
		this.expert2 = expert2;
	}

	public ExpertInfo getExpert3() {
		return expert3;
	}

	public void setExpert3(ExpertInfo expert3) {
		this.expert3 = expert3;
	}

	public ExpertInfo getExpert4() {
		return expert4;
	}

	public void setExpert4(ExpertInfo expert4) {
		this.expert4 = expert4;
	}

	public static ArrayList<ExpertMultiContentInfo> tolist(
			List<ExpertInfo> data) {
		// A null or empty input returns null rather than an empty list, so callers must check for
		// null.
		if (data == null || data.size() <= 0)
			return null;
		ArrayList<ExpertMultiContentInfo> list = new ArrayList<ExpertMultiContentInfo>();
		ExpertMultiContentInfo info = null;
		int len = data.size();
		for (int i = 0; i < len; i++) {
			// i % 4 picks the slot: index 0 starts a new row and 1 to 3 fill it. With six experts,
			// the first row holds items 0 to 3, and the second holds items 4 and 5 with expert3
			// and expert4 left null.
			switch (i % 4) {
			case 0:
				if (info != null)
					list.add(info);
				info = new ExpertMultiContentInfo();
				info.setExpert1(data.get(i));
				break;
			case 1:
				if (info != null) {
					info.setExpert2(data.get(i));
				}
				break;
			case 2:
				if (info != null)
					info.setExpert3(data.get(i));
				break;
			case 3:
				if (info != null)
					info.setExpert4(data.get(i));
				break;
			default:
				break;
			}
		}
		// A row is stored only when the next one starts, so the last row, full or partial, is
		// added here.
		if (info != null)
			list.add(info);
		return list;
	}

}
