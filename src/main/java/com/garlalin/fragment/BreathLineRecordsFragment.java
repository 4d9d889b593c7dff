/*
 * Shows a line chart of one daily breathing metric (AHI, pressure or leak, picked from a popup
 * list) over a date range the user chooses. init seeds the range to today and the six days before,
 * wires the date fields and the search label, then requests AHI data; each date pick or list
 * choice sends a new request. The request callback parses the JSON array into beans, runs a
 * duplicate-removal pass on start times, maps each record to an Entry whose x index is its day
 * offset from starttime, and chartCommon pairs those entries with day labels built from starttime
 * to endtime. setStartdate and setEnddate keep the date strings, the millisecond bounds handed to
 * the date picker and the second bounds used in the query in step.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.garlalin.activity.SleepBreathListActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.bean.BreathAhiAvgInfo;
import com.garlalin.bean.BreathLeakAvgInfo;
import com.garlalin.bean.BreathPAvgInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.ChartValueFormatter;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BreathLineRecordsFragment extends BreathBaseFragment
{
	private View view;
	// 呼吸记录折线图
	private LineChart lineChart;
	private TextView enddate_text,
			startdate_text, search;
	private RadioGroup radioGroup;
    private LinearLayout pop;
    // 选择框
 	private PopupWindow popupWindow;
 	private ListView listView;
 	private int searchType = 0;
	private String type;
	private String[] breath_type = new String[]
	{ "AHI","压力","漏气量" };
	private int search_type = 2;
	private int search_length = breath_type.length;
	// 查询的起始日期
	private String enddate, startdate;
	private SimpleDateFormat sdf;
	/**
	 * Milliseconds of the parsed start and end dates; each date picker receives the other field's
	 * value as its bound.
	 */
	private long maxDate, minDate;
	/**
	 * Same bounds in seconds; they go into the query string, the day-offset math and the x-axis
	 * labels.
	 */
	private long starttime, endtime;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container)
	{
		view = inflater.inflate(R.layout.fragment_breath_line_records, container, false);
		// Casts the host activity, so hosting this fragment in any other activity type throws
		// ClassCastException here.
		setCurrentActivity((SleepBreathListActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState)
	{
		// Must run before initView, which shows startdate and enddate and needs sdf already built.
		initData();
		initView(view);
		type = "ahi_avg";
	    // 请求Ahi图表数据，展示正在获取
		loadBreathChartData(type, true);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// Built before the setters below because both parse their argument with it.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// 设置结束日期为当天日期
		setEnddate(sdf.format(c.getTime()));
		// 设置起始日期为6天前日期
		c.add(Calendar.DATE, -6);
		// Six days back gives an inclusive seven-date range, and with both dates at midnight the
		// chart gets seven labels.
		setStartdate(sdf.format(c.getTime()));
		
	}

	/**
	 * 初始化视图
	 * @param view
	 */
	private void initView(View view)
	{
		search = (TextView) view.findViewById(R.id.search);
		startdate_text = (TextView) view.findViewById(R.id.startdate_text);
		startdate_text.setText(startdate);
		enddate_text = (TextView) view.findViewById(R.id.enddate_text);
		enddate_text.setText(enddate);
		lineChart = (LineChart) view.findViewById(R.id.line_chart);
		radioGroup = (RadioGroup) view.findViewById(R.id.chart_group_tab);

		startdate_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "start_time");
				intent.putExtra("value", startdate);
				// The start picker receives the end date's milliseconds under maxDate, while the
				// end picker receives minDate, so each picker sees the opposite bound.
				intent.putExtra("maxDate", maxDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);

			}
		});
		enddate_text.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),
						SelectDateActivity.class);
				intent.putExtra("name", "end_time");
				intent.putExtra("value", enddate);
				intent.putExtra("minDate", minDate);
				intent.putExtra("display_time", false);
				startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);
			}
		});
		
		setLineChart();
		// search点击处理
		search.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				int [] location = new int[2];
				search.getLocationOnScreen(location);
				int x = location[0];
				// Places the popup left-aligned with the label, 10 px below its bottom edge.
				int y = location[1] + search.getHeight() + 10;
				showPopupWindow(x, y);
		     	
			}
		});
	}
	/**
	 * 设置结束日期
	 */
	public void setEnddate(String enddate)
	{
		this.enddate = enddate;
		try
		{
			maxDate = sdf.parse(enddate).getTime();
		}
		catch (ParseException e)
		{
			// An unparsable end date falls back to now, so the range still ends at a real time.
			maxDate = System.currentTimeMillis();
		}
		// For a parsed date this is local midnight of that day, so the query's end is the start of
		// the end day.
		endtime = maxDate / 1000;
	}

	/**
	 * 设置开始日期
	 * 
	 * @param startdate
	 */
	public void setStartdate(String startdate)
	{
		this.startdate = startdate;
		try
		{
			minDate = sdf.parse(startdate).getTime();
		}
		catch (ParseException e)
		{
			// An unparsable start date falls back to the epoch, widening the range to all records.
			minDate = 0;
		}
		starttime = minDate / 1000;
	}
	
	/**
	 * 设置折线图
	 */
	private void setLineChart()
	{
		lineChart.setDescription("");
		lineChart.setDrawGridBackground(false);
		lineChart.setNoDataText("暂无呼吸记录！");
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setTextColor(getCurrentActivity().getResources().getColor(R.color.x_text_color));
		xAxis.setAxisLineColor(getCurrentActivity().getResources().getColor(R.color.x_axis_color));
		// This starting skip value is replaced by chartCommon each time data is drawn.
		xAxis.setLabelsToSkip(24);
		
		YAxis leftAxis = lineChart.getAxisLeft();
		// The axis is fixed at 0 to 100 for all three metrics.
		leftAxis.setAxisMaxValue(100);
		leftAxis.setAxisMinValue(0);
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setTextColor(getCurrentActivity().getResources().getColor(R.color.y_text_color));
		leftAxis.setAxisLineColor(getCurrentActivity().getResources().getColor(R.color.y_axis_color));
		leftAxis.setValueFormatter(new ChartValueFormatter());
		
		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setEnabled(false);

		lineChart.invalidate();
		lineChart.animateX(750);
	}
	
	/**
	 * 访问网络获取图表数据，绘制图表 参数show : true 显示进度条, false 不显示进度条
	 */
	private void loadBreathChartData(final String type, boolean show)
	{
		HttpTask httpTask = new HttpTask(getCurrentActivity())
		{	
			@Override
			public void onStart()
			{	
			}
			
			@Override
			public void onProgress(int max, int value)
			{	
			}
			
			@Override
			public void onError(HttpError httpError)
			{
			}

			@Override
			public void onEnd(HttpResult httpResult)
			{
				// With no result or no JSON body the chart keeps whatever it showed before;
				// onError also leaves it untouched.
				if (httpResult == null || httpResult.getJsonObject() == null) 
					return;
				
				JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();

				int success = jSONObjectProxy.getIntOrNull("success");
				// Only a success value of 0 leads to parsing the data array; any other value
				// leaves the chart as it is.
				if (success == 0)
				{
					JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
					if (data != null)
					{
						Gson gson=new Gson();
						if(type.equals("ahi_avg"))
						{
							List<BreathAhiAvgInfo> ahi_avg_info = gson.fromJson(data.toString(), new TypeToken<List<BreathAhiAvgInfo>>(){}.getType());
							// 去重复
							for(int i=0;i<ahi_avg_info.size()-1;i++)
							{
								for(int j=ahi_avg_info.size()-1;j>i;j--)
								{
									if(ahi_avg_info.get(j).getStart_time() == ahi_avg_info.get(i).getStart_time())
									{
										ahi_avg_info.remove(i);
									}
								}
							}
							constructChartDataAhi(ahi_avg_info,"AHI");
						}
						if(type.equals("p_avg"))
						{
							List<BreathPAvgInfo> p_avg_info = gson.fromJson(data.toString(), new TypeToken<List<BreathPAvgInfo>>(){}.getType());
							// 去重复
							for(int i=0;i<p_avg_info.size()-1;i++)
							{
								for(int j=p_avg_info.size()-1;j>i;j--)
								{
									if(p_avg_info.get(j).getStart_time() == p_avg_info.get(i).getStart_time())
									{
										p_avg_info.remove(i);
									}
								}
							}
							constructChartDataP(p_avg_info,"压力");
						}
						if(type.equals("leak_avg"))
						{
							List<BreathLeakAvgInfo> leak_avg_info = gson.fromJson(data.toString(), new TypeToken<List<BreathLeakAvgInfo>>(){}.getType());
							// 去重复
							for(int i=0;i<leak_avg_info.size()-1;i++)
							{
								for(int j=leak_avg_info.size()-1;j>i;j--)
								{
									if(leak_avg_info.get(j).getStart_time() == leak_avg_info.get(i).getStart_time())
									{
										leak_avg_info.remove(i);
									}
								}
							}
							constructChartDataLeak(leak_avg_info,"漏气量");
						}	
					}
				}
			}
		};
		httpTask.setShow_progressbar(show);
		
		HttpSetting httpSetting = new HttpSetting();
		// start_time and end_time are sent in seconds, taken from the last values passed to the
		// setters.
		httpSetting.setFunctionId("respirators/charts?type=" + type + "&start_time=" + starttime + "&end_time=" + endtime);
		httpSetting.setUrl("https://service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	/**
	 * ahi
	 * 将请求数据的 json文件 解析到Entry数据集中，并调用其他方法添加
	 */
	private void constructChartDataAhi(List<BreathAhiAvgInfo> item_list,String title)
	{
		ArrayList<Entry> e = new ArrayList<Entry>();
		BreathAhiAvgInfo item;
		if (item_list != null && !item_list.isEmpty())
		{
			for (int i = 0; i < item_list.size(); i++)
			{
				item = item_list.get(i);
				// 得到相差的天数
				int offset = (int) (item.getStart_time() - starttime) / 86400;
				e.add(new Entry(item.getAhi_avg(),offset));
			}
		}
		// 调用其他方法添加元素
		chartCommon(e, title);
	}
	/**
	 * p
	 * 将请求数据的 json文件 解析到Entry数据集中，并调用其他方法添加
	 */
	private void constructChartDataP(List<BreathPAvgInfo> item_list,String title)
	{
		ArrayList<Entry> e = new ArrayList<Entry>();
		BreathPAvgInfo item;
		if (item_list != null && !item_list.isEmpty())
		{
			for (int i = 0; i < item_list.size(); i++)
			{
				item = item_list.get(i);
				// 得到相差的天数
				int offset = (int) (item.getStart_time() - starttime) / 86400;
				e.add(new Entry(item.getP_avg(),offset));
			}
		}
		// 调用其他方法添加元素
		chartCommon(e, title);
	}
	/**
	 * leak
	 * 将请求数据的 json文件 解析到Entry数据集中，并调用其他方法添加
	 */
	private void constructChartDataLeak(List<BreathLeakAvgInfo> item_list,String title)
	{
		ArrayList<Entry> e = new ArrayList<Entry>();
		BreathLeakAvgInfo item;
		if (item_list != null && !item_list.isEmpty())
		{
			for (int i = 0; i < item_list.size(); i++)
			{
				item = item_list.get(i);
				// 得到相差的天数
				int offset = (int) (item.getStart_time() - starttime) / 86400;
				e.add(new Entry(item.getLeak_avg(),offset));
			}
		}
		// 调用其他方法添加元素
		chartCommon(e, title);
	}
	/**
	 * 图表的公共方法
	 * @param e 数据集
	 */
	public void chartCommon(ArrayList<Entry> e,String title)
	{
		//设置颜色集
		List<Integer> colors = new ArrayList<Integer>();
		LineDataSet d1 = new LineDataSet(e, title);
		colors.add(getCurrentActivity().getResources().getColor(R.color.low_level_color));
		d1.setCircleColors(colors);
		d1.setDrawCircleHole(false);
		d1.setLineWidth(1.5f);//设置线的宽度
		d1.setCircleSize(2.5f);//设置图中点的大小
		d1.setDrawValues(true);
		d1.setValueFormatter(new ChartValueFormatter());
		// The label list spans the whole range, so days without records show no point, yet their
		// labels still appear.
		LineData cd = new LineData(getXvaluesStartEnd(starttime,endtime), d1);
		lineChart.setData(cd);
		//根据时间跨度调节横坐标标签的间隔
		if(((endtime - starttime) > 1296000) && ((endtime - starttime) < 259200000))
		{
			lineChart.getXAxis().setLabelsToSkip(5);
		}else if((endtime - starttime) >= 259200000)
		{
			lineChart.getXAxis().setLabelsToSkip(10);
		}else
		{
			lineChart.getXAxis().setLabelsToSkip(0);
		}
		lineChart.invalidate();
	}

	/**
	 *此方法用来根据起始时间绘制完整的横坐标集合
	 */
	private ArrayList<String> getXvaluesStartEnd(long start, long end)
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("M.d");
		Calendar calendarStart = Calendar.getInstance();
		// Seconds are turned back into milliseconds to rebuild calendar dates.
		calendarStart.setTime(new Date(start * 1000));
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTime(new Date(end * 1000));
		ArrayList<String> xVals = new ArrayList<String>();
		// Adds one label per day while the cursor is before the end. For start Mar 1 and end Mar 3
		// at midnight this yields 3.1, 3.2, and the line after adds 3.3.
		while (calendarStart.before(calendarEnd))
		{
			xVals.add(sdf1.format(calendarStart.getTime()));
			calendarStart.add(Calendar.DAY_OF_YEAR, 1);
		}
		// The end label is always appended, so equal start and end give a single label, and a
		// start after the end gives only the end label.
		xVals.add(sdf1.format(calendarEnd.getTime()));
		return xVals;
	}
	
	/**
	 * 实现查询TextView的按钮功能
	 * @param x
	 * @param y
	 */
    public void showPopupWindow(int x,int y) 
    {
        pop = (LinearLayout) LayoutInflater.from(getCurrentActivity()).inflate(
              R.layout.dialog_popwindow, null);
       listView = (ListView) pop.findViewById(R.id.lv_dialog);
       listView.setAdapter(new ArrayAdapter<String>( getCurrentActivity(),  R.layout.dialog_popwindow_text,  R.id.tv_text,breath_type));
      
       popupWindow = new PopupWindow(getCurrentActivity());
       popupWindow.setBackgroundDrawable(new BitmapDrawable());
       // The popup takes a quarter of the screen width.
       popupWindow.setWidth(getCurrentActivity().getWindowManager().getDefaultDisplay().getWidth()/4);
       //根据item的个数设置弹出框高度
       popupWindow.setHeight(listviewHeight());
       popupWindow.setOutsideTouchable(true);
       popupWindow.setFocusable(true);
       popupWindow.setContentView(pop);
       popupWindow.showAtLocation(search, Gravity.TOP | Gravity.LEFT , x, y);
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           @Override
           public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        	   // Rotates the position back by one: positions 0, 1 and 2 give 2, 0 and 1.
        	   search_type =  (arg2 + search_length - 1) % search_length;
        	   search.setText(breath_type[arg2]);
        	   // Positions follow the order of breath_type, so reordering that array means
        	   // updating these cases too.
        	   switch (arg2) {
			       case 0:
			    	   type = "ahi_avg";
			    	   break;
			       case 1:
			    	   type = "p_avg";
			    	   break; 
			       case 2:
			    	   type = "leak_avg";
			    	   break;  
			    	}
        	   // 请求对应的图表数据，展示正在获取
        	   loadBreathChartData(type, true);
        	   // The popup is dismissed and released after each choice, and the next click on the
        	   // search label builds a fresh one.
        	   popupWindow.dismiss();
        	   popupWindow = null;
           }
       });
    }
    /** 计算listview的高度 **/
    private int listviewHeight() {
    	//视图里面总共有listView和其中的TextView
	     ListAdapter listAdapter = listView.getAdapter(); 
	     int totalHeight = 0;
	     // Falls back to a fixed 600 px when no adapter is set; in showPopupWindow the adapter is
	     // set before this runs.
	     if(listAdapter == null) 
	    	 totalHeight = 200 + 200 + 200;
	     else
	     {
	    	 // Measures only the first row with unspecified size specs and assumes each of the
	    	 // three rows has that height.
	    	 View listItem = listAdapter.getView(0, null, listView); 
		     listItem.measure(0, 0); //计算子项View 的宽高 
		     totalHeight = listItem.getMeasuredHeight() * breath_type.length;  //统计所有子项的总高度 
	     } 
	     return totalHeight; 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both date fields use the same request code; the returned name extra tells which bound
		// changed.
		if (resultCode == Activity.RESULT_OK && requestCode == SelectDateActivity.SelectDateRequestCode)
		{
			String name = data.getStringExtra("name");
			String value = data.getStringExtra("value");
			if ("start_time".equals(name))
			{
				startdate_text.setText(value);
				setStartdate(value);
			}
			else if ("end_time".equals(name))
			{
				enddate_text.setText(value);
				setEnddate(value);
			}
			// 请求对应的图表数据,不展示正在获取
			loadBreathChartData(type, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
