/*
 * Collects a donation amount and a payment method, validates them, and sends a payment request
 * whose reply opens PayingActivity; a success state returned from that screen swaps the form for a
 * success view. The amount lives only in the labels of four radio buttons: the custom button takes
 * its label from an input dialog, and getMoney parses whichever label is checked. The payment
 * method is the checked id held by PaymentListAdapter, filled with three fixed entries whose ids
 * 1, 3 and 4 line up with payType and with the extra app check in check(). The pay button runs
 * check() first and calls pay() only when it returns true.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.adapter.PaymentListAdapter;
import com.garlalin.bean.DonationsPayInfo;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstFuncId;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LoveDonationsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for PayingActivity; onActivityResult does not compare against it, so any
     * returned RESULT_OK with a success state counts.
     */
    private static final int PAYT_RESULT = 1;
    private RadioGroup radiogroup_money;
    private RadioButton radio_five_money;
    private RadioButton radio_ten_money;
    private RadioButton radio_self_money;
    private RadioButton radio_twenty_money;
    private EditText edt_pay_content;

    private MyListView list_pay;
    private PaymentListAdapter adapter;
    /**
     * Doctor id passed by the caller, -1 when the extra is missing; it is used only when building
     * the request's function id in pay().
     */
    private int doctor_id;
    /**
     * Most recent amount dialog; null until showDialog first runs, and each showDialog call
     * replaces it with a new dialog.
     */
    private AlertDialog dlg;
    private LinearLayout success_ly;
    private ScrollView love_donations_sv;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.love_donations_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.love_donations);
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        doctor_id = intent.getIntExtra("doctor_id", -1);
    }

    private void initView() {
        success_ly = (LinearLayout) findViewById(R.id.success_ly);
        love_donations_sv = (ScrollView) findViewById(R.id.love_donations_sv);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        radio_five_money = (RadioButton) findViewById(R.id.radio_five_money);
        radio_ten_money = (RadioButton) findViewById(R.id.radio_ten_money);
        // Pre-checks a button so getMoney has a label to parse before the user touches the group.
        radio_ten_money.setChecked(true);
        radio_twenty_money = (RadioButton) findViewById(R.id.radio_twenty_money);
        radio_self_money = (RadioButton) findViewById(R.id.radio_self_money);
        // The group listener fires only when the checked button changes, so this listener covers a
        // tap on the custom button when it is already checked.
        radio_self_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dlg is null until the first showDialog call; when the group listener has just
                // opened a dialog on the same tap, isShowing is true, so no second dialog opens.
                if (dlg != null && (!dlg.isShowing())) {

                    showDialog();

                }
            }
        });
        radiogroup_money = (RadioGroup) findViewById(R.id.radiogroup_money);
        radiogroup_money
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Re-checking the button that is already checked changes nothing; the only
                        // branch with an effect is the custom one, which opens the amount dialog
                        // each time the selection moves to it.
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.radio_five_money:

                                radio_five_money.setChecked(true);

                                break;
                            case R.id.radio_ten_money:

                                radio_ten_money.setChecked(true);

                                break;
                            case R.id.radio_twenty_money:

                                radio_twenty_money.setChecked(true);

                                break;
                            case R.id.radio_self_money:

                                radio_self_money.setChecked(true);
                                showDialog();
                                break;
                            default:
                        }
                    }
                });

        edt_pay_content = (EditText) findViewById(R.id.edt_pay_content);
        // Lets the note field scroll its own text inside the ScrollView: while the finger is down
        // or moving, ancestors may not take the gesture, and lifting the finger gives it back.
        edt_pay_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 按下的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 移动的时候
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 松开的时候
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the EditText itself, so focus, cursor
                // placement and its own scrolling keep working.
                return false;
            }
        });
        list_pay = (MyListView) findViewById(R.id.list_pay);
        adapter = new PaymentListAdapter(this);
        list_pay.setAdapter(adapter);
        initPayViewData();
    }

    private void showDialog() {
        // A fresh dialog on every call; its custom content is set on the window after show().
        dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        ((TextView) window.findViewById(R.id.title)).setText("金额");
        ((TextView) window.findViewById(R.id.content)).setVisibility(View.GONE);
        ((LinearLayout) window.findViewById(R.id.line_input))
                .setVisibility(View.VISIBLE);

        final EditText edt_input = (EditText) window
                .findViewById(R.id.edt_input);
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input leaves the label unchanged, so getMoney keeps reading the old
                // label; e.g. typing 50 sets the label to 50元, which getMoney parses as 50.
                if (!StringUtils.isEmpty(edt_input
                        .getText())) {
                    radio_self_money.setText(edt_input
                            .getText()
                            + "元");
                }
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        // let the dialog's EditText receive focus and show the soft keyboard
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Builds the three payment methods locally instead of fetching them. Their pay_id values 1, 3
     * and 4 are the ids payType maps to codes and that check() tests, so changing an id here needs
     * the same change in those two methods.
     */
    private void initPayViewData() {
        List<PaymentInfo> dataList = new ArrayList<PaymentInfo>();
        PaymentInfo item = new PaymentInfo();
        item.setPay_id(1);
        item.setIs_cod(0);
        item.setEnabled(false);
        item.setPay_code("alipay");
        item.setIs_online(1);
        item.setPay_config("");
        item.setPay_desc("");
        item.setPay_fee("0");
        item.setPay_name("支付宝");
        item.setPay_order(0);

        dataList.add(item);

        item = new PaymentInfo();
        item.setPay_id(3);
        item.setIs_cod(0);
        item.setEnabled(false);
        item.setPay_code("syl");
        item.setIs_online(1);
        item.setPay_config("");
        item.setPay_desc("");
        item.setPay_fee("0");
        item.setPay_name("银联支付");
        item.setPay_order(0);

        dataList.add(item);

        item = new PaymentInfo();
        item.setPay_id(4);
        item.setIs_cod(0);
        item.setEnabled(false);
        item.setPay_code("wechatpay");
        item.setIs_online(1);
        item.setPay_config("");
        item.setPay_desc("");
        item.setPay_fee("0");
        item.setPay_name("微信支付");
        item.setPay_order(0);

        dataList.add(item);

        // Preselects the entry with id 1, so check() passes the method step unless the adapter's
        // checked id becomes -1.
        adapter.setCheck_id(1);
        adapter.addData(dataList);
    }

    /**
     * Returns true only when both amount and method pass; each failure shows one toast and returns
     * false. Tests run in order: unreadable amount (-1), zero, above 3000, no method, then for id
     * 4 the SDK app check.
     */
    private boolean check() {

        if (-1 == getMoney()) {
            Toast.makeText(getCurrentActivity(), "请选择钱数", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // String.valueOf of an int has no leading zeros, so this matches only "0", i.e. a zero
            // amount; e.g. a checked custom label of 0元 parses to 0 and stops here.
            Pattern pattern = Pattern.compile("[0]*");
            Matcher isNum = pattern.matcher(String.valueOf(getMoney()));
            if (isNum.matches()) { //判断是否全为0
                Toast.makeText(getCurrentActivity(),
                        "不能支付0元", Toast.LENGTH_SHORT).show();
            } else {


                // 3000 itself passes; 3001 is rejected.
                if (getMoney() > 3000) {
                    Toast.makeText(getCurrentActivity(), "单笔交易不能超过3000元",
                            Toast.LENGTH_SHORT).show();
                } else {

                    if (adapter.getCheck_id() == -1) {
                        Toast.makeText(getCurrentActivity(), "请选择支付方式",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (adapter.getCheck_id() == 4) {
                            // Only id 4 needs this check: the SDK app must be installed and
                            // support the API, otherwise the user is told to install it and no
                            // request is sent.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(
                                    getCurrentActivity(),
                                    "YOUR_WECHAT_APP_ID", true);
                            msgApi.registerApp("YOUR_WECHAT_APP_ID");
                            boolean isPaySupported = msgApi != null
                                    && msgApi.isWXAppInstalled()
                                    && msgApi.isWXAppSupportAPI();
                            if (!isPaySupported) {
                                Toast.makeText(getCurrentActivity(), "请先安装微信",
                                        Toast.LENGTH_LONG).show();
                                return false;
                            }
                        }
                        return true;
                    }

                }
            }

        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_pay:
                // pay() runs only after check() returns true, so the amount and method id are
                // already validated when the request is built.
                if (check()) {

                    pay();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the adapter's checked id to the pay code sent to the server, matching the pay_code
     * values in initPayViewData; any other id gives an empty string.
     */
    private String payType(int id) {

        String result = "";
        switch (id) {
            case 1:
                result = "alipay";
                break;
            case 3:
                result = "syl";
                break;
            case 4:
                result = "wechatpay";
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Takes the first checked button and parses its label without 元, e.g. "20元" gives 20. The
     * custom button gives -1 while its label still contains Chinese characters after stripping 元.
     * No checked button gives 0. Any other non-numeric label also gives -1.
     */
    private int getMoney() {
        try {
        return radio_five_money.isChecked() ? Integer.parseInt(radio_five_money
                .getText().toString().trim().replace("元", "")) : radio_ten_money
                .isChecked() ? Integer.parseInt(radio_ten_money
                .getText().toString().trim().replace("元", "")) : radio_twenty_money
                .isChecked() ? Integer.parseInt(radio_twenty_money
                .getText().toString().trim().replace("元", "")) : radio_self_money
                .isChecked() ? (StringUtils.containsChinese(radio_self_money
                .getText().toString().trim().replace("元", "")) ? -1 : Integer
                .parseInt(radio_self_money.getText().toString().trim()
                        .replace("元", ""))) : 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void pay() {
        // Request body: the validated amount from getMoney, the free-text note and the pay code.
        DonationsPayInfo info = new DonationsPayInfo();
        info.setTotal_fee(getMoney());
        info.setContent(edt_pay_content.getText().toString());
        info.setPay_type(payType(adapter.getCheck_id()));
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        String jsonArray = gb.create().toJson(info);
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                // A null result or a result without a body is dropped without any message.
                if (null != httpResult && httpResult.getJsonObject() != null) {

                    JSONObjectProxy jsonObject = httpResult.getJsonObject();
                    int success = jsonObject.getIntOrNull("success");
                    String message = jsonObject.getStringOrNull("message");
                    JSONObjectProxy data = jsonObject
                            .getJSONObjectOrNull("data");
                    // success 0 together with a data object is the only path to PayingActivity;
                    // any other combination shows the server's message.
                    if (success == 0 && data != null) {
                        Intent intent = new Intent(LoveDonationsActivity.this,
                                PayingActivity.class);

                        TransactionInfo transaction = new TransactionInfo();
                        try {
                            transaction.setOrder_sn(data
                                    .getString("out_trade_no"));
                            transaction
                                    .setPay_code(data.getString("pay_type"));
                            transaction
                                    .setTradeId(data.getString("certificate"));
                            // total_fee is read as a string and parsed to a double for the order
                            // amount; certificate goes to tradeId.
                            transaction
                                    .setOrder_amount(Double.parseDouble(
                                            data.getString("total_fee")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        intent.putExtra("transaction", transaction);
                        intent.putExtra("FROM", 1);
                        // The reply arrives in onActivityResult, which swaps in the success view.
                        startActivityForResult(intent, PAYT_RESULT);
                    } else {

                        Toast.makeText(LoveDonationsActivity.this, message,
                                Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null) {
                    // Only error code 101 shows a message; other errors are dropped without one.
                    if (httpError.getErrorCode() == 101) {

                        Toast.makeText(LoveDonationsActivity.this.getCurrentActivity(),
                                "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setJsonParams(jsonArray);
        // doctor_id goes into the function id unchanged, including -1 when the extra was missing.
        httpSetting.setFunctionId(ConstFuncId.weChatPay(doctor_id));
        httpSetting.setUrl("https://work.clinic-api.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a pay_state of exactly "success" switches views; any other state leaves the
            // form shown so the user can pay again.
            String pay_state = data.getStringExtra("pay_state");
            if ("success".equals(pay_state)) {
                setSuccessView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 交易成功更换view
     */
    private void setSuccessView() {
        // Shows the success layout and hides the whole form scroll view, pay button included.
        success_ly.setVisibility(View.VISIBLE);
        love_donations_sv.setVisibility(View.GONE);
    }
}
