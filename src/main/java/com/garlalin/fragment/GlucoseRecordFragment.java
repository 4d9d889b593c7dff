/*
 * Shows a patient's glucose records in a pull-to-refresh list loaded page by page from a JSON
 * endpoint. It also lets the user open, update or delete a record, or bind a glucose meter. init
 * reads flags from the "androidClient" preferences and the monitor_id extra, then initView wires
 * the views and requests page one unless list already holds data. Every fetch goes through
 * loadGlucoseRecordList: onRefresh resets currentPage to 1, onLoadMore increments it, and the
 * response either replaces or appends the adapter data. Results from the detail, scanner and
 * manual-input screens all return through onActivityResult.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.R;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.GlucoseRecordActivity;
import com.garlalin.activity.GlucoseRecordDetailsActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.adapter.GlucoseRecordAdapter;
import com.garlalin.bean.GlucoseInfo;
import com.garlalin.bean.GlucoseRecord;
import com.garlalin.bean.TipInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.MonitorDBHelper;
import com.garlalin.database.TipDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;
import com.garlalin.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlucoseRecordFragment extends GlucoseBaseFragment implements XListView.IXListViewListener {

    /**
     * Records requested per page; a page shorter than this turns load-more off, since no later
     * page is expected.
     */
    public static final int page_size = 10;

    /**
     * Request code for the record details screen; its result carries an "option" extra of UPDATE
     * or DELETE.
     */
    public static final int UPDATE_SIGN = 1;

    /**
     * Request code shared by the scanner and the manual input screen, so onActivityResult tells
     * them apart by the SCAN_RESULT_FORMAT extra.
     */
    public static final int GLUCOMETER = 2;

    /**
     * Raw list position of the last tapped row; code that reads the adapter subtracts one from it.
     */
    private int clickPosition;

    private XListView glucose_record_list;

    private GlucoseRecordAdapter adapter;

    /**
     * 1-based page index sent to the server; onLoadMore advances it before the request, and a
     * failed request can roll it back.
     */
    private int currentPage;

    /**
     * Holds only the last page parsed from the server, not the adapter's full contents; initView
     * uses it to decide whether a reload is needed.
     */
    private List<GlucoseRecord> list;

    private RelativeLayout no_glucose_layout;

    private Button bind_device_btn;

    private TextView no_glucose_device_tips, no_glucose_data_tips, tex_go_mall;

    /**
     * Non-null only while an UPDATE result is being applied, because onActivityResult clears it
     * after updateItem; row clicks normally pass the adapter's record unchanged.
     */
    private String timeDomain;

    /**
     * Type id that comes with timeDomain; it is stamped onto the clicked record only while
     * timeDomain is non-blank.
     */
    private int timeDomainId;

    /**
     * Taken from the hosting activity's intent, 0 when absent; selects the monitor row that
     * MonitorDBHelper updates with the latest measurement.
     */
    private int monitor_id;

    /**
     * Read from preferences in init; decides which empty-state hints appear when page one has no
     * records.
     */
    private boolean isBindGlucoseDevice = false;

    @Override
    protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.glucose_records_layout, container, false);
        // The cast ties this fragment to GlucoseRecordActivity, whose getPatient_id the load
        // callbacks use; any other host throws ClassCastException here.
        setCurrentActivity((GlucoseRecordActivity) getActivity());
        return view;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // Resets the "glucose" value in shared preferences to 0 each time the fragment
        // initialises; commit writes synchronously.
        getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("glucose", 0).commit();
        
        isBindGlucoseDevice = getCurrentActivity().getSharedPreferences("androidClient", Context.MODE_PRIVATE).getBoolean("isBindGlucoseDevice", false);
        // Read before initView, because initView may start the first request, whose page-one
        // handling needs monitor_id.
        monitor_id = getCurrentActivity().getIntent().getIntExtra("monitor_id", 0);
        initView(view);
    }

    private void initView(View view) {
        no_glucose_layout = (RelativeLayout)view.findViewById(R.id.no_glucose_record_layout);
        bind_device_btn = (Button)view.findViewById(R.id.bind_device_btn);
        bind_device_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        no_glucose_device_tips = (TextView)view.findViewById(R.id.no_glucose_device_tips);
        no_glucose_data_tips = (TextView)view.findViewById(R.id.no_glucose_data_tips);
        
        tex_go_mall = (TextView)view.findViewById(R.id.tex_go_mall);
        
        tex_go_mall.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), ProductDetailsActivity.class);
                intent.putExtra("goods_id", ConstHttpProp.glucose_device_goods_id);
                startActivity(intent);
            }
        });
        

        glucose_record_list = (XListView)view.findViewById(R.id.glucose_record_list);

        // The adapter is kept across view recreation, so rows loaded earlier stay while this
        // fragment instance lives.
        if(adapter == null) {
            adapter = new GlucoseRecordAdapter(getCurrentActivity());
        }

        glucose_record_list.setPullRefreshEnable(true);
        glucose_record_list.setPullLoadEnable(false);
        glucose_record_list.setXListViewListener(this);
        glucose_record_list.setAdapter(adapter);
        glucose_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickPosition = position;
                Intent intent = new Intent(getCurrentActivity(), GlucoseRecordDetailsActivity.class);
                Bundle bundle = new Bundle();
                // While a time-domain is pending, the clicked record gets timeDomainId as its type
                // before it is passed to the details screen.
                if(timeDomain != null && timeDomain.toString().trim().length() != 0) {
                    // position - 1 maps the list position onto the adapter index.
                    GlucoseRecord glucoseRecord = adapter.getItem(position - 1);
                    glucoseRecord.setType(timeDomainId);
                    bundle.putSerializable("GLUCOSE_RECORD", glucoseRecord);
                }
                else {
                    bundle.putSerializable("GLUCOSE_RECORD", adapter.getItem(position - 1));
      
                }
                intent.putExtras(bundle);
                // The result comes back through the UPDATE/DELETE branch.
                startActivityForResult(intent, UPDATE_SIGN);
            }
        });

        // When list still holds the last page from an earlier view, only the load-more switch is
        // restored: 10 rows enable it, 7 disable it. Otherwise page one is requested with the
        // progress bar shown.
        if(list != null && list.size() > 0) {
            if(list.size() < page_size) {
                glucose_record_list.setPullLoadEnable(false);
            }
            else {
                glucose_record_list.setPullLoadEnable(true);
            }
        }
        else {
            currentPage = 1;
            loadGlucoseRecordList(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == UPDATE_SIGN) {
                String set_action = data.getStringExtra("option");
                if("UPDATE".equals(set_action)) {
                    timeDomain = data.getStringExtra("time_domain");
                    timeDomainId = data.getIntExtra("time_domain_id", 0);
                    updateItem();
                    timeDomain = null;
                }
                else if("DELETE".equals(set_action)) {
                    deleteItem();
                }
                // The details result is also forwarded to the hosting activity, so it can react to
                // the change.
                getCurrentActivity().onActivityResult(requestCode, resultCode, data);
            } else if(requestCode == 3) {
                // A result for request code 3 reloads the list from page one.
                onRefresh();
            } else if(requestCode == GLUCOMETER) {
                String type=data.getStringExtra("SCAN_RESULT_FORMAT");
                String device_sn=null;
                // Manual input returns the serial number itself in SCAN_RESULT.
                if("input".equals(type)){//手动输入
                    device_sn=data.getStringExtra("SCAN_RESULT");
                }else{
                    // A scanned code is read as a URL whose query holds device_sn; splitting on
                    // '?' must give exactly two parts, e.g. "x?a=1&device_sn=ABC" gives params
                    // ["a=1", "device_sn=ABC"] and device_sn "ABC".
                    String[] values=data.getStringExtra("SCAN_RESULT").split("[?]");
                    if(values.length==2){
                        String[] params=values[1].split("&");
                        if(params.length>0){
                            for(int i=0;i<params.length;i++){
                                // The first parameter containing "device_sn" ends the loop; if it
                                // has no value after '=', device_sn stays null.
                                if(params[i].contains("device_sn")){
                                    String[] keyValue=params[i].split("=");
                                    if(keyValue.length>1)
                                        device_sn=keyValue[1];
                                    break;
                                }
                            }
                        }
                    }
                }
                // A result that yields no serial binds nothing and shows nothing.
                if(device_sn!=null)
                    bindDevice(device_sn);
            }

        }
        // super runs for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateItem() {
        // Only a row now on screen is redrawn in place and followed by a refresh; when the row is
        // off screen neither step runs.
        int firstPosition = glucose_record_list.getFirstVisiblePosition();
        int lastPosition = glucose_record_list.getLastVisiblePosition();
        if(clickPosition >= firstPosition && clickPosition <= lastPosition) {
            // Converts the list position into an index among the visible children: clicked 7 with
            // first visible 5 gives child 2.
            View view = glucose_record_list.getChildAt(clickPosition - firstPosition);
            if(view.getTag() instanceof GlucoseRecordAdapter.ViewHolder) {
                GlucoseRecordAdapter.ViewHolder viewHolder = (GlucoseRecordAdapter.ViewHolder)view.getTag();
                // Redraws the row with the new time-domain label at once; onRefresh then reloads
                // the measured values from the server.
                GlucoseRecordAdapter.glucosePoint(viewHolder, timeDomain);
            }
            onRefresh();//更新测量值
        }
    }

    private void deleteItem() {
        int firstPosition = glucose_record_list.getFirstVisiblePosition();
        int lastPosition = glucose_record_list.getLastVisiblePosition();
        if(clickPosition >= firstPosition && clickPosition <= lastPosition) {
            // The row is removed locally first so it vanishes at once; the refresh then reloads
            // page one from the server.
            adapter.remove(clickPosition - 1);
            adapter.notifyDataSetChanged();
            onRefresh();//更新测量值
        }
    }

    private void loadGlucoseRecordList(boolean show) {
        // Captures the page this request was built for, so the callbacks roll back only when no
        // newer page change has happened since.
        final int requestPage = currentPage;
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int total, int progress) {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Both stop calls run whichever gesture started the load, ending the header or
                // footer indicator.
                glucose_record_list.stopLoadMore();
                glucose_record_list.stopRefresh();
                glucose_record_list.setVisibility(View.VISIBLE);
                // The refresh-time label uses the device clock, formatted with this pattern.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                String date = sDateFormat.format(new Date());
                glucose_record_list.setRefreshTime(date);
                if(httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    // A success code of 0 means the server accepted the request; any other value
                    // shows the server's message and rolls back a load-more.
                    int code = jsonObject.getIntOrNull("success");
                    String msg = jsonObject.getStringOrNull("message");
                    if(code == 0) {
                        JSONArrayPoxy jsonObjectBlood = jsonObject.getJSONArrayOrNull("data");
                        if(jsonObjectBlood != null) {
                            Gson gson = new Gson();
                            list = gson.fromJson(jsonObjectBlood.toString(), new TypeToken<List<GlucoseRecord>>() {
                            }.getType());
                            // A full page suggests more data: 10 rows turn load-more on, 4 rows
                            // turn it off.
                            if(list != null && list.size() >= page_size) {
                                glucose_record_list.setPullLoadEnable(true);
                            }
                            else {
                                glucose_record_list.setPullLoadEnable(false);
                            }
                            if(list != null && list.size() > 0) {
                                no_glucose_layout.setVisibility(View.GONE);
                                // Page one replaces the adapter data, and its first record is
                                // saved as the glucose tip, the level tip and the monitor's JSON
                                // measure value.
                                if(currentPage == 1) {
                                    adapter.setItemData(list);
                                    GlucoseRecord rc = list.get(0);
                                    TipInfo newTip = new TipInfo();
                                    newTip.setPatient_id(getCurrentActivity().getPatient_id());
                                    newTip.setTip_type(TipDBHelper.GLUCOSE);
                                    // The tip text is the value, a line break, then the unit.
                                    newTip.setTip_value(rc.getValue() + "\nmmol/L");
                                    TipDBHelper.insertTip(newTip, getCurrentActivity());
                                    TipInfo level = new TipInfo();
                                    level.setPatient_id(getCurrentActivity().getPatient_id());
                                    level.setTip_type(TipDBHelper.GLUCOSE_LEVEL);
                                    level.setTip_value("" + rc.getLevel());
                                    TipDBHelper.insertTip(level, getCurrentActivity());
                                    //存入数据库
                                    GlucoseInfo ginfo=new GlucoseInfo();
                                    ginfo.setValue(rc.getValue());
                                    ginfo.setLevel(rc.getLevel());
                                    ginfo.setAcktype_i18n(convertType(rc.getType()));
                                    ginfo.setTimestamp(rc.getTimestamp());
                                    GsonBuilder gb = new GsonBuilder();
                                    gb.disableHtmlEscaping();
                                    String json = gb.create().toJson(ginfo);
                                    MonitorDBHelper.updateMeasureValue(getCurrentActivity().getPatient_id(), monitor_id, json, getCurrentActivity());
                                }
                                else {
                                    // Later pages are appended below the rows already shown.
                                    adapter.addData(list);
                                }

                            }
                            else {
                                // An empty first page clears the stored measure value and shows
                                // the empty state; an empty later page keeps the existing rows,
                                // with load-more already turned off above.
                                if(currentPage == 1) {
                                    //设置为没有数据
                                    MonitorDBHelper.updateMeasureValue(getCurrentActivity().getPatient_id(), monitor_id, "", getCurrentActivity());
                                    no_glucose_layout.setVisibility(View.VISIBLE);
                                    // With a device bound, only the no-data hint shows; otherwise
                                    // the bind button, the device hint and the shop link appear.
                                    // The list is hidden either way.
                                    if (isBindGlucoseDevice)
	                                {
	                                	bind_device_btn.setVisibility(View.GONE);
	                                	no_glucose_device_tips.setVisibility(View.GONE);
	                                	no_glucose_data_tips.setVisibility(View.VISIBLE);
	                                	tex_go_mall.setVisibility(View.GONE);
	                                	glucose_record_list.setVisibility(View.GONE);
	                                }
	                                else
	                                {
	                                    bind_device_btn.setVisibility(View.VISIBLE);
	                                    no_glucose_device_tips.setVisibility(View.VISIBLE);
	                                    no_glucose_data_tips.setVisibility(View.GONE);
	                                    tex_go_mall.setVisibility(View.VISIBLE);
	                                	glucose_record_list.setVisibility(View.GONE);
	                                }
                                }
                            }
                        }
                        else {
                            // A response with no data array turns load-more off and leaves the
                            // rows unchanged.
                            glucose_record_list.setPullLoadEnable(false);
                        }
                    }
                    else {
                        // Rolls back only if currentPage still equals the failed page, so a
                        // refresh started meanwhile keeps its reset to 1; e.g. a failed page 3
                        // sets currentPage to 2.
                        if(requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    // A missing result or body is handled like a failed page: the counter rolls
                    // back and load-more is turned off.
                    if(requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
                    glucose_record_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(HttpError error) {
                glucose_record_list.stopLoadMore();
                // Same rollback rule as in onEnd.
                if(requestPage > 1 && currentPage == requestPage) currentPage = requestPage - 1;
            }
        };
        // show is true only for the first load from initView; refresh and load-more rely on the
        // list's own indicators.
        httpTask.setShow_progressbar(show);
        HttpSetting httpSetting = new HttpSetting();
        // Page and limit go in the query string, using currentPage at call time, the same value
        // captured in requestPage.
        httpSetting.setFunctionId("records/new_list?page=" + currentPage + "&limit=" + page_size);
        httpSetting.setUrl("https://api.health.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    @Override
    public void onRefresh() {
        // Starting again at page one makes the response replace the adapter data rather than
        // append to it.
        currentPage = 1;
        loadGlucoseRecordList(false);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; the callbacks undo it if the page fails.
        currentPage++;
        loadGlucoseRecordList(false);
    }

    /**
     * 选择扫码或手动输入设备号的对话框
     * */
    private void showDialog() {

        // show() comes before setContentView, so the dialog has already built its window content
        // and the custom layout replaces it.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        final Window window = dlg.getWindow();

        // 设置布局

        window.setContentView(R.layout.dialog_select_layout);

        Button scan_code = (Button)window.findViewById(R.id.scan_code);
        Button input_code = (Button)window.findViewById(R.id.input_code);

        scan_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), CaptureActivity.class);
                intent.putExtra("scan_type", "device");
                intent.setAction("com.google.zxing.client.android.SCAN");
                // Both buttons use GLUCOMETER, so their results share one branch in
                // onActivityResult.
                startActivityForResult(intent, GLUCOMETER);
                dlg.dismiss();
            }
        });

        input_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCurrentActivity(), BarcodeInputActivity.class);
                startActivityForResult(intent, GLUCOMETER);
                dlg.dismiss();
            }
        });

        // 允许弹出框获取焦点并弹出输入法

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // 设置输入法显示模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }
    
    /***绑定设备**/
    private void bindDevice(String qcode) {
        // Request body is a single field, {"device_sn": qcode}.
        JSONObject json=new JSONObject();
        try {
            json.put("device_sn", qcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpTask ht=new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int total, int progress) {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if(httpResult!=null&&httpResult.getJsonObject()!=null){
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int code = jsonObject.getIntOrNull("success");
                    String msg = jsonObject.getStringOrNull("message");

                    // Success needs code 0 and a true "data" flag; a non-zero code shows the
                    // server's message instead.
                    if(code==0){
                        boolean success=jsonObject.getBooleanOrNull("data");
                        if(success){
                            Toast.makeText(getCurrentActivity(), "设备绑定成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getCurrentActivity(), "设备绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 shows a toast; other errors pass silently.
                if(error!=null){
                    if(error.getErrorCode()==101)
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting http = new HttpSetting();
        // The JSON body built above is sent as the request's parameters.
        http.setJsonParams(json.toString());
        http.setFunctionId("/myself/bind_device");
        http.setUrl("https://api.health.example/api/v4/");
        http.setType(ConstHttpProp.TYPE_JSON);
        http.setHttp_type(2);
        ht.executes(http);
    }
    
    /**
     * Maps a stored type code to the label saved in GlucoseInfo: codes 0 to 8 each have a label, 9
     * gives an empty string, and any other value, negatives included, falls to the default label.
     */
    private String convertType(int type) {
        String time_domain = "";
        switch(type) {
            case 0:
                time_domain = "空腹";
                break;
            case 1:
                time_domain = "早餐后";
                break;
            case 2:
                time_domain = "午餐前";
                break;
            case 3:
                time_domain = "午餐后";
                break;
            case 4:
                time_domain = "晚餐前";
                break;
            case 5:
                time_domain = "晚餐后";

                break;
            case 6:
                time_domain = "睡前";
                break;
            case 7:
                time_domain = "凌晨";
                break;
            case 8:
                time_domain = "夜间";
                break;
            case 9:
                time_domain = "";
                break;
            default:
                time_domain = "随机";
                break;
        }
        return time_domain;
    }
}
