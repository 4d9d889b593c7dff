/*
 * Packs a flat list of FamousDoctor into rows of up to three slots, so each MultiplyDoctor holds
 * three consecutive doctors.
 */
package com.garlalin.bean;

import java.util.ArrayList;
import java.util.List;

public class MultiplyDoctor {

	private FamousDoctor doctor1, doctor2, doctor3;

	public FamousDoctor getDoctor1() {
		return doctor1;
	}

	public void setDoctor1(FamousDoctor doctor1) {
		this.doctor1 = doctor1;
	}

	public FamousDoctor getDoctor2() {
		return doctor2;
	}

	public void setDoctor2(FamousDoctor doctor2) {
		this.doctor2 = doctor2;
	}

	public FamousDoctor getDoctor3() {
		return doctor3;
	}

	public void setDoctor3(FamousDoctor doctor3) {
		this.doctor3 = doctor3;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. For example, five doctors yield
	 * two rows: d0, d1, d2 and d3, d4, with the third slot of the second row left null.
	 */
	public static ArrayList<MultiplyDoctor> tolist(List<FamousDoctor> data) {
		if (data!= null && data.size() > 0) {
			ArrayList<MultiplyDoctor> list = new ArrayList<MultiplyDoctor>();
			int len = data.size();
			MultiplyDoctor info = null;
			for (int i = 0; i < len; i++) {
				if (i % 3 == 0) {
					if (info != null) {
						list.add(info);
					}
					info = new MultiplyDoctor();
					info.setDoctor1(data.get(i));
				} else if (i % 3 == 1) {
					if (info != null) {
						info.setDoctor2(data.get(i));
					}
				} else if (i % 3 == 2) {
					if (info != null) {
						info.setDoctor3(data.get(i));
					}
				}
			}
			// The loop only adds a row when the next row starts, so the last row is added here.
			if (info != null) {
                list.add(info);
            }
			return list;
		}
		return null;
	}
}
