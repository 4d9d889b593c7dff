/*
 * Groups a day's GlucoseRecord list under a date string; initChartValue rewrites that string from
 * sdf2's pattern into sdf1's pattern.
 */
package com.garlalin.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class GlucoseDayRecord {

	private String date;
	private List<GlucoseRecord> content;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<GlucoseRecord> getContent() {
		return content;
	}

	public void setContent(List<GlucoseRecord> content) {
		this.content = content;
	}

	public void initChartValue(SimpleDateFormat sdf1, SimpleDateFormat sdf2) {
		try {
			// Call once per record: a second call would parse text already in sdf1's form with
			// sdf2.
			date = sdf1.format(sdf2.parse(date));
		} catch (ParseException e) {
			// an unparsable date is kept as it is
		}
	}
	
	
}
