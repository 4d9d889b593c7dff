/*
 * Edits the weight of one food item in a diet record, or adds an item as a new record entry, and
 * sends it to the server as JSON. init fills the name and unit and installs a watcher that
 * recomputes calories on every edit. It then sets the stored weight, which fires the watcher once
 * so the calorie text is filled from the start. save checks the typed weight, builds a body whose
 * fields depend on isAdd, and posts it to one of two function ids. On success it flags the diet
 * home screen for reload and returns RESULT_OK.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstFuncId;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import org.json.JSONException;

import java.text.DecimalFormat;

/**
 * 修改饮食记录中一项食物的重量（"ingredient_sum_info"，所在记录 "diet_rec_id"）；
 * "isAdd" 为 true 时（菜谱复制到饮食记录）把它作为新的一项记入 "time" 当天。
 */
public class EditFoodActivity extends BaseActivity {

	private static final String BASE_URL = "https://dev.server.example/";

	/**
	 * Read from the intent with no null check, and every later step depends on it.
	 */
	private FoodRecordDetail detail;
	private long time;
	private int diet_rec_id;
	private boolean isAdd;

	private EditText food_weight;
	private TextView food_calorie;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.edit_food_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		detail = intent.getParcelableExtra("ingredient_sum_info");
		// Used only when isAdd is true, where it is sent as "record_time".
		time = intent.getLongExtra("time", 0);
		diet_rec_id = intent.getIntExtra("diet_rec_id", 0);
		isAdd = intent.getBooleanExtra("isAdd", false);

		setTitleText(isAdd ? "添加到饮食记录" : "修改食物");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		TextView food_name = (TextView) findViewById(R.id.food_name);
		TextView food_unit = (TextView) findViewById(R.id.food_unit);
		food_weight = (EditText) findViewById(R.id.food_weight);
		food_calorie = (TextView) findViewById(R.id.food_calorie);
		food_name.setText(detail.getIngredients_name());
		food_unit.setText(detail.getIngredients_unit());
		// Added before the initial setText so that call also fills the calorie line.
		food_weight.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCalorie();
			}
		});
		// "#.#" keeps at most one decimal and drops a trailing zero, e.g. 120.0 shows as "120" and
		// 12.34 as "12.3".
		food_weight.setText(new DecimalFormat("#.#").format(detail.getIngredients_weight()));
	}

	/** 输入的重量，不是正数时为 0 */
	private double getInputWeight() {
		try {
			// Example: "abc" throws and gives 0, "-5" gives 0, and " 80 " is trimmed to 80.0.
			double weight = Double.parseDouble(food_weight.getText().toString().trim());
			return weight > 0 ? weight : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 记录里的热量对应记录里的重量，按输入的重量折算 */
	private void showCalorie() {
		double weight = getInputWeight();
		// Scales the stored calories linearly: a 200 g record with 150 kcal and an input of 100
		// gives round(150 * 100 / 200) = 75. A stored weight of 0 shows 0 instead of dividing by
		// zero.
		int calorie = detail.getIngredients_weight() > 0
				? (int) Math.round(detail.getIngredients_calory() * weight / detail.getIngredients_weight()) : 0;
		food_calorie.setText(calorie + "千卡");
	}

	private void save() {
		double weight = getInputWeight();
		// Empty, unreadable, zero and negative input all reach here as 0 and are refused before
		// any request is made.
		if (weight <= 0) {
			Toast.makeText(this, "请输入食物的重量", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("user_id", getUser_id());
			json.put("diet_type", detail.getDiet_type());
			json.put("ingredients_type", detail.getIngredients_type());
			json.put("ingredients_weight", weight);
			// In add mode the entry is placed by time and no record ids are sent. In edit mode the
			// item id, its record id and its ingredient id identify the row to update.
			if (isAdd) {
				// 菜谱详情复制时把菜谱的 id 放在 id 里
				json.put("record_time", time);
				json.put("ingredients_id", detail.getId());
			} else {
				json.put("id", detail.getId());
				json.put("diet_rec_id", diet_rec_id);
				json.put("ingredients_id", detail.getIngredients_id());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy result = httpResult.getJsonObject();
				Integer success = result.getIntOrNull("success");
				// success 0 means the change was saved; any other value shows the server's message
				// and keeps the page open.
				if (success != null && success == 0) {
					// 饮食记录首页回到前台时重新加载
					DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome,
							DirectAccessLruCache.YES);
					Toast.makeText(getCurrentActivity(), isAdd ? "成功添加到饮食记录" : "修改成功", Toast.LENGTH_SHORT)
							.show();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getCurrentActivity(), result.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 shows a toast; other errors leave the page silently.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		// The same body shape goes to either the add function or the update function, depending on
		// isAdd.
		httpSetting.setFunctionId(isAdd ? ConstFuncId.dietrecord_addDietRecord : ConstFuncId.dietrecord_updateDietRecord);
		httpSetting.setUrl(BASE_URL);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		// The JSON text built above becomes the request body.
		httpSetting.setJsonParams(json.toString());
		httpTask.executes(httpSetting);
	}
}
