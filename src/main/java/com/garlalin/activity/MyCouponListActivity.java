/*
 * Shows the user's coupons in two pull-to-refresh lists, unused and used, switched by a radio
 * group so that only one list is visible at a time. Each list has its own page counter and loaded
 * flag. A refresh, a load-more or a first tab switch goes through setFunctionId, which builds a
 * paged JSON request. loadData then posts that request, and update_list either replaces or appends
 * adapter rows, depending on whether the list's page counter is zero. A dialog lets the user
 * redeem a code of at least six characters; on success the unused list is shown and reloaded from
 * its first page, and tapping a coupon that has a detail URL opens the URL in WebViewActivity.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.MyCouponAdapter;
import com.garlalin.bean.CouponInfo;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponListActivity extends BaseActivity {

    private RadioGroup my_coupon;
    private RadioButton unuse_bt, use_bt;
    private XListView unuse_coupon_list, use_coupon_list;

    private MyCouponAdapter unuse_coupon_adapter, use_coupon_adapter;

    private LinearLayout exchange_coupon;

    /**
     * Type codes passed through change, setFunctionId, loadData and update_list to pick which
     * list, endpoint, page counter and adapter each step acts on.
     */
    private final int USED = 1;
    private final int UNUSED = 2;

    /**
     * A flag becomes true once a response for that list reaches update_list. change fetches a list
     * only while its flag is false, so switching back to a tab does not reload it. A successful
     * redeem clears unuse_flag to force the unused list to be fetched again.
     */
    private boolean use_flag = false, unuse_flag = false;

    /**
     * Rows asked for per page; a response holding at least this many rows turns load-more on for
     * that list.
     */
    private final int page_size = 10;

    /**
     * Zero-based page numbers. onLoadMore increments a counter before requesting, and onError
     * steps it back down, so a failed page is requested again on the next load-more.
     */
    private int use_current_page = 0, unuse_current_page = 0;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.my_coupon_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.my_coupon);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        my_coupon = (RadioGroup) findViewById(R.id.my_coupon);
        unuse_bt = (RadioButton) findViewById(R.id.unuse_bt);
        unuse_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change(UNUSED);
            }
        });
        use_bt = (RadioButton) findViewById(R.id.use_bt);
        use_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                change(USED);
            }
        });

        unuse_coupon_list = (XListView) findViewById(R.id.unuse_coupon_list);
        unuse_coupon_adapter = new MyCouponAdapter(this);
        unuse_coupon_list.setAdapter(unuse_coupon_adapter);
        // Load-more stays off until a full page arrives, when update_list turns it on.
        unuse_coupon_list.setPullRefreshEnable(true);
        unuse_coupon_list.setPullLoadEnable(false);
        unuse_coupon_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 0, so update_list replaces the rows instead of
                // appending them.
                unuse_current_page = 0;
                setFunctionId(UNUSED, unuse_current_page, false);
            }

            @Override
            public void onLoadMore() {
                // The counter is raised before the request; if the request fails, onError lowers
                // it again.
                unuse_current_page++;
                setFunctionId(UNUSED, unuse_current_page, false);
            }
        });

        unuse_coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header takes position 0
                String url = unuse_coupon_adapter.getItem(position - 1).getDetail_url();
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(MyCouponListActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        use_coupon_list = (XListView) findViewById(R.id.use_coupon_list);
        use_coupon_adapter = new MyCouponAdapter(this);
        use_coupon_list.setAdapter(use_coupon_adapter);
        use_coupon_list.setPullRefreshEnable(true);
        use_coupon_list.setPullLoadEnable(false);
        use_coupon_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                use_current_page = 0;
                setFunctionId(USED, use_current_page, false);
            }

            @Override
            public void onLoadMore() {
                use_current_page++;
                setFunctionId(USED, use_current_page, false);
            }
        });

        use_coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in the unused list, the position is shifted by one, so position 3 maps to
                // adapter item 2.
                String url = use_coupon_adapter.getItem(position - 1).getDetail_url();
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(MyCouponListActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });

        exchange_coupon = (LinearLayout) findViewById(R.id.exchange_coupon);
        exchange_coupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        // Both counters start at 0 and the unused tab is checked. Only the unused list is
        // requested now, with the progress bar shown; the used list waits until its tab is first
        // chosen.
        use_current_page = 0;
        unuse_current_page = 0;
        my_coupon.check(R.id.unuse_bt);
        setFunctionId(UNUSED, unuse_current_page, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an analytics page view named by the class; onPause ends it with the same name.
        JAnalyticsInterface.onPageStart(this.getApplicationContext(), this.getClass().getCanonicalName());
    }

    /**
     * Makes the chosen list visible, hides the other, and fetches page 0 only if that list has not
     * loaded yet.
     */
    private void change(int type) {
        switch (type) {
            case USED:
                use_coupon_list.setVisibility(View.VISIBLE);
                unuse_coupon_list.setVisibility(View.GONE);
                // The used list is fetched only on its first display; after that its rows stay
                // until a pull-to-refresh.
                if (!use_flag) {
                    setFunctionId(USED, 0, true);
                }

                break;

            case UNUSED:
                unuse_coupon_list.setVisibility(View.VISIBLE);
                use_coupon_list.setVisibility(View.GONE);
                if (!unuse_flag) {
                    // The counter is reset so update_list treats the response as page 0 and
                    // replaces the rows, which matters after a redeem.
                    unuse_current_page = 0;
                    setFunctionId(UNUSED, 0, true);
                }
                break;
        }
    }

    /**
     * Builds the request body from the user id, patient id and token supplied by BaseActivity,
     * plus a start/end row window computed from the type's page counter field. For page 2 with a
     * page_size of 10, start is 20 and end is 30.
     */
    private void setFunctionId(int type, int current, boolean show) {
        String fun = "";
        String jsonobject = "";
        QueryListInfo info = new QueryListInfo();
        info.setUser_id(getUser_id());
        info.setUser_name(getPatient_id());
        info.setToken(getUser_token());
        info.setValue(getUser_id());
        Gson gson = new Gson();
        int start;
        int end;
        switch (type) {
            case USED:
                fun = "/user/getMyUsedCoupons";
                start = use_current_page * page_size;
                end = (use_current_page + 1) * page_size;
                info.setStart(start);
                info.setEnd(end);
                jsonobject = gson.toJson(info);
                loadData(USED, fun, jsonobject, show);
                break;
            case UNUSED:
                fun = "/user/getMyCoupons";
                start = unuse_current_page * page_size;
                end = (unuse_current_page + 1) * page_size;
                info.setStart(start);
                info.setEnd(end);
                jsonobject = gson.toJson(info);
                loadData(UNUSED, fun, jsonobject, show);
                break;
        }

    }

    /**
     * Posts the JSON body to the given function path, with the progress bar shown according to
     * show. onEnd and onError both stop the list's refresh and load-more indicators: onEnd does it
     * through update_list, and onError does it directly.
     */
    private void loadData(final int type, String fun, String json, boolean show) {
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // The refresh time is stamped on every completed response, even one that yields no
                // rows.
                setRefreshTime(type);
                List<CouponInfo> list = null;
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    // A success value of 0 marks a good reply; any other value leaves list null.
                    if (success == 0) {
                        JSONArrayPoxy data = jsonObject.getJSONArrayOrNull("data");
                        if (null != data) {
                            Gson gson = new Gson();
                            list = gson.fromJson(data.toString(), new TypeToken<List<CouponInfo>>() {
                            }.getType());
                        }
                    }
                }
                // update_list is called even with a null list, so the indicators still stop and
                // load-more is turned off when nothing was parsed.
                update_list(type, list);
            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows a toast. Every error still rolls back the page and
                // stops the indicators.
                if (null != httpError && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                if (type == UNUSED) {
                    // Undoes the increment made by onLoadMore so the same page is asked for again;
                    // a counter at 0 is not pushed below zero.
                    if (unuse_current_page > 0) {
                        unuse_current_page--;
                    }
                    unuse_coupon_list.stopLoadMore();
                    unuse_coupon_list.stopRefresh();
                } else if (type == USED) {
                    if (use_current_page > 0) {
                        use_current_page--;
                    }
                    use_coupon_list.stopLoadMore();
                    use_coupon_list.stopRefresh();
                }

            }

            @Override
            public void onProgress(int total, int current) {

            }
        };
        httpTask.setShow_progressbar(show);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Stops both indicators and marks the list as loaded. Load-more is enabled only when a full
     * page came back: 10 rows keep it on, while 7 rows or null turn it off. Rows replace the
     * adapter data on page 0 and are appended on later pages; an empty or null result leaves the
     * current rows unchanged.
     */
    private void update_list(int type, List<CouponInfo> data) {
        if (type == UNUSED) {
            unuse_coupon_list.stopLoadMore();
            unuse_coupon_list.stopRefresh();
            unuse_flag = true;
            if (null != data && data.size() >= page_size) {
                unuse_coupon_list.setPullLoadEnable(true);
            } else {
                unuse_coupon_list.setPullLoadEnable(false);
            }
            if (null != data && data.size() > 0) {
                if (unuse_current_page == 0) {
                    unuse_coupon_adapter.setData(data);
                } else {
                    unuse_coupon_adapter.addData(data);
                }
            }
        } else if (type == USED) {
            use_coupon_list.stopLoadMore();
            use_coupon_list.stopRefresh();
            use_flag = true;
            if (null != data && data.size() >= page_size) {
                use_coupon_list.setPullLoadEnable(true);
            } else {
                use_coupon_list.setPullLoadEnable(false);
            }
            if (null != data && data.size() > 0) {
                if (use_current_page == 0) {
                    use_coupon_adapter.setData(data);
                } else {
                    use_coupon_adapter.addData(data);
                }
            }

        }

    }

    /**
     * 根据不同的listview设置加载的最后时间
     * @param type
     */
    private void setRefreshTime(int type) {
        // The pattern gives year, month and day marked with Chinese unit characters, followed by
        // the time in 24-hour form.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String date_time = sDateFormat.format(new Date());
        if (type == UNUSED) {
            unuse_coupon_list.setRefreshTime(date_time);
        } else if (type == USED) {
            use_coupon_list.setRefreshTime(date_time);
        }

    }

    /**
     * 显示兑换框
     */
    private void showInputDialog() {
        // The dialog is shown first, and its window then receives the custom layout and the views
        // looked up from it.
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();

        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_home_input_layout);
        final EditText code = (EditText) window.findViewById(R.id.content_edit);
        code.setVisibility(View.VISIBLE);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String codeValue = code.getText().toString().trim();
                // A code shorter than six characters after trimming is rejected with a toast, and
                // the dialog stays open for another try.
                if (!StringUtils.isEmpty(codeValue) && 6 <= codeValue.length()) {
                    JSONObject mainjsonobject = new JSONObject();
                    try {
                        mainjsonobject.put("code", codeValue);
                        mainjsonobject.put("user_id", getUser_id());
                    } catch (JSONException e) {
                    }
                    // The request is started before the dialog is dismissed; the result arrives
                    // later through the HttpTask callbacks.
                    exchangeCoupon(mainjsonobject.toString());
                    dlg.dismiss();
                } else {
                    Toast.makeText(getCurrentActivity(), "请输入至少6位兑换码", Toast.LENGTH_SHORT).show();
                }

            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clearing these flags lets the EditText in the AlertDialog take the soft keyboard, and
        // the input mode asks for the keyboard to appear when the window opens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * 提交兑换码验证
     */
    private void exchangeCoupon(String json) {
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    if (success == 0) {
                        Toast.makeText(getCurrentActivity(), "兑换成功", Toast.LENGTH_SHORT).show();
                        // Clearing the flag makes change refetch the unused list from page 0, so
                        // the redeemed coupon appears. The radio check keeps the tab selection in
                        // step with the visible list.
                        unuse_flag = false;
                        my_coupon.check(R.id.unuse_bt);
                        change(UNUSED);
                    } else {
                        // On failure the server's message text is shown as it was received, and no
                        // list is reloaded.
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(HttpError httpError) {
                // Only error code 101 shows a toast; other failures of the redeem request pass
                // silently.
                if (null != httpError && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int total, int current) {

            }
        };
        httpTask.setShow_progressbar(true);
        HttpSetting httpSetting = new HttpSetting();
        String fun = "/user/redeemCouponByCode/";
        httpSetting.setFunctionId(fun);
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for whichever view in the activity has focus, then ends the analytics
        // page view started in onResume.
        hideSoftInput();
        JAnalyticsInterface.onPageEnd(this.getApplicationContext(), this.getClass().getCanonicalName());
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and in that case the keyboard call
        // is skipped.
        if (null != getCurrentFocus()) {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
