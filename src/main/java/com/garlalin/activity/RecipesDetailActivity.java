/*
 * Shows one recipe's detail screen. It fetches the dish by the id passed in the intent and fills
 * in the nutrition figures, the method text, the image and the ingredient list. A favourite
 * checkbox is kept in step with the server. init reads the intent extras and binds the views, then
 * starts the detail load and the favourite check; checkbox changes later send add or remove calls.
 * Sharing captures the scroll view into a JPEG from a handler message and opens ShareActivity.
 * Leaving the screen returns the favourite state, the index and the type name to the caller.
 */
package com.garlalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.adapter.RecipesMeterialAdapter;
import com.garlalin.bean.FoodRecordDetail;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.RecipesDatail;
import com.garlalin.bean.ShareMessage;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.FileService;
import com.garlalin.tool.GlideImageGetter;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.ScreenshotUtil;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class RecipesDetailActivity extends BaseActivity{
	public final static String TAG="RecipesDetailActivity";
	//菜谱id
	private int id;
	//菜谱名称
	private String name;
	//是否能够拷贝到自己的饮食中
	private boolean canCopy = false;

	private TextView value_heat;//热量
	private TextView recipes_title;
	private TextView kilocalorie;//kcal
	private TextView index_rise_sugar;//升糖指数
	private TextView index_blood_glicose_risk;//血糖负荷
	private TextView protein;//蛋白质g
	private TextView fat;//脂肪g
	private TextView carbohydrate;//碳水g
	private TextView practice;
	private Button copy_btn;

	private LinearLayout water_ly;//水
	private LinearLayout heat_ly;//总热量
	private LinearLayout protein_ly;//蛋白质g
	private LinearLayout fat_ly;//脂肪g
	private LinearLayout carbohydrate_ly;//碳水g
	private LinearLayout insoluble_fiber_ly;//不可溶纤维
	private LinearLayout cholesterol_ly;//胆固醇

	private TextView water;//水
	private TextView insoluble_fiber;//不可溶纤维
	private TextView cholesterol;//胆固醇
	private LinearLayout collection_ly;
	private CheckBox collection_details;
	/**
	 * Path of the saved share screenshot; while both this and screenBitmap are set, later shares
	 * reuse the same file instead of capturing again.
	 */
	private String image_local_url;
	private LinearLayout recipes_head_ly;
	private LinearLayout recipes_tail_ly;
	private ScrollView scrollview;

	private ImageView recipes_img;
	private MyListView listview;
	private RecipesMeterialAdapter adapter;
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_recipes_detail);
	}

	/**
	 * Set true in initView and cleared when a share starts; only the ShareActivity result sets it
	 * back, so repeated taps start at most one share at a time.
	 */
	private boolean can_share_to;//是否能够生成图片

	@Override
	protected void init(Bundle savedInstanceState) {
		// Defaults to 0 when the extra is absent; this id is sent in all four requests below.
		id=getIntent().getIntExtra("id", 0);
		name=getIntent().getStringExtra("name");
		// Decides whether loadData builds the FoodRecordDetail for copying and whether the copy
		// button is shown or hidden.
		canCopy = getIntent().getBooleanExtra("copy",false);//复制按钮是否显示
		// index and type_name are not used on this screen except to be echoed back in the result
		// intent when it closes.
		index = getIntent().getIntExtra("index", -1);
		type_name = getIntent().getStringExtra("type_name");
		setTitleText(name);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			public void onClick(View v) {
				// The result always carries is_collection, index and type_name; collection_list is
				// added only after an add or remove call returned a data array.
				if(ingredient_infos!=null){
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("collection_list", (ArrayList<IngredientSumInfo>)ingredient_infos);
					intent.putExtra("is_collection", isCollection);
					intent.putExtra("index", index);
					intent.putExtra("type_name", type_name);
					setResult(RESULT_OK, intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("is_collection", isCollection);
					intent.putExtra("index", index);
					intent.putExtra("type_name", type_name);
					setResult(RESULT_OK, intent);
				}

				finish();
			}
		});
		// initView must run before loadData and isCollection, because their callbacks write into
		// the views and the adapter it creates.
		initView();
		loadData();
		isCollection();
		setImageTitleBtnRight(R.drawable.share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateShare();
			}
		});
	}
	private static final int MSG_ACTIVATE_SHARE = 111;
	private void activateShare(){
		// The header and footer are shown and the favourite row hidden before the capture so the
		// screenshot carries them; the capture itself runs later from the handler message, not
		// inside this call.
		if(can_share_to){
			Message msg = new Message();
			msg.what = MSG_ACTIVATE_SHARE;
			can_share_to = false;
			recipes_head_ly.setVisibility(View.VISIBLE);
			recipes_tail_ly.setVisibility(View.VISIBLE);
			collection_ly.setVisibility(View.GONE);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Replaced by the data array of a successful add or remove response, so it is non-null only
	 * after such a call; it is then sent back as collection_list.
	 */
	private List<IngredientSumInfo> ingredient_infos;
	//复制到饮食记录的菜谱信息
	private FoodRecordDetail ingredients_info;
	private int RequestCopyDiet = 1;


	private void initView() {
		copy_btn = (Button)findViewById(R.id.copy_btn);
		collection_ly = (LinearLayout)findViewById(R.id.collection_ly);
		collection_details = (CheckBox)findViewById(R.id.collection_details);
		recipes_title = (TextView)findViewById(R.id.recipes_title);
		recipes_head_ly = (LinearLayout)findViewById(R.id.recipes_head_ly);
		recipes_tail_ly = (LinearLayout)findViewById(R.id.recipes_tail_ly);
		water_ly = (LinearLayout)findViewById(R.id.water_ly);
		heat_ly = (LinearLayout)findViewById(R.id.heat_ly);
		protein_ly = (LinearLayout)findViewById(R.id.protein_ly);
		fat_ly = (LinearLayout)findViewById(R.id.fat_ly);
		carbohydrate_ly = (LinearLayout)findViewById(R.id.carbohydrate_ly);
		insoluble_fiber_ly = (LinearLayout)findViewById(R.id.insoluble_fiber_ly);
		cholesterol_ly = (LinearLayout)findViewById(R.id.cholesterol_ly);
		insoluble_fiber = (TextView)findViewById(R.id.insoluble_fiber);
		cholesterol = (TextView)findViewById(R.id.cholesterol);
		water = (TextView)findViewById(R.id.water);
		value_heat =(TextView)findViewById(R.id.value_heat);
		index_rise_sugar =(TextView)findViewById(R.id.index_rise_sugar);
		index_blood_glicose_risk =(TextView)findViewById(R.id.index_blood_glicose_risk);
		kilocalorie =(TextView)findViewById(R.id.kilocalorie);
		protein =(TextView)findViewById(R.id.protein);
		fat =(TextView)findViewById(R.id.fat);
		carbohydrate =(TextView)findViewById(R.id.carbohydrate);
		practice =(TextView)findViewById(R.id.practice);
		recipes_img =(ImageView)findViewById(R.id.recipes_img);
		listview = (MyListView)findViewById(R.id.listview);
		adapter = new RecipesMeterialAdapter(getCurrentActivity());
		listview.setAdapter(adapter);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		// Sharing starts enabled once the views exist, since the handler needs scrollview and the
		// head and tail layouts.
		can_share_to = true;
		recipes_title.setText(name);

		collection_details.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isFirst swallows one change: isCollection() sets it right before checking the
				// box for an already collected dish, so that programmatic check does not send a
				// second add request.
				if(isFirst){
					isFirst=false;
				}else{
					// A change made by the user sends the add request when checked and the remove
					// request when unchecked.
					if(isChecked){
						collectionDish();
					}else{
						deleteCollectionDish();
					}
				}
			}
		});
		copy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果已经设置过基础信息，则说明用户已经录入基础信息
				int written_basic_info=getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("written_user_info", 2);
				if (written_basic_info==1) {
					Intent intent = new Intent(getCurrentActivity(),
							EditFoodActivity.class);
					intent.putExtra("time",
							new java.util.Date().getTime()/1000);
					intent.putExtra("diet_rec_id", 1);
					intent.putExtra("isAdd", true);
					// ingredients_info is set by loadData only when the copy extra was true and
					// the detail load succeeded; before that this extra is null.
					intent.putExtra("ingredient_sum_info", ingredients_info);

					startActivity(intent);
				}else {
					Intent intent = new Intent(getCurrentActivity(),
							UserBasicInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	//取消收藏
	private void deleteCollectionDish() {
		// Body holds the user, this dish id and ingredients_type 1, the same type value the check
		// request and the copied record use.
		JSONObjectProxy jsonObj = new JSONObjectProxy();
		try {
			jsonObj.put("user_id", getUser_id());
			jsonObj.put("ingredients_id", id);
			jsonObj.put("ingredients_type", 1);
		} catch (JSONException e1) {
			// JSON errors are only printed; the request is still sent with whichever fields were
			// put.
			e1.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						JSONArrayPoxy jsar = null;
						int success = jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy
								.getStringOrNull("message");
						// success 0 means the call worked; other codes are ignored here without a
						// message, unlike collectionDish, which shows the server message.
						if (success == 0) {
							jsar = jSONObjectProxy.getJSONArrayOrNull("data");
							if (jsar != null) {
								ingredient_infos = new Gson()
										.fromJson(
												jsar.toString(),
												new TypeToken<List<IngredientSumInfo>>() {
												}.getType());
							}
							// The user already unchecked the box, so this does not change it or
							// fire the listener again; isCollection records the state the server
							// confirmed. If the call fails, the box stays unchecked while
							// isCollection keeps its old value.
							collection_details.setChecked(false);
							isCollection = false;
						}
					}
				}
			}

			@Override
			public void onProgress(int u, int t) {

			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					int errorCode = httpError.getErrorCode();
					// Only error code 101 is reported to the user; other HttpError codes are
					// dropped without feedback.
					if (errorCode == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(jsonObj.toString());
		httpSetting.setFunctionId("dietrecord/deleteCollectionIngredient");
		httpSetting.setUrl("https://dev.recipes.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		// Add and remove send a JSON body with http_type 2, while the check and detail requests
		// carry their parameters in the function id query string.
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
	private void collectionDish() {
		JSONObjectProxy jsonObj = new JSONObjectProxy();
		try {
			jsonObj.put("user_id", getUser_id());
			jsonObj.put("ingredients_id", id);
			jsonObj.put("ingredients_type", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						JSONArrayPoxy jsar = null;
						int success = jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy
								.getStringOrNull("message");
						if (success == 0) {
							jsar = jSONObjectProxy.getJSONArrayOrNull("data");
							if (jsar != null) {
								ingredient_infos = new Gson()
										.fromJson(
												jsar.toString(),
												new TypeToken<List<IngredientSumInfo>>() {
												}.getType());
							}
							// The box is already checked by the user, so this leaves it unchanged
							// and the listener stays quiet; only isCollection really changes.
							collection_details.setChecked(true);
							isCollection = true;
						} else {
							// A non-zero success code shows the server message, and the box stays
							// checked while isCollection stays false.
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onProgress(int u, int t) {

			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					int errorCode = httpError.getErrorCode();
					if (errorCode == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setJsonParams(jsonObj.toString());
		httpSetting.setFunctionId("dietrecord/addCollectionIngredient");
		httpSetting.setUrl("https://dev.recipes.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}
	/**
	 * Last favourite state confirmed by the server; returned as is_collection on both back paths.
	 */
	private boolean isCollection;
	/**
	 * One-shot flag read and cleared by the checkbox listener; see its use there.
	 */
	private boolean isFirst=false;

	private void isCollection() {

		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						JSONObjectProxy jsonObjectProxy = null;
						// The two local names differ only in case: jSONObjectProxy is the whole
						// response and jsonObjectProxy its data object.
						int success = jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy
								.getStringOrNull("message");
						if (success == 0) {
							jsonObjectProxy = jSONObjectProxy
									.getJSONObjectOrNull("data");
							if (jsonObjectProxy != null) {
								int ingredients_id = jsonObjectProxy.getIntOrNull("ingredients_id");
								// A positive ingredients_id in data means the dish is collected;
								// zero or a negative value, or no data object at all, means it is
								// not.
								if (ingredients_id > 0) {
								    //每次进到这个页面都会取一次是否收藏，和是否有改变收藏都会触发回调这个方法
									//所以规定在这个方法回调里，不掉用collectionDish() 和 deleteCollectionDish()
									isFirst=true;
									//已收藏
									collection_details.setChecked(true);
									isCollection = true;
								} else {
									//未收藏
									collection_details.setChecked(false);
									isCollection = false;
								}

							} else {
								//未收藏
								collection_details.setChecked(false);
								isCollection = false;
							}

						} else {
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}

					}
				}
			}

			@Override
			public void onProgress(int u, int t) {

			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					int errorCode = httpError.getErrorCode();
					if (errorCode == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
		httpTask.setShow_progressbar(false);
		HttpSetting httpSetting = new HttpSetting();
		// Parameters go into the query string by concatenation, with ingredients_type fixed at 1
		// as in the add and remove bodies.
		httpSetting.setFunctionId("dietrecord/checkCollectionIngredient?user_id="+ getUser_id() + "&ingredients_id="+id+"&ingredients_type="+ "1");
		httpSetting.setUrl("https://dev.recipes.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * Placeholder shown in place of a figure that is zero or negative.
	 */
	private String zero = "---";
	/**
	 * 获取菜谱的具体内容，返回的数据中包括所有的食材
	 */
	private void loadData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}
			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult != null) {
					if (httpResult.getJsonObject() != null) {
						JSONObjectProxy jSONObjectProxy = httpResult
								.getJsonObject();
						JSONObjectProxy jsonObjectProxy = null;

						int success = jSONObjectProxy.getIntOrNull("success");
						String message = jSONObjectProxy
								.getStringOrNull("message");
						// Only success 0 fills the screen; any other code shows the server message
						// and leaves the views as laid out.
						if (success == 0) {
							jsonObjectProxy = jSONObjectProxy
									.getJSONObjectOrNull("data");

							if (jsonObjectProxy != null) {
								Gson gson = new Gson();
								RecipesDatail info = gson.fromJson(
										jsonObjectProxy.toString(),
										new TypeToken<RecipesDatail>() {
										}.getType());
								if (info != null) {
									// The copied record uses a fixed weight of 100 in grams, type
									// 1, the recipe's kilocalories and a meal type chosen from the
									// current time of day.
									if(canCopy){

										ingredients_info = new FoodRecordDetail();
										ingredients_info.setId(info.getId());
										ingredients_info.setIngredients_weight(100);
										ingredients_info.setIngredients_name(info.getName());
										ingredients_info.setDiet_type(getDiet_type());
										ingredients_info.setIngredients_type(1);
										ingredients_info.setIngredients_calory(info.getKilocalorie());
										ingredients_info.setIngredients_unit("克");
										copy_btn.setVisibility(View.VISIBLE);
									}else{

										copy_btn.setVisibility(View.GONE);
									}

									// Example: gi 55 shows "55", while gi 0 shows "---"; the
									// glycemic load follows the same rule.
									if(info.getGi()>0){
										index_rise_sugar.setText(info.getGi()+"");
									}else{
										index_rise_sugar.setText(zero);
									}
									if(info.getGl_100G()>0){
										index_blood_glicose_risk.setText(info.getGl_100G()+"");
									}else{
										index_blood_glicose_risk.setText(zero);
									}
									// Kilocalories 320 gives value_heat "320" with no unit and
									// kilocalorie "320千卡"; 0 gives "---千卡" in both.
									if (info.getKilocalorie() > 0) {
										value_heat.setText(info.getKilocalorie()+"");
										kilocalorie.setText(info.getKilocalorie()+"千卡");
									}else{
										value_heat.setText(zero+"千卡");
										kilocalorie.setText(zero+"千卡");
									}
									// Nutrient rows with no positive value are hidden entirely
									// instead of showing the placeholder.
									if (info.getProtein() > 0) {
										protein.setText(info.getProtein()+"克");
										protein_ly.setVisibility(View.VISIBLE);
									}else{
										protein_ly.setVisibility(View.GONE);
									}
									if (info.getFat() > 0) {
										fat.setText(info.getFat()+"克");
										fat_ly.setVisibility(View.VISIBLE);
									}else{
										fat_ly.setVisibility(View.GONE);
									}
									if (info.getCarbohydrate() > 0) {
										carbohydrate.setText(info.getCarbohydrate()+"克");
										carbohydrate_ly.setVisibility(View.VISIBLE);
									}else{
										carbohydrate_ly.setVisibility(View.GONE);
									}
									if (info.getMoisture() > 0) {
										water.setText(info.getMoisture()+"克");
										water_ly.setVisibility(View.VISIBLE);
									}else{
										water_ly.setVisibility(View.GONE);
									}

									if (info.getCholesterol() > 0) {
										cholesterol.setText(info.getCholesterol()+"克");
										cholesterol_ly.setVisibility(View.VISIBLE);
									}else{
										cholesterol_ly.setVisibility(View.GONE);
									}

									if (info.getInsoluble_fibre() > 0) {
										insoluble_fiber.setText(info.getInsoluble_fibre()+"克");
										insoluble_fiber_ly.setVisibility(View.VISIBLE);
									}else{
										insoluble_fiber_ly.setVisibility(View.GONE);
									}
									// The method text is HTML; its images are fetched through
									// Glide, and the ingredient list goes to the adapter.
									initPractice(info.getPractice());
									Glide.with(getCurrentActivity()).load(info.getImg()).placeholder(R.drawable.no_img).into(recipes_img);
									adapter.setData(info.getIngredients());
									// Scrolls back to the top after the list and text have grown
									// the content.
									scrollview.fullScroll(ScrollView.FOCUS_UP);
								}
							}

						} else {
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
						}

					}
				}
			}
			@Override
			public void onProgress(int u, int t) {
			}
			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					int errorCode = httpError.getErrorCode();
					if (errorCode == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
		// The progress bar is shown only for the detail load; the favourite calls run without it.
		httpTask.setShow_progressbar(true);
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId(String.format("dishes/getDishesDetail?id=%d", id));
		httpSetting.setHttp_type(1);
		httpSetting.setUrl("https://dev.recipes.example/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	/**
	 * Screenshot kept after the first share so later shares skip the capture.
	 */
	private Bitmap screenBitmap;

	/**
	 * 根据当前时间获取餐次类型
	 * @return
	 */
	private int getDiet_type(){
		// Hour and minute are taken by formatting the current time in the device's time zone and
		// splitting the string apart again.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = mSimpleDateFormat.format(new java.util.Date());
		int hour=Integer.parseInt(date.split(" ")[1].split(":")[0]);
		int minute=Integer.parseInt(date.split(" ")[1].split(":")[1]);
		int diet_type;

		// Each window starts at :30 and ends just before the next :30. Examples: 8:29 gives 0,
		// 8:30 gives 3, 12:45 gives 4, 18:30 gives 5 and 3:00 gives 5.
		if ((hour==6&&minute>=30)||(hour>6&&hour<8)||(hour==8&&minute<30)) {
			//6:30-8:30 早餐
			diet_type=0;
		}else if ((hour==8&&minute>=30)||(hour>8&&hour<11)||(hour==11&&minute<30)) {
			//8:30-11:30 加餐
			diet_type=3;
		}else if ((hour==11&&minute>=30)||(hour==12&&minute<30)) {
			//11:30-12.30 午餐
			diet_type=1;
		}else if ((hour==12&&minute>=30)||(hour>12&&hour<17)||(hour==17&&minute<30)) {
			//12:30-17:30 加餐
			diet_type=4;
		}else if ((hour==17&&minute>=30)||(hour==18&&minute<30)) {
			//17:30-18:30 晚餐
			diet_type=2;
		}else {
			//其他时间 夜宵
			diet_type=5;
		}
		return diet_type;
	}
	/**
	 * 以HTML形式显示做法，其中的图片由Glide加载
	 *
	 * @param pract
	 */
	private void initPractice(String pract) {
		GlideImageGetter mGlideGetter = new GlideImageGetter(getCurrentActivity(), practice);
		// The null tag handler means unknown tags are left to Html's defaults; the getter is given
		// the TextView that shows the text.
		practice.setText(Html.fromHtml(pract, mGlideGetter, null));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result of the share request re-enables sharing, including a cancelled one.
		if(requestCode == ShareActivity.SHARE_REQUEST){
			can_share_to = true;
		}
	}

	private int index;
	private String type_name;
	/**
	 * Built as an instance field, so it is bound to the looper of the thread that creates the
	 * activity, and share messages are handled there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_ACTIVATE_SHARE){
				// A finishing activity skips the capture and does not start ShareActivity.
				if(isFinishing()) return;
				// The capture runs only when no bitmap or saved path exists yet; the file is named
				// from the current milliseconds with a .jpeg suffix under /diet/share.
				if(screenBitmap == null || StringUtils.isEmpty(image_local_url)){
				    screenBitmap = ScreenshotUtil.getViewBitmap(scrollview);
					image_local_url = FileService.saveBitmap(screenBitmap,"/diet/share",System.currentTimeMillis()+".jpeg");
				}
				// Restores the normal layout once the capture is done, reversing what
				// activateShare changed.
				recipes_head_ly.setVisibility(View.GONE);
				recipes_tail_ly.setVisibility(View.GONE);
				collection_ly.setVisibility(View.VISIBLE);
				ShareMessage share_msg = new ShareMessage();
				share_msg.setImg_local_url(image_local_url);
				share_msg.setType(1);
				share_msg.setTitle(name);
				String desc = "这道\""+name+"\"真真是极好的！快来get此项技能！";

				share_msg.setDesc(desc);
				Intent it = new Intent(getCurrentActivity(), ShareActivity.class);
				it.putExtra("SHARE_MSG", share_msg);
				startActivityForResult(it, ShareActivity.SHARE_REQUEST);
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Builds the same result as the title back button, so both ways out report the same
		// favourite state, index and type name.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			if(ingredient_infos!=null){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("collection_list", (ArrayList<IngredientSumInfo>)ingredient_infos);
				intent.putExtra("is_collection", isCollection);
				intent.putExtra("index", index);
				intent.putExtra("type_name", type_name);
				setResult(RESULT_OK, intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("is_collection", isCollection);
				intent.putExtra("index", index);
				intent.putExtra("type_name", type_name);
				setResult(RESULT_OK, intent);
			}
			finish();
			// Returning true consumes the key, so the base class does not handle the back press a
			// second time.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
