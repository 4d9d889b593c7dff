/*
 * Drives the order-confirmation screen for renting one product: it shows the deposit, per-cycle
 * price and cycle length of the product passed in the launching intent, and builds one
 * LeaseSettlementInfo that later steps mutate. Address, payment, delivery time, invoice and cycle
 * count are picked in child activities started for result, and onActivityResult sends each result
 * to an update method that writes it into settlementInfo and the views. Address and cycle changes
 * post the whole settlement as JSON to the settlement endpoint, whose reply supplies the goods
 * amount, shipping fee and order total. Submitting checks the inputs locally, posts the same
 * object to the order endpoint and hands the returned transaction to the payment screen.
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
import com.garlalin.activity.tool.SelectIntegerActivity;
import com.garlalin.bean.AddressInfo;
import com.garlalin.bean.InvoiceInfo;
import com.garlalin.bean.LeaseProductInfo;
import com.garlalin.bean.LeaseSettlementInfo;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.bean.ProductInfo;
import com.garlalin.bean.ProductListInfo;
import com.garlalin.bean.TransactionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the settlement being built as mutable screen state. Every network callback and
 * child-activity result writes into settlementInfo or the views, so all of them expect to run on
 * the activity's main thread.
 */
public class LeaseFillOrderActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * must stay distinct from the others.
     */
    public static final int addressRequestCode = 100;// 地址选择
    public static final int payRequestCode = 101;// 支付选择
    public static final int shippingRequestCode = 102;// 送货时间选择
    public static final int invoiceRequestCode = 103;// 发票选择
    /**
     * Handled in onActivityResult, where the returned address is saved as the default and then
     * shown, but no launcher in this class starts a child with this code.
     */
    public static final int newressRequestCode = 105;// 新建地址选择
    /**
     * Request code for the cycle-count picker. Its result replaces duration_count and triggers a
     * recalculation.
     */
    public static final int requestDuration = 99;// 租赁周期选择

    // 地址选择
    private LinearLayout address_layout;
    // 详细地址布局
    private LinearLayout select_address_layout;
    // 参数选择
    private LinearLayout pay_layout;
    private TextView pay_way;
    private LinearLayout shipping_layout;
    private TextView shipping_time;
    private LinearLayout invoice_layout;
    private TextView invoice_info;
    // 启动商品列表的按钮
    private LinearLayout view_goods_layout;
    private Button submit;
    private TextView order_amount;
    private TextView order_amount_text;
    private TextView yunfei_text;
    /**
     * Read from the launching intent with a default of 0 and copied unchanged into the settlement
     * as is_direct_buy.
     */
    private int direct_buy = 0;
    private TextView no_select_address;
    private TextView consignee;
    private TextView mobile;
    private TextView detail_address;
    private TextView lease_deposit;
    private TextView lease_price;
    private TextView lease_cycle;
    private TextView lease_duration_order;
    private TextView lease_duration;
    private TextView lease_deposit_order;
    private TextView lease_amount;
    private LinearLayout lease_duration_layout;
    /**
     * Last address loaded from the server or picked by the user. Its id is sent to the address
     * list, and onActivityResult compares a returned id against it.
     */
    private AddressInfo address_info;
    private ProductInfo productInfo;
    private String goods_attr;
    private String goods_attr_id;
    /**
     * The single request object sent to both the settlement and the order endpoints. It is created
     * in initData before any request goes out, and the update methods fill it in field by field.
     */
    private LeaseSettlementInfo settlementInfo;
    /**
     * Number of lease cycles, starting at 1. The picker limits it to 1 through 10, and
     * submitOrderCheck rejects zero or less.
     */
    private int duration_count = 1;// 租赁周期

    /**
     * Supplies the layout that the base activity installs; every findViewById in initView depends
     * on fill_order_lease having those ids.
     */
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.fill_order_lease);
    }

    /**
     * Reads the launching extras before building the views. initView and initData dereference
     * productInfo directly, so the "product" extra must be present.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.order_detail);
        // The title's back button opens the same confirmation dialog as the hardware back key
        // instead of closing at once.
        setTitleLeftBtn(R.string.back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelConfirmDialog();
            }
        });
        direct_buy = getIntent().getIntExtra("direct_buy", 0);
        productInfo = getIntent().getParcelableExtra("product");
        goods_attr = getIntent().getStringExtra("goods_attr");
        goods_attr_id = getIntent().getStringExtra("goods_attr_id");
        initView();
    }

    /**
     * Binds the views, attaches click handlers that open child pickers, and fills the lease text
     * from the product. It ends with initData, so the first settlement request is sent only after
     * every view field is bound.
     */
    private void initView() {

        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        address_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseFillOrderActivity.this, AddressListActivity.class);
                // Sends the current address id, or 0 when none is loaded yet, so the list can mark
                // the selected entry.
                intent.putExtra("address_id", address_info == null ? 0 : address_info.getAddress_id());
                startActivityForResult(intent, addressRequestCode);
            }
        });
        select_address_layout = (LinearLayout) findViewById(R.id.select_address_layout);
        // 没有收货地址
        no_select_address = (TextView) findViewById(R.id.no_select_address);
        consignee = (TextView) findViewById(R.id.consignee);
        mobile = (TextView) findViewById(R.id.mobile);
        detail_address = (TextView) findViewById(R.id.detail_address);
        pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
        pay_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseFillOrderActivity.this, PaymentListActivity.class);
                // Passes check_id only when a payment with a positive id has already been chosen,
                // so the first visit opens with nothing preselected.
                if (settlementInfo != null && settlementInfo.getPayment() != null
                        && settlementInfo.getPayment().getPay_id() > 0) {
                    intent.putExtra("check_id", settlementInfo.getPayment().getPay_id());
                }
                startActivityForResult(intent, payRequestCode);
            }
        });
        pay_way = (TextView) findViewById(R.id.pay_way);
        shipping_layout = (LinearLayout) findViewById(R.id.shipping_layout);
        shipping_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseFillOrderActivity.this, ShippingListActivity.class);
                // Passes the current best_time only when it is non-blank. updateAddressInfo fills
                // a blank value with the "no restriction" string, so after an address loads this
                // is normally sent.
                if (settlementInfo != null && settlementInfo.getAddress() != null
                        && settlementInfo.getAddress().getBest_time() != null
                        && !settlementInfo.getAddress().getBest_time().trim().equals("")) {
                    intent.putExtra("best_time", settlementInfo.getAddress().getBest_time());
                }
                startActivityForResult(intent, shippingRequestCode);
            }
        });
        shipping_time = (TextView) findViewById(R.id.shipping_time);
        invoice_layout = (LinearLayout) findViewById(R.id.invoice_layout);
        invoice_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseFillOrderActivity.this, InvoiceActivity.class);
                if (settlementInfo != null && settlementInfo.getInvoice() != null) {
                    intent.putExtra("info", settlementInfo.getInvoice());
                }
                startActivityForResult(intent, invoiceRequestCode);
            }
        });
        invoice_info = (TextView) findViewById(R.id.invoice_info);
        view_goods_layout = (LinearLayout) findViewById(R.id.view_goods_layout);
        view_goods_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseFillOrderActivity.this, ProductListActivity.class);
                // Wraps the single product in a one-element list, which lets the general
                // product-list screen show it; is_comment is set true for that entry.
                ArrayList<ProductListInfo> data = new ArrayList<ProductListInfo>();
                ProductListInfo info = new ProductListInfo();
                info.setGoods_id(productInfo.getGoods_id());
                info.setGoods_name(productInfo.getGoods_name());
                info.setGoods_thumb(productInfo.getGoods_thumb());
                info.setMarket_price(productInfo.getMarket_price());
                info.setShop_price(productInfo.getShop_price());
                info.setGoods_detail(productInfo.getGoods_desc());
                info.setIs_comment(true);
                data.add(info);
                intent.putParcelableArrayListExtra("data", data);
                startActivity(intent);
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
        yunfei_text = (TextView) findViewById(R.id.yunfei_text);
        order_amount_text = (TextView) findViewById(R.id.order_amount_text);
        lease_deposit = (TextView) findViewById(R.id.lease_deposit);
        lease_price = (TextView) findViewById(R.id.lease_price);
        lease_cycle = (TextView) findViewById(R.id.lease_cycle);
        lease_duration_order = (TextView) findViewById(R.id.lease_duration_order);
        lease_duration = (TextView) findViewById(R.id.lease_duration);
        lease_deposit_order = (TextView) findViewById(R.id.lease_deposit_order);
        lease_amount = (TextView) findViewById(R.id.lease_amount);

        // Static lease text comes from the product. For example, duration_day 30 with
        // duration_count 1 shows "1周期 30天" and "30天"; updateLeaseDuration rewrites the two
        // duration lines when the count changes.
        lease_deposit.setText("￥" + productInfo.getDeposit() + "/台(可退)");
        lease_price.setText("￥" + productInfo.getLease_price() + "/周期");
        lease_cycle.setText(productInfo.getDuration_day() + "天/周期");
        lease_duration.setText(duration_count + "周期 " + productInfo.getDuration_day() * duration_count + "天");
        lease_duration_order.setText(productInfo.getDuration_day() * duration_count + "天");

        lease_duration_layout = (LinearLayout) findViewById(R.id.lease_duration_layout);
        lease_duration_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the generic integer picker limited to 1 through 10 cycles. The current
                // count is preselected, with a fallback of 1 if the count has dropped to zero or
                // below.
                Intent intent = new Intent(getCurrentActivity(), SelectIntegerActivity.class);
                intent.putExtra("name", "选择租赁周期");
                intent.putExtra("unit", "个周期");
                intent.putExtra("max", 10);
                intent.putExtra("min", 1);
                if (duration_count > 0) {
                    intent.putExtra("value", duration_count);
                } else {
                    intent.putExtra("value", 1);
                }
                startActivityForResult(intent, requestDuration);

            }
        });

        initData();
    }

    /**
     * Builds the settlement from the product and the intent extras: deposit, lease price, cycle
     * length, cycle count and a LeaseProductInfo with quantity fixed at 1. It then requests the
     * default address and prices the order. Both requests are asynchronous, so calculateOrder here
     * goes out before any address is known, and a second recalculation follows when the address
     * arrives.
     */
    private void initData() {
        settlementInfo = new LeaseSettlementInfo();
        settlementInfo.setIs_direct_buy(direct_buy);
        settlementInfo.setUser_name(getPhoneNumber());
        settlementInfo.setUser_id(getUser_id());
        settlementInfo.setDeposit(productInfo.getDeposit());
        settlementInfo.setLease_price(productInfo.getLease_price());
        settlementInfo.setLease_duration(duration_count);
        settlementInfo.setDuration_day(productInfo.getDuration_day());
        LeaseProductInfo product = new LeaseProductInfo();
        product.setUser_id(getUser_id());
        product.setGoods_id(productInfo.getGoods_id());
        product.setGoods_sn(productInfo.getGoods_sn());
        product.setGoods_name(productInfo.getGoods_name());
        product.setMarket_price(productInfo.getMarket_price());
        product.setGoods_price(productInfo.getShop_price());
        product.setGoods_thumb(productInfo.getGoods_thumb());
        product.setGoods_number(1);// 购买数量
        product.setGoods_detail(productInfo.getGoods_desc());
        product.setGoods_attr(goods_attr);
        product.setGoods_attr_id(goods_attr_id);
        product.setIs_real(productInfo.isIs_real());
        settlementInfo.setProduct(product);
        getDefaultAddress();
        getDefaultInvoices();
        calculateOrder();
    }

    /**
     * Checks the order before sending it, stopping at the first failure with a toast. The address
     * must have a consignee and province, city and district ids of at least 1; a payment is
     * required only when the server-computed order_amount is above 0; the WeChat check runs next;
     * and the cycle count must be positive. An AddressInfo created by updateShippingTime alone has
     * no consignee, so it fails the first check.
     */
    private void submitOrderCheck() {
        if (settlementInfo.getAddress() == null || settlementInfo.getAddress().getConsignee() == null
                || settlementInfo.getAddress().getProvince() < 1 || settlementInfo.getAddress().getCity() < 1
                || settlementInfo.getAddress().getDistrict() < 1) {
            Toast.makeText(getCurrentActivity(), R.string.no_address, Toast.LENGTH_SHORT).show();
        } else if (settlementInfo.getOrder_amount() > 0 && settlementInfo.getPayment() == null) {
            Toast.makeText(getCurrentActivity(), R.string.select_pay_way, Toast.LENGTH_SHORT).show();
        } else if (payCheck()) {
            Toast.makeText(getCurrentActivity(), "请先安装微信", Toast.LENGTH_LONG).show();
        } else if (duration_count <= 0) {
            Toast.makeText(getCurrentActivity(), "请选择租赁周期", Toast.LENGTH_LONG).show();
        } else {
            submitOrder();
        }
    }

    /**
     * Saves the new count in the settlement, redraws both duration lines, and asks the server for
     * new totals. For example, count 3 with a 30-day cycle shows "3周期 90天".
     */
    private void updateLeaseDuration(int count) {
        settlementInfo.setLease_duration(count);
        lease_duration.setText(count + "周期 " + productInfo.getDuration_day() * count + "天");
        lease_duration_order.setText(productInfo.getDuration_day() * count + "天");
        calculateOrder();
    }

    /**
     * 支付方式判断，如果是微信支付则判断微信客户端是否安装，并且注册相应的appid到微信中
     * 
     * @return 如果支付方式是微信支付且微信客户端没有安装则返回true，否则返回false
     */
    private boolean payCheck() {
        boolean result = false;
        // Only pay_id 4 triggers the client check; every other payment method, or no payment,
        // returns false.
        if (settlementInfo.getPayment() != null && 4 == settlementInfo.getPayment().getPay_id()) {
            // The WeChat API object is created and the app id registered before querying it. The
            // check fails when the client is either not installed or does not support the API.
            final IWXAPI wxapi = WXAPIFactory.createWXAPI(getCurrentActivity(), "WECHAT_APP_ID_PLACEHOLDER", true);
            wxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
            if (wxapi != null && !(wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // HTML escaping is turned off, so characters such as < and & in addresses or product text
        // reach the server unescaped in the JSON.
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        String json = gb.create().toJson(settlementInfo);
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            // Success means the reply has success == 0 and a data object. That data is parsed as a
            // TransactionInfo and passed to PayingActivity with FROM 0. This screen then returns
            // RESULT_OK and closes. Any other reply shows the server's message as a toast.
            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String message = resultJson.getStringOrNull("message");
                    JSONObjectProxy data = resultJson.getJSONObjectOrNull("data");
                    if (success == 0 && data != null) {
                        Gson gson = new Gson();
                        TransactionInfo transaction = gson.fromJson(data.toString(),
                                new TypeToken<TransactionInfo>() {
                                }.getType());
                        Intent intent = new Intent(LeaseFillOrderActivity.this, PayingActivity.class);
                        intent.putExtra("transaction", transaction);
                        intent.putExtra("FROM", 0);
                        startActivity(intent);
                        setResult(RESULT_OK, null);
                        finish();
                    } else {
                        Toast.makeText(LeaseFillOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(int pro, int len) {
            }

            // Only error code 101 is reported to the user; other errors end silently, leaving the
            // screen as it was.
            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/order/submitLeaseOrder");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Convenience overload that always prices the activity's own settlement object.
     */
    private void calculateOrder() {
        calculateOrder(settlementInfo);
    }

    /**
     * 计算订单
     */
    private void calculateOrder(LeaseSettlementInfo info) {
        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        String json = gb.create().toJson(info);
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    String message = resultJson.getStringOrNull("message");
                    JSONObjectProxy data = resultJson.getJSONObjectOrNull("data");
                    if (success == 0 && data != null) {
                        if (data != null) {
                            Gson gson = new Gson();
                            LeaseSettlementInfo settlement = gson.fromJson(data.toString(),
                                    new TypeToken<LeaseSettlementInfo>() {
                                    }.getType());
                            updateSettlementInfo(settlement);
                        }
                    } else {
                        Toast.makeText(LeaseFillOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LeaseFillOrderActivity.this, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int pro, int len) {
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpSetting httpSetting = new HttpSetting();
        httpSetting.setFunctionId("/settlement/leaseSettlement");
        httpSetting.setUrl("https://shop.example");
        httpSetting.setType(ConstHttpProp.TYPE_JSON);
        httpSetting.setJsonParams(json);
        httpSetting.setHttp_type(2);
        httpTask.executes(httpSetting);
    }

    /**
     * Copies only the three server-computed amounts into settlementInfo; the user's selections are
     * kept. Money is shown with DecimalFormat "0.00", so 12.5 shows as "12.50", and a shipping fee
     * of exactly 0 shows the free-shipping label.
     */
    private void updateSettlementInfo(LeaseSettlementInfo info) {
        if (info != null) {
            settlementInfo.setGoods_amount(info.getGoods_amount());
            settlementInfo.setShipping_fee(info.getShipping_fee());
            settlementInfo.setOrder_amount(info.getOrder_amount());
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            if (settlementInfo.getShipping_fee() == 0) {
                yunfei_text.setText("包邮");
            } else {
                yunfei_text.setText("￥" + decimalFormat.format(settlementInfo.getShipping_fee()));
            }
            order_amount.setText(decimalFormat.format(settlementInfo.getOrder_amount()) + "元");
            // Deposit and lease price come from the server reply, but the multiplier is the local
            // duration_count. For example, lease price 20 with 3 cycles shows " ￥20x3".
            lease_deposit_order.setText("￥" + info.getDeposit());
            lease_amount.setText(" ￥" + info.getLease_price() + "x" + duration_count);
            order_amount_text.setText(decimalFormat.format(settlementInfo.getOrder_amount()) + "元");
        }
    }

    /**
     * Fetches the user's default address by putting the user id in the path. On success == 0 with
     * data, it stores the address and shows it; any other reply leaves the "no address" state as
     * it is.
     */
    private void getDefaultAddress() {
        HttpTask httpTask = new HttpTask(this) {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(HttpResult httpResult) {
                if (httpResult != null && httpResult.getJsonObject() != null) {
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    int success = resultJson.getIntOrNull("success");
                    if (success == 0) {
                        JSONObjectProxy data = resultJson.getJSONObjectOrNull("data");
                        if (data != null) {
                            Gson gson = new Gson();
                            address_info = gson.fromJson(data.toString(), new TypeToken<AddressInfo>() {
                            }.getType());
                            updateAddressInfo(address_info);
                        }
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int pro, int len) {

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
     * Sets the settlement address, or clears it when passed null, and toggles between the address
     * panel and the placeholder. It then always recalculates, since the address can change the
     * shipping fee.
     */
    private void updateAddressInfo(AddressInfo addressInfo) {
        if (settlementInfo == null) {
            settlementInfo = new LeaseSettlementInfo();
        }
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
                // When the province and city names are equal, the city is left out to avoid
                // repeating it. For example, province "A", city "A", district "B", address "C"
                // shows "A B C", while different names show all four parts.
                if (addressInfo.getProvince_name() != null
                        && addressInfo.getProvince_name().equals(addressInfo.getCity_name())) {
                    detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getDistrict_name() + " "
                            + addressInfo.getAddress());
                } else {
                    detail_address.setText(addressInfo.getProvince_name() + " " + addressInfo.getCity_name() + " "
                            + addressInfo.getDistrict_name() + " " + addressInfo.getAddress());
                }
            }
            String best_time = addressInfo.getBest_time();
            // A blank delivery time is replaced by the "no restriction" string and written back
            // onto the address object, so the shipping picker and the submitted order both see a
            // value.
            if (best_time == null || best_time.trim().equals("")) {
                best_time = getResources().getString(R.string.delivery_time_no_restricted);
            }
            addressInfo.setBest_time(best_time);
        } else {
            select_address_layout.setVisibility(View.GONE);
            no_select_address.setVisibility(View.VISIBLE);
        }
        calculateOrder(settlementInfo);
    }

    /**
     * A null result is ignored, so cancelling the picker with RESULT_OK and no info keeps the
     * previous payment.
     */
    private void updatePayInfo(PaymentInfo paymentInfo) {
        if (paymentInfo != null) {
            if (settlementInfo == null) {
                settlementInfo = new LeaseSettlementInfo();
            }
            settlementInfo.setPayment(paymentInfo);
            pay_way.setText(paymentInfo.getPay_name());
        }
    }

    /**
     * Creates an empty AddressInfo if none exists yet, so a delivery time chosen before any
     * address loads is kept. A later updateAddressInfo replaces that object, and the chosen time
     * goes with it.
     */
    private void updateShippingTime(String best_time) {
        if (settlementInfo.getAddress() == null) {
            settlementInfo.setAddress(new AddressInfo());
        }
        settlementInfo.getAddress().setBest_time(best_time);

        shipping_time.setText(best_time);
    }

    private void getDefaultInvoices() {

    }

    /**
     * Stores the invoice, or null, in the settlement. The label shows the payee and the content
     * separated by a tab, with a null content shown as empty, or the "no invoice" string when
     * there is no invoice.
     */
    private void updateInvoiceInfo(InvoiceInfo invoiceInfo) {
        if (settlementInfo == null) {
            settlementInfo = new LeaseSettlementInfo();
        }
        settlementInfo.setInvoice(invoiceInfo);
        if (invoiceInfo != null) {
            String content = invoiceInfo.getInv_content() == null ? "" : invoiceInfo.getInv_content();
            invoice_info.setText(invoiceInfo.getInv_payee() + "\t" + content);
        } else {
            invoice_info.setText(getResources().getString(R.string.no_invoice));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Except for the cycle picker, each branch reads
        // extras from data without a null check, so those children must return an Intent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case addressRequestCode:
                AddressInfo selectedAddress = data.getParcelableExtra("info");
                int address_id = data.getIntExtra("address_id", 0);
                // A returned positive address_id clears the displayed address only when it matches
                // the one loaded. Without an id, the returned info is shown directly. In either
                // case a non-null returned address becomes address_info.
                if (address_id > 0) {
                    if (address_info != null && address_info.getAddress_id() == address_id) {
                        updateAddressInfo(null);
                    }
                } else {
                    updateAddressInfo(selectedAddress);
                }
                if (selectedAddress != null) {
                    address_info = selectedAddress;
                }
                break;

            case payRequestCode:
                PaymentInfo selectedPayment = data.getParcelableExtra("info");
                updatePayInfo(selectedPayment);
                break;
            case shippingRequestCode:
                String best_time = data.getStringExtra("best_time");
                updateShippingTime(best_time);
                break;
            case invoiceRequestCode:
                InvoiceInfo selectedInvoice = data.getParcelableExtra("info");
                updateInvoiceInfo(selectedInvoice);
                break;
            case newressRequestCode:
                AddressInfo newAddress = data.getParcelableExtra("info");
                // The new address is posted as the default and shown at the same time; the display
                // does not wait for the server to confirm.
                setDefaultAddress(newAddress);
                updateAddressInfo(newAddress);
                break;
            case requestDuration:
                if (data != null) {
                    // Falls back to 1 if the picker returns no value. The order is recalculated
                    // even when data is null, using the unchanged count.
                    duration_count = data.getIntExtra("value", 1);
                }
                updateLeaseDuration(duration_count);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the address as JSON to the set-default endpoint. The reply is read but does not change
     * this screen; only network error 101 produces a toast.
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
                    JSONObjectProxy resultJson = httpResult.getJsonObject();
                    resultJson.getIntOrNull("success").intValue();
                }
            }

            @Override
            public void onError(HttpError httpError) {
                if (httpError != null && httpError.getErrorCode() == 101) {
                    Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int pro, int len) {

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

    /**
     * Asks before abandoning the order. The dialog's content is set after show(), so the custom
     * dialog_layout replaces the content the AlertDialog installed. OK closes the activity, and
     * the cancel button only closes the dialog.
     */
    private void cancelConfirmDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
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

        // Clearing these flags lets the dialog window take focus and input-method input, and the
        // soft-input mode then asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so leaving the screen always goes through the
        // confirmation dialog. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
