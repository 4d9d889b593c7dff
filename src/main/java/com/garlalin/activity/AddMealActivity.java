/*
 * Lets the user pick food for a meal record from four swipeable lists (common ingredients,
 * favourites, dishes and self-created food) and passes the chosen item to AddFoodActivity,
 * together with the meal time and diet type taken from the launching intent. init reads those
 * extras, and initView then builds the pager pages, wires each list's pull-to-refresh and item
 * clicks, and keeps the RadioGroup tabs and the pager in step. Each list has its own loader: it
 * sends an HttpTask, parses the JSON "data" array with Gson, and either replaces or appends
 * adapter rows. The common and dish lists page through results with counter fields and a page size
 * of 10, and can be filtered by a category or cuisine id chosen in a slide-in panel. Results from
 * child screens come back through onActivityResult, and a cache flag checked in onResume triggers
 * a reload of the self-created list.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AddDiyMealListAdapter;
import com.garlalin.adapter.AddMealListAdapter;
import com.garlalin.adapter.AddMealPagerAdapter;
import com.garlalin.adapter.DietCategoryAdapter;
import com.garlalin.adapter.DietCuisineAdapter;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.bean.EntityInfo;
import com.garlalin.bean.FoodRecordInfo;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.cache.DirectAccessLruCache;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.MineXListView;
import com.garlalin.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the common list's MineXListView callback, so that list can ask for the category
 * panel to be closed.
 */
public class AddMealActivity extends BaseActivity implements MineXListView.CallBack {

	public static final int num = 3;

	/**
	 * Category side panel on page 0; show and hide move it horizontally with setX.
	 */
	private RelativeLayout class_layout;
	private FrameLayout common_ingredients_ly;
	private FrameLayout dish_ly;
	/**
	 * Page 1 (favourites) and page 3 (self-created) lists, each inflated directly as its own page
	 * view.
	 */
	private XListView listView2;
	private XListView listView4;
	/**
	 * Common-ingredient list on page 0, found inside common_ingredients_ly.
	 */
	private MineXListView listView1;
	/**
	 * adapter1, adapter2 and adapter3 back pages 0, 1 and 2; adapter4 backs page 3.
	 */
	private AddMealListAdapter adapter1;
	private AddMealListAdapter adapter2;
	private AddMealListAdapter adapter3;// 菜肴
	private AddDiyMealListAdapter adapter4;
	private ViewPager mPager;
	// Tab页面列表
	private ArrayList<View> viewsList;
	// 刷新收藏夹
	private final int refresh_collection = 4;
	// 分页大小
	private final int page_size = 10;
	// 当前页卡编号
	private int currIndex = 0;
	// 动画图片宽度
	private int bmpW;
	// 动画图片偏移量
	private int offset = 0;

	/**
	 * Tab bar whose four buttons map one to one onto pager pages 0 to 3.
	 */
	private RadioGroup linearLayout1;

	private Button photo;// 拍照
	private Button myself;// 自创
	private EditText serch;// 搜索

	// 常用供食部分
	private ListView listview_category;// 分类ListView控件
	private RelativeLayout category_ly;
	private LinearLayout toggle_ly;
	private ImageView toggle;
	/**
	 * True while the category panel is open; it changes only when a show or hide animation
	 * finishes.
	 */
	private boolean show_state;
	private DietCategoryAdapter categoryAdapter;// 分类ListView Adapter

	// 菜肴部分
	private ListView listview_cuisine;// 菜系ListView控件
	private RelativeLayout cuisine_ly;
	private RelativeLayout second_layout;
	private LinearLayout toggle_dish_ly;
	private ImageView toggle_dish;
	/**
	 * Same flag for the cuisine panel on the dish page.
	 */
	private boolean show_cuisine_state;
	private DietCuisineAdapter cuisineAdapter;

	/**
	 * Dish list on page 2, found inside dish_ly.
	 */
	private MineXListView listView3;
	/**
	 * Next page to request for the common list. It advances after each successful response, so a
	 * load-more asks for the page after the last one received.
	 */
	private int currentPageForCommon = 1;
	/**
	 * Dish page being requested. It advances before a load-more and is rolled back if that request
	 * fails.
	 */
	private int currentPageForDishes = 1;

	/**
	 * Meal time and diet type read from the launching intent, 0 when absent, and forwarded
	 * unchanged to the child screens.
	 */
	private long time;
	private int diet_type;

	/**
	 * Selected category and cuisine ids. The initial value 0 selects the unfiltered endpoints in
	 * loadCommonFood and loadDishes.
	 */
	private int category_id;// 分类id
	private int cuisine_id;// 菜系id

	// 拍照文件返回标识
	private final int pic_requestCode = 1;
	// 编辑照片返回标识
	private final int pic_has_requestCode = 3;
	// 自创餐返回标识
	private final int myself_requestCode = 2;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.add_meal_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		initExtraData();
		setTitleText(getIntent().getStringExtra("title"));
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initExtraData() {
		time = getIntent().getLongExtra("time", 0);
		diet_type = getIntent().getIntExtra("diet_type", 0);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		InitTextView();
		InitViewPager();
		InitButton();

		// Tab 1 is checked before the listener is attached, so this first check does not move the
		// pager.
		linearLayout1 = (RadioGroup) this.findViewById(R.id.linearLayout1);
		linearLayout1.check(R.id.tv_tab_1);
		linearLayout1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab selects its pager page. onPageSelected then checks the same tab
						// again, and RadioGroup ignores a check of the id it already has, so the
						// two listeners do not call each other in a loop.
						switch (checkedId) {
						case R.id.tv_tab_1:
							linearLayout1.check(R.id.tv_tab_1);
							mPager.setCurrentItem(0);
							break;
						case R.id.tv_tab_2:
							linearLayout1.check(R.id.tv_tab_2);
							mPager.setCurrentItem(1);
							break;
						case R.id.tv_tab_3:
							linearLayout1.check(R.id.tv_tab_3);
							mPager.setCurrentItem(2);
							break;
						case R.id.tv_tab_4:
							linearLayout1.check(R.id.tv_tab_4);
							mPager.setCurrentItem(3);
							break;
						}
					}
				});

	}

	@Override
	protected void onResume() {

		// A stored "YES" under the refresh_collection key means the self-created list must be
		// reloaded. The entry is removed before loading, so the reload runs once rather than on
		// every resume.
		String refresh = DirectAccessLruCache.getJsonLruCache(refresh_collection);
		if (!StringUtils.isEmpty(refresh)) {
			if (refresh.equals("YES")) {
				DirectAccessLruCache.removeJsonLruCache(refresh_collection);
				loadDiyFood();
			}
		}

		super.onResume();
	}

	/**
	 * 初始化按钮
	 */
	private void InitButton() {

		// These buttons start child screens for a result. Search reuses refresh_collection as its
		// request code, so a returned collection_list replaces the favourites rows in
		// onActivityResult.
		photo = (Button) findViewById(R.id.photo);
		myself = (Button) findViewById(R.id.myself);
		serch = (EditText) findViewById(R.id.serch);

		photo.setOnClickListener(new View.OnClickListener() {
			// 拍照
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SelectPicActivity.class);
				AddMealActivity.this.startActivityForResult(intent,
						pic_requestCode);
			}
		});
		myself.setOnClickListener(new View.OnClickListener() {
			// 自创
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						DiyFoodActivity.class);
				intent.putExtra("time", time);
				intent.putExtra("diet_type", diet_type);
				AddMealActivity.this.startActivityForResult(intent,
						myself_requestCode);
			}
		});

		serch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						SearchFoodHomeActivity.class);
				intent.putExtra("time", time);
				intent.putExtra("diet_type", diet_type);
				AddMealActivity.this.startActivityForResult(intent,
						refresh_collection);
			}
		});

	}

	/**
	 * 初始化按钮点击事件
	 */
	private void InitTextView() {
		Button photo = (Button) findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Button myself = (Button) findViewById(R.id.myself);
		myself.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到自创界面
				Intent intent = new Intent(getCurrentActivity(),
						DiyFoodActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// Builds the four page views in pager order (common ingredients, favourites, dishes,
		// self-created) and sets up their lists before handing them to the pager adapter.
		mPager = (ViewPager) findViewById(R.id.viewPager);
		// 将要分页显示的View装入数组中
		viewsList = new ArrayList<View>();

		// 常用主食部分
		common_ingredients_ly = (FrameLayout) getLayoutInflater()
				.inflate(R.layout.add_meal_classification_layout, null);
		listView1 = (MineXListView) common_ingredients_ly
				.findViewById(R.id.add_meal_list);
		class_layout = (RelativeLayout) common_ingredients_ly
				.findViewById(R.id.class_layout);
		// The activity itself receives this list's processShowHide callback, which closes the
		// category panel.
		listView1.setCallBack(this);
		// The category panel starts 100dp to the right of its laid-out x with show_state false.
		// show moves it back by exactly 100dp, so this shift and the show/hide distances must
		// change together.
		float x = class_layout.getX();
		class_layout.setX((x + DPIUtils.dip2px(100f)));
		show_state = false;
		toggle_ly = (LinearLayout) common_ingredients_ly
				.findViewById(R.id.toggle_ly);
		toggle = (ImageView) common_ingredients_ly.findViewById(R.id.toggle);
		category_ly = (RelativeLayout) common_ingredients_ly
				.findViewById(R.id.category_ly);
		listview_category = (ListView) common_ingredients_ly
				.findViewById(R.id.listview_category);

		listView2 = (XListView) getLayoutInflater().inflate(
				R.layout.add_meal_list_layout, null);

		// The dish page inflates the same layout as page 0, so its panel, toggle and cuisine list
		// are found by the same ids, looked up inside dish_ly.
		dish_ly = (FrameLayout) getLayoutInflater().inflate(
				R.layout.add_meal_classification_layout, null);
		listView3 = ((MineXListView) dish_ly.findViewById(R.id.add_meal_list));
		second_layout = (RelativeLayout) dish_ly
				.findViewById(R.id.class_layout);
		// Unlike listView1, this list's callback closes the cuisine panel.
		listView3.setCallBack(new MineXListView.CallBack() {
			@Override
			public void processShowHide() {
				hideCuisine();
			}
		});
		toggle_dish_ly = (LinearLayout) dish_ly.findViewById(R.id.toggle_ly);
		toggle_dish = (ImageView) dish_ly.findViewById(R.id.toggle);
		cuisine_ly = (RelativeLayout) dish_ly.findViewById(R.id.category_ly);
		listview_cuisine = (ListView) dish_ly
				.findViewById(R.id.listview_category);

		// Same initial 100dp shift for the cuisine panel, undone by showCuisine.
		float x2 = second_layout.getX();
		second_layout.setX((x2 + DPIUtils.dip2px(100f)));

		show_cuisine_state = false;

		listView4 = (XListView) getLayoutInflater().inflate(
				R.layout.add_meal_list_layout, null);

		// 初始化各列表
		initListView();

		// 添加页卡
		viewsList.add(common_ingredients_ly);
		viewsList.add(listView2);
		viewsList.add(dish_ly);
		viewsList.add(listView4);
		mPager.setAdapter(new AddMealPagerAdapter(viewsList));
		// 绑定监听器
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Page 0 starts current. Its list was already requested in initListView; pages 1 to 3
		// fetch their rows when selected.
		mPager.setCurrentItem(0);
	}

	/**
	 * Sets up, for each page, the list's pull behaviour, adapter and item clicks, plus the two
	 * panel toggles. Load-more starts disabled everywhere, and only the paged loaders turn it on.
	 */
	private void initListView() {

		// 常用主食列表
		loadCommonFood(true);
		listView1.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page; see loadCommonFood.
		listView1.setPullLoadEnable(false);
		listView1.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1. Load-more leaves the counter alone because
				// loadCommonFood advances it after each success.
				currentPageForCommon = 1;
				loadCommonFood(true);
			}

			@Override
			public void onLoadMore() {
				loadCommonFood(false);
			}
		});
		adapter1 = new AddMealListAdapter(getCurrentActivity(), false);
		listView1.setAdapter(adapter1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are shifted down by one before the adapter lookup, so list
				// position 1 maps to adapter item 0. A null item is ignored.
				if (adapter1.getItem(position -1 ) != null) {
					// 转到添加食物界面
					Intent intent = new Intent(getCurrentActivity(),
							AddFoodActivity.class);
					IngredientSumInfo info = adapter1.getItem(position -1);
					intent.putExtra("ingredient_sum", info);
					intent.putExtra("time", time);
					intent.putExtra("diet_type", diet_type);
					// ingredients_type is fixed per list: 0 for common items, 1 for dishes, 2 for
					// self-created food; favourites pass the item's own type.
					intent.putExtra("ingredients_type", 0);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Started with refresh_collection so that a returned collection_list refreshes
					// the favourites page.
					startActivityForResult(intent, refresh_collection);
				}
			}
		});

		// Toggles the category panel according to show_state; while an animation runs, the flag
		// still holds the old state.
		toggle_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (show_state) {
					hide();
				} else {
					show();
				}
			}
		});
		categoryAdapter = new DietCategoryAdapter(getCurrentActivity());
		listview_category.setAdapter(categoryAdapter);
		listview_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a category stores its id, highlights the row and reloads page 1 of the
				// common list from the by-category endpoint.
				CatagorySumInfo info = categoryAdapter.getItem(position);
				category_id = info.getId();
				currentPageForCommon = 1;
				categoryAdapter.setIndex(position);
				loadCommonFood(true);
			}
		});

		// 收藏夹列表
		listView2.setPullRefreshEnable(true);
		// Favourites are not paged, so load-more stays off.
		listView2.setPullLoadEnable(false);
		listView2.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The favourites arrive as one full list, so a refresh simply replaces the rows.
				loadCollectionFood();
			}

			@Override
			public void onLoadMore() {
			}
		});
		adapter2 = new AddMealListAdapter(getCurrentActivity(), false);
		listView2.setAdapter(adapter2);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter2.getItem(position -1 ) != null) {
					// 转到添加食物界面
					Intent intent = new Intent(getCurrentActivity(),
							AddFoodActivity.class);
					IngredientSumInfo info  = adapter2.getItem(position -1);
					intent.putExtra("ingredient_sum", info);
					intent.putExtra("time", time);
					intent.putExtra("diet_type", diet_type);
					intent.putExtra("ingredients_type", info.getType());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, refresh_collection);
				}
			}
		});

		// 菜肴列表
		listView3.setPullRefreshEnable(true);
		listView3.setPullLoadEnable(false);
		listView3.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Load-more advances the counter before the request; loadDishes rolls it back if
				// that page fails.
				currentPageForDishes = 1;
				loadDishes();
			}

			@Override
			public void onLoadMore() {
				currentPageForDishes++;
				loadDishes();
			}
		});
		adapter3 = new AddMealListAdapter(getCurrentActivity(), false);
		listView3.setAdapter(adapter3);
		listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter3.getItem(position -1 ) != null) {
					// 转到添加食物界面
					Intent intent = new Intent(getCurrentActivity(),
							AddFoodActivity.class);
					IngredientSumInfo info = adapter3.getItem(position -1);
					intent.putExtra("ingredient_sum", info);
					intent.putExtra("time", time);
					intent.putExtra("diet_type", diet_type);
					intent.putExtra("ingredients_type", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, refresh_collection);
				}
			}
		});

		cuisineAdapter = new DietCuisineAdapter(getCurrentActivity());
		listview_cuisine.setAdapter(cuisineAdapter);
		listview_cuisine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a cuisine stores its id and restarts the dish list at page 1 from the
				// by-cuisine endpoint.
				cuisine_id = cuisineAdapter.getItem(position).getId();
				cuisineAdapter.setIndex(position);
				currentPageForDishes = 1;
				loadDishes();
			}
		});

		// Same open/close toggle as the category panel, driven by show_cuisine_state.
		toggle_dish_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (show_cuisine_state) {
					hideCuisine();
				} else {
					showCuisine();
				}
			}
		});

		// 自创餐列表
		listView4.setPullRefreshEnable(true);
		// Self-created food is not paged either.
		listView4.setPullLoadEnable(false);
		listView4.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadDiyFood();
			}

			@Override
			public void onLoadMore() {
			}
		});
		adapter4 = new AddDiyMealListAdapter(getCurrentActivity());
		listView4.setAdapter(adapter4);
		listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter4.getItem(position -1 ) != null) {
					// 转到添加食物界面
					Intent intent = new Intent(getCurrentActivity(),
							AddFoodActivity.class);
					IngredientSumInfo info = adapter4.getItem(position -1);
					intent.putExtra("ingredient_sum", info);
					intent.putExtra("time", time);
					intent.putExtra("diet_type", diet_type);
					intent.putExtra("ingredients_type", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Unlike the other lists, a self-created item opens AddFoodActivity without
					// waiting for a result.
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void processShowHide() {
		// Called by listView1 through MineXListView.CallBack; hide does nothing if the panel is
		// already closed.
		hide();
	}

	/**
	 * Fetches the cuisine entries for the dish page's panel. showCuisine calls it only while
	 * cuisineAdapter is empty.
	 */
	private void loadCuisine() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					JSONObjectProxy json = result.getJsonObject();
					if (json != null) {
						// success 0 marks a good response; any other value shows the server's
						// message instead.
						int success = json.getIntOrNull("success");
						String message = json.getStringOrNull("message");
						if (success == 0) {
							JSONArrayPoxy array = json
									.getJSONArrayOrNull("data");
							if (array != null) {
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic element type,
								// which Gson needs in order to build EntityInfo objects rather
								// than untyped maps.
								java.lang.reflect.Type type = new TypeToken<List<EntityInfo>>() {
								}.getType();
								List<EntityInfo> list = gson.fromJson(
										array.toString(), type);
								cuisineAdapter.setData(list);
							}
						} else {
							Toast.makeText(getCurrentActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 produces a toast; other errors pass silently.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();
		set.setFunctionId("dishes/getCuisines");
		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		set.setHttp_type(1);
		task.executes(set);
	}

	/**
	 * Fetches the category entries for page 0's panel. show calls it only while categoryAdapter is
	 * empty.
	 */
	private void loadCategory() {
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					JSONObjectProxy json = result.getJsonObject();
					if (json != null) {
						int success = json.getIntOrNull("success");
						String message = json.getStringOrNull("message");
						if (success == 0) {
							JSONArrayPoxy array = json
									.getJSONArrayOrNull("data");
							if (array != null) {
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<List<CatagorySumInfo>>() {
								}.getType();
								List<CatagorySumInfo> list = gson.fromJson(
										array.toString(), type);
								// Replaces the panel rows with the parsed categories; an item
								// click later reads its id from them.
								categoryAdapter.setData(list);
							}
						} else {
							Toast.makeText(getCurrentActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();
		set.setFunctionId("ingredients/category");
		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		set.setHttp_type(1);
		task.executes(set);
	}

	/**
	 * 获取常吃食材列表
	 */
	private void loadCommonFood(final boolean isRefresh) {
		// Loads one page of the common list. isRefresh chooses between replacing the rows and
		// appending them, and the endpoint depends on category_id.
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				// Both indicators are stopped first, so the list leaves its refreshing or loading
				// state whatever the outcome.
				listView1.stopLoadMore();
				listView1.stopRefresh();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json
								.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<IngredientSumInfo>>() {
							}.getType();
							List<IngredientSumInfo> infos = gson.fromJson(
									array.toString(), type);
							// A full page (10 or more rows) means more may follow, so load-more is
							// turned on. Fewer rows, for example 7, mark the last page and turn it
							// off.
							if (infos != null && infos.size() >= page_size) {
								listView1.setPullLoadEnable(true);
							} else {
								listView1.setPullLoadEnable(false);
							}

							// A refresh replaces the rows and scrolls to the top; a load-more
							// appends below the current rows.
							if (isRefresh) {
								adapter1.setData(infos);
								if (infos != null && infos.size() > 0) {
									listView1.setSelection(0);
								}
							} else {
								adapter1.addData(infos);
							}

							// Advancing only on success is what makes the next load-more request
							// the following page: after page 1 succeeds, the counter is 2.
							currentPageForCommon++;
						} else {
							Toast.makeText(AddMealActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AddMealActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// With no result or no JSON body, load-more is disabled and a network toast is
					// shown.
					listView1.setPullLoadEnable(false);
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				listView1.stopLoadMore();
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();
		// A category_id above 0 selects the by-category endpoint. For example, id 5 on the first
		// page gives ingredients/getListByCategoryId/5?page=1&page_size=10.
		if (category_id > 0) {
			// 获取某一类食材
			set.setFunctionId(String.format(
					"ingredients/getListByCategoryId/%d?page=%d&page_size=%d",
					category_id, currentPageForCommon, page_size));
		} else {
			// 获取常用食材
			set.setFunctionId("dietrecord/getCommonIngredients?page="
					+ currentPageForCommon + "&page_size=" + page_size);
		}
		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		task.executes(set);
	}

	/**
	 * 获取收藏的食材
	 */
	private void loadCollectionFood() {
		// Loads the user's favourite ingredients in one request and replaces all rows on page 1.
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				listView2.stopLoadMore();
				listView2.stopRefresh();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json
								.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<IngredientSumInfo>>() {
							}.getType();
							List<IngredientSumInfo> infos = gson.fromJson(
									array.toString(), type);
							adapter2.setData(infos);

						} else {
							Toast.makeText(AddMealActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AddMealActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					listView2.setPullLoadEnable(false);
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();

		// The user id from getUser_id is appended to the path.
		set.setFunctionId("dietrecord/getCollectionIngredients/" + getUser_id());

		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		task.executes(set);
	}

	/**
	 * 获取自创食材
	 */
	private void loadDiyFood() {
		// Loads the user's self-created food in one request and replaces all rows on page 3.
		// onResume also calls it when the cache flag is set.
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				listView4.stopLoadMore();
				listView4.stopRefresh();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json
								.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<IngredientSumInfo>>() {
							}.getType();
							List<IngredientSumInfo> infos = gson.fromJson(
									array.toString(), type);
							adapter4.setData(infos);

						} else {
							Toast.makeText(AddMealActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AddMealActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					listView4.setPullLoadEnable(false);
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();

		set.setFunctionId("dietrecord/getCustomIngredients/" + getUser_id());

		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		task.executes(set);
	}

	/**
	 * 获取菜品
	 */
	private void loadDishes() {
		// The page this request is for is captured, so a failure can be matched against the
		// counter when the response arrives.
		final int page = currentPageForDishes;
		HttpTask task = new HttpTask(this) {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				listView3.stopLoadMore();
				listView3.stopRefresh();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json
								.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<IngredientSumInfo>>() {
							}.getType();
							List<IngredientSumInfo> infos = gson.fromJson(
									array.toString(), type);
							// Replace or append is decided by the counter at response time: page 1
							// replaces and scrolls to the top, and any later page appends.
							if (currentPageForDishes == 1) {
								adapter3.setData(infos);
								listView3.setSelection(0);
							} else {
								adapter3.addData(infos);
							}
							if (infos != null && infos.size() >= page_size) {
								listView3.setPullLoadEnable(true);
							} else {
								listView3.setPullLoadEnable(false);
							}

						} else {
							Toast.makeText(AddMealActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Rolls back a failed load-more. If page 3 fails and the counter is still
						// 3, it returns to 2, so the next load-more asks for page 3 again. A
						// counter already changed by a refresh or a cuisine pick is left alone.
						if (page > 1 && currentPageForDishes == page) currentPageForDishes = page - 1;
						Toast.makeText(AddMealActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					listView3.setPullLoadEnable(false);
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}

			@Override
			public void onError(HttpError error) {
				listView3.stopLoadMore();
				// Same rollback when the request errors out.
				if (page > 1 && currentPageForDishes == page) currentPageForDishes = page - 1;
				if (error != null) {
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		task.setShow_progressbar(false);
		HttpSetting set = new HttpSetting();
		// A cuisine_id above 0 filters dishes by cuisine and adds the user id; otherwise the
		// general dish endpoint is paged.
		if (cuisine_id > 0) {
			// 按菜系获取菜品
			set.setFunctionId(String.format(
					"dishes/getDishesByCuisine?user_id=%d&page=%d&page_size=%d&soc=%d",
					getUser_id(), currentPageForDishes, page_size, cuisine_id));
		} else {
			set.setFunctionId(String.format(
					"dietrecord/getDishes?page=%d&page_size=%d",
					currentPageForDishes, page_size));
		}
		set.setUrl("https://dev.server.example/");
		set.setType(ConstHttpProp.TYPE_JSON);
		task.executes(set);
	}

	/**
	 * ViewPager页面变化时的监听器
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Spacing between tab slots for the indicator, computed once when the listener is created.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {

			// Moves from the previous tab's slot to the new one. currIndex is updated right after,
			// so the next change starts from here.
			Animation animation = new TranslateAnimation(one * currIndex
					+ offset, one * arg0 + offset, 0, 0);// 平移动画
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);

			// Keeps the tab bar in step when the page changes by swiping.
			switch (arg0) {
			case 0:
				linearLayout1.check(R.id.tv_tab_1);
				break;
			case 1:
				linearLayout1.check(R.id.tv_tab_2);
				break;
			case 2:
				linearLayout1.check(R.id.tv_tab_3);
				break;
			case 3:
				linearLayout1.check(R.id.tv_tab_4);
				break;
			}

			// Lists are fetched lazily: a page's request is sent only while its adapter is still
			// empty, so revisiting a page reuses the rows already loaded.
			if (arg0 == 1) {
				if (adapter2.getCount() <= 0) {
					loadCollectionFood();
				}
			} else if (arg0 == 2) {
				if (adapter3.getCount() <= 0) {
					loadDishes();
				}
			} else {
				if (adapter4.getCount() <= 0) {
					loadDiyFood();
				}
			}
		}
	}

	/**
	 * 接收返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case pic_requestCode:
				// The photo path from SelectPicActivity is sent on to EditPhotoActivity, whose
				// result returns under pic_has_requestCode.
				String pic_path = data
						.getStringExtra("photo_path");
				// 拍照后跳转到编辑照片界面
				Intent intent = new Intent(getCurrentActivity(),
						EditPhotoActivity.class);
				intent.putExtra("file", pic_path);
				intent.putExtra("time", time);
				intent.putExtra("diet_type", diet_type);
				startActivityForResult(intent, pic_has_requestCode);
				break;
			case myself_requestCode:

				break;
			// Add-food and search screens can return the updated favourites, which replace page
			// 1's rows.
			case refresh_collection:// 更新常用食材收藏夹
				if (data != null) {
					List<IngredientSumInfo> infos = data
							.getParcelableArrayListExtra("collection_list");
					if (infos != null) {
						adapter2.setData(infos);
					}
				}
				break;
			// 编辑照片结束,返回
			case pic_has_requestCode:
				// The edited record becomes this activity's result; the caller receives it when
				// this activity finishes.
				if (data != null) {
					FoodRecordInfo info = data.getParcelableExtra("food_info");
					if (info != null) {
						Intent res_intent = new Intent();
						res_intent.putExtra("food_info", info);
						setResult(RESULT_OK, res_intent);
					}
				}
				break;
			}
		}
		// The base class still sees every result, whatever its code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Slides the category panel 100dp right over 400ms. At the end, the move is committed with
	 * setX and a zero translation replaces the filled-after animation, so the panel is not drawn
	 * offset twice. The toggle arrow then rotates back from 180 to 0 degrees.
	 */
	private void hide() {
		if (show_state) {

			Animation hide_animation = new TranslateAnimation(0, DPIUtils.dip2px(100f), 0, 0);
			hide_animation.setDuration(400);
			hide_animation.setFillAfter(true);
			hide_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					class_layout.setX((class_layout.getX() + DPIUtils.dip2px(100f)));
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
							0);
					class_layout.setAnimation(anim);
					
					Animation animation2 = new RotateAnimation(180f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(200);
					animation2.setFillAfter(true);
					toggle.startAnimation(animation2);
					
					// show_state flips only here, once the slide has finished.
					show_state = false;
				}
			});
			class_layout.startAnimation(hide_animation);
		}
	}

	/**
	 * Same slide-out as hide, applied to the cuisine panel and its toggle on the dish page.
	 */
	private void hideCuisine() {
		if (show_cuisine_state) {

			Animation hide_animation = new TranslateAnimation(0, DPIUtils.dip2px(100f), 0, 0);
			hide_animation.setDuration(400);
			hide_animation.setFillAfter(true);
			hide_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					second_layout.setX((second_layout.getX() + DPIUtils
							.dip2px(100f)));
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
							0);
					second_layout.setAnimation(anim);
					Animation animation2 = new RotateAnimation(180f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(200);
					animation2.setFillAfter(true);
					toggle_dish.startAnimation(animation2);
					// The flag flips only at the end, matching hide.
					show_cuisine_state = false;
				}
			});
			second_layout.startAnimation(hide_animation);
		}
	}

	/**
	 * Opens the cuisine panel, first requesting the cuisine list if none is loaded yet, so the
	 * rows may appear after the slide starts.
	 */
	private void showCuisine() {
		if (!show_cuisine_state) {
			if (cuisineAdapter == null) {
				cuisineAdapter = new DietCuisineAdapter(getCurrentActivity());
			}
			if (cuisineAdapter.getCount() == 0) {
				loadCuisine();
			}
			// A 100dp move to the left undoes the rightward shift applied in InitViewPager.
			Animation show_animation = new TranslateAnimation(0, -DPIUtils.dip2px(100f), 0, 0);
			show_animation.setDuration(400);
			show_animation.setFillAfter(true);
			show_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Commits the leftward move with setX, mirroring the step in hideCuisine.
					second_layout.setX((second_layout.getX() - DPIUtils
							.dip2px(100f)));
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
							0);
					second_layout.setAnimation(anim);
					// The toggle turns to 180 degrees to mark the panel as open.
					Animation animation2 = new RotateAnimation(0f, 180f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(200);
					animation2.setFillAfter(true);
					toggle_dish.startAnimation(animation2);
					show_cuisine_state = true;
				}
			});
			second_layout.startAnimation(show_animation);
		}
	}

	/**
	 * Opens the category panel, loading categories first if the adapter is empty, then slides it
	 * 100dp left and commits the position when the animation ends.
	 */
	private void show() {
		if (!show_state) {
			if (categoryAdapter == null) {
				categoryAdapter = new DietCategoryAdapter(getCurrentActivity());
			}
			if (categoryAdapter.getCount() == 0) {
				loadCategory();
			}
			Animation show_animation = new TranslateAnimation(0, -DPIUtils.dip2px(100f), 0, 0);
			show_animation.setDuration(400);
			show_animation.setFillAfter(true);
			show_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Commits the move with setX before clearing the filled-after animation, as in
					// hide.
					class_layout.setX((class_layout.getX() - DPIUtils.dip2px(100f)));
					TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
							0);
					class_layout.setAnimation(anim);
					Animation animation2 = new RotateAnimation(0f, 180f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setDuration(200);
					animation2.setFillAfter(true);
					toggle.startAnimation(animation2);
					// show_state becomes true only after the panel has reached its open position.
					show_state = true;
				}
			});
			class_layout.startAnimation(show_animation);
		}
	}
}
