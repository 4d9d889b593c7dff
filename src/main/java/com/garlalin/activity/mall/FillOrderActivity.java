/*
 * Runs the checkout screen, where a user builds an order from the local cart and then submits it.
 * A single SettlementInfo holds the order as it is built: the cart products, address, payment,
 * invoice, coupon and points choice, plus the amounts the server calculates. Picker screens return
 * the user's choices through onActivityResult. Each choice that can change the price sends a copy
 * of the settlement to the calculate endpoint, and the reply's amounts are merged back into the
 * shared object and shown. Submitting runs local checks first, then posts the whole settlement and
 * hands the returned transaction to the paying screen.
 */
package com.garlalin.activity.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.AddressInfo;
import com.garlalin.bean.CouponInfo;
import com.garlalin.bean.InvoiceInfo;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.bean.SettlementInfo;
import com.garlalin.bean.ShoppingCarInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MySlipSwitch;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Checkout screen. Every callback runs on the activity and reads or writes the same
 * settlementInfo, so replies from the server may arrive in any order.
 */
public class FillOrderActivity extends BaseActivity {

    /**
     * The order being built. It is created in initData before any request is sent. It is
     * serialized as-is on submit and cloned for each price calculation.
     */
    private SettlementInfo settlementInfo;
    private LinearLayout address_layout;
    private LinearLayout select_address_layout;
    private TextView no_select_address;
    private TextView consignee;
    private TextView mobile;
    private TextView detail_address;
    private LinearLayout pay_layout;
    private TextView pay_way;
    private LinearLayout integral_layout;
    private TextView integral_tips;
    private MySlipSwitch integral_rebate_togglebtn;
    private LinearLayout shipping_layout;
    private TextView shipping_time;
    private LinearLayout invoice_layout;
    private TextView invoice_info;
    private LinearLayout view_goods_layout;
    private TextView order_amount;
    private Button submit;

    /**
     * Request codes for the picker screens. onActivityResult switches on them, so each value must
     * stay unique.
     */
    public final static int addressRequestCode = 100;
    public final static int payRequestCode = 101;
    public final static int shippingRequestCode = 102;
    public final static int invoiceRequestCode = 103;
    public final static int couponRequestCode = 104;
    public final static int newressRequestCode = 105;

    private LinearLayout coupon_layout;
    private TextView coupons;
    /**
     * Coupons returned by the server for this settlement. They are passed to the coupon picker,
     * counted in the coupon row text and checked before submit. The field stays null until the
     * coupon request succeeds.
     */
    ArrayList<CouponInfo> couponList;

    private int direct_buy = 0;// 是否是立即购买
    private LinearLayout youhuiquan_text_layout, integral_text_layout;
    /**
     * Last address known to the screen. It supplies the id that is preselected in the address list
     * and the id compared against in onActivityResult. Only the address results and the
     * default-address reply set it.
     */
    private AddressInfo address_info;
    private TextView goods_amount_text, yunfei_text, youhuiquan_text, integral_money_text, order_amount_text;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.fill_order);
    }

    /**
     * Sets the title and a back button that asks for confirmation instead of closing. It then
     * reads the purchase mode before initView, because initView ends in initData, which copies
     * direct_buy into the settlement.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.order_detail);
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelConfirmDialog();
            }
        });

        // Defaults to 0 when the caller passes no extra.
        direct_buy = getIntent().getIntExtra("direct_buy", 0);
        initView();
    }

    /**
     * Binds every view and attaches the picker launchers, then starts loading data. Views must be
     * bound before initData because its replies write into them.
     */
    private void initView() {
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        address_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, AddressListActivity.class);
                // Passes 0 when no address is known yet.
                intent.putExtra("address_id", address_info == null ? 0 : address_info.getAddress_id());
                startActivityForResult(intent, addressRequestCode);
            }
        });

        select_address_layout = (LinearLayout) findViewById(R.id.select_address_layout);
        no_select_address = (TextView) findViewById(R.id.no_select_address);
        consignee = (TextView) findViewById(R.id.consignee);
        mobile = (TextView) findViewById(R.id.mobile);
        detail_address = (TextView) findViewById(R.id.detail_address);

        pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
        pay_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, PaymentListActivity.class);
                // The current payment id is forwarded only when it is positive, so the picker can
                // mark the current choice.
                if (settlementInfo != null) {
                    if (settlementInfo.getPayment() != null && settlementInfo.getPayment().getPay_id() > 0) {
                        intent.putExtra("check_id", settlementInfo.getPayment().getPay_id());
                    }
                }
                startActivityForResult(intent, payRequestCode);
            }
        });
        pay_way = (TextView) findViewById(R.id.pay_way);
        integral_layout = (LinearLayout) findViewById(R.id.integral_layout);
        // Stays hidden until a calculation reply reports both points and a positive points value
        // (see updateSettlementInfo).
        integral_layout.setVisibility(View.GONE);
        integral_tips = (TextView) findViewById(R.id.integral_tips);
        integral_rebate_togglebtn = (MySlipSwitch) findViewById(R.id.integral_rebate_togglebtn);

        // Flips the points flag on the shared settlement and recalculates. The flag itself stays
        // on settlementInfo because updateSettlementInfo does not overwrite use_integral.
        integral_rebate_togglebtn.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
            @Override
            public void onSwitched(boolean isSwitchOn, MySlipSwitch trackOn3) {
                if (isSwitchOn) {
                    settlementInfo.setUse_integral(1);
                } else {
                    settlementInfo.setUse_integral(0);
                }
                calculateOrder();
            }
        });

        shipping_layout = (LinearLayout) findViewById(R.id.shipping_layout);
        shipping_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, ShippingListActivity.class);
                if (settlementInfo != null) {
                    // A blank or whitespace-only best time is not forwarded, so the picker opens
                    // with no preselection.
                    if (settlementInfo.getAddress() != null && settlementInfo.getAddress().getBest_time() != null
                            && !settlementInfo.getAddress().getBest_time().trim().equals("")) {
                        intent.putExtra("best_time", settlementInfo.getAddress().getBest_time());
                    }
                }
                startActivityForResult(intent, shippingRequestCode);
            }
        });
        shipping_time = (TextView) findViewById(R.id.shipping_time);
        invoice_layout = (LinearLayout) findViewById(R.id.invoice_layout);
        invoice_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, InvoiceActivity.class);
                if (settlementInfo != null) {
                    if (settlementInfo.getInvoice() != null) {
                        intent.putExtra("info", settlementInfo.getInvoice());
                    }
                }
                startActivityForResult(intent, invoiceRequestCode);
            }
        });
        invoice_info = (TextView) findViewById(R.id.invoice_info);

        coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
        coupon_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillOrderActivity.this, CouponListActivity.class);
                // The list may still be null if the coupon request has not returned yet.
                intent.putParcelableArrayListExtra("data", couponList);
                if (settlementInfo != null) {
                    // The preselected id comes from the settlement's bonus_id, which
                    // updateSettlementInfo fills from the server reply.
                    if (settlementInfo.getCoupon() != null && settlementInfo.getCoupon().getBonus_id() > 0) {
                        intent.putExtra("check_id", settlementInfo.getBonus_id());
                    }
                }
                startActivityForResult(intent, couponRequestCode);
            }
        });
        coupons = (TextView) findViewById(R.id.coupons);

        view_goods_layout = (LinearLayout) findViewById(R.id.view_goods_layout);
        view_goods_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the cart from the local database rather than using settlementInfo's
                // products. Each cart row is mapped to a ProductListInfo, with the cart's goods
                // price as the shop price. With an empty cart the tap does nothing.
                List<ShoppingCarInfo> shoppingCarInfos = CartInfoDBHelper.getCartList(getUser_id(), FillOrderActivity.this);
                if (shoppingCarInfos != null && shoppingCarInfos.size() > 0) {
                    Intent intent = new Intent(FillOrderActivity.this, ProductListActivity.class);
                    ArrayList<ProductListInfo> data = new ArrayList<ProductListInfo>();
                    for (ShoppingCarInfo car : shoppingCarInfos) {
                        ProductListInfo info = new ProductListInfo();
                        info.setGoods_id(car.getGoods_id());
                        info.setGoods_name(car.getGoods_name());
                        info.setGoods_thumb(car.getGoods_thumb());
                        info.setMarket_price(car.getMarket_price());
                        info.setShop_price(car.getGoods_price());
                        info.setGoods_detail(car.getGoods_detail());
                        info.setIs_comment(true);
                        data.add(info);
                    }
                    intent.putParcelableArrayListExtra("data", data);
                    startActivity(intent);
                }
            }
        });
        order_amount = (TextView) findViewById(R.id.order_amount);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrderCheck();
            }
        });

        // Coupon and points deduction rows start hidden and are shown only when a reply carries a
        // positive deduction.
        youhuiquan_text_layout = (LinearLayout) findViewById(R.id.youhuiquan_text_layout);
        youhuiquan_text_layout.setVisibility(View.GONE);
        integral_text_layout = (LinearLayout) findViewById(R.id.integral_text_layout);
        integral_text_layout.setVisibility(View.GONE);
        goods_amount_text = (TextView) findViewById(R.id.goods_amount_text);
        yunfei_text = (TextView) findViewById(R.id.yunfei_text);
        youhuiquan_text = (TextView) findViewById(R.id.youhuiquan_text);
        integral_money_text = (TextView) findViewById(R.id.integral_money_text);
        order_amount_text = (TextView) findViewById(R.id.order_amount_text);

        // Must run last, after all views are bound.
        initData();
    }

    /**
     * Fills the settlement with the user's identity and cart, then fires the startup requests. The
     * products must be set before the coupon and calculate requests, because both serialize the
     * settlement at call time.
     */
    private void initData() {
        settlementInfo = new SettlementInfo();
        settlementInfo.setIs_direct_buy(direct_buy);
        settlementInfo.setUser_name(getPhoneNumber());
        settlementInfo.setUser_id(getUser_id());
        // Reads the cart synchronously from the local database.
        loadshoppingCar();
        // 获取用户默认地址
        getDefaultAddress();
        // 获取用户默认发票信息
        getDefaultInvoices();
        // The default-address request is still in flight at this point, so the serialized
        // settlement carries no address. Coupon eligibility is therefore judged on the products
        // and user only.
        getCouponList(settlementInfo);
        // First price calculation, without an address. The address reply triggers a second one
        // through updateAddressInfo.
        calculateOrder();
    }

    /**
     * Asks the server which coupons apply to the given settlement. On success it auto-applies the
     * first coupon, but only if none is chosen yet. Applying it triggers a recalculation, and that
     * later refreshes the coupon row.
     */
    private void getCouponList(SettlementInfo info) {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();
        // HTML escaping is disabled so characters such as < > & ' = are sent literally in the JSON
        // body.
        String json = gson.toJson(info);
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    // A success value of 0 means the call succeeded, and the coupon list is
                    // replaced only then. Any other value leaves the previous list.
                    if (success == 0) {
                        JSONArrayPoxy data = jSONObjectProxy.getJSONArrayOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            couponList = (ArrayList<CouponInfo>) gson.fromJson(data.toString(), new TypeToken<List<CouponInfo>>() {
                            }.getType());
                            // The first coupon is applied only when the settlement has no coupon
                            // yet, so a coupon the user already picked is never overridden. An
                            // empty list leaves the coupon unset.
                            if (couponList != null && couponList.size() > 0 && settlementInfo != null && settlementInfo.getCoupon() == null) {
                                CouponInfo defaultCoupon = couponList.get(0);
                                updateCouponInfo(defaultCoupon);
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                // Only error code 101 shows the network-error toast; other errors pass silently.
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/user/getCouponList/");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpSetting.setJsonParams(json);
        httpTask.executes(httpSetting);
    }

    /**
     * Validates the order in a fixed priority and stops at the first problem. The order is: a
     * complete address, a payment when money is owed, the payment check, then unused coupons,
     * which ask for confirmation. submitOrder runs only when every check passes.
     */
    private void submitOrderCheck() {
        if (settlementInfo.getAddress() == null || settlementInfo.getAddress().getConsignee() == null || settlementInfo.getAddress().getProvince() < 1
                || settlementInfo.getAddress().getCity() < 1 || settlementInfo.getAddress().getDistrict() < 1) {
            // An address counts as incomplete when it has no consignee or any region id below 1.
            // An AddressInfo created only to hold a delivery time therefore still fails this
            // check.
            Toast.makeText(getCurrentActivity(), R.string.no_address, Toast.LENGTH_SHORT).show();
        } else if (settlementInfo.getOrder_amount() > 0 && settlementInfo.getPayment() == null) {
            // A payment method is required only when order_amount is above 0. For example, an
            // order brought to 0 by coupon and points can be submitted without one.
            Toast.makeText(getCurrentActivity(), R.string.select_pay_way, Toast.LENGTH_SHORT).show();
        } else if (payCheck()) {
            Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
        } else if (couponList != null && couponList.size() > 0 && (settlementInfo.getCoupon() == null || settlementInfo.getBonus_id() <= 0)) {
            // Coupons exist but none is applied, so the user must confirm before submitting
            // without one.
            couponConfirmDialog();
        } else {
            submitOrder();
        }
    }

    // true when WeChat pay is chosen but WeChat is missing or too old
    private boolean payCheck() {
        // Returns false for every payment other than id 4, and when no payment is chosen.
        boolean res = false;
        if (settlementInfo.getPayment() != null && 4 == settlementInfo.getPayment().getPay_id()) {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(getCurrentActivity(), "YOUR_WEIXIN_APP_ID", true);
            msgApi.registerApp("YOUR_WEIXIN_APP_ID");
            // Either condition is enough: the app is not installed, or the installed one reports
            // it does not support the API.
            if (msgApi != null && (!msgApi.isWXAppInstalled() || !msgApi.isWXAppSupportAPI())) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Posts the whole shared settlement, not a copy. user_id was set on it in initData. On success
     * this screen closes and control passes to the paying screen.
     */
    private void submitOrder() {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();
        // The snapshot is taken now, so later changes to settlementInfo do not affect this
        // request.
        String json = gson.toJson(settlementInfo);
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    // Success needs both a 0 status and a data object. Anything else shows the
                    // server's message instead.
                    if (success == 0 && data != null) {
                        Gson gson = new Gson();
                        final TransactionInfo transaction = (TransactionInfo) gson.fromJson(data.toString(), new TypeToken<TransactionInfo>() {
                        }.getType());
                        Intent intent = new Intent(FillOrderActivity.this, PayingActivity.class);
                        intent.putExtra("transaction", transaction);
                        intent.putExtra("FROM", 0);
                        startActivity(intent);
                        // Reports RESULT_OK to the caller and closes the screen, so Back from the
                        // paying screen does not return to a submitted order.
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        Toast.makeText(FillOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/order/submitOrder");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Recalculates from a clone of the current settlement, so setting user_id touches only the
     * copy. If cloning throws, the trace is printed and no request is sent.
     */
    private void calculateOrder() {
        try {
            SettlementInfo settlementCopy = (SettlementInfo) settlementInfo.clone();
            settlementCopy.setUser_id(getUser_id());
            calculateOrder(settlementCopy);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the given settlement to the calculate endpoint. On success the reply's amounts are
     * merged into the shared settlementInfo. A failed status shows the server message, and an
     * empty reply shows a busy toast.
     */
    private void calculateOrder(SettlementInfo info) {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();
        String json = gson.toJson(info);
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    String message = jSONObjectProxy.getStringOrNull("message");
                    JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                    // Both a 0 status and a data object are required. The nested null check below
                    // always passes once this one has.
                    if (success == 0 && data != null) {
                        if (data != null) {
                            Gson gson = new Gson();
                            SettlementInfo settlementInfos = (SettlementInfo) gson.fromJson(data.toString(), new TypeToken<SettlementInfo>() {
                            }.getType());
                            // Only the reply's money and coupon fields are copied; see
                            // updateSettlementInfo.
                            updateSettlementInfo(settlementInfos);
                        }
                    } else {
                        Toast.makeText(FillOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Reached when there is no reply object or no JSON in it. This is separate
                    // from onError, which handles transport errors.
                    Toast.makeText(FillOrderActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/settlement/calculateOrder");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Copies only the server-calculated fields into the shared settlement: amounts, points
     * figures, bonus, bonus_id and coupon. It leaves the address, payment, invoice, products and
     * use_integral alone. It then redraws the price and coupon rows. A null reply changes nothing.
     */
    private void updateSettlementInfo(SettlementInfo info) {
        if (info != null) {
            // The coupon is also taken from the reply. A coupon picked by the user is therefore
            // stored only if the server echoes it back.
            settlementInfo.setGoods_amount(info.getGoods_amount());
            settlementInfo.setShipping_fee(info.getShipping_fee());
            settlementInfo.setIntegral(info.getIntegral());
            settlementInfo.setIntegral_money(info.getIntegral_money());
            settlementInfo.setIntegral_hint(info.getIntegral_hint());
            settlementInfo.setBonus(info.getBonus());
            settlementInfo.setBonus_id(info.getBonus_id());
            settlementInfo.setOrder_amount(info.getOrder_amount());
            settlementInfo.setCoupon(info.getCoupon());

            // Two fixed decimals for the goods, shipping and total lines. For example, 12.5
            // becomes "12.50" and 0 becomes "0.00".
            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            goods_amount_text.setText(decimalFormat.format(settlementInfo.getGoods_amount()) + "元");
            yunfei_text.setText(decimalFormat.format(settlementInfo.getShipping_fee()) + "元");
            order_amount_text.setText(decimalFormat.format(settlementInfo.getOrder_amount()) + "元");
            order_amount.setText(decimalFormat.format(settlementInfo.getOrder_amount()) + "元");

            // The coupon deduction line is shown only when both the bonus amount and the bonus id
            // are positive. The amount is concatenated directly, without the two-decimal
            // formatter.
            if (settlementInfo.getBonus() > 0 && settlementInfo.getBonus_id() > 0) {
                youhuiquan_text.setText(settlementInfo.getBonus() + "元");
                youhuiquan_text_layout.setVisibility(View.VISIBLE);
            } else {
                youhuiquan_text.setText("0元");
                youhuiquan_text_layout.setVisibility(View.GONE);
            }
            // The points switch row appears only when the user has points and they are worth
            // something. Its hint text comes from the server.
            if (settlementInfo.getIntegral() > 0 && settlementInfo.getIntegral_money() > 0) {
                integral_tips.setText(settlementInfo.getIntegral_hint());
                integral_layout.setVisibility(View.VISIBLE);
            } else {
                integral_layout.setVisibility(View.GONE);
            }
            // The deduction line depends on the switch state kept in the settlement, not only on
            // the server's points value. Turning the switch off hides the line even when points
            // are available.
            if (settlementInfo.getUse_integral() == 1 && settlementInfo.getIntegral_money() > 0) {
                integral_money_text.setText(settlementInfo.getIntegral_money() + "元");
                integral_text_layout.setVisibility(View.VISIBLE);
            } else {
                integral_money_text.setText("0元");
                integral_text_layout.setVisibility(View.GONE);
            }

            // Text priority for the coupon row: the chosen coupon's name, then a count of the
            // available coupons, then the no-coupon text in the normal item color. For example,
            // with no coupon chosen and 3 fetched, the count message shows 3.
            if (settlementInfo.getCoupon() != null) {
                coupons.setText(settlementInfo.getCoupon().getBonus_name());
                coupons.setTextColor(getResources().getColor(R.color.red));
            } else if (couponList != null && couponList.size() > 0) {
                // couponList is read here, so a list that arrives after the last calculation reply
                // is not shown until the next recalculation.
                coupons.setText("有" + couponList.size() + "个优惠券可以使用");
                coupons.setTextColor(getResources().getColor(R.color.red));
            } else {
                coupons.setText(getResources().getString(R.string.no_coupon));
                coupons.setTextColor(getResources().getColor(R.color.item_text_color));
            }
        }
    }

    /**
     * Loads this user's cart from the local database into the settlement's products. It creates
     * the settlement if it is missing.
     */
    private void loadshoppingCar() {
        List<ShoppingCarInfo> products = CartInfoDBHelper.getCartList(getUser_id(), this);
        if (settlementInfo == null) {
            settlementInfo = new SettlementInfo();
        }
        settlementInfo.setProducts(products);
    }

    /**
     * Fetches the user's default address, with the user id as the last path segment and no body. A
     * missing data object leaves the address unset and skips the recalculation.
     */
    private void getDefaultAddress() {
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    int success = jSONObjectProxy.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = jSONObjectProxy.getJSONObjectOrNull("data");
                        // address_info is set here before updateAddressInfo, so the address picker
                        // can preselect this id.
                        if (data != null) {
                            Gson gson = new Gson();
                            address_info = (AddressInfo) gson.fromJson(data.toString(), new TypeToken<AddressInfo>() {
                            }.getType());
                            updateAddressInfo(address_info);
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/user/getDefaultAddress/" + getUser_id());
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Stores the address on the settlement, including null, which clears it. It redraws the
     * address block and then recalculates, since the total is computed by the server from the
     * whole settlement.
     */
    private void updateAddressInfo(AddressInfo addressInfo) {
        if (settlementInfo == null) {
            settlementInfo = new SettlementInfo();
        }
        // Setting null here is what makes submitOrderCheck reject the order until a new address is
        // chosen.
        settlementInfo.setAddress(addressInfo);
        if (addressInfo != null) {
            select_address_layout.setVisibility(View.VISIBLE);
            no_select_address.setVisibility(View.GONE);
            if (addressInfo.getConsignee() != null) {
                consignee.setText(addressInfo.getConsignee());
            }
            if (addressInfo.getMobile() != null) {
                mobile.setText(addressInfo.getMobile());
            }
            if (addressInfo.getAddress() != null) {
                // When the province and city names are equal, the city is left out. For example,
                // province P, city P, district D and street S give "P D S", while city C gives "P
                // C D S".
                if (addressInfo.getProvince_name() != null && addressInfo.getProvince_name().equals(addressInfo.getCity_name())) {
                    detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getDistrict_name() + " " + addressInfo.getAddress());
                } else {
                    detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getCity_name() + " " + addressInfo.getDistrict_name() + " "
                            + addressInfo.getAddress());
                }

            }
            // A blank best time is replaced by the no-restriction text and written back into the
            // address object. The shipping picker then receives a non-blank value to preselect.
            String best_time = addressInfo.getBest_time();
            if (best_time == null || best_time.trim().equals("")) {
                best_time = getResources().getString(R.string.delivery_time_no_restricted);
            }
            addressInfo.setBest_time(best_time);
        } else {
            select_address_layout.setVisibility(View.GONE);
            no_select_address.setVisibility(View.VISIBLE);
        }
        // The same clone-and-calculate step as calculateOrder(), except that a clone failure is
        // swallowed without a trace.
        try {
            SettlementInfo settlementCopy = (SettlementInfo) settlementInfo.clone();
            settlementCopy.setUser_id(getUser_id());
            calculateOrder(settlementCopy);
        } catch (CloneNotSupportedException e) {
        }
    }

    /**
     * A null payment is ignored, so the previous choice stays. No recalculation is sent, because
     * payment is only checked at submit.
     */
    private void updatePayInfo(PaymentInfo paymentInfo) {
        if (paymentInfo != null) {
            if (settlementInfo == null) {
                settlementInfo = new SettlementInfo();
            }
            settlementInfo.setPayment(paymentInfo);
            pay_way.setText(paymentInfo.getPay_name());
        }
    }

    /**
     * Stores the delivery time on the address. If no address exists yet, an empty AddressInfo is
     * created to hold it. That placeholder still fails the address check in submitOrderCheck. No
     * recalculation is sent.
     */
    private void updateShippingTime(String best_time) {
        if (settlementInfo.getAddress() == null) {
            settlementInfo.setAddress(new AddressInfo());
        }
        settlementInfo.getAddress().setBest_time(best_time);
        shipping_time.setText(best_time);
    }

    /**
     * Empty: the invoice stays null until the user picks one.
     */
    private void getDefaultInvoices() {
    }

    /**
     * Stores the invoice on the settlement, or clears it when null. When set, it shows the payee
     * and content separated by a tab.
     */
    private void updateInvoiceInfo(InvoiceInfo invoiceInfo) {
        if (settlementInfo == null) {
            settlementInfo = new SettlementInfo();
        }
        settlementInfo.setInvoice(invoiceInfo);
        if (invoiceInfo != null) {
            // A null content prints as nothing rather than the text "null". The payee has no such
            // guard.
            String s = invoiceInfo.getInv_content() == null ? "" : invoiceInfo.getInv_content();
            invoice_info.setText(invoiceInfo.getInv_payee() + "\t" + s);
        } else {
            invoice_info.setText(getResources().getString(R.string.no_invoice));
        }
    }

    /**
     * Applies a coupon through the server. The coupon is set only on the clone that is sent, and
     * the shared settlement gets it from the reply in updateSettlementInfo. A failed request keeps
     * the previous coupon. A null coupon asks for a total with no coupon.
     */
    private void updateCouponInfo(CouponInfo info) {
        try {
            SettlementInfo settlementCopy = (SettlementInfo) settlementInfo.clone();
            settlementCopy.setUser_id(getUser_id());
            settlementCopy.setCoupon(info);
            calculateOrder(settlementCopy);
        } catch (CloneNotSupportedException e) {
        }
    }

    /**
     * Routes each picker's result by request code. Cancelled or failed results, meaning anything
     * other than RESULT_OK, are ignored, so the current choices stay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case addressRequestCode:
                    AddressInfo addressInfos = data.getParcelableExtra("info");
                    int address_id = data.getIntExtra("address_id", 0);
                    // A positive address_id in the result clears the selection only when it equals
                    // the current address id. Any other positive id leaves the settlement
                    // untouched. Without an id, the returned address is applied, and null clears
                    // it.
                    if (address_id > 0) {
                        if (address_info != null && address_info.getAddress_id() == address_id) {
                            updateAddressInfo(null);
                        }
                    } else {
                        updateAddressInfo(addressInfos);
                    }
                    // address_info tracks the returned address even in the id branch, so later
                    // picker launches preselect it.
                    if (addressInfos != null) {
                        address_info = addressInfos;
                    }
                    break;
                case payRequestCode:
                    PaymentInfo paymentInfos = data.getParcelableExtra("info");
                    updatePayInfo(paymentInfos);
                    break;
                case shippingRequestCode:
                    String best_time = data.getStringExtra("best_time");
                    updateShippingTime(best_time);
                    break;
                case invoiceRequestCode:
                    InvoiceInfo invoiceInfos = data.getParcelableExtra("info");
                    updateInvoiceInfo(invoiceInfos);
                    break;
                case couponRequestCode:
                    CouponInfo couponInfos = data.getParcelableExtra("info");
                    updateCouponInfo(couponInfos);
                    break;
                // Saves the returned address as the user's default on the server, then applies it
                // locally without waiting for that reply.
                case newressRequestCode:
                    AddressInfo newAddress = data.getParcelableExtra("info");
                    setDefaultAddress(newAddress);
                    updateAddressInfo(newAddress);
                    break;
                default:
                    break;
            }
        }
        // Called for every result, including ones this switch handles, so BaseActivity still
        // receives them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the address to set it as the default. The plain Gson used here keeps HTML escaping,
     * unlike the other requests. Apart from the network-error toast, the reply changes nothing on
     * screen.
     */
    private void setDefaultAddress(AddressInfo info) {
        Gson gson = new Gson();
        String json = gson.toJson(info);
        HttpTask httpTask = new HttpTask(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
                    jSONObjectProxy.getIntOrNull("success").intValue();
                }
            }

            @Override
            public void onProgress(int uploadSize, int totalSize) {
            }

            @Override
            public void onError(HttpError error) {
                if (error != null && error.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };

        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/user/setDefaultAddress/");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    private void cancelConfirmDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        // show() must come before setContentView on the window. The dialog builds its own layout
        // when it is first shown, and that would replace content set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("订单确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("确认放弃当前订单?");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the checkout screen, discarding the order in progress. Nothing is sent to
                // the server.
                finish();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Clears the flags an AlertDialog uses to block input-method focus when it has no view of
        // its own, and asks for the soft keyboard to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Shown when coupons are available but none is applied. Confirming submits the order without a
     * coupon, and cancelling leaves the user on the form.
     */
    private void couponConfirmDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("优惠券确认");
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("当前有可用优惠券，确认不使用优惠券提交订单?");
        Button ok = (Button) window.findViewById(R.id.ok);
        Button cancle = (Button) window.findViewById(R.id.cancle);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips submitOrderCheck, because every earlier check had already passed before
                // this dialog was opened.
                submitOrder();
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Back opens the abandon-order dialog instead of closing the screen. Other keys get the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfirmDialog();
            // Returning true marks the key as consumed, so the default Back behaviour does not
            // also finish the activity.
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
