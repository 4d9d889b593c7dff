/*
 * Shows a form for creating or editing one delivery address and posts it to the shop service. The
 * mode comes from the "type" extra: ADD_TYPE starts from a new AddressInfo holding the user id,
 * and EDIT_TYPE uses the AddressInfo passed as "address_info". The province, city and district are
 * picked on SelectDistrictActivity and copied into address_info in onActivityResult. Save runs
 * check_address_info, which copies the fields into address_info and then calls saveAddress. A
 * reply with success 0 returns the address to the caller as "info" and closes the screen.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectDistrictActivity;
import com.garlalin.bean.AddressInfo;
import com.garlalin.bean.RegionInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

/**
 * 新增/编辑收货人界面
 */
public class AddressDetailActivity extends BaseActivity {

    public static final int ADD_TYPE = 1; // 添加地址信息
    public static final int EDIT_TYPE = 2; // 编辑地址信息

    /**
     * Holds ADD_TYPE, EDIT_TYPE, or 0 when the extra is missing; saveAddress picks its endpoint
     * from this value.
     */
    private int type; // 当前界面标志
    private EditText consignee; // 收货人
    private EditText mobile; // 手机
    private EditText zipcode; // 邮编
    private TextView p_c_d; // 省市区文本显示位置
    private EditText detail_address; // 详细地址

    private LinearLayout p_c_d_layout; // 选择省市区页面
    /**
     * Shared by the form, the region picker result and the save request; every field that passes
     * validation is written back into this object.
     */
    private AddressInfo address_info; // 地址信息

    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.address_detail_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // With a type other than 1 or 2, address_info stays null and no title is set;
        // check_address_info creates the object later.
        type = getIntent().getIntExtra("type", 0);
        if (type == ADD_TYPE) {
            address_info = new AddressInfo();
            address_info.setUser_id(getUser_id());
            setTitleText(R.string.add_receiver);
        } else if (type == EDIT_TYPE) {
            address_info = getIntent().getParcelableExtra("address_info");
            setTitleText(R.string.edit_receiver);
        }
        setTitleLeftBtn(R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleBtnRight(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_address_info();
            }
        });
        initView();
    }

    private void initView() {
        consignee = (EditText) findViewById(R.id.consignee);
        mobile = (EditText) findViewById(R.id.mobile);
        zipcode = (EditText) findViewById(R.id.zipcode);
        p_c_d = (TextView) findViewById(R.id.p_c_d);
        detail_address = (EditText) findViewById(R.id.detail_address);
        p_c_d_layout = (LinearLayout) findViewById(R.id.p_c_d_layout);

        p_c_d_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressDetailActivity.this, SelectDistrictActivity.class);
                // The current region ids go to the picker with the keys "province", "city" and
                // "district", the same keys it uses in its result.
                intent.putExtra("province", address_info.getProvince());
                intent.putExtra("city", address_info.getCity());
                intent.putExtra("district", address_info.getDistrict());
                startActivityForResult(intent, SelectDistrictActivity.SelectDistrictRequestCode);
            }
        });
        if (address_info != null) {
            consignee.setText(address_info.getConsignee());
            // A blank or missing mobile number falls back to getPhoneNumber from the base
            // activity.
            if (address_info.getMobile() != null && !address_info.getMobile().trim().equals("")) {
                mobile.setText(address_info.getMobile());
            } else {
                mobile.setText(getPhoneNumber());
            }
            zipcode.setText(address_info.getZipcode());
            // Names are joined only from left to right with no separator: a province with no city
            // gives the province name alone, and a missing province leaves the view's default text
            // in place.
            String p_c_d_text = null;
            if (address_info.getProvince_name() != null) {
                p_c_d_text = address_info.getProvince_name();
                if (address_info.getCity_name() != null) {
                    p_c_d_text += address_info.getCity_name();
                    if (address_info.getDistrict_name() != null) {
                        p_c_d_text += address_info.getDistrict_name();
                    }
                }
            }
            if (p_c_d_text != null) {
                p_c_d.setText(p_c_d_text);
            }
            detail_address.setText(address_info.getAddress());
        }
    }

    /**
     * Fields are checked in form order, and the first required field that is empty shows its toast
     * and stops the save. The zip code is optional and is copied only when it is not blank.
     */
    private void check_address_info() {
        if (address_info == null) {
            address_info = new AddressInfo();
            address_info.setUser_id(getUser_id());
        }
        // Values are trimmed before both the blank test and the copy, so input of only spaces
        // counts as empty.
        if (consignee.getText() != null && !"".equals(consignee.getText().toString().trim())) {
            address_info.setConsignee(consignee.getText().toString().trim());
        } else {
            Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mobile.getText() != null && !"".equals(mobile.getText().toString().trim())) {
            address_info.setMobile(mobile.getText().toString().trim());
        } else {
            Toast.makeText(this, "收货人手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (zipcode.getText() != null && !"".equals(zipcode.getText().toString().trim())) {
            address_info.setZipcode(zipcode.getText().toString().trim());
        }
        // The region check only looks at the displayed text, rejecting blank text and the "省.市.区"
        // placeholder; the region ids themselves are set in onActivityResult.
        if (p_c_d.getText() != null && !"".equals(p_c_d.getText().toString().trim()) && !"省.市.区".equals(p_c_d.getText().toString().trim())) {

        } else {
            Toast.makeText(this, "收货人省市区不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (detail_address.getText() != null && !"".equals(detail_address.getText().toString().trim())) {
            address_info.setAddress(detail_address.getText().toString().trim());
        } else {
            Toast.makeText(this, "收货人详细地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        saveAddress();
    }

    private void saveAddress() {
        String fun_id = null;
        // The endpoint follows the mode; with no valid type fun_id stays null and no request is
        // sent.
        if (type == ADD_TYPE) {
            fun_id = "/user/addAddress/";
        } else if (type == EDIT_TYPE) {
            fun_id = "/user/updateAddress/";
        }
        if (fun_id != null) {
            GsonBuilder gb = new GsonBuilder();
            //关闭 HTML 字符转义
            gb.disableHtmlEscaping();
            String json = gb.create().toJson(address_info);
            HttpTask httpTask = new HttpTask(this) {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(HttpResult httpResult) {
                    if (null != httpResult && null != httpResult.getJsonObject()) {
                        JSONObjectProxy jsonObject = httpResult.getJsonObject();
                        int success = jsonObject.getIntOrNull("success");
                        // Only success 0 returns the saved address; other values leave the screen
                        // open with no message.
                        if (success == 0) {
                            Intent intent = new Intent();
                            // The caller gets back the same address_info that was sent, not an
                            // object parsed from the reply.
                            intent.putExtra("info", address_info);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onProgress(int progress, int max) {
                }

                @Override
                public void onError(HttpError httpError) {
                    if (null != httpError && httpError.getErrorCode() == 101) {
                        Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            HttpSetting httpSetting = new HttpSetting();
            httpSetting.setJsonParams(json);
            httpSetting.setFunctionId(fun_id);
            httpSetting.setUrl("https://shop.service.example");
            httpSetting.setType(ConstHttpProp.TYPE_JSON);
            httpSetting.setHttp_type(2);
            httpTask.executes(httpSetting);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns three RegionInfo extras, and each one supplies both the id and the
        // display name. The text here uses full-width commas, for example "A，B，C", while initView
        // joins the names with no separator.
        if (resultCode == RESULT_OK && requestCode == SelectDistrictActivity.SelectDistrictRequestCode) {
            RegionInfo province_info = data.getParcelableExtra("province");
            RegionInfo city_info = data.getParcelableExtra("city");
            RegionInfo district_info = data.getParcelableExtra("district");
            address_info.setProvince(province_info.getRegion_id());
            address_info.setProvince_name(province_info.getRegion_name());
            address_info.setCity(city_info.getRegion_id());
            address_info.setCity_name(city_info.getRegion_name());
            address_info.setDistrict(district_info.getRegion_id());
            address_info.setDistrict_name(district_info.getRegion_name());
            p_c_d.setText("" + address_info.getProvince_name() + "，" + address_info.getCity_name() + "，" + address_info.getDistrict_name());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
