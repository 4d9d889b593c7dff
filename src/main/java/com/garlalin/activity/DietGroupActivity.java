/*
 * Lists the food items of one meal group from a diet record and lets the user delete an item after
 * confirming. The group, its items, its position and the record id all come from the launching
 * intent. initData runs before setView, because setView reads them. A successful delete removes
 * the row, sends the positions back to the caller and lowers the shown calorie subtotal. It also
 * sets a cache flag that another screen can use to know it must refresh.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.DietGroupAdapter;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.bean.NameValue;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONObjectProxy;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DietGroupActivity extends BaseActivity {
	private ListView listview;
	private DietGroupAdapter adapter;
	private TextView food_calorie;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.diet_group_layout);
	}

	/**
	 * The group's name becomes the title, and its value is shown as the calorie subtotal.
	 */
	private NameValue group;
	private ArrayList<FoodRecordDetail> child;

	@Override
	protected void init(Bundle savedInstanceState) {
		initData();
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		setView();
	}
	/**
	 * The group's index on the calling screen, sent back unchanged with each delete result.
	 */
	private int groupPosition;
	/**
	 * Id of the diet record the items belong to, 0 if it is missing from the intent.
	 */
	private int diet_rec_id;
	private void initView(){
		food_calorie = (TextView)findViewById(R.id.food_calorie);
		listview = (ListView) findViewById(R.id.listview);
		
		adapter = new DietGroupAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
	}
	private void initData() {
		Intent intent = getIntent();
		group = intent.getParcelableExtra("group");
		child = intent.getParcelableArrayListExtra("child");
		groupPosition = intent.getIntExtra("groupPosition", 0);
		diet_rec_id = intent.getIntExtra("diet_rec_id", 0);
	}
	private void setView() {
		if(group!=null){
			setTitleText(group.getName()==null?"":group.getName());
			food_calorie.setText("小计："+group.getValue()+"千卡");
		}
		if(child!=null){
			adapter.setDatas(child);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row only opens the confirm dialog. Nothing is deleted until the user
				// confirms.
				deleteConfirmDialog(adapter.getItem(position), position,diet_rec_id);
			}
		});
	}

	/**
	 * The request body is built from the item's fields. If building it throws, the error is only
	 * logged and the partial body is still sent.
	 */
	private void deleteItem(final FoodRecordDetail item, final int position,int diet_rec_id){
		JSONObjectProxy object = new JSONObjectProxy();
		try {
			object.put("id", item.getId());
			object.put("user_id", getUser_id());
			object.put("diet_rec_id", diet_rec_id);
			object.put("diet_type", item.getDiet_type());
			object.put("ingredients_type", item.getIngredients_type());
			object.put("ingredients_id", item.getIngredients_id());
			object.put("ingredients_weight", item.getIngredients_weight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			public void onStart() {
			}

			public void onEnd(HttpResult httpResult) {
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
					int success = jsonObjectProxy.getIntOrNull("success");
					String message = jsonObjectProxy.getStringOrNull("message");
					if (success == 0) {
						// The row is removed at the position captured when it was tapped.
						adapter.delete(position);
						// setResult runs on every successful delete, so after several deletes the
						// caller sees only the last childPosition.
						Intent intent = new Intent();
						intent.putExtra("delete", true);
						intent.putExtra("groupPosition", groupPosition);
						intent.putExtra("childPosition", position);
						setResult(RESULT_OK, intent);
						
						// The subtotal is recomputed from the label by removing every non-digit
						// character and parsing what is left. For example, a label showing 350
						// kilocalories gives 350, and deleting a 120-calorie item shows 230.
						String calory = food_calorie.getText().toString().trim();
						Pattern pattern = Pattern.compile("[^0-9]");
						Matcher matcher = pattern.matcher(calory);
						String p = matcher.replaceAll("");
						int pc = Integer.parseInt(p);
						pc = pc -item.getIngredients_calory();
						food_calorie.setText("小计："+pc+"千卡");
						
						// The "YES" value under refreshEditFoodHome is the refresh flag.
						DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshEditFoodHome, "YES");
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			public void onProgress(int curr_progress, int max_progress) {

			}

			public void onError(HttpError httpError) {
				if (httpError != null) {
					int errorCode=httpError.getErrorCode();
					// Only error code 101 shows a network toast. All other errors are silent.
					if(errorCode==101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("dietrecord/deleteDietRecord");
		httpSetting.setUrl("https://dev.dietportal.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(object.toString());
		httpTask.executes(httpSetting);
	}
	private void deleteConfirmDialog(final FoodRecordDetail item,final int position,final int diet_rec_id) {
		// The dialog is shown first, and then its window's content is replaced with the custom
		// layout whose buttons are wired below.
		AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("确定要删除吗?");
		Button ok = (Button) window.findViewById(R.id.ok);
		ok.setText(R.string.delete);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		cancle.setText(R.string.cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes right after the request is sent, without waiting for the
				// response.
				deleteItem(item, position,diet_rec_id);
				dlg.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Clearing these flags lets the dialog window take focus and input-method input, and the
		// soft keyboard is asked to show.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
