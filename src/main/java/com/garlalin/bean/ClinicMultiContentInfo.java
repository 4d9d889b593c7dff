/*
 * Packs a flat list of clinics into rows of up to three for a list view. Each row built here is
 * typed as content, and a row counts as complete only when its third slot is filled.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class ClinicMultiContentInfo {
	public static final int CONTENT_VIEW = 1;
	public static final int HEARD_VIEW = 0;
	private int type;// 0 头部，1 内容
	private ClinicInfo clinic1;
	private ClinicInfo clinic2;
	private ClinicInfo clinic3;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ClinicInfo getClinic1() {
		return clinic1;
	}

	public void setClinic1(ClinicInfo clinic1) {
		this.clinic1 = clinic1;
	}

	public ClinicInfo getClinic2() {
		return clinic2;
	}

	public void setClinic2(ClinicInfo clinic2) {
		this.clinic2 = clinic2;
	}

	public ClinicInfo getClinic3() {
		return clinic3;
	}

	public void setClinic3(ClinicInfo clinic3) {
		this.clinic3 = clinic3;
	}

	public boolean is_complete() {
		return clinic3 != null;
	}

	/**
	 * Walks the list by index modulo 3: indexes 0, 3, 6 and so on close the previous row and start
	 * a new one, and the next two indexes fill slots 2 and 3. Five clinics give rows [0,1,2] and
	 * [3,4], the last with clinic3 null. Null or empty input returns null rather than an empty
	 * list.
	 */
	public static ArrayList<ClinicMultiContentInfo> tolist(
			List<ClinicInfo> data) {
		ArrayList<ClinicMultiContentInfo> list = null;
		if (data != null && data.size() > 0) {
			list = new ArrayList<ClinicMultiContentInfo>();
			ClinicMultiContentInfo cmc = null;
			for (int i = 0, len = data.size(); i < len; i++) {
				int remainder = i % 3;
				if (remainder == 0) {
					if (cmc != null)
						list.add(cmc);
					cmc = new ClinicMultiContentInfo();
					cmc.setType(CONTENT_VIEW);
					cmc.setClinic1(data.get(i));
				} else if (remainder == 1) {
					if (cmc != null)
						cmc.setClinic2(data.get(i));
				} else if (remainder == 2) {
					if (cmc != null)
						cmc.setClinic3(data.get(i));
				}
			}
			// The final row is added after the loop, because no later index closes it.
			if (cmc != null)
				list.add(cmc);
		}
		return list;
	}
}
