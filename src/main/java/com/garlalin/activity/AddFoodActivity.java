/*
 * Shows one food passed in the intent, computes calories for the weight the user types, and posts
 * a diet record on save. The collect checkbox is kept in step with the server: checkCollection
 * reads the state, user taps call collect, and the settingCollect guard stops changes made in code
 * from sending requests. A successful collect stores the returned favourites, which back() hands
 * to the caller as the result. Every exit, including the hardware back key and a successful save,
 * goes through back().
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstFuncId;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加食物：把所选的食材/菜肴/自创食物（"ingredient_sum"）按输入的重量记入 "time" 当天的 "diet_type" 餐；
 * 食材和菜肴可收藏，收藏有变时以 "collection_list"（新的收藏夹）交回调用方。
 */
public class AddFoodActivity extends BaseActivity {

	/**
	 * All three requests go to this base URL, and the function id picks the endpoint.
	 */
	private static final String BASE_URL = "https://dev.server.example/";

	/**
	 * Required: init reads it at once, so callers must always pass "ingredient_sum".
	 */
	private IngredientSumInfo ingredient_sum;
	/**
	 * Sent unchanged as record_time; it is 0 when the extra is missing.
	 */
	private long time;
	private int diet_type;
	/**
	 * 2 marks a self-created food, which hides the collect box; the value is also sent with every
	 * request.
	 */
	private int ingredients_type;

	private EditText food_weight;
	private TextView food_calorie;
	private CheckBox food_collect;
	/** 收藏状态由服务器读回时不当作用户操作 */
	private boolean settingCollect;
	/** 收藏改变后服务器返回的收藏夹 */
	private ArrayList<IngredientSumInfo> collection_list;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.add_food_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ingredient_sum = intent.getParcelableExtra("ingredient_sum");
		time = intent.getLongExtra("time", 0);
		diet_type = intent.getIntExtra("diet_type", 0);
		ingredients_type = intent.getIntExtra("ingredients_type", 0);

		setTitleText("添加食物");
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		setTitleBtnRight(R.string.save, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		ImageView food_img = (ImageView) findViewById(R.id.food_img);
		TextView food_name = (TextView) findViewById(R.id.food_name);
		TextView food_unit_calorie = (TextView) findViewById(R.id.food_unit_calorie);
		TextView food_unit = (TextView) findViewById(R.id.food_unit);
		food_weight = (EditText) findViewById(R.id.food_weight);
		food_calorie = (TextView) findViewById(R.id.food_calorie);
		food_collect = (CheckBox) findViewById(R.id.food_collect);

		Glide.with(this).load(ingredient_sum.getImg()).placeholder(R.drawable.default_image).into(food_img);
		food_name.setText(ingredient_sum.getName());
		// Reads as the food's kilocalories per its reference weight and unit.
		food_unit_calorie.setText(ingredient_sum.getKilocalorie() + "千卡/" + ingredient_sum.getWeight()
				+ ingredient_sum.getUnit());
		food_unit.setText(ingredient_sum.getUnit());
		// The watcher is attached before the setText below, so the initial weight already fills
		// the calorie line.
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
		// Starts at the food's reference weight, or 100 when that isn't positive; in the first
		// case the shown calorie equals the food's own kilocalorie value.
		food_weight.setText(String.valueOf(ingredient_sum.getWeight() > 0 ? ingredient_sum.getWeight() : 100));

		// 自创食物（类型 2）不进收藏夹
		if (ingredients_type == 2) {
			food_collect.setVisibility(View.GONE);
		} else {
			food_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!settingCollect) {
						collect(isChecked);
					}
				}
			});
			// The listener is set before the check, and the server's answer is applied through
			// setCollectChecked so it doesn't call collect.
			checkCollection();
		}
	}

	/** 输入的重量，不是正数时为 0 */
	private double getInputWeight() {
		try {
			// Empty, non-numeric and non-positive input all become 0, which save rejects.
			double weight = Double.parseDouble(food_weight.getText().toString().trim());
			return weight > 0 ? weight : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showCalorie() {
		double weight = getInputWeight();
		// Scaled linearly from the reference amount and rounded; for example, 200 kcal per 100 and
		// a weight of 150 give 200*150/100 = 300. A reference weight of 0 gives 0 instead of
		// dividing by zero.
		int calorie = ingredient_sum.getWeight() > 0
				? (int) Math.round(ingredient_sum.getKilocalorie() * weight / ingredient_sum.getWeight()) : 0;
		food_calorie.setText(calorie + "千卡");
	}

	private void setCollectChecked(boolean checked) {
		// setChecked calls the listener synchronously, so the listener sees the flag set and skips
		// collect.
		settingCollect = true;
		food_collect.setChecked(checked);
		settingCollect = false;
	}

	private void back() {
		if (collection_list != null) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("collection_list", collection_list);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so that changed favourites still reach the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 读出是否已收藏 */
	private void checkCollection() {
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// With no response or no JSON, the box keeps its unchecked default.
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy json = httpResult.getJsonObject();
				Integer success = json.getIntOrNull("success");
				JSONObjectProxy data = json.getJSONObjectOrNull("data");
				if (success != null && success == 0 && data != null) {
					Integer id = data.getIntOrNull("ingredients_id");
					// A positive ingredients_id in data means already collected; a missing id or 0
					// means not collected.
					setCollectChecked(id != null && id > 0);
				}
			}

			@Override
			public void onError(HttpError httpError) {
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		// Parameters travel in the query of the function id with http type 1, while the other two
		// requests send a JSON body with type 2.
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(ConstFuncId.dietrecord_checkCollectionIngredient + "?user_id=" + getUser_id()
				+ "&ingredients_id=" + ingredient_sum.getId() + "&ingredients_type=" + ingredients_type);
		httpSetting.setUrl(BASE_URL);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(1);
		httpTask.executes(httpSetting);
	}

	/** 收藏或取消收藏，服务器返回新的收藏夹 */
	private void collect(final boolean add) {
		// The body is the same for add and delete; only the function id below decides which one
		// runs.
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("user_id", getUser_id());
			json.put("ingredients_id", ingredient_sum.getId());
			json.put("ingredients_type", ingredients_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				Integer success = null;
				JSONObjectProxy result = null;
				if (httpResult != null && httpResult.getJsonObject() != null) {
					result = httpResult.getJsonObject();
					success = result.getIntOrNull("success");
				}
				// success 0 means success in all three responses.
				if (success != null && success == 0) {
					JSONArrayPoxy array = result.getJSONArrayOrNull("data");
					if (array != null) {
						// Gson parses the data array into favourites; a null parse becomes an
						// empty list, so a result is still returned.
						List<IngredientSumInfo> list = new Gson().fromJson(array.toString(),
								new TypeToken<List<IngredientSumInfo>>() {
								}.getType());
						collection_list = list != null ? new ArrayList<IngredientSumInfo>(list)
								: new ArrayList<IngredientSumInfo>();
					}
					Toast.makeText(getCurrentActivity(), add ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					// 没有成功时复原
					setCollectChecked(!add);
					if (result != null) {
						Toast.makeText(getCurrentActivity(), result.getStringOrNull("message"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				// A network error also reverts the box through the guard, so no opposite request
				// is sent.
				setCollectChecked(!add);
				// Only error code 101 shows a message; other errors only revert the box.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(add ? ConstFuncId.dietrecord_addCollectionIngredient
				: ConstFuncId.dietrecord_deleteCollectionIngredient);
		httpSetting.setUrl(BASE_URL);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(json.toString());
		httpTask.executes(httpSetting);
	}

	/** 记入饮食记录 */
	private void save() {
		double weight = getInputWeight();
		// Rejects the 0 that getInputWeight returns for invalid input.
		if (weight <= 0) {
			Toast.makeText(this, "请输入食物的重量", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("user_id", getUser_id());
			json.put("record_time", time);
			json.put("diet_type", diet_type);
			json.put("ingredients_type", ingredients_type);
			json.put("ingredients_id", ingredient_sum.getId());
			// The weight is sent as entered, as a double; the calorie figure is only shown, never
			// sent.
			json.put("ingredients_weight", weight);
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
				// On success the diet home cache flag is set before back(), which also returns the
				// favourites if they changed.
				if (success != null && success == 0) {
					// 饮食记录首页回到前台时重新加载
					DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome,
							DirectAccessLruCache.YES);
					Toast.makeText(getCurrentActivity(), "添加成功", Toast.LENGTH_SHORT).show();
					back();
				} else {
					// Shows the server's message, which may be null.
					Toast.makeText(getCurrentActivity(), result.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}
		};
		// Save shows a progress bar, unlike the two collection requests.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(ConstFuncId.dietrecord_addDietRecord);
		httpSetting.setUrl(BASE_URL);
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(json.toString());
		httpTask.executes(httpSetting);
	}
}
