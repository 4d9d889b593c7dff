/*
 * Shows the available payment methods and returns the one the user picks. Methods come from the
 * local PaymentDBHelper table; only when that table is empty are they fetched from
 * /other/getSupportPayments, stored and shown. The caller's check_id marks the current choice.
 * Save returns the adapter's checked PaymentInfo in the "info" extra with RESULT_OK, or asks for a
 * choice when none is checked.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.PaymentListAdapter;
import com.garlalin.bean.PaymentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.PaymentDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.util.List;

/**
 * 支付方式列表
 */
public class PaymentListActivity extends BaseActivity {
	private ListView pay_list;
	private PaymentListAdapter adapter;
	//默认值为不可能出现的id，表示未选中
	private int check_id = -1;
	@Override
	protected void setCurrentContentView() {

		setContentView(R.layout.pay_list_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		setTitleText(R.string.pay_way);
		this.setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.setTitleBtnRight(R.string.save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is returned until a method is checked; the title's back button finishes
				// without setting a result, so the caller gets RESULT_CANCELED.
				PaymentInfo info = adapter.getChecked();
				if (info != null) {
					Intent intent = new Intent();
					intent.putExtra("info", adapter.getChecked());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(PaymentListActivity.this, "请选择一种支付方式", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		initView();
	}

	private void initView() {
		// A missing extra gives -1, the no-selection value.
		check_id = getIntent().getIntExtra("check_id", -1);
		pay_list = (ListView) findViewById(R.id.pay_list);
		adapter = new PaymentListAdapter(this);
		pay_list.setAdapter(adapter);

		initData();
	}

	private void initData() {
		List<PaymentInfo> dataList = PaymentDBHelper
				.getPaymentList(PaymentListActivity.this);
		// Once the table has rows, this screen never asks the server again.
		if (dataList == null || dataList.isEmpty()) {
			loadPaymentData();
		} else {
			adapter.setCheck_id(check_id);
			adapter.setData(dataList);
		}
	}

	/**
	 * 加载支付方式列表
	 */
	private void loadPaymentData() {
		HttpTask httpTask = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int progress, int maxSize) {

			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy json = result.getJsonObject();

						int success = json.getIntOrNull("success");

						String message = json.getStringOrNull("message");

						if (success == 0) {
							JSONArrayPoxy jsonDatas = json
									.getJSONArrayOrNull("data");
							if (jsonDatas != null) {
								Gson gson = new Gson();
								List<PaymentInfo> dataList = gson
										.fromJson(
												jsonDatas.toString(),
												new TypeToken<List<PaymentInfo>>() {
												}.getType());
								// An empty list from the server leaves both the table and the list
								// untouched; otherwise old rows are deleted before the insert, so
								// the table holds only this response.
								if (dataList.size() > 0) {
									PaymentDBHelper.delAllPayment(getCurrentActivity());
									PaymentDBHelper.insertPayment(dataList,
											getCurrentActivity());
									// check_id is handed to the adapter with the data here as in
									// the cached path, so the caller's choice is marked either
									// way.
									adapter.setCheck_id(check_id);
									adapter.setData(dataList);
								}
							}
						} else {
							// On a server error only its message is shown, and the list stays
							// empty.
							Toast.makeText(PaymentListActivity.this, message, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("/other/getSupportPayments");
		setting.setUrl("https://mmall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		httpTask.executes(setting);
	}

}
