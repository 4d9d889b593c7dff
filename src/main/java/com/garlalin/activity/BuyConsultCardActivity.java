/*
 * Runs the purchase screen for a doctor's consultation card, either graphic or phone as given by
 * the "consult_type" extra. It loads the package price, point balance, coupons and service cards
 * from the server, then either spends a selected card or places an order. init reads the extras
 * and calls initView, which wires the listeners and ends in initPayWayData; that fills the payment
 * list and then calls getServiceCard. The server reply sets service, the coupon and card lists,
 * the default selection and the counts, and then computePriceRefreshView works out the shown price
 * from three shared fields: selectBonus, selectCard and the points switch, of which at most one is
 * active at a time. The pickers report back through onActivityResult, and the pay button goes
 * through pay() to updateServiceCard or yuyueOrders; a successful outcome returns RESULT_OK to the
 * caller and finishes.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.mall.PayingActivity;
import com.garlalin.adapter.PaymentListAdapter;
import com.garlalin.bean.CardInfo;
import com.garlalin.bean.CouponInfo;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.bean.ServicePrice;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.UserDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;
import com.garlalin.view.MySlipSwitch;
import com.garlalin.view.MySlipSwitch.OnSwitchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买医生服务包界面
 *
 */
public class BuyConsultCardActivity extends BaseActivity {

    /**
     * Views found in initView, which runs before any request is sent, so the network callbacks
     * that update them can rely on them being assigned.
     */
    private TextView consult_card_name;
    private TextView consult_card_price;
    private TextView consult_card_description;
    private TextView bonus_title;
    private LinearLayout integral_exchange_layout;
    private TextView my_coupon;
    private TextView my_card;
    private TextView card_type;
    private TextView pay_price;
    private MyListView pay_way_list;
    private LinearLayout pay_way_list_layout;
    private TextView integral_exchange_desc;
    private TextView my_integral;
    private MySlipSwitch integral_exchange_togglebtn;
    private LinearLayout my_coupon_layout;
    private LinearLayout my_card_layout;
    private Button pay_button;
    private String doctorName;
    private String description;
    private String bonusTitle;
    /**
     * Amount to charge, in yuan, as shown in pay_price. It is 0 when points or a card cover the
     * purchase, the first package price when nothing is selected, and the server-computed amount
     * when a coupon applies. It decides whether a payment method is required and what total_fee is
     * sent.
     */
    private double payPrice;
    /**
     * First entry of serviceList; its price is the base amount used when no coupon, card or points
     * apply.
     */
    private ServicePrice service;
    /**
     * Current coupon, or null. After loading it defaults to the first coupon unless points are on,
     * and it is cleared when a card or points are chosen.
     */
    private CouponInfo selectBonus;
    /**
     * Current service card, or null. When set, pay() spends the card instead of placing a paid
     * order.
     */
    private CardInfo selectCard;
    /**
     * Profile read from the local user database by the current patient id during init.
     */
    private UserProfileInfo my;
    /**
     * Points needed to exchange for this card, taken from need_point in the reply and 0 when it is
     * absent. It is sent as used_points when the points switch is on.
     */
    private int need_point;
    /**
     * Number of coupons and cards, shown as "n张可用". Each stays 0 when its list is missing or
     * empty.
     */
    private int bonusCount;
    private int cardsCount;
    /**
     * Holds the payment methods. Its check id is the chosen pay_id (1, 3 or 4), or -1 when none is
     * chosen.
     */
    private PaymentListAdapter adapter;
    /**
     * Lists filled by Gson from the load reply and handed to the pickers as parcelable extras.
     */
    private ArrayList<ServicePrice> serviceList;
    private ArrayList<CouponInfo> myCouponList;
    private ArrayList<CardInfo> myCardList;
    /**
     * Read from the "doctor_id" extra with a default of 0, and built into every request path.
     */
    private int doctor_id;
    // 服务请求类型（graphic:图文咨询、phone:电话咨询）
    private String request_type = "";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult to tell the coupon
     * picker, card picker and payment results apart.
     */
    public static final int MY_COUPON_REQUEST = 11;
    public static final int MY_CARD_REQUEST = 12;
    public static final int PAY_REQUEST = 13;
    /**
     * Formats amounts with two decimals and at least one integer digit; for example 12.5 becomes
     * 12.50 and 0 becomes 0.00.
     */
    public static final DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * 供子activity重写，在其中调用setContentView(...)
     */
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.buy_consult_card);
    }

    /**
     * Extras are read before initView because initView and every request branch on request_type. A
     * value other than graphic or phone leaves the title and card type text at their layout
     * defaults.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        doctor_id = getIntent().getIntExtra("doctor_id", 0);
        request_type = getIntent().getStringExtra("consult_type");
        my = UserDBHelper.getUser(getCurrentActivity().getPatient_id(), getCurrentActivity());

        setTitleLeftBtn(R.string.back, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if ("graphic".equals(request_type)) {
            setTitleText(R.string.ask_doctor);
        } else if ("phone".equals(request_type)) {
            setTitleText(R.string.telephone_consultation);
        }
        initView();
    }

    private void initView() {
        consult_card_name = (TextView) findViewById(R.id.card_name);
        consult_card_price = (TextView) findViewById(R.id.card_price);
        consult_card_description = (TextView) findViewById(R.id.card_description);
        bonus_title = (TextView) findViewById(R.id.bonus_title);
        integral_exchange_layout = (LinearLayout) findViewById(R.id.integral_exchange_layout);
        integral_exchange_desc = (TextView) findViewById(R.id.integral_exchange_desc);
        my_integral = (TextView) findViewById(R.id.my_integral);
        integral_exchange_togglebtn = (MySlipSwitch) findViewById(R.id.integral_exchange_togglebtn);
        // Turning points on drops both the coupon and the card, so the three discounts never
        // combine. Both directions refresh the view; with the switch on, the price shows 0 and the
        // payment list is hidden.
        integral_exchange_togglebtn.setOnSwitchListener(new OnSwitchListener() {

            @Override
            public void onSwitched(boolean isSwitchOn, MySlipSwitch slipSwitch) {
                // 当积分兑换开时,金额显示为0，积分抵扣开时,不可使用优惠券或服务卡
                if (isSwitchOn) {
                    selectCard = null;
                    selectBonus = null;
                    computePriceRefreshView();
                } else {
                    computePriceRefreshView();
                }
            }
        });
        my_coupon_layout = (LinearLayout) findViewById(R.id.my_coupon_layout);
        my_coupon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coupon picker opens only when coupons exist. It receives the list and the
                // current bonus id, or -1 when no coupon is selected.
                if (null != myCouponList && !myCouponList.isEmpty()) {
                    Intent intent = new Intent(BuyConsultCardActivity.this, CurrentCouponActivity.class);
                    intent.putParcelableArrayListExtra("my_bonus", myCouponList);
                    if (null != selectBonus) {
                        intent.putExtra("selected_bonus_id", selectBonus.getBonus_id());
                    } else {
                        intent.putExtra("selected_bonus_id", -1);
                    }
                    startActivityForResult(intent, MY_COUPON_REQUEST);
                }
            }
        });
        my_coupon = (TextView) findViewById(R.id.my_coupon);
        my_card_layout = (LinearLayout) findViewById(R.id.my_card_layout);
        my_card_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != myCardList && !myCardList.isEmpty()) {
                    Intent intent = new Intent(BuyConsultCardActivity.this, CurrentCardActivity.class);
                    // used_bonus is added only while a coupon is selected. The picker also gets
                    // the current card id, or -1, and the card list.
                    if (null != selectBonus) {
                        intent.putExtra("used_bonus", 1);
                    }
                    if (null != selectCard) {
                        intent.putExtra("selected_card_id", selectCard.getId());
                    } else {
                        intent.putExtra("selected_card_id", -1);
                    }
                    intent.putParcelableArrayListExtra("my_cards", myCardList);
                    startActivityForResult(intent, MY_CARD_REQUEST);
                }
            }
        });
        my_card = (TextView) findViewById(R.id.my_card);
        card_type = (TextView) findViewById(R.id.card_type);
        if ("graphic".equals(request_type)) {
            card_type.setText(R.string.graphic_consultation_card);
        } else if ("phone".equals(request_type)) {
            card_type.setText(R.string.telephone_consultation_card);
        }
        pay_price = (TextView) findViewById(R.id.pay_price);
        pay_way_list_layout = (LinearLayout) findViewById(R.id.pay_way_list_layout);
        pay_button = (Button) findViewById(R.id.pay_btn);
        pay_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A payment method is required only when there is something to pay. With payPrice
                // 0 (points or a card), the purchase goes ahead even with check id -1.
                if ((payPrice > 0 && adapter.getCheck_id() == -1)) {
                    Toast.makeText(getCurrentActivity(), "请选择支付方式", Toast.LENGTH_LONG).show();
                } else {
                    // Check id 4 is the WeChat entry from initPayWayData. Paying that way stops
                    // with a toast unless the WeChat app is installed and supports the API.
                    if (4 == adapter.getCheck_id()) {
                        IWXAPI api = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WECHAT_APP_ID", true);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        boolean isValid = false;
                        if (null != api) {
                            boolean isPaySupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
                            if (isPaySupported) {
                                isValid = true;
                            }
                        }
                        if (!isValid) {
                            Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    pay();
                }
            }

        });
        pay_way_list = (MyListView) findViewById(R.id.pay_way_list);
        // The adapter must exist before initPayWayData, which fills it and then starts the load
        // whose reply refreshes the price through this adapter.
        adapter = new PaymentListAdapter(getCurrentActivity());
        pay_way_list.setAdapter(adapter);
        initPayWayData();
    }

    // 支付
    private void pay() {
        // A selected card is spent directly with no payment step. Otherwise an order is placed,
        // which covers coupons, points and free orders alike.
        if (null != selectCard) {
            updateServiceCard();
        } else {
            yuyueOrders();
        }
    }

    /**
     * 刷新界面
     */
    private void computePriceRefreshView() {
        // 选择积分抵扣
        if (integral_exchange_togglebtn.getSwitchState()) {
            // 优惠券
            my_coupon.setText(bonusCount + "张可用");
            // Branches are checked in this order: points, nothing selected, coupon, card. Every
            // assignment to selectBonus or selectCard in this class clears the other or sets null,
            // so the coupon and card branches never compete.
            my_coupon.setTextColor(getResources().getColor(R.color.item_text_color));
            // 服务卡
            my_card.setText(cardsCount + "张可用");
            my_card.setTextColor(getResources().getColor(R.color.item_text_color));
            // 价格
            payPrice = 0;
            // Only the coupon branch asks the server for a price; the other branches set payPrice
            // locally.
            pay_price.setText(df.format(payPrice) + "元");
            // 支付方式
            pay_way_list_layout.setVisibility(View.GONE);

            // 未选择积分抵扣
        } else {
            // 啥都没选
            if (selectBonus == null && selectCard == null) {
                // 优惠券
                my_coupon.setText(bonusCount + "张可用");
                my_coupon.setTextColor(getResources().getColor(R.color.item_text_color));
                // 服务卡
                my_card.setText(cardsCount + "张可用");
                my_card.setTextColor(getResources().getColor(R.color.item_text_color));
                // 价格
                if (service != null) {
                    // Without a loaded package, payPrice keeps its previous value. For example, a
                    // package price of 30 shows 30.00元, reveals the payment list and preselects
                    // Alipay.
                    payPrice = service.getPrice();
                }
                pay_price.setText(df.format(payPrice) + "元");
                if (payPrice > 0) {
                    // 支付方式
                    pay_way_list_layout.setVisibility(View.VISIBLE);
                    // Check id 1 is the Alipay entry; preselecting it lets the pay button pass the
                    // method check at once.
                    adapter.setCheck_id(1);
                    adapter.notifyDataSetChanged();
                } else {
                    pay_way_list_layout.setVisibility(View.GONE);
                }
                // 选中优惠券
            } else if (selectBonus != null) {
                // 优惠券
                my_coupon.setText(selectBonus.getBonus_name());
                // The discounted price arrives asynchronously from computePrice. Until then,
                // pay_price and payPrice keep the previous amount.
                my_coupon.setTextColor(getResources().getColor(R.color.hint_text_color));
                // 服务卡
                my_card.setText(cardsCount + "张可用");
                my_card.setTextColor(getResources().getColor(R.color.item_text_color));

                computePrice();
            } else if (selectCard != null) {
                // 服务卡
                my_card.setText(selectCard.getName());
                // A card covers the whole purchase, so the price is 0 and no payment method is
                // shown.
                my_card.setTextColor(getResources().getColor(R.color.hint_text_color));
                // 优惠券
                my_coupon.setText(bonusCount + "张可用");
                my_coupon.setTextColor(getResources().getColor(R.color.item_text_color));
                // 价格
                payPrice = 0;
                pay_price.setText(df.format(payPrice) + "元");
                // 支付方式
                pay_way_list_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the three fixed payment methods. Their pay_id values 1, 3 and 4 match payType and the
     * WeChat check on the pay button.
     */
    private void initPayWayData() {
        List<PaymentInfo> dataList = new ArrayList<PaymentInfo>();

        PaymentInfo payment2 = new PaymentInfo();
        payment2.setPay_id(1);
        payment2.setIs_cod(0);
        payment2.setEnabled(false);
        payment2.setPay_code("alipay");
        payment2.setIs_online(1);
        payment2.setPay_config("");
        payment2.setPay_desc("");
        payment2.setPay_fee("0");
        payment2.setPay_name("支付宝");
        payment2.setPay_order(0);
        dataList.add(payment2);

        PaymentInfo payment1 = new PaymentInfo();
        payment1.setPay_id(3);
        payment1.setIs_cod(0);
        payment1.setEnabled(false);
        payment1.setPay_code("syl");
        payment1.setIs_online(1);
        payment1.setPay_config("");
        payment1.setPay_desc("");
        payment1.setPay_fee("0");
        payment1.setPay_name("银联支付");
        payment1.setPay_order(0);
        dataList.add(payment1);

        PaymentInfo payment3 = new PaymentInfo();
        payment3.setPay_id(4);
        payment3.setIs_cod(0);
        payment3.setEnabled(false);
        payment3.setPay_code("wechatpay");
        payment3.setIs_online(1);
        payment3.setPay_config("");
        payment3.setPay_desc("");
        payment3.setPay_fee("0");
        payment3.setPay_name("微信支付");
        payment3.setPay_order(0);
        dataList.add(payment3);
        // -1 leaves no method chosen; a positive price later preselects Alipay.
        adapter.setCheck_id(-1);
        adapter.addData(dataList);
        // Loading starts only here, after the payment list is filled, because the reply handler
        // refreshes and selects within that list.
        getServiceCard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so a cancelled picker leaves the selection as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == MY_COUPON_REQUEST) {
                // A chosen coupon replaces any card and turns points off. A "not_use" value of 1
                // clears the coupon. In any other case the selection stays, but the view is still
                // refreshed.
                if (data.getParcelableExtra("select_bonus") != null) {
                    selectBonus = data.getParcelableExtra("select_bonus");
                    selectCard = null;
                    // 如果选择了优惠券则把积分兑换勾去掉
                    integral_exchange_togglebtn.updateSwitchState(false);
                } else if (1 == data.getIntExtra("not_use", 0)) {
                    selectBonus = null;
                }
                computePriceRefreshView();
            } else if (requestCode == MY_CARD_REQUEST) {
                // A chosen card replaces any coupon and turns points off. A "not_use" value of 1
                // clears only the card.
                if (data.getParcelableExtra("select_card") != null) {
                    selectCard = data.getParcelableExtra("select_card");
                    // 如果选择了服务卡则把积分兑换勾去掉
                    integral_exchange_togglebtn.updateSwitchState(false);
                    selectBonus = null;
                } else if (1 == data.getIntExtra("not_use", 0)) {
                    selectCard = null;
                }
                computePriceRefreshView();
            } else if (requestCode == PAY_REQUEST) {
                // PayingActivity reports "pay_state". On "success" this screen passes RESULT_OK to
                // its caller and closes; otherwise it stays open so the user can try again.
                String pay_state = data.getStringExtra("pay_state");
                if ("success".equals(pay_state)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // 支付失败
                    Toast.makeText(getCurrentActivity(), "支付失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获取医生服务套餐
     */
    private void getServiceCard() {
        // Loads the package, points, coupons and cards in one request. Every selection and price
        // default on the screen is set from this reply.
        HttpTask getServicePrice = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                // A missing result or body is ignored without a message; network error 101 is
                // reported separately in onError.
                if (null == result || null == result.getJsonObject()) {
                } else {
                    JSONObjectProxy json;
                    json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String msg = json.getStringOrNull("message");
                    // success 0 means the data is usable. Any other value shows the server message
                    // and closes the screen.
                    if (success == 0) {
                        JSONObjectProxy dataJson = json.getJSONObjectOrNull("data");
                        if (dataJson != null) {
                            Gson gson = new Gson();
                            JSONArrayPoxy priceArray = dataJson.getJSONArrayOrNull("doctor_service_price");
                            doctorName = dataJson.getStringOrNull("doctor_name");
                            description = dataJson.getStringOrNull("description");
                            bonusTitle = dataJson.getStringOrNull("bonus_title");
                            if (doctorName != null) {
                                if ("graphic".equals(request_type)) {
                                    consult_card_name.setText("" + doctorName + " 图文咨询");
                                } else if ("phone".equals(request_type)) {
                                    consult_card_name.setText("" + doctorName + " 电话咨询");
                                }
                            }
                            if (description != null) {
                                consult_card_description.setText(description);
                            }
                            if (!StringUtils.isEmpty(bonusTitle)) {
                                bonus_title.setText(bonusTitle);
                            } else {
                                bonus_title.setVisibility(View.GONE);
                            }
                            if (priceArray != null) {
                                serviceList = gson.fromJson(priceArray.toString(), new TypeToken<List<ServicePrice>>() {
                                }.getType());
                                // Only the first package becomes service and sets the displayed
                                // card price.
                                if (serviceList != null && serviceList.size() > 0) {
                                    service = serviceList.get(0);
                                    consult_card_price.setText(df.format(service.getPrice()) + "元");
                                }
                            }
                            // 所需积分
                            need_point = dataJson.getIntOrNull("need_point") == null ? 0 : dataJson
                                    .getIntOrNull("need_point");
                            // 积分抵扣说明
                            String point_title = dataJson.getStringOrNull("point_title");
                            // 总积分
                            int total_point = dataJson.getIntOrNull("total_point") == null ? 0 : dataJson
                                    .getIntOrNull("total_point");
                            // If need_point exceeds total_point (for example 500 needed and 300
                            // held), the switch is forced off and locked. Otherwise it is only
                            // reset to off. An empty point_title hides the whole points row.
                            my_integral.setText("当前积分" + total_point);
                            if (StringUtils.isEmpty(point_title)) {
                                integral_exchange_layout.setVisibility(View.GONE);
                            } else {
                                if (need_point > total_point) {
                                    integral_exchange_togglebtn.updateSwitchState(false);
                                    integral_exchange_togglebtn.setCanSwitch(false);
                                } else {
                                    integral_exchange_togglebtn.updateSwitchState(false);
                                }
                                integral_exchange_desc.setText(point_title);
                            }
                            JSONArrayPoxy bonusArray = dataJson.getJSONArrayOrNull("available_bonus");
                            if (bonusArray != null) {
                                myCouponList = gson.fromJson(bonusArray.toString(),
                                        new TypeToken<List<CouponInfo>>() {
                                        }.getType());
                                // The first coupon is preselected only while the switch is off, so
                                // the default price is a discounted one.
                                if (null != myCouponList && myCouponList.size() > 0
                                        && integral_exchange_togglebtn.getSwitchState() == false) {
                                    selectBonus = myCouponList.get(0);
                                }
                            }

                            /*
                            available_im_cards： 下单可使用的图文服务卡信息（仅图文服务）
                            available_phone_cards： 下单可使用的电话服务卡信息（仅电话服务）
                            */
                            JSONArrayPoxy cardsArray = null;
                            if ("graphic".equals(request_type)) {
                                cardsArray = dataJson.getJSONArrayOrNull("available_im_cards");
                            } else if ("phone".equals(request_type)) {
                                cardsArray = dataJson.getJSONArrayOrNull("available_phone_cards");
                            }
                            if (cardsArray != null) {
                                myCardList = gson.fromJson(cardsArray.toString(), new TypeToken<List<CardInfo>>() {
                                }.getType());
                                // A card is preselected only when no coupon was, so a coupon wins
                                // as the default.
                                if (null != myCardList && myCardList.size() > 0 && selectBonus == null
                                        && integral_exchange_togglebtn.getSwitchState() == false) {
                                    selectCard = myCardList.get(0);
                                }
                            }
                            // Counts are set only for non-empty lists; otherwise they stay at
                            // their earlier value, which starts at 0.
                            if (null != myCouponList && myCouponList.size() > 0) {
                                bonusCount = myCouponList.size();
                            }
                            if (null != myCardList && myCardList.size() > 0) {
                                cardsCount = myCardList.size();
                            }
                            // The refresh runs after all selections are settled. With a
                            // preselected coupon, it goes on to call computePrice.
                            computePriceRefreshView();
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            public void onProgress(int curPos, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 shows a message; other errors pass silently.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The path depends on the card type. An unknown request_type leaves the function id unset.
        HttpSetting httpSetting2 = new HttpSetting();
        if ("graphic".equals(request_type)) {
            httpSetting2.setFunctionId("doctors/" + doctor_id + "/im_cards");
        } else if ("phone".equals(request_type)) {
            httpSetting2.setFunctionId("doctors/" + doctor_id + "/phone_cards");
        }
        httpSetting2.setUrl("https://service.example/api/v4/");
        httpSetting2.setType(ConstHttpProp.TYPE_JSON);
        // Type 1 is sent without a body; the later requests use type 2 with JSON params.
        httpSetting2.setHttp_type(1);
        getServicePrice.executes(httpSetting2);
    }

    /**
     * 使用服务卡
     */
    private void updateServiceCard() {
        // Sends only card_id. pay() calls this only while selectCard is set.
        JSONObject params = new JSONObject();
        try {
            params.put("card_id", selectCard.getId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpTask yuyueEx = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null == result || null == result.getJsonObject()) {

                } else {
                    JSONObjectProxy json;
                    json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String msg = json.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy dataJson = json.getJSONObjectOrNull("data");
                        // Success with a data object returns RESULT_OK and closes the screen.
                        // Success without data leaves the screen as it is.
                        if (dataJson != null) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int curPos, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        // Graphic and phone cards are spent through different doctor paths.
        if ("graphic".equals(request_type)) {
            httpSetting.setFunctionId("doctors/" + doctor_id + "/im_cards");
        } else if ("phone".equals(request_type)) {
            httpSetting.setFunctionId("doctors/" + doctor_id + "/call_with_card");
        }
        httpSetting.setUrl("https://service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setJsonParams(params.toString());
        yuyueEx.executes(httpSetting);
    }

    /**
     * Maps adapter check ids to the pay codes of the entries built in initPayWayData. Any other
     * id, including -1, gives an empty string.
     */
    private String payType(int payID) {
        String payType = "";
        switch (payID) {
            case 1:
                payType = "alipay";
                break;
            case 3:
                payType = "syl";
                break;
            case 4:
                payType = "wechatpay";
                break;
            default:
                break;
        }
        return payType;
    }

    /**
     * 购买卡
     */
    private void yuyueOrders() {
        // The order body carries card_type, an optional bonus_id, doctor_id, total_fee, pay_code
        // and used_points.
        JSONObject params = new JSONObject();
        try {
            if ("graphic".equals(request_type)) {
                params.put("card_type", "im");
            } else if ("phone".equals(request_type)) {
                params.put("card_type", "phone");
            }
            if (null != selectBonus) {
                params.put("bonus_id", selectBonus.getBonus_id());
            }
            params.put("doctor_id", doctor_id);
            // With nothing to pay, total_fee is 0. pay_code is cod with need_point points when
            // points are on, and alipay otherwise, for example when a coupon covers the full
            // price.
            if (payPrice <= 0) {
                params.put("total_fee", 0);
                if (integral_exchange_togglebtn.getSwitchState()) {
                    params.put("pay_code", "cod");
                    params.put("used_points", need_point);
                } else {
                    params.put("pay_code", "alipay");
                    params.put("used_points", 0);
                }
            } else {
                // With a positive amount, the chosen method's code is sent; the points case
                // mirrors the branch above.
                params.put("total_fee", payPrice);
                if (integral_exchange_togglebtn.getSwitchState()) {
                    params.put("pay_code", "cod");
                    params.put("used_points", need_point);
                } else {
                    params.put("pay_code", payType(adapter.getCheck_id()));
                    params.put("used_points", 0);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpTask yuyueEx = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null == result || null == result.getJsonObject()) {

                } else {
                    JSONObjectProxy json;
                    json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String msg = json.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy dataJson = json.getJSONObjectOrNull("data");
                        if (dataJson != null) {
                            try {
                                String certificate = dataJson.getStringOrNull("certificate");
                                JSONObjectProxy orderJSON = dataJson.getJSONObjectOrNull("order");

                                // With no certificate and no order_sn, the order needs no payment,
                                // and status 1 closes the screen with RESULT_OK.
                                if (StringUtils.isEmpty(certificate)
                                        && StringUtils.isEmpty(dataJson.getStringOrNull("order_sn"))) {
                                    if (1 == dataJson.getInt("status")) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                } else {
                                    // An order already marked consulting counts as done. Otherwise
                                    // PayingActivity takes over, and its result returns under
                                    // PAY_REQUEST.
                                    if (null != orderJSON && orderJSON.getBooleanOrNull("consulting")) {
                                        if (1 == dataJson.getInt("status")) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(BuyConsultCardActivity.this, PayingActivity.class);
                                        TransactionInfo transaction = new TransactionInfo();
                                        // Fields are copied in order, and the first missing one
                                        // throws and leaves the rest unset. order_amount must be a
                                        // numeric string for parseDouble.
                                        try {
                                            transaction.setOrder_sn(dataJson.getString("order_sn"));
                                            transaction.setPay_code(dataJson.getString("pay_code"));
                                            transaction.setTradeId(dataJson.getString("certificate"));
                                            transaction.setOrder_amount(Double.parseDouble(dataJson.getString("order_amount")));
                                            intent.putExtra("order_id", dataJson.getInt("order_id"));
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        intent.putExtra("transaction", transaction);
                                        intent.putExtra("waitServer", true);
                                        // FROM is 2 for graphic and 3 for phone, telling
                                        // PayingActivity which kind of purchase it is handling.
                                        if ("graphic".equals(request_type)) {
                                            intent.putExtra("FROM", 2);
                                        } else if ("phone".equals(request_type)) {
                                            intent.putExtra("FROM", 3);
                                        }
                                        startActivityForResult(intent, PAY_REQUEST);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(BuyConsultCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int curPos, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        // Graphic and phone orders share one path; card_type in the body tells them apart.
        httpSetting.setFunctionId("yuyue_orders/buy");
        httpSetting.setUrl("https://service.example/api/v4/");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(params.toString());
        httpSetting.setHttp_type(2);
        yuyueEx.executes(httpSetting);
    }

    /**
     * 计费
     */
    private void computePrice() {
        // Asks the server for the price after the selected coupon; it is called only from the
        // coupon branch of computePriceRefreshView.
        HttpTask payTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult result) {
                if (null == result || null == result.getJsonObject()) {

                } else {
                    JSONObjectProxy json;
                    json = result.getJsonObject();
                    int success = json.getIntOrNull("success");
                    String msg = json.getStringOrNull("message");
                    if (success == 0) {
                        JSONObjectProxy dataJson = json.getJSONObjectOrNull("data");
                        if (dataJson != null) {
                            // amount arrives as a string; for example "25.5" becomes payPrice
                            // 25.5, shown as 25.50元. An empty amount keeps the previous price. A
                            // positive amount shows the payment list and preselects Alipay.
                            String amount = dataJson.getStringOrNull("amount");
                            if (!StringUtils.isEmpty(amount)) {
                                payPrice = Double.parseDouble(amount);
                                pay_price.setText(df.format(payPrice) + "元");
                                if (payPrice > 0) {
                                    pay_way_list_layout.setVisibility(View.VISIBLE);
                                    adapter.setCheck_id(1);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    pay_way_list_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        Toast.makeText(BuyConsultCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int curPos, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        JSONObject params = new JSONObject();
        try {
            // bonus_id is sent only with a coupon, and card_type only for a known request_type.
            if (null != selectBonus) {
                params.put("bonus_id", selectBonus.getBonus_id());
            }
            if ("graphic".equals(request_type)) {
                params.put("card_type", "im");
            } else if ("phone".equals(request_type)) {
                params.put("card_type", "phone");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpSetting httpSetting2 = new HttpSetting();
        // Uses the same doctor id as the load request, so the amount is computed for the package
        // shown.
        httpSetting2.setFunctionId("doctors/" + doctor_id + "/calculate_amount");
        httpSetting2.setUrl("https://service.example/api/v4/");
        httpSetting2.setType(ConstHttpProp.TYPE_JSON);
        httpSetting2.setJsonParams(params.toString());
        httpSetting2.setHttp_type(2);
        payTask.executes(httpSetting2);
    }

}
