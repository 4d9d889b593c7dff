/*
 * Shows one expert's phone-booking status as an action button and lists their past call requests
 * page by page. initView fetches the status through get_call and the first history page through
 * getApplyList. call_status decides what a button tap does: "available" runs phone_check, whose
 * dialog leads to call() or to the shopping cart, while "idle" and "applying" run cancel_call.
 * Each status request redraws the button from the returned call_status. Load-more requests advance
 * currentPage, and failed ones step it back. Every request path is built from the expert passed in
 * the intent.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.adapter.PhoneHistoryAdapter;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.PhoneCallHistory;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class PhoneListActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView apply_for_phone;
    private XListView apply_list;
    private PhoneHistoryAdapter adapter;
    private ExpertInfo expert;
    /**
     * The last status reported by the server. It stays null until the first status response
     * arrives, so taps before then match no branch and do nothing.
     */
    private String call_status;
    /**
     * The 1-based history page that the next getApplyList request asks for.
     */
    private int currentPage;
    /**
     * A page of this many items or more is taken as a sign that another page may exist.
     */
    private final int page_size = 10;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.phone_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Read from the "expert" extra. Every request dereferences expert.getId(), so the activity
        // needs this extra to be present.
        expert = (ExpertInfo) getIntent().getParcelableExtra("expert");
        setTitleText(R.string.call_for);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        apply_for_phone = (TextView) findViewById(R.id.apply_for_phone);
        apply_list = (XListView) findViewById(R.id.apply_list);
        adapter = new PhoneHistoryAdapter(getCurrentActivity());
        apply_for_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A "confirmed" status, or any other value, leaves the tap with no effect.
                if ("available".equals(call_status)) {
                    phone_check();
                } else if ("idle".equals(call_status)) {
                    // 取消预约
                    cancel_call(true);
                } else if ("applying".equals(call_status)) {
                    // 取消预约
                    cancel_call(true);
                } else if ("confirmed".equals(call_status)) {

                }
            }
        });
        // The button stays hidden until a status response names a recognised status.
        apply_for_phone.setVisibility(View.GONE);
        apply_list.setPullRefreshEnable(false);
        // Load-more is off at first and is switched on only when a page comes back full.
        apply_list.setPullLoadEnable(false);
        apply_list.setXListViewListener(this);
        apply_list.setAdapter(adapter);
        get_call(false);
        // Set before getApplyList because that method builds its URL from currentPage.
        currentPage = 1;
        getApplyList(true);
    }

    @Override
    public void onRefresh() {
        // Starts again from page 1. Results are appended to the adapter, not replacing what it
        // already holds.
        currentPage = 1;
        getApplyList(false);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If the request fails, the failure handlers step
        // it back, so after page 2 fails the next load-more asks for page 2 again.
        currentPage += 1;
        getApplyList(false);
    }

    /**
     * Fetches the expert's call status from the call endpoint and maps it onto the button.
     * "available" shows the booking text on colour 1, "idle" and "applying" show the cancel text
     * on colour 2, "confirmed" shows the success text on colour 3, and any other value hides the
     * button. cancel_call and call repeat this mapping, so a change to it has to be made in all
     * three.
     */
    private void get_call(boolean show_progressbar) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    // A success value of 0 together with a data object counts as success. Any
                    // other response hides the button and toasts the server's message.
                    if (success == 0 && data != null) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_for_telephone_booking);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color1));
                        } else if ("idle".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("applying".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("confirmed".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_suc);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color3));
                        } else {
                            apply_for_phone.setVisibility(View.GONE);
                        }
                    } else {
                        // A null message gives an empty toast.
                        apply_for_phone.setVisibility(View.GONE);
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 produces a toast. Other errors leave the screen unchanged.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpTask.setShow_progressbar(show_progressbar);
        HttpSetting httpSetting = new HttpSetting();
        // The same path is used by cancel_call and call; only the HTTP type set on the request
        // differs.
        httpSetting.setFunctionId("doctors/" + expert.getId() + "/call");
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Sends the call endpoint request with HTTP type 4. The button is then redrawn from the status
     * the server returns, so it reflects whatever state the server ends in.
     */
    private void cancel_call(boolean show_progressbar) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    if (success == 0 && data != null) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_for_telephone_booking);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color1));
                        } else if ("idle".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("applying".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("confirmed".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_suc);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color3));
                        } else {
                            apply_for_phone.setVisibility(View.GONE);
                        }
                    } else {
                        apply_for_phone.setVisibility(View.GONE);
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpTask.setShow_progressbar(show_progressbar);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("doctors/" + expert.getId() + "/call");
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        // This is the only setting that differs from get_call's request.
        httpSetting.setHttp_type(4);
        httpTask.executes(httpSetting);
    }

    /**
     * Requests the history page given by currentPage and appends the parsed items to the adapter.
     * Load-more is enabled or disabled from the page size, and on failure the page number is
     * stepped back.
     */
    private void getApplyList(boolean show_progressbar) {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // Called first so the list's loading footer is reset whatever the outcome.
                apply_list.stopLoadMore();
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            // The "data" array is converted back to text and parsed by Gson into
                            // PhoneCallHistory objects.
                            List<PhoneCallHistory> list = gson.fromJson(data.toString(),
                                    new TypeToken<List<PhoneCallHistory>>() {
                                    }.getType());
                            if (list != null) {
                                // With page_size 10, a page of 10 items enables load-more and a
                                // page of 7 disables it.
                                if (list.size() >= page_size) {
                                    apply_list.setPullLoadEnable(true);
                                } else {
                                    apply_list.setPullLoadEnable(false);
                                }
                            } else {
                                apply_list.setPullLoadEnable(false);
                            }
                            // An empty page changes nothing in the adapter.
                            if (list != null && list.size() > 0) {
                                adapter.addData(list);
                            }
                        } else {
                            apply_list.setPullLoadEnable(false);
                        }
                    } else {
                        // Steps back only past page 1, so a failed first page stays at 1.
                        if (currentPage > 1) currentPage--;
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An empty or missing response disables load-more but does not step the page
                    // back.
                    apply_list.setPullLoadEnable(false);
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

            @Override
            public void onError(HttpError error) {
                apply_list.stopLoadMore();
                // Undoes the increment made in onLoadMore, so the same page is requested on the
                // next load-more.
                if (currentPage > 1) currentPage--;
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpTask.setShow_progressbar(show_progressbar);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("doctors/" + expert.getId() + "/callhistories?page=" + currentPage);
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Asks the expert's action endpoint with actiontype=phone and passes the returned count, title
     * and prompt to showDialog, without a progress bar. A failed response only shows a toast.
     */
    private void phone_check() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    if (success == 0 && data != null) {
                        if (data != null) {
                            int count = data.getIntOrNull("count");
                            String title = data.getStringOrNull("title");
                            String prompt = data.getStringOrNull("prompt");
                            showDialog(count, title, prompt);
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        httpTask.setShow_progressbar(false);
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("doctors/" + expert.getId() + "/action_new?actiontype=phone");
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpTask.executes(httpSetting);
    }

    /**
     * Builds a two-button dialog from dialog_layout. Cancel only dismisses it. When count is above
     * 0 the OK button places the call; when it is 0 or less the button is relabelled and opens the
     * shopping cart. Both paths dismiss the dialog after acting.
     */
    private void showDialog(int count, String title, String prompt) {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        // The dialog is shown before its window content is replaced with dialog_layout, and the
        // title, content and button lookups below search that layout.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView tv_title = (TextView) window.findViewById(R.id.title);
        tv_title.setText(title);
        TextView tvcontent = (TextView) window.findViewById(R.id.content);

        tvcontent.setText(prompt);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });
        // For example, a count of 3 leads to call(), and a count of 0 leads to the purchase path.
        if (count > 0) {
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    call();
                    dlg.dismiss();
                }
            });
        } else {
            ok.setText("去购买");
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    goToShoppingCar();
                    dlg.dismiss();
                }
            });
        }
        // Clearing these flags lets the dialog window take focus and show the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Sends the call endpoint request with HTTP type 2 and redraws the button from the returned
     * status with the same mapping as get_call. setShow_progressbar is not called here, so
     * HttpTask's own default applies.
     */
    private void call() {
        HttpTask httpTask = new HttpTask(getCurrentActivity()) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (null != httpResult && null != httpResult.getJsonObject()) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    if (success == 0 && data != null) {
                        call_status = data.getStringOrNull("call_status");
                        apply_for_phone.setVisibility(View.VISIBLE);
                        if ("available".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_for_telephone_booking);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color1));
                        } else if ("idle".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("applying".equals(call_status)) {
                            apply_for_phone.setText(R.string.cancel_apply);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color2));
                        } else if ("confirmed".equals(call_status)) {
                            apply_for_phone.setText(R.string.apply_suc);
                            apply_for_phone.setBackgroundColor(getResources().getColor(R.color.phone_call_color3));
                        } else {
                            apply_for_phone.setVisibility(View.GONE);
                        }
                    } else {
                        apply_for_phone.setVisibility(View.GONE);
                        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int all) {

            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("doctors/" + expert.getId() + "/call");
        httpSetting.setUrl("https://api.service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Opens the shopping cart with no extras, and this activity stays on the back stack.
     */
    private void goToShoppingCar() {
        Intent intent = new Intent(getCurrentActivity(), ShoppingCarActivity.class);
        startActivity(intent);
    }
}
