/*
 * Lets the user swap a food they often eat for another with the same calories, or, when opened
 * with a saved exchange in the "delete_history" extra, shows that record read-only and offers to
 * delete it. init reads the extra, then binds the views, then picks the mode in setData, so both
 * must be done before setData runs. In edit mode three pickers return results in turn: eaten food,
 * its weight, then the replacement. onActivityResult copies them into eat_info and replace_info
 * and derives the calories and the equal-calorie replacement weight. submit and deleteItem each
 * post one JSON request and react to it in HttpTask callbacks.
 */
package com.garlalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.SelectWeightActivity;
import com.garlalin.bean.FoodExchageInfo;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import java.util.ArrayList;

public class FoodExchangeActivity extends BaseActivity{

	private Button delete,submit;
	private TextView eat_food,eat_weight,eat_calorie,replace_food,replace_weight,replace_calorie;
	/**
	 * Working copies of the picked eaten and replacement foods, filled field by field from picker
	 * results. The formulas below treat getKilocalorie as calories per getWeight grams.
	 */
	private IngredientSumInfo eat_info,replace_info;
	
	/**
	 * Request codes that onActivityResult uses to tell the three pickers apart.
	 */
	private int REQUEST_USUALLY_EAT=1;
	private int REQUEST_REPLACE_EAT=2;
	private int REQUEST_WEIGHT_EAT=3;
	
	private FoodExchageInfo info;
	 
	/**
	 * Eaten weight in grams, sent as sponsor_weight. It is 0 until a food is picked and is reset
	 * to 100 on every food pick, so the weight picker opens at 100. After that only a non-zero
	 * weight pick changes it.
	 */
	private int weight_eat=0;
	/**
	 * Id of the replacement food, sent on submit. It is set only when the replacement picker
	 * returns a food.
	 */
	private int passive_id;
    
	private int type_select=1;
	/**
	 * Passed as "type" to SelectFoodActivity. type_select is not read in this class.
	 */
	private int type_exchange=2;
	
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_food_exchange);
		
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		
		 initExtra();
		 eat_info=new IngredientSumInfo();
		 replace_info=new IngredientSumInfo();
		 setTitleText(R.string.food_exchange);
		 setTitleLeftBtn(R.string.back, new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		 setTitleBtnRight(R.string.exchange_history, new View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getCurrentActivity(),ExchangeHistoryActivity.class);
				startActivity(intent);
			}
		});
		 initView();
		 setData();
	}
	
	
    private void initExtra(){
		
    	// Null when the screen is opened without the extra, which selects edit mode in setData.
    	info=(FoodExchageInfo) getIntent().getParcelableExtra("delete_history");
    	
	}
	
	private void setData(){
		
		// History mode stops the pickers from opening and shows the record's single kilocalorie
		// value on both sides, since an exchange keeps calories equal. It also swaps submit for
		// delete and hides the history button.
		if(info!=null){
			eat_food.setClickable(false);
			eat_weight.setClickable(false);
			replace_food.setClickable(false);
			eat_food.setText(info.getSponsor_name());
			eat_weight.setText(info.getSponsor_weight()+" g");
			eat_calorie.setText(info.getKilocalorie() + " 千卡");
			replace_food.setText(info.getPassive_name());
			replace_weight.setText(info.getPassive_weight()+" g");
			replace_calorie.setText(info.getKilocalorie() +" 千卡");
			delete.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			setTitleBtnRightVisibility(View.GONE);
		}else{
			delete.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void initView(){
		
		delete=(Button)findViewById(R.id.delete);
		submit=(Button)findViewById(R.id.submit);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		eat_food=(TextView)findViewById(R.id.eat_food);
		eat_weight=(TextView)findViewById(R.id.eat_weight);
		eat_calorie=(TextView)findViewById(R.id.eat_calorie);
		
		replace_food=(TextView)findViewById(R.id.replace_food);
		replace_weight=(TextView)findViewById(R.id.replace_weight);
		replace_calorie=(TextView)findViewById(R.id.replace_calorie);
		
		eat_food.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getCurrentActivity(),FoodBankActivity.class);
				startActivityForResult(intent, REQUEST_USUALLY_EAT);
			}
		});
		
        eat_weight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The weight picker opens only after a food name is shown, and it receives the
                // current weight_eat as the string "value".
                String eat_food_name=eat_food.getText().toString();
                if(StringUtils.isEmpty(eat_food_name)){
                    Toast.makeText(getCurrentActivity(), "请先选择食物", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent=new Intent(getCurrentActivity(),SelectWeightActivity.class);
                    intent.putExtra("unit", "克");
                    intent.putExtra("value", String.valueOf(weight_eat));
                    startActivityForResult(intent, REQUEST_WEIGHT_EAT);
                }
            }
        });
		
		replace_food.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Needs both a food and a weight text. Picking a food clears the weight text, so a
                // new weight must be chosen after each food change before a replacement can be
                // picked.
                String eat_food_name=eat_food.getText().toString();
				String eat_food_weight=eat_weight.getText().toString();
				if(StringUtils.isEmpty(eat_food_name)){
	                Toast.makeText(getCurrentActivity(), "请先选择常吃食物", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isEmpty(eat_food_weight)){
                    Toast.makeText(getCurrentActivity(), "请先选择食物重量", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(getCurrentActivity(),SelectFoodActivity.class);
					intent.putExtra("type", type_exchange);
		            intent.putExtra("sponsor_id", eat_info.getId());
		            intent.putExtra("sponsor_weight", weight_eat);
					startActivityForResult(intent, REQUEST_REPLACE_EAT);
				}
			}
		});
		
		
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// info is non-null here, because setData shows the delete button only in history
				// mode.
				deleteConfirmDialog(info);
			}
		});
	}
	
private void deleteConfirmDialog(final FoodExchageInfo item){
		
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
        // The dialog is shown before its window content is replaced, so the dialog's own layout,
        // installed when it is first created, does not overwrite the custom layout.
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView title=(TextView)window.findViewById(R.id.title);
        title.setText("删除确认");
        TextView content=(TextView)window.findViewById(R.id.content);
        content.setText("确定要删除吗?");
        Button ok=(Button)window.findViewById(R.id.ok);
        ok.setText(R.string.delete);
        Button cancle=(Button)window.findViewById(R.id.cancle);
        cancle.setText(R.string.cancel);
        
        ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The dialog is dismissed right after the request starts, whatever the request's
            	// outcome.
            	deleteItem(item);
                dlg.dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
		
	}
	
	
	private void deleteItem(FoodExchageInfo item){
		
		// If put throws, the trace is printed and the request is still sent with whatever fields
		// were set.
		JSONObjectProxy object=new JSONObjectProxy();
		try {
			object.put("id", item.getId());
			object.put("user_id", getUser_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				// A null result is ignored. A "success" value of 0 means the record was deleted,
				// and any other value shows the server's message.
				if (httpResult == null) {
					
				}else if (httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success=jSONObjectProxy.getIntOrNull("success");
					String	message = jSONObjectProxy.getStringOrNull("message");
	                if (success==0) {
                   	  // RESULT_OK tells the caller the record is gone. The "YES" flag under
                   	  // refreshExchangeHistory is stored in the shared cache before the screen
                   	  // closes.
                   	  setResult(RESULT_OK);
                   	  Toast.makeText(getCurrentActivity(), "删除成功！", Toast.LENGTH_SHORT).show();
                      DirectAccessLruCache.putJsonLruCache(DirectAccessLruCache.refreshExchangeHistory,"YES");
                      finish();
					}
	                
	                else{
		                Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError httpError) {
				
				if (httpError != null) {

					// Only error code 101 shows a toast. Null errors and other codes are ignored.
					if (httpError.getErrorCode() == 101) {

                          Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                            
					} 

				}
			}

			@Override
			public void onProgress(int operationByte_cnt, int totalSize) {
			}

		};
		// The task shows a progress bar while the request runs. The target is the
		// deleteFoodExchange function at the service URL, and object is sent as the JSON body.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("ingredients/deleteFoodExchange");
		httpSetting.setUrl("https://dev.service.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(object.toString());
		httpTask.executes(httpSetting);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results that carry data are handled. super is called in every case.
		if (resultCode==RESULT_OK) {
			if (data!=null) {
				if (requestCode==REQUEST_USUALLY_EAT) {
					// Fields are copied into eat_info. The weight and replacement texts are
					// cleared, so both must be picked again for the new food.
					IngredientSumInfo info=data.getParcelableExtra("food");
					
					eat_info.setId(info.getId());
					eat_info.setName(info.getName());
					eat_info.setKilocalorie(info.getKilocalorie());
					eat_info.setUnit(info.getUnit());
					eat_info.setWeight(info.getWeight());
					eat_info.setImg(info.getImg());

					eat_food.setText(info.getName());
					eat_weight.setText("");
					weight_eat=100;
					eat_calorie.setText("--千卡");
					
					replace_food.setText("");
					replace_weight.setText("");
					replace_calorie.setText("--千卡");
				}else if (requestCode==REQUEST_REPLACE_EAT) {
					// Replacement calories always mirror the eaten calories. They are copied
					// before the null check, so they update even when no food comes back.
					replace_calorie.setText(eat_calorie.getText().toString());
					IngredientSumInfo info=data.getParcelableExtra("food");
					if (info!=null) {
						
					replace_info.setId(info.getId());
					replace_info.setName(info.getName());
					replace_info.setKilocalorie(info.getKilocalorie());
					replace_info.setUnit(info.getUnit());
					replace_info.setWeight(info.getWeight());
					replace_info.setImg(info.getImg());
					
					replace_food.setText(info.getName());
					passive_id=info.getId();
					
					// weight of the replacement food with the same calories as the eaten amount
					replace_weight.setText((int)Math.round(eat_info.getKilocalorie()*weight_eat*1.0*info.getWeight()/eat_info.getWeight()/info.getKilocalorie())+" g");
				
					}
				}else if (requestCode==REQUEST_WEIGHT_EAT) {
					String value=data.getStringExtra("value");
					// A non-numeric value makes parseInt throw here. A zero pick shows a toast and
					// keeps the previous weight.
					int picked=Integer.parseInt(value);
					if (picked==0) {
						Toast.makeText(getCurrentActivity(), "食物分量不能为0", Toast.LENGTH_SHORT).show();
					}else {
						weight_eat=picked;
						eat_weight.setText(weight_eat+" g");
						// Eaten calories = calories per base weight × picked grams ÷ base weight.
						// For example, 150 kcal per 100 g at 200 g gives 150 × 200 / 100 = 300
						// kcal. The *1.0 keeps the division in floating point before rounding.
						eat_calorie.setText((int)Math.round(eat_info.getKilocalorie()*Integer.parseInt(value)*1.0/eat_info.getWeight())+"千卡");
						// The replacement weight is recomputed only when replace_info has positive
						// calories, which also keeps its division from dividing by zero.
						if (replace_info.getKilocalorie()>0) {
							// Gives the replacement weight with the same calories as the eaten
							// amount. For example, with both foods per 100 g, 150 × 200 / 60 rounds
							// to 500 g. The `*1.0` forces floating-point division before rounding.
							replace_weight.setText((int)Math.round(eat_info.getKilocalorie()*weight_eat*1.0*replace_info.getWeight()/eat_info.getWeight()/replace_info.getKilocalorie())+" g");
							replace_calorie.setText(eat_calorie.getText().toString());
						}
						
					}
				}	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns true only when both food names are shown, with a toast for the first one missing.
	 * The weight is not checked here.
	 */
	private boolean check(){
		
		boolean is_pass=false;
		if (StringUtils.isEmpty(eat_food.getText())) {
			Toast.makeText(getCurrentActivity(), "请先选择常吃的食物", Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isEmpty(replace_food.getText())) {
			Toast.makeText(getCurrentActivity(), "请先选择交换的食物", Toast.LENGTH_SHORT).show();
		}else{
			is_pass=true;
		}
		
		return is_pass;
	}
	
	private void submit(){

		// When check fails, nothing is sent.
		if (check()) {
			JSONObjectProxy object=new JSONObjectProxy();
			try {
				// The body carries the eaten food, its gram weight and the replacement id.
				object.put("user_id", getUser_id());
				object.put("sponsor_id", eat_info.getId());
				object.put("sponsor_weight", weight_eat);
				object.put("passive_id", passive_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpTask httpTask = new HttpTask(getCurrentActivity()) {
				@Override
				public void onStart() {

				}

				@Override
				public void onEnd(HttpResult httpResult) {
					if (httpResult == null) {
						
					}else if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
						int success=jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy.getStringOrNull("message");
						JSONArrayPoxy data=jSONObjectProxy.getJSONArrayOrNull("data");
		                // On success with data, the returned list is parsed with Gson and opened
		                // in ExchangeHistoryActivity under "exchage", and this screen closes.
		                // Success without data leaves the screen as it is.
		                if (success==0) {
		                	 if (data!=null) {
		                		 Gson gson=new Gson();
		                		 ArrayList<FoodExchageInfo> recommendlist=gson.fromJson(data.toString(), 
										new TypeToken<ArrayList<FoodExchageInfo>>(){}.getType());	
		                		 Intent intent=new Intent(getCurrentActivity(),ExchangeHistoryActivity.class);
		                		 intent.putParcelableArrayListExtra("exchage", recommendlist);
		                		 startActivity(intent);
		                		 finish();
							}
		                	 
						}else {
			                Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onError(HttpError httpError) {
					
					if (httpError != null) {

						// As with delete, only error code 101 shows a message.
						if (httpError.getErrorCode() == 101) {

	                          Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
	                            
						} 

					}
				}

				@Override
				public void onProgress(int operationByte_cnt, int totalSize) {
				}

			};
			// Same request setup as deleteItem, but it targets confirmFoodExchange.
			httpTask.setShow_progressbar(true);
			HttpSetting httpSetting = new HttpSetting();
			httpSetting.setFunctionId("ingredients/confirmFoodExchange");
			httpSetting.setUrl("https://dev.service.example/");
			httpSetting.setType(ConstHttpProp.TYPE_JSON);
			httpSetting.setHttp_type(2);
			httpSetting.setJsonParams(object.toString());
			httpTask.executes(httpSetting);
		}
	
	}

}
