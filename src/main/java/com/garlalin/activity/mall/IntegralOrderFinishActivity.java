/*
 * Shows the confirmation screen after a points exchange. It reads an order and a real-goods flag
 * from the launching intent, then fills the order header, one row per purchased item, the unit
 * total and the amount. The header and each item row open the order's bonus web page when it has
 * one; otherwise the header opens the order detail, and a row opens either the order detail or the
 * return screen, depending on the order status and that item's service status. The action button
 * area is hidden here.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.ApplyReturnActivity;
import com.garlalin.activity.OrderDetailActivity;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.bean.OrderGoodsInfo;
import com.garlalin.bean.OrderListInfo;
import com.garlalin.tool.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntegralOrderFinishActivity extends BaseActivity {
    public TextView order_sn;
    public TextView order_create_time;
    public LinearLayout order_detail_layout;
    public TextView order_status;
    public LinearLayout multi_goods_layout;
    public LinearLayout btn_layout;
    public TextView order_goods_num;
    public TextView order_amount;
    /**
     * The order handed over by the caller; the header click listener reads this field, while
     * initOrder reads the same object through its item parameter.
     */
    private OrderListInfo info;
    private TextView tips_text;
    /**
     * Defaults to false, so an intent without the extra is handled as a virtual exchange and gets
     * the virtual tip.
     */
    private boolean is_real = false;

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.integral_order_finish);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitleText(R.string.integral_exchange_finish);
        setTitleLeftBtn(R.string.back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both extras are read before the views are built, because initView needs is_real and
        // initOrder dereferences the order without a null check, so the caller must pass
        // orderInfo.
        is_real = getIntent().getBooleanExtra("is_real",false);
        info = getIntent().getParcelableExtra("orderInfo");
        initView();
        initOrder(info);
    }

    private void initView(){
        tips_text = (TextView) findViewById(R.id.tips_text);
        // Only the virtual case swaps the tip text; a real exchange keeps the text the layout was
        // inflated with.
        if (!is_real){
            tips_text.setText(R.string.virtual_integral_exchange_finish_tip);
        }
    }

    private void initOrder(final OrderListInfo item){
        order_sn = (TextView) findViewById(R.id.order_sn);
        order_create_time = (TextView) findViewById(R.id.order_create_time);
        order_detail_layout = (LinearLayout) findViewById(R.id.order_detail_layout);
        order_status = (TextView) findViewById(R.id.order_status);
        multi_goods_layout = (LinearLayout) findViewById(R.id.multi_goods_layout);
        order_goods_num = (TextView) findViewById(R.id.order_goods_num);
        order_amount = (TextView) findViewById(R.id.order_amount);
        btn_layout = (LinearLayout)findViewById(R.id.btn_layout);

        order_detail_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty bonus URL takes precedence and opens in the web view; otherwise the
                // order detail opens with a request code so it can return a result to this screen.
                if(!StringUtils.isEmpty(info.getBonus_url())){
                    Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                    intent.putExtra("url", info.getBonus_url());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getCurrentActivity(), OrderDetailActivity.class);
                    intent.putExtra("order_id", info.getOrder_id());
                    startActivityForResult(intent, OrderDetailActivity.ORDER_DETAIL_REQUEST);
                }
            }
        });
        order_sn.setText(item.getOrder_sn());
        btn_layout.setVisibility(View.GONE);
        DecimalFormat decimalFormat = new java.text.DecimalFormat("0.00");
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // add_time is in seconds; multiplying by the long literal 1000L gives milliseconds in long
        // arithmetic, e.g. 3,000,000 s becomes 3,000,000,000 ms, past the int range, without
        // wrapping.
        String ss = df.format(new Date(item.getAdd_time() * 1000L));
        order_create_time.setText(ss);
        order_status.setText(item.getOrder_status_text());
        // Clearing first keeps only this order's rows if the method runs again.
        multi_goods_layout.removeAllViews();
        List<OrderGoodsInfo> goods = item.getGoods();
        if (goods != null && goods.size() > 0) {
            // Counts units, not rows: rows with quantities 2 and 3 give 5 in the total line.
            int goods_count = 0;
            multi_goods_layout.setVisibility(View.VISIBLE);
            // The loop variable shadows the info field, so inside the loop info is the current
            // goods line while item is the whole order.
            for (final OrderGoodsInfo info : goods) {
                goods_count = goods_count + info.getGoods_number();
                View single = getLayoutInflater().inflate(R.layout.single_goods_content_layout, null);
                ImageView goods_thumb = (ImageView) single.findViewById(R.id.goods_thumb);
                TextView goods_name = (TextView) single.findViewById(R.id.goods_name);
                TextView goods_number = (TextView) single.findViewById(R.id.goods_number);
                TextView goods_price = (TextView) single.findViewById(R.id.goods_price);
                TextView service_status = (TextView) single.findViewById(R.id.service_status);
                service_status.setVisibility(View.GONE);
                Glide.with(getCurrentActivity())
                        .load(info.getGoods_thumb()).placeholder(R.drawable.no_img_square)
                        .into(goods_thumb);
                goods_name.setText(info.getGoods_name());
                // With an attribute, every parenthesised part of the name, ASCII or full-width, is
                // replaced by the attribute in ASCII parentheses, e.g. Cup (red) with attribute
                // blue becomes Cup (blue); a name without parentheses is left as it is.
                if (com.ta.utdid2.android.utils.StringUtils.isEmpty(info.getGoods_attr())) {
                    goods_name.setText(info.getGoods_name());
                }else if (info.getGoods_name() != null) {
                    goods_name.setText(info.getGoods_name().replaceAll("\\((.*?)\\)|（(.*?)）","(" + info.getGoods_attr() + ")"));
                }
                goods_number.setText("x" + info.getGoods_number());
                // Exchange items show their points cost; others show the money price with two
                // decimals, e.g. 12.5 becomes ￥12.50.
                if (info.isIs_exchange()){
                    goods_price.setText("积分" + info.getExchange_integral());
                }else{
                    goods_price.setText("￥" + decimalFormat.format(info.getGoods_price()));
                }
                // Service status 0 hides the badge, 1 and 2 show it with an in-progress or
                // finished label, and any other value shows it without setting its text here.
                if (info.getService_status() == 0){
                    service_status.setVisibility(View.GONE);
                }else {
                    service_status.setVisibility(View.VISIBLE);
                    if (1 == info.getService_status()){
                        service_status.setText("处理中");
                    }else if (2 == info.getService_status()){
                        service_status.setText("处理完成");
                    }
                }

                // Orders in status 4 or 8 whose goods have a service in progress or done open the return page
                if ((4 != item.getOrder_status() && 8 != item.getOrder_status()) || (1 != info.getService_status() && 2 != info.getService_status())){
                    single.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both row listeners check the order's bonus URL before falling back
                            // to their own target.
                            if(!com.ta.utdid2.android.utils.StringUtils.isEmpty(item.getBonus_url())){
                                Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                                intent.putExtra("url", item.getBonus_url());
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(getCurrentActivity(), OrderDetailActivity.class);
                                intent.putExtra("order_id", info.getOrder_id());
                                startActivityForResult(intent, OrderDetailActivity.ORDER_DETAIL_REQUEST);
                            }
                        }
                    });
                }else {
                    single.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!com.ta.utdid2.android.utils.StringUtils.isEmpty(item.getBonus_url())){
                                Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                                intent.putExtra("url", item.getBonus_url());
                                startActivity(intent);
                            }else {
                                // The return screen receives the goods line's order id, goods id
                                // and real flag together with the order's serial number.
                                Intent intent = new Intent(getCurrentActivity(), ApplyReturnActivity.class);
                                intent.putExtra("order_id", info.getOrder_id());
                                intent.putExtra("goods_id", info.getGoods_id());
                                intent.putExtra("order_sn", item.getOrder_sn());
                                intent.putExtra("is_real", info.isIs_real());
                                startActivityForResult(intent, ApplyReturnActivity.APPLY_RETURN_REQUEST);
                            }
                        }
                    });
                }

                multi_goods_layout.addView(single);
            }
            order_goods_num.setText("共" + goods_count + "件商品");
        } else {
            multi_goods_layout.setVisibility(View.GONE);
            order_goods_num.setText("共0件商品");
        }
        // The order total uses the same two-decimal pattern, e.g. 99 becomes ￥99.00.
        order_amount.setText("￥" + decimalFormat.format(item.getOrder_amount()));
    }
}
