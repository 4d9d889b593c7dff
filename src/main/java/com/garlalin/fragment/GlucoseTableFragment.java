/*
 * Shows per-day glucose records for a date range in a list, defaulting to the fourteen days before
 * today up to today. init sets the dates, builds the views and adapter, then requests records for
 * startdate to enddate. The HTTP callback turns the JSON array into a new list with Gson and hands
 * it to the adapter. Tapping either date icon opens SelectDateActivity bounded by the other date,
 * and its result updates the text and the bound, then reloads. The refreshData flag lets a rebuilt
 * view skip resetting dates and refetching once data has loaded.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.GlucoseRecordActivity;
import com.garlalin.activity.tool.SelectDateActivity;
import com.garlalin.adapter.ChartTableAdapter;
import com.garlalin.bean.GlucoseDayRecord;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 曲线的表格
 * 
 */
public class GlucoseTableFragment extends GlucoseBaseFragment {

    // 防止fragment在重新初始化时，清空数据
    private boolean refreshData = true;
    private TextView startdate_text, enddate_text;
    private ImageView startdate_bt, enddate_bt;
    private ListView record_table_list;

    // 加载的血糖记录列表
    private List<GlucoseDayRecord> list = new ArrayList<GlucoseDayRecord>();
    private ChartTableAdapter adapter;

    // 开始时间
    private String startdate;
    // 结束时间
    private String enddate;

    // 开始时间的最大日期的时间戳
    private long maxDate;
    // 结束时间的最小日期的时间戳
    private long minDate;
    /**
     * Created in initData only while refreshData is true, and setStartdate, setEnddate and
     * setLeastdate all parse with it, so initData must have run before any of them is called.
     */
    private SimpleDateFormat sdf;

    // 当前活动允许的最小日期
    private long leastDate;

    @Override
    protected View setCurrentContentView(LayoutInflater inflater,
            ViewGroup container) {
        View contentView = inflater.inflate(R.layout.glucose_table_fragment_layout,
                container, false);

        // Stores the host activity so the HTTP task built in loadRecordTableData can get it
        // through getCurrentActivity().
        setCurrentActivity((GlucoseRecordActivity) getActivity());
        return contentView;
    }

    @Override
    protected void init(View contentView, Bundle savedInstanceState) {

        // Order matters: initData fills startdate and enddate before initView writes them into the
        // text views, and the request reads the same fields.
        initData();
        initView(contentView);
        loadRecordTableData();
    }

    private void initData() {
        // False after a successful load, so the user's chosen range is kept when the view is
        // rebuilt instead of going back to the default fourteen days.
        if (refreshData) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            setEnddate(sdf.format(c.getTime()));
            // Moves the calendar back fourteen days from today, so if today is day 30 of a month
            // the range starts on day 16.
            c.add(Calendar.DATE, -14);
            setStartdate(sdf.format(c.getTime()));

            setLeastdate("2015-04-16");
        }
    }

    /**
     * 设置当前活动允许的最小日期
     */
    public void setLeastdate(String leastdate) {
        try {
            // The parsed time is midnight of that day, and malformed text gives 0.
            this.leastDate = sdf.parse(leastdate).getTime();
        } catch (ParseException e) {
            this.leastDate = 0;
        }
    }

    private void initView(View contentView) {
        // 开始时间
        startdate_text = (TextView) contentView.findViewById(R.id.startdate_text);
        startdate_text.setText(startdate);

        // 结束时间
        enddate_text = (TextView) contentView.findViewById(R.id.enddate_text);
        enddate_text.setText(enddate);

        // 开始时间选择按钮
        startdate_bt = (ImageView) contentView.findViewById(R.id.startdate_bt);
        startdate_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SelectDateActivity.class);

                intent.putExtra("name", "start_time");
                intent.putExtra("value", startdate);
                // maxDate holds the current end date, so the start picker cannot go past the end.
                intent.putExtra("maxDate", maxDate);
                intent.putExtra("display_time", false);
                startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);

            }
        });

        // 结束时间选择按钮
        enddate_bt = (ImageView) contentView.findViewById(R.id.enddate_bt);
        enddate_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SelectDateActivity.class);

                intent.putExtra("name", "end_time");
                intent.putExtra("value", enddate);
                // minDate holds the current start date, so the end picker cannot go before the
                // start.
                intent.putExtra("minDate", minDate);
                intent.putExtra("display_time", false);
                startActivityForResult(intent, SelectDateActivity.SelectDateRequestCode);

            }
        });

        // 每天的数据列表
        record_table_list = (ListView) contentView
                .findViewById(R.id.record_table_list);

        adapter = new ChartTableAdapter(this.getActivity());
        // The adapter starts with the empty list, and later loads hand it a new list through
        // setData rather than filling this one.
        adapter.setData(list);
        record_table_list.setAdapter(adapter);
    }

    // 加载血糖数据
    private void loadRecordTableData() {

        // A request is sent only while refreshData is true, so callers that want a reload set it
        // first.
        if (refreshData) {
            HttpTask httpTask_list = new HttpTask(getCurrentActivity()) {

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int transferredBytes, int totalBytes) {

                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if (httpResult != null
                            && httpResult.getJsonObject() != null) {

                        JSONObjectProxy jop = httpResult.getJsonObject();
                        int success = jop.getIntOrNull("success");
                        // Only success code 0 with a non-null data array replaces the rows. Other
                        // responses and onError leave the rows and refreshData as they are, so the
                        // next init asks again.
                        if (success == 0) {
                            JSONArrayPoxy jap = jop.getJSONArrayOrNull("data");
                            if (jap != null) {
                                Gson gson = new Gson();

                                // The TypeToken keeps the generic element type, so Gson builds
                                // GlucoseDayRecord objects rather than untyped maps.
                                list = gson
                                        .fromJson(
                                                jap.toString(),
                                                new TypeToken<List<GlucoseDayRecord>>() {
                                                }.getType());
                                adapter.setData(list);

                                // Marks the data as loaded, so a later init keeps the dates and
                                // rows instead of refetching.
                                refreshData = false;

                            }
                        }
                    }

                }

                @Override
                public void onError(HttpError httpError) {
                }
            };
            HttpSetting setting_get_other = new HttpSetting();

            // The dates go into the query string as the yyyy-MM-dd text held in startdate and
            // enddate.
            setting_get_other.setFunctionId("/charts/records?startdate="
                    + startdate + "&enddate=" + enddate);
            setting_get_other.setUrl("https://api.example/api/v4/");
            setting_get_other.setType(ConstHttpProp.TYPE_JSON);
            httpTask_list.executes(setting_get_other);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
            // Results for request codes 3 and 1 only force a reload with the current range.
            case 3:
            case 1:

                refreshData = true;
                loadRecordTableData();
                break;
            // 选择日期
            case SelectDateActivity.SelectDateRequestCode:

                // name tells which picker returned, matching the "name" extra each click listener
                // sent.
                String name = data.getStringExtra("name");
                String value = data.getStringExtra("value");

                // 如果开始时间选择
                if ("start_time".equals(name)) {

                    startdate_text.setText(value);
                    setStartdate(value);

                } else if ("end_time".equals(name)) {

                    enddate_text.setText(value);
                    setEnddate(value);

                }
                // A change to either date forces a new request for the updated range.
                refreshData = true;
                loadRecordTableData();

                break;

            default:
                break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置开始时间
     * 
     * @param startdate
     *            起始时间
     */
    public void setStartdate(String startdate) {
        this.startdate = startdate;
        try {
            // The start becomes minDate, the lower bound for the end picker, and unparsable text
            // gives 0.
            this.minDate = sdf.parse(startdate).getTime();
        } catch (ParseException e) {
            this.minDate = 0;
        }
    }

    /**
     * 设置结束时间
     * 
     * @param enddate
     *            结束时间
     */
    public void setEnddate(String enddate) {
        this.enddate = enddate;
        try {
            // The end becomes maxDate, the upper bound for the start picker, and unparsable text
            // falls back to the current time.
            this.maxDate = sdf.parse(enddate).getTime();
        } catch (ParseException e) {
            this.maxDate = System.currentTimeMillis();
        }
    }

}
