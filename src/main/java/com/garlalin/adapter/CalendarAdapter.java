/*
 * Builds a Sunday-first month grid for a seven-column view, padded with greyed days from the
 * neighbouring months so the cell count is a multiple of seven. setDays changes the shown year and
 * month or replaces the diet records. getCount recomputes the leading cell count and the month
 * length into fields that getView reads, so getView relies on getCount having run for the current
 * month. A current-month cell can be highlighted as the selected date, or flagged when a record
 * with positive calories matches it. Unless the day lies after today, clicking it reports its date
 * in epoch seconds to the SelectCalendar listener.
 */
package com.garlalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.bean.MonthDietRecord;
import com.garlalin.tool.DPIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<MonthDietRecord> records;
	/**
	 * Selected date as dash-separated year, month and day; an empty value means no cell is
	 * highlighted.
	 */
	private String originalDate;
	/**
	 * previousDay is the number of leading cells from the previous month, currentDays the length
	 * of the shown month, and allDay the total cell count; getCount sets all three.
	 */
	private int currentYear, currentMonth, currentDays, previousDay, allDay;

	private SelectCalendar listener;

	public CalendarAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.records = new ArrayList<MonthDietRecord>();
		originalDate = "";
	}

	public void setSelectedListener(SelectCalendar listener) {
		this.listener = listener;
	}

	/**
	 * The first two dash-separated parts become the shown year and month. getView also parses a
	 * third part as the day, so the date needs all three parts or drawing a current-month cell
	 * fails.
	 */
	public void setDays(String date, List<MonthDietRecord> records) {
		originalDate = date;
		String[] time = date.split("-");
		currentYear = Integer.parseInt(time[0]);
		currentMonth = Integer.parseInt(time[1]);
		this.records.clear();
		if (records != null) {
			this.records.addAll(records);
		}
		notifyDataSetChanged();
	}

	/**
	 * Moves at most one month. Any result below 1 becomes December of the previous year and any
	 * result above 12 becomes January of the next, so from month 1 a shift of -1 gives month 12
	 * one year earlier. Records are kept, and because they match on year and month they mark no
	 * days in the new month until they are replaced.
	 */
	public void setDays(int m) {
		int tempM = this.currentMonth + m;
		if (tempM < 1) {
			currentYear--;
			currentYear = currentYear < 0 ? 0 : currentYear;
			this.currentMonth = 12;
		} else if (tempM > 12) {
			currentYear++;
			this.currentMonth = 1;
		} else {
			this.currentMonth = tempM;
		}
		notifyDataSetChanged();
	}

	public void setDays(List<MonthDietRecord> records) {
		this.records.clear();
		if (records != null) {
			this.records.addAll(records);
		}
		notifyDataSetChanged();
	}

	public String getDtae() {
		return currentYear + "年" + currentMonth + "月";
	}

	/**
	 * Pads the month to two digits: for month 3, 3/10 is 0, giving "03"; month 11 stays "11".
	 */
	public String getFormatDtae() {
		return currentYear
				+ "-"
				+ (currentMonth / 10 > 0 ? String.valueOf(currentMonth)
						: ("0" + currentMonth));
	}

	public int getCurrentMonth() {
		return this.currentMonth;
	}

	public int getCurrentYear() {
		return this.currentYear;
	}

	@Override
	public int getCount() {
		allDay = getCalendarCount();
		return allDay;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_calendar_layout, null);
			vh = new ViewHolder();
			vh.day_ly = (LinearLayout) convertView.findViewById(R.id.day_ly);
			vh.day_ly.measure(0, 0);
			int mh = vh.day_ly.getMeasuredHeight();
			int w = DPIUtils.getWidth() / 7;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.day_ly
					.getLayoutParams();

			// square cell: a seventh of the screen width, capped by the measured height
			w = (mh > 0) ? Math.min(mh, w) : w;
			params.width = w;
			params.height = w;
			vh.day_ly.setLayoutParams(params);

			vh.day = (TextView) convertView.findViewById(R.id.day);
			vh.has_record = convertView.findViewById(R.id.has_record);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Leading cells count back from the previous month's last day: with 3 leading cells and a
		// 30-day previous month, positions 0 to 2 show 28, 29 and 30.
		if (position + 1 <= previousDay) {
			vh.day.setText(String.valueOf(getDaysOfMonth(currentMonth - 2)
					- previousDay + position + 1));
			vh.day_ly.setBackgroundColor(Color.WHITE);
			vh.day.setTextColor(context.getResources().getColor(
					R.color.item_gray_text_color));
			vh.has_record.setVisibility(View.INVISIBLE);
			// Every branch sets a listener, here one that does nothing, because a recycled cell
			// would otherwise keep the listener of the day it showed before.
			vh.day_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		} else if (position + 1 <= previousDay + currentDays) {
			final int date = position - previousDay + 1;
			vh.day.setText(String.valueOf(date));
			vh.day.setTextColor(context.getResources().getColor(
					R.color.item_main_color));
			// Selection state and background are reset first, because a recycled cell may still
			// carry them from a previously highlighted day.
			vh.has_record.setVisibility(View.INVISIBLE);
			vh.has_record.setSelected(false);
			vh.day.setSelected(false);
			vh.day_ly.setSelected(false);
			vh.day_ly.setBackgroundColor(Color.WHITE);
			if (originalDate != null && originalDate.length() > 0) {
				String[] time = originalDate.split("-");
				int year = Integer.parseInt(time[0]);
				int month = Integer.parseInt(time[1]);
				int day = Integer.parseInt(time[2]);
				if (year == currentYear && month == currentMonth
						&& day == date) {
					vh.day_ly.setBackgroundResource(R.drawable.circle_red_white_big);
					vh.day.setTextColor(context.getResources().getColor(
							R.color.selector_text_color));
					vh.day.setSelected(true);
					vh.day_ly.setSelected(true);
					vh.has_record.setSelected(true);

				}
			}
			// Stops at the first matching record with calories above zero; records with an empty
			// month_day are skipped.
			if (records != null && records.size() > 0) {
				for (int i = 0; i < records.size(); i++) {
					String date_tmp = records.get(i).getMonth_day();
					if (date_tmp == null || date_tmp.length() <= 0) {
						continue;
					}
					String dates[] = date_tmp.split("-");
					int year = Integer.parseInt(dates[0]);
					int month = Integer.parseInt(dates[1]);
					int day = Integer.parseInt(dates[2]);
					if (year == currentYear && month == currentMonth
							&& day == date
							&& records.get(i).getCalory() > 0) {
						vh.has_record.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if ((currentYear == year) && (currentMonth == month)
					&& (date > day)) {
				vh.day.setTextColor(context.getResources().getColor(
						R.color.item_title_color));
				vh.day_ly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} else {
				vh.day_ly.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							Calendar calendar = Calendar.getInstance();
							// Clearing first zeroes the time fields, so the reported value is the
							// start of the chosen day in the device time zone, converted to
							// seconds.
							calendar.clear();
							calendar.set(Calendar.YEAR, currentYear);
							calendar.set(Calendar.MONTH, currentMonth - 1);
							calendar.set(Calendar.DATE, date);
							listener.processDate(calendar.getTimeInMillis() / 1000);
						}
					}
				});
			}

		} else {
			// Trailing cells restart at 1: with 3 leading cells and 31 days, position 34 shows 1.
			vh.day.setText(String.valueOf(position - previousDay - currentDays
					+ 1));
			vh.day.setTextColor(context.getResources().getColor(
					R.color.item_gray_text_color));
			vh.day_ly.setBackgroundColor(Color.WHITE);
			vh.has_record.setVisibility(View.INVISIBLE);
			vh.day_ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView day;
		LinearLayout day_ly;
		View has_record;
	}

	/**
	 * Takes a zero-based month, as Calendar does, and returns its length in currentYear. Values
	 * below 1 resolve to December of the year before, and values above 12 to January of the year
	 * after.
	 */
	private int getDaysOfMonth(int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		if (month < 1) {
			calendar.set(Calendar.YEAR, currentYear - 1);
			calendar.set(Calendar.MONTH, 11);
		} else if (month > 12) {
			calendar.set(Calendar.YEAR, currentYear + 1);
			calendar.set(Calendar.MONTH, 0);
		} else {
			calendar.set(Calendar.YEAR, currentYear);
			calendar.set(Calendar.MONTH, month);
		}
		return calendar.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 获取某个月的第一天是一个星期里的第几天(注意:月份需要减1)
	 * 
	 * @return 星期日的天数是1
	 */
	private int getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, currentYear);
		calendar.set(Calendar.MONTH, currentMonth - 1);
		calendar.set(Calendar.DATE, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	private int getCalendarCount() {
		previousDay = getDayOfWeek() - 1;
		currentDays = getDaysOfMonth(currentMonth - 1);
		// With 3 leading cells and 31 days, hasDay is 34, which is not a multiple of 7, so 34/7 +
		// 1 = 5 rows give 35 cells.
		int hasDay = (getDaysOfMonth(currentMonth - 1) + previousDay);
		return (hasDay % 7 == 0 ? hasDay / 7 : hasDay / 7 + 1) * 7;
	}

	public interface SelectCalendar {
		void processDate(long second);
	}

}
