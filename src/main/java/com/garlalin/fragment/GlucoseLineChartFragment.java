/*
 * Shows a user's blood glucose readings as a line chart over a one-, three- or thirty-day window,
 * with a popup filter for the time-of-day slot. A tab or slot choice goes through
 * generateDataLine, which first sets starttime and endtime to whole-day boundaries in epoch
 * seconds and then requests the readings for that window and slot. The HTTP callback parses the
 * reply into GlucoseChartItem objects and passes them to constructChartData, which plots each
 * reading at its hour offset from starttime, against 24 hourly x labels per day. current_type,
 * timeSlot, starttime and endtime are shared fields that the request, the callback and the chart
 * each read when they run, so the window must be set before any load.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.GlucoseRecordActivity;
import com.garlalin.bean.GlucoseChartItem;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ChartValueFormatter;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GlucoseLineChartFragment extends GlucoseBaseFragment {

    private RadioGroup chart_group_tab;
    private RadioButton today;
    private RadioButton three_day;
    private RadioButton thirty_day;
    /**
     * Holds one of the three type constants below once a tab is checked; before that it is 0, and
     * every switch on it then takes its default, one-day branch.
     */
    private int current_type;

    /**
     * Each type constant equals the number of days its tab covers, so generateDataLine can pass
     * the matching count to createDaysChart.
     */
    private final int today_type = 1;
    private final int three_day_type = 3;
    private final int thirty_day_type = 30;

    private LineChart lineChart;

    /**
     * Filled by the HTTP callback with the parsed readings for whichever range type is current
     * when the reply arrives.
     */
    private List<GlucoseChartItem> today_list;
    private List<GlucoseChartItem> three_list;
    private List<GlucoseChartItem> thirty_list;

    /**
     * Window bounds in seconds since the epoch, set together by createDaysChart; starttime is also
     * the zero point for each point's hour offset on the x axis.
     */
    private long starttime;
    private long endtime;

    private TextView tex_time_select;
    /**
     * Slot labels for the popup; timeSlot is an index into this array and is sent as the request's
     * type parameter, with 0 being the first entry, the unfiltered one.
     */
    private String[] time;
    private int timeSlot;
    private ListView listView;
    private PopupWindow popupWindow;
    private LinearLayout pop;

    public GlucoseLineChartFragment() {
        // timeSlot starts at 0, so the first load is unfiltered and the label shows the first
        // entry.
        time = new String[]{"全部", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前",
                "晚餐后", "睡前", "凌晨"};
        timeSlot = 0;
    }

    @Override
    protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.glucose_line_chart_layout, container, false);
        // The cast requires the host activity to be a GlucoseRecordActivity, or it throws
        // ClassCastException; every later resource and window lookup goes through
        // getCurrentActivity.
        setCurrentActivity((GlucoseRecordActivity) getActivity());
        return view;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        initView(view);
    }

    private void initView(View view) {
        chart_group_tab = (RadioGroup) view.findViewById(R.id.chart_group_tab);
        today = (RadioButton) view.findViewById(R.id.today);
        three_day = (RadioButton) view.findViewById(R.id.three_day);
        thirty_day = (RadioButton) view.findViewById(R.id.thirty_day);
        tex_time_select = (TextView) view.findViewById(R.id.tex_time_select);
        tex_time_select.setText(time[timeSlot]);
        tex_time_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen coordinates of the label's top-left corner; adding its height puts the
                // popup just below the label.
                int[] location = new int[2];
                tex_time_select.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1] + tex_time_select.getHeight();
                showPopupWindow(x, y);
            }
        });
        chart_group_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch underlines the checked tab and clears the others, then rebuilds the
                // window and reloads; the default branch behaves like the one-day tab.
                switch (checkedId) {
                    case  R.id.today:
                        current_type = today_type;
                        // setFlags replaces the whole flag set, so passing only ANTI_ALIAS_FLAG to
                        // the other tabs is what removes their underline; invalidate makes the new
                        // paint show.
                        today.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                        today.getPaint().setAntiAlias(true);//抗锯齿
                        three_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        three_day.getPaint().setAntiAlias(true);//抗锯齿
                        thirty_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        thirty_day.getPaint().setAntiAlias(true);//抗锯齿
                        today.invalidate();
                        three_day.invalidate();
                        thirty_day.invalidate();
                        generateDataLine(current_type);
                        break;
                    case R.id.three_day:
                        current_type = three_day_type;
                        three_day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                        three_day.getPaint().setAntiAlias(true);//抗锯齿
                        today.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        today.getPaint().setAntiAlias(true);//抗锯齿
                        thirty_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        thirty_day.getPaint().setAntiAlias(true);//抗锯齿
                        today.invalidate();
                        three_day.invalidate();
                        thirty_day.invalidate();
                        generateDataLine(current_type);
                        break;
                    case R.id.thirty_day:
                        current_type = thirty_day_type;
                        thirty_day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                        thirty_day.getPaint().setAntiAlias(true);//抗锯齿
                        three_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        three_day.getPaint().setAntiAlias(true);//抗锯齿
                        today.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        today.getPaint().setAntiAlias(true);//抗锯齿
                        today.invalidate();
                        three_day.invalidate();
                        thirty_day.invalidate();
                        generateDataLine(current_type);
                        break;
                    default:
                        current_type = today_type;
                        today.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                        today.getPaint().setAntiAlias(true);//抗锯齿
                        three_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        three_day.getPaint().setAntiAlias(true);//抗锯齿
                        thirty_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
                        thirty_day.getPaint().setAntiAlias(true);//抗锯齿
                        today.invalidate();
                        three_day.invalidate();
                        thirty_day.invalidate();
                        generateDataLine(current_type);
                        break;
                }
            }
        });
        lineChart = (LineChart) view.findViewById(R.id.line_chart);
        // Chart styling must come before the first load, because constructChartData only replaces
        // the data and the label spacing.
        setLineChart();
        // Marks the one-day tab as selected at startup; current_type is still 0 here, so the load
        // below takes the default, one-day path.
        today.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        today.getPaint().setAntiAlias(true);//抗锯齿
        three_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
        three_day.getPaint().setAntiAlias(true);//抗锯齿
        thirty_day.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//取消下划线
        thirty_day.getPaint().setAntiAlias(true);//抗锯齿
        today.invalidate();
        three_day.invalidate();
        thirty_day.invalidate();
        generateDataLine(current_type);
    }

    private void setLineChart() {
        lineChart.setDescription("");
        lineChart.setDrawGridBackground(false);
        lineChart.setNoDataText("您最近没有上传血糖数据！");
        lineChart.setInfoColor(getCurrentActivity().getResources().getColor(R.color.hint_text_color));
        lineChart.setInfoTextSize(DPIUtils.dip2px(16f));
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(getCurrentActivity().getResources().getColor(R.color.x_text_color));
        xAxis.setAxisLineColor(getCurrentActivity().getResources().getColor(R.color.x_axis_color));
        // Provisional spacing; constructChartData sets it again for the active range every time it
        // plots.
        xAxis.setLabelsToSkip(24);
        xAxis.setAvoidFirstLastClipping(true);
        YAxis leftAxis = lineChart.getAxisLeft();
        // The y range is fixed at 0 to 35 whatever the readings are, so values outside it are
        // drawn beyond the axis bounds.
        leftAxis.setAxisMaxValue(35);
        leftAxis.setAxisMinValue(0);
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(getCurrentActivity().getResources().getColor(R.color.y_text_color));
        leftAxis.setAxisLineColor(getCurrentActivity().getResources().getColor(R.color.y_axis_color));
        leftAxis.setValueFormatter(new ChartValueFormatter());
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        lineChart.invalidate();
        // Animates the x axis over 750 ms.
        lineChart.animateX(750);
    }

    private void generateDataLine(int type) {
        // Every branch sets the window before loading, because loadGlucoseChartData builds its
        // query from starttime and endtime.
        switch (type) {
            case today_type:
                createDaysChart(1);
                loadGlucoseChartData();
                break;
            case three_day_type:
                createDaysChart(3);
                loadGlucoseChartData();
                break;
            case thirty_day_type:
                createDaysChart(30);
                loadGlucoseChartData();
                break;
            default:
                createDaysChart(1);
                loadGlucoseChartData();
                break;
        }
    }

    private void createDaysChart(int days) {
        Calendar calendar = Calendar.getInstance();
        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, leaving local
        // midnight; if parsing failed, the calendar would keep the current instant and the window
        // would not be day-aligned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(sdf.parse(sdf.format(new Date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // endtime is the next midnight, so today is fully included; with days = 3 and today's
        // midnight T, endtime is T+1d and starttime T-2d, a 72-hour window.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        endtime = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        starttime = calendar.getTimeInMillis() / 1000;
    }

    private void constructChartData(List<GlucoseChartItem> item_list, String title) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        List<Integer> colors = new ArrayList<Integer>();
        if (item_list != null && !item_list.isEmpty()) {
            for (int i = 0; i < item_list.size(); i++) {
                GlucoseChartItem item = item_list.get(i);
                // Whole hours since starttime, used as the x index; the difference is cast to int
                // before dividing. A reading at 14:30 on the second day of a three-day window is
                // 138600 s after start, and 138600 / 3600 truncates to index 38.
                int offset = (int) (item.getTimestamp() - starttime) / 60 / 60;
                entries.add(new Entry((float) item.getValue(), offset));
                // Circle colour comes from the reading's level, with 3 as the normal band: below
                // it uses the low colour, above it the high colour. Colours are added in entry
                // order, so they stay aligned one to one with the points.
                if (item.getLevel() < 3) {
                    colors.add(getCurrentActivity().getResources().getColor(R.color.low_level_color));
                } else if (item.getLevel() > 3) {
                    colors.add(getCurrentActivity().getResources().getColor(R.color.high_level_color));
                } else {
                    colors.add(getCurrentActivity().getResources().getColor(R.color
                            .normal_level_color));
                }
            }
        }
        // With a null or empty list the data set has no entries, but x labels are still built for
        // the whole window.
        LineDataSet dataSet = new LineDataSet(entries, title);
        dataSet.setCircleColors(colors);
        dataSet.setDrawCircleHole(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setCircleSize(2.5f);
        dataSet.setHighLightColor(Color.rgb(244, 117, 117));
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ChartValueFormatter());
        // Slot 0 mixes readings from all times of day, so the connecting line is made transparent
        // and only the circles show; a single slot is drawn as a red line.
        if (timeSlot == 0) {
            dataSet.setColor(Color.TRANSPARENT);
        } else {
            dataSet.setColor(Color.RED);
        }
        // The x labels define as many hourly slots as the window holds (24, 72 or 720), and each
        // entry's offset indexes into them.
        LineData lineData = new LineData(getXvaluesStartEnd(starttime, endtime), dataSet);
        lineChart.setData(lineData);
        // How many labels are skipped between shown ones: 2 shows every third hour on one day; 23
        // shows one label per 24 slots, at each midnight; 167 shows one per 168 slots, one per
        // week.
        switch (current_type) {
            case today_type:
                lineChart.getXAxis().setLabelsToSkip(2);
                break;
            case three_day_type:
                lineChart.getXAxis().setLabelsToSkip(23);
                break;
            case thirty_day_type:
                lineChart.getXAxis().setLabelsToSkip(167);
                break;
            default:
                lineChart.getXAxis().setLabelsToSkip(2);
                break;
        }
        lineChart.invalidate();
    }

    private void loadGlucoseChartData() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // The chart changes only when the reply parses and success is 0 with a data array;
                // every other outcome, including onError, leaves the previous chart as it was.
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            List<GlucoseChartItem> item_list = gson.fromJson(data.toString(), new
                                    TypeToken<List<GlucoseChartItem>>() {
                                    }.getType());
                            // current_type is read when the reply arrives, not when the request
                            // was sent, so the result is filed and titled under whichever tab is
                            // checked at that moment.
                            switch (current_type) {
                                case today_type:
                                    today_list = item_list;
                                    constructChartData(today_list, "最近1天血糖曲线");
                                    break;
                                case three_day_type:
                                    three_list = item_list;
                                    constructChartData(three_list, "最近3天血糖曲线");
                                    break;
                                case thirty_day_type:
                                    thirty_list = item_list;
                                    constructChartData(thirty_list, "最近30天血糖曲线");
                                    break;
                                default:
                                    today_list = item_list;
                                    constructChartData(today_list, "最近1天血糖曲线");
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onError(HttpError httpError) {

            }
        };
        HttpSetting httpSetting = new HttpSetting();
        // Times are sent in epoch seconds, and type is the popup index, so the server receives
        // both the window and the chosen slot.
        httpSetting.setFunctionId("/records/chart?starttime=" + starttime + "&endtime=" + endtime +
                "&type=" + timeSlot);
        httpSetting.setUrl("https://glucose.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Builds 24 hourly labels per day from start up to end. The loop checks the end only after
     * each full day, so it relies on the window being whole days, as createDaysChart makes it. The
     * first label of each day is a M.d date, except on the one-day tab, which shows hours only.
     */
    private ArrayList<String> getXvaluesStartEnd(long start, long end) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("M.d");
        SimpleDateFormat sdf2 = new SimpleDateFormat("H:mm");
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(new Date(start * 1000));
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(new Date(end * 1000));
        ArrayList<String> xVals = new ArrayList<String>();
        while (calendarStart.before(calendarEnd)) {
            for (int i = 0; i < 24; i++) {
                if (i == 0) {
                    if (current_type == today_type) {
                        xVals.add(sdf2.format(calendarStart.getTime()));
                    } else {
                        xVals.add(sdf1.format(calendarStart.getTime()));
                    }
                } else {
                    xVals.add(sdf2.format(calendarStart.getTime()));
                }
                // Each step adds one hour to the calendar, so the nth label is the time n hours
                // after start, which matches the hour offsets in constructChartData.
                calendarStart.add(Calendar.HOUR_OF_DAY, 1);
            }
        }
        return xVals;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 with RESULT_OK reloads the same window and slot; starttime and endtime
        // are not recomputed, so a reload after midnight still asks for the old days.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    loadGlucoseChartData();
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showPopupWindow(int x, int y) {
        // A new popup and list are inflated on every click, and the item listener below replaces
        // the field with null after dismissing.
        pop = (LinearLayout) LayoutInflater.from(getCurrentActivity()).inflate(R.layout
                .dialog_popwindow, null);
        listView = (ListView) pop.findViewById(R.id.lv_dialog);
        listView.setAdapter(new ArrayAdapter<String>(getCurrentActivity(), R.layout
                .dialog_popwindow_text, R.id.tv_text, time));
        popupWindow = new PopupWindow(getCurrentActivity());
        // Setting a background drawable, together with outside-touchable and focusable, lets a
        // touch outside the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Width is a third of the display width; height comes from listviewHeight, so it needs
        // listView with its adapter already set, as it is two lines above.
        popupWindow.setWidth(getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth()
                / 3);
        popupWindow.setHeight(listviewHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(pop);
        popupWindow.showAtLocation(tex_time_select, android.view.Gravity.LEFT | android.view
                .Gravity.TOP, x, y);
        // Picking a slot stores its index, updates the label, and rebuilds the window from today
        // for the current range before fetching filtered data.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                timeSlot = position;
                tex_time_select.setText(time[position]);
                popupWindow.dismiss();
                popupWindow = null;
                generateDataLine(current_type);
            }
        });
    }


    /**
     * Estimates the list's height as the first row's measured height times the number of labels,
     * so all nine rows fit without scrolling; with 40 px rows that gives 360 px. The 600 fallback
     * applies only when no adapter is set.
     */
    private int listviewHeight() {

        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight;
        if (listAdapter == null) {
            totalHeight = 600;
        } else {
            View listItem = listAdapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs for both sides, so the row reports its
            // natural size; every row is assumed to be as tall as the first.
            listItem.measure(0, 0); // 计算子项View 的宽高
            int temp = listItem.getMeasuredHeight();
            // 所有子项的总高度
            totalHeight = temp * time.length;
        }
        return totalHeight;
    }
}
