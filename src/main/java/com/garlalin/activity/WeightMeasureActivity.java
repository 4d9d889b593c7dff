/*
 * Waits for a body-fat scale reading passed in through onReceiveData and turns it into a saved
 * weight record. It then opens that record's detail page and closes this screen with RESULT_OK.
 * init only sets up the title, the back button and the status text. All the real work happens
 * once, when a reading arrives.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.WeightInfo;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.tool.WeightParseUtil;

/**
 * 体脂秤测量：等待体脂秤的读数（十六进制串，WeightParseUtil 的格式），存为一条 source 0 的体重记录，
 * 打开它的详情页，并以 RESULT_OK 关闭（WeightInfoActivity 的请求码 11 随之关闭）。
 * 体脂秤是外部设备，它的蓝牙连接不在本页；读数由 onReceiveData 交入。
 */
public class WeightMeasureActivity extends BaseActivity {

	private TextView measure_state;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.weight_measure_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("体脂秤测量");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		measure_state = (TextView) findViewById(R.id.measure_state);
		measure_state.setText("等待体脂秤数据…");
	}

	/**
	 * 体脂秤的一次测量结果：解析、保存并打开详情页。
	 */
	public void onReceiveData(String content) {
		// The parsed record is given the current patient's id before it is saved, so the stored
		// row and the detail page carry the same owner.
		WeightInfo weightInfo = WeightParseUtil.parseToWeightInfo(content);
		// getPatient_id() must be a numeric string, as in WeightInputActivity.
		weightInfo.setPatient_id(Integer.parseInt(getPatient_id()));
		// The record is saved before the detail page opens, so the page shows a record that
		// already exists in the database.
		WeightInfoDB.save(weightInfo, getCurrentActivity());
		measure_state.setText("测量完成");
		Intent intent = new Intent(getCurrentActivity(), WeightInfoActivity.class);
		intent.putExtra("WEIGHT_INFO", weightInfo);
		intent.putExtra("DETAIL_PAGE", true);
		startActivity(intent);
		// setResult has to come before finish, because Android delivers the result to the caller
		// when this activity finishes.
		setResult(RESULT_OK);
		finish();
	}
}
