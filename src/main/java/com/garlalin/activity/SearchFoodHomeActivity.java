/*
 * Food search screen that finds ingredients or recipes either by a typed keyword or by a chosen
 * category, then opens a detail or add-food screen for a tapped row. Launch extras set the mode.
 * When type equals FoodBankActivity.REQUEST_SEARCH_FOOD, it searches the food bank with cat_id,
 * opens detail pages and skips categories and custom food. Otherwise it runs a union search and
 * sends taps to AddFoodActivity. Buttons and pull gestures call search() or loadCategoryData(),
 * whose HTTP callbacks fill one of two XListViews and toggle the history, category, result and
 * empty panels, sharing page counters, sort_id and isSearch.
 */
package com.garlalin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.AutoBaseAdapter;
import com.garlalin.adapter.CategorySimpleAdapter;
import com.garlalin.adapter.SearchFoodAdapter;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.SearchHistoryInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.SearchHistoryDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyListView;
import com.garlalin.view.xlistview.XListView;
import com.garlalin.view.xlistview.XListView.IXListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchFoodHomeActivity extends BaseActivity {

	private EditText query;
	private TextView search, back;
	private RelativeLayout result_layout;
	private XListView listview;
	/**
	 * Page counter for keyword search, starting at 1; load-more increments it and a failed request
	 * steps it back so the next attempt refetches the same page.
	 */
	private int page = 1;
	/**
	 * Rows requested per page; a returned page with at least this many rows is taken as a sign
	 * that more may follow, and it enables pull-to-load.
	 */
	int page_size = 10;
	private SearchFoodAdapter result_adapter;
	private RelativeLayout error_layout;
	private TextView error_text;
	private Button retry;
	/**
	 * Trimmed text of the query box, refreshed by the text watcher on every edit; search() stores
	 * it in history and the empty-result message shows it.
	 */
	private String keyWord;
	private LinearLayout history_ly;
	private MyListView history_list;
	private AutoBaseAdapter historyAdapter;
	private GridView listview_category;
	private LinearLayout smart_catgory;
	private CategorySimpleAdapter adapter;
	int cat_id;
	private ImageButton clear_search;
	private InputMethodManager manager;
	private XListView listview_category_data;
	private SearchFoodAdapter categoryDataAdapter;
	private long time;
	private TextView delete_history;
	private LinearLayout has_result;
	private TextView add_custom_food;
	private int diet_type;
	/**
	 * Launch mode from the intent extra, compared with FoodBankActivity.REQUEST_SEARCH_FOOD
	 * throughout to pick the endpoint, the history table tag and what a row tap opens.
	 */
	private int type;
	private TextView search_title;
	private RadioButton default_sort;
	private RadioButton suitable_degree_sort;
	/**
	 * Collection list returned by AddFoodActivity; once non-null it is handed back to the caller
	 * as this screen's result on exit.
	 */
	private List<IngredientSumInfo> ingredient_infos;
	/**
	 * Separate page counter for the category list, so category paging and keyword paging never
	 * disturb each other.
	 */
	private int page_category = 1;
	private int category_id;
	private String category_name = "";
	/**
	 * Sort order sent as the sort query parameter: 0 is the default button, and the suitability
	 * button moves it between 1 and 2.
	 */
	private int sort_id = 0;
	private final int add_food = 1;
	/**
	 * True after the latest request was a keyword search and false after a category load; the sort
	 * buttons use it to reload whichever list is on screen.
	 */
	private boolean isSearch = true;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.search_food_home_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Extras must be read first because initView() and the category check below both depend on
		// type.
		initExtra();
		initView();
		// Categories are fetched only outside food-bank mode; in that mode the category adapter
		// stays empty, so the category strip is kept hidden.
		if (type != FoodBankActivity.REQUEST_SEARCH_FOOD) {
			loadCategory();
		}
	}

	private void initExtra() {
		// Missing extras default to 0; time and diet_type are only forwarded to AddFoodActivity
		// and DiyFoodActivity.
		time = getIntent().getLongExtra("time", 0);
		diet_type = getIntent().getIntExtra("diet_type", 0);
		type = getIntent().getIntExtra("type", 0);
		cat_id = getIntent().getIntExtra("cat_id", 0);
	}

	@SuppressLint("NewApi")
	private void initView() {
		search_title = (TextView) findViewById(R.id.search_title);
		default_sort = (RadioButton) findViewById(R.id.default_sort);
		suitable_degree_sort = (RadioButton) findViewById(R.id.suitable_degree_sort);
		default_sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				default_sort.setChecked(true);
				// Resetting to default puts the gray arrow back on the suitability button, scaled
				// to 1/1.3 of its intrinsic size, then reloads page 1 of the active list with the
				// progress bar shown.
				Drawable rightDrawable_down = getResources().getDrawable(R.drawable.arrow_gray);
				rightDrawable_down.setBounds(0, 0, (int) (rightDrawable_down.getIntrinsicWidth() / 1.3),
						(int) (rightDrawable_down.getIntrinsicHeight() / 1.3));
				suitable_degree_sort.setCompoundDrawables(null, null, rightDrawable_down, null);
				sort_id = 0;
				if (isSearch) {
					page = 1;
					search(keyWord, true);
				} else {
					page_category = 1;
					loadCategoryData(true);
				}
			}
		});
		suitable_degree_sort.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				suitable_degree_sort.setChecked(true);
				// Each tap cycles sort_id: 0 goes to 1 with the up arrow, 1 goes to 2 with the
				// down arrow, and 2 goes back to 1. Once chosen, this button never returns sort_id
				// to 0; only the default button does.
				if (sort_id == 0) {
					sort_id = 1;
					// 为RadioButton添加右侧图标
					Drawable rightDrawable_up = getResources().getDrawable(R.drawable.arrow_up_line);
					// 此处必须设置图片大小，否则看不见
					rightDrawable_up.setBounds(0, 0, (int) (rightDrawable_up.getIntrinsicWidth() / 1.3), (int) (rightDrawable_up
							.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, rightDrawable_up, null);
				} else if (sort_id == 1) {
					sort_id = 2;
					Drawable rightDrawable_down = getResources().getDrawable(R.drawable.arrow_down_line);
					rightDrawable_down.setBounds(0, 0, (int) (rightDrawable_down.getIntrinsicWidth() / 1.3),
							(int) (rightDrawable_down.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, rightDrawable_down, null);
				} else if (sort_id == 2) {
					sort_id = 1;
					Drawable rightDrawable_up = getResources().getDrawable(R.drawable.arrow_up_line);
					rightDrawable_up.setBounds(0, 0, (int) (rightDrawable_up.getIntrinsicWidth() / 1.3), (int) (rightDrawable_up
							.getIntrinsicHeight() / 1.3));
					suitable_degree_sort.setCompoundDrawables(null, null, rightDrawable_up, null);
				}
				// Any sort change restarts at page 1 so rows in the new order are not appended to
				// rows fetched under the old one.
				if (isSearch) {
					page = 1;
					search(keyWord, true);
				} else {
					page_category = 1;
					loadCategoryData(true);
				}
			}
		});
		// Initial state matches the default button: sort 0 and the gray arrow.
		default_sort.setChecked(true);
		sort_id = 0;
		Drawable rightDrawable_down = getResources().getDrawable(R.drawable.arrow_gray);
		rightDrawable_down.setBounds(0, 0, (int) (rightDrawable_down.getIntrinsicWidth() / 1.3), (int) (rightDrawable_down
				.getIntrinsicHeight() / 1.3));
		suitable_degree_sort.setCompoundDrawables(null, null, rightDrawable_down, null);
		page_category = 1;
		adapter = new CategorySimpleAdapter(getCurrentActivity());
		smart_catgory = (LinearLayout) findViewById(R.id.smart_category);
		listview_category = (GridView) findViewById(R.id.listview_category);
		listview_category.setAdapter(adapter);
		listview_category.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CatagorySumInfo c = adapter.getItem(position);
				category_id = c.getId();
				// A null catalog name becomes an empty string so the result title built from it
				// does not show null.
				category_name = c.getCatalog() == null ? "" : c.getCatalog();
				page_category = 1;
				// Clearing the box fires the text watcher synchronously, which switches to the
				// history panel; the category response then replaces it with the category list.
				query.setText("");
				hideKeyboard();
				sort_id = 0;
				loadCategoryData(false);
			}
		});
		listview_category_data = (XListView) findViewById(R.id.listview_category_data);
		listview_category_data.setPullLoadEnable(true);
		listview_category_data.setPullLoadEnable(false);
		categoryDataAdapter = new SearchFoodAdapter(getCurrentActivity());
		listview_category_data.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 1 and load-more fetches the next page, both without
				// the progress bar; loadCategoryData() steps the page back if the request fails.
				page_category = 1;
				loadCategoryData(false);
			}

			@Override
			public void onLoadMore() {
				page_category++;
				loadCategoryData(false);
			}
		});
		listview_category_data.setAdapter(categoryDataAdapter);
		listview_category_data.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getCurrentActivity(), AddFoodActivity.class);
				// The tapped row is read at adapter index position - 1; the item, meal time and
				// diet type go to AddFoodActivity under request code 1, which onActivityResult()
				// matches.
				IngredientSumInfo sumInfo = categoryDataAdapter.getItem(position - 1);
				i.putExtra("ingredient_sum", sumInfo);
				i.putExtra("time", time);
				i.putExtra("diet_type", diet_type);
				i.putExtra("ingredients_type", sumInfo.getType());
				startActivityForResult(i, 1);
			}
		});

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		add_custom_food = (TextView) findViewById(R.id.add_custom_food);
		has_result = (LinearLayout) findViewById(R.id.has_result);
		add_custom_food.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getCurrentActivity(), DiyFoodActivity.class);
				i.putExtra("time", time);
				i.putExtra("diet_type", diet_type);
				startActivity(i);
			}
		});
		// The custom-food entry is offered only outside food-bank mode.
		if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
			add_custom_food.setVisibility(View.GONE);
		} else {
			add_custom_food.setVisibility(View.VISIBLE);
		}
		search = (TextView) findViewById(R.id.search);
		query = (EditText) findViewById(R.id.query);
		back = (TextView) findViewById(R.id.back);
		clear_search = (ImageButton) findViewById(R.id.search_clear);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the collection list from AddFoodActivity when one has arrived; otherwise
				// the screen finishes without setting a result here.
				if (ingredient_infos != null) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("collection_list", (ArrayList<IngredientSumInfo>) ingredient_infos);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the box shows history only while it is empty; with text present the
				// panel chosen by the watcher is kept.
				if (keyWord == null || keyWord.length() <= 0) {
					showSearchHistoryView();
				}
			}
		});
		clear_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				query.setText("");
			}
		});
		// 搜索
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search starts at page 1 with default sort and the keyboard hidden; an
				// empty keyword only shows a toast.
				if (keyWord != null && keyWord.length() > 0) {
					page = 1;
					hideKeyboard();
					default_sort.setChecked(true);
					sort_id = 0;
					search(keyWord, true);
				} else {
					Toast.makeText(getCurrentActivity(), "输入内容不能为空哦！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including setText calls from history taps, category taps and
				// the clear button, so those also switch panels and update keyWord.
				keyWord = query.getText().toString().trim();
					if (keyWord != null && keyWord.length() > 0) {
						clear_search.setVisibility(View.VISIBLE);
						showSuggestionView();
					}else{
						clear_search.setVisibility(View.GONE);
						showSearchHistoryView();
						
					}
			}
		});
		result_layout = (RelativeLayout) findViewById(R.id.result_layout);
		listview = (XListView) findViewById(R.id.listview);
		// Load-more starts disabled and is switched on by showSearchResultView() once a full page
		// arrives.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1; load-more advances page first, and search() rolls it
				// back if the request fails.
				page = 1;
				search(keyWord, false);
			}

			@Override
			public void onLoadMore() {
				page++;
				search(keyWord, false);
			}
		});
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_text = (TextView) findViewById(R.id.error_text);
		retry = (Button) findViewById(R.id.retry);
		result_adapter = new SearchFoodAdapter(getCurrentActivity());
		listview.setAdapter(result_adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// In food-bank mode, rows of type 0 open the food detail page and rows of type 1
				// open the recipe detail page; other types do nothing. Outside that mode every row
				// opens AddFoodActivity for a result.
				if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
					IngredientSumInfo info = result_adapter.getItem(position - 1);
					if (info.getType() == 0) {
						Intent intent = new Intent(getCurrentActivity(), FoodDetailsActivity.class);
						intent.putExtra("food_id", info.getId());
						startActivity(intent);
					} else if (info.getType() == 1) {
						Intent intent = new Intent(getCurrentActivity(), RecipesDetailActivity.class);
						intent.putExtra("id", info.getId());
						intent.putExtra("name", info.getName());

						startActivity(intent);
					}
				} else {
					Intent i = new Intent(getCurrentActivity(), AddFoodActivity.class);
					IngredientSumInfo sumInfo = result_adapter.getItem(position - 1);
					i.putExtra("ingredient_sum", sumInfo);
					i.putExtra("time", time);
					i.putExtra("diet_type", diet_type);
					i.putExtra("ingredients_type", sumInfo.getType());
					startActivityForResult(i, 1);
				}
			}
		});
		history_ly = (LinearLayout) findViewById(R.id.history_ly);
		history_list = (MyListView) findViewById(R.id.history_list);
		historyAdapter = new AutoBaseAdapter(getCurrentActivity());
		delete_history = (TextView) findViewById(R.id.delete_history);
		history_list.setAdapter(historyAdapter);
		history_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a history entry only fills the box and puts the cursor at the end; the
				// watcher updates keyWord, and the user still has to press search.
				query.setText(historyAdapter.getItem(position).getKeyWord());
				query.setSelection(query.getText().length());
			}
		});
		delete_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// History is stored per patient under a table tag, food in food-bank mode and
				// food_recipes otherwise; the same pairing is used when reading and inserting
				// history.
				if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
					SearchHistoryDBHelper.delAll(getPatient_id(), getCurrentActivity(), "food");
				} else {
					SearchHistoryDBHelper.delAll(getPatient_id(), getCurrentActivity(), "food_recipes");
				}
				showSearchHistoryView();
			}
		});
		// Starts on the history panel; the category strip appears later, once loadCategory() fills
		// the adapter.
		showSearchHistoryView();
	}

	/**
	 * 显示历史搜索记录
	 */
	private void showSearchHistoryView() {
		// The category strip follows the adapter count, so it stays hidden until categories have
		// loaded.
		if (adapter.getCount() > 0) {
			smart_catgory.setVisibility(View.VISIBLE);
		} else {
			smart_catgory.setVisibility(View.GONE);
		}
		List<SearchHistoryInfo> historyData;
		if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
			historyData = SearchHistoryDBHelper.getSearchHistoryInfo(getPatient_id(), getCurrentActivity(),
					"food");
		} else {
			historyData = SearchHistoryDBHelper.getSearchHistoryInfo(getPatient_id(), getCurrentActivity(),
					"food_recipes");
		}
		// A null or empty history hides the whole history block instead of showing an empty list.
		if (historyData != null && historyData.size() > 0) {
			history_ly.setVisibility(View.VISIBLE);
			historyAdapter.setData(historyData);
		} else {
			history_ly.setVisibility(View.GONE);
		}
		result_layout.setVisibility(View.GONE);
	}

	/**
	 * Used while the box has text: keeps the category strip rule of the history view but hides
	 * history and results.
	 */
	private void showSuggestionView() {
		if (adapter.getCount() > 0) {
			smart_catgory.setVisibility(View.VISIBLE);
		} else {
			smart_catgory.setVisibility(View.GONE);
		}
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.GONE);
	}

	/**
	 * 显示食物库搜索结果
	 */
	private void showSearchResultView(List<IngredientSumInfo> list) {
		history_ly.setVisibility(View.GONE);
		result_layout.setVisibility(View.VISIBLE);
		// Page 1 replaces the adapter data and scrolls to the top; later pages append. The scroll
		// is posted so it runs after the list has taken the new data.
		if (page == 1) {
			result_adapter.setData(list);
			if (list != null && list.size() > 0) {
				listview.post(new Runnable() {

					@Override
					public void run() {
						listview.setSelection(0);
					}
				});
			}

		} else {
			result_adapter.addData(list);
		}
		search_title.setText("搜索结果");
		// Visibility depends on the adapter's total count, not on the latest page, so an empty
		// later page keeps earlier rows on screen while load-more is switched off.
		if (result_adapter.getCount() > 0) {
			has_result.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			listview_category_data.setVisibility(View.GONE);
			error_layout.setVisibility(View.GONE);
			smart_catgory.setVisibility(View.GONE);
			// With page_size 10, a page of 10 rows enables load-more and a page of 7 disables it;
			// a full last page therefore allows one more load-more that brings no full page.
			if (list != null && list.size() >= page_size) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
		} else {
			setEmptyResultView();
		}
	}

	private void loadCategoryData(boolean flag) {
		// Marks category mode so sort changes reload this list instead of the keyword search.
		isSearch = false;
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				// Both pull indicators are stopped first, whatever the outcome.
				listview_category_data.stopLoadMore();
				listview_category_data.stopRefresh();
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					// A success value of 0 is the only case that updates the list; any other value
					// shows the server message and undoes a page advance.
					if (success == 0) {
						JSONArrayPoxy data = json.getJSONArrayOrNull("data");
						if (data != null) {
							Gson gson = new Gson();
							List<IngredientSumInfo> category = gson.fromJson(data.toString(),
									new TypeToken<List<IngredientSumInfo>>() {
									}.getType());
							// The first page replaces the rows and jumps to the top; later pages
							// append, and the same page_size test as the keyword list decides
							// whether load-more stays on.
							if (page_category == 1) {
								categoryDataAdapter.setData(category);
								if (category != null && category.size() > 0) {
									listview_category_data.setSelection(0);
								}
							} else {
								categoryDataAdapter.addData(category);
							}
							if (category != null && category.size() >= page_size) {
								listview_category_data.setPullLoadEnable(true);
							} else {
								listview_category_data.setPullLoadEnable(false);
							}
						} else {
							listview_category_data.setPullLoadEnable(false);
						}
						// The title joins the chosen category name with a results suffix, and the
						// category list takes over the result area from the keyword list.
						search_title.setText(category_name + " > 搜索结果");
						listview_category_data.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						has_result.setVisibility(View.VISIBLE);
						result_layout.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						smart_catgory.setVisibility(View.GONE);
						history_ly.setVisibility(View.GONE);
					} else {
						listview_category_data.stopLoadMore();
						listview_category_data.stopRefresh();
						if (page_category > 1) {
							page_category--;
						}
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				listview_category_data.stopLoadMore();
				listview_category_data.stopRefresh();
				// Undo the page advance so the next load-more retries the same page; only error
				// code 101 shows a toast.
				if (page_category > 1) {
					page_category--;
				}
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int rate, int ratio) {
			}
		};
		// flag controls the progress bar: true for sort-button reloads, false for category taps
		// and pull gestures.
		httpTask.setShow_progressbar(flag);
		HttpSetting setting = new HttpSetting();
		// The path carries category id, page and page size; for category 5, page 2 and default
		// sort it reads ingredients/getListByCategoryId/5?page=2&page_size=10&sort=0.
		setting.setFunctionId(String.format("ingredients/getListByCategoryId/%d?page=%d&page_size=%d", category_id, page_category, page_size)
				+ "&sort=" + sort_id);
		setting.setHttp_type(1);
		setting.setUrl("https://dev.nutrition-service.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(setting);
	}

	/**
	 * Hides the results block and shows the error panel with the keyword highlighted in the button
	 * blue at 20 dp; the retry button and category strip are hidden.
	 */
	private void setEmptyResultView() {
		has_result.setVisibility(View.GONE);
		error_layout.setVisibility(View.VISIBLE);

		// start is the prefix length and end is the full length minus the suffix length, so the
		// span covers exactly keyWord; with this 6-character prefix and the keyword rice, it runs
		// from 6 to 10.
		String sts = "没有找到 “", ends = "”，请检查您的输入是否有误";
		String str = sts + keyWord + ends;
		int start = sts.length();
		int end = str.length() - ends.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(getCurrentActivity().getResources().getColor(R.color.btn_blue_color)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		error_text.setText(style);
		retry.setVisibility(View.GONE);
		smart_catgory.setVisibility(View.GONE);
	}

	private void search(String query, boolean flag) {
		// Marks keyword mode for the sort buttons. The query argument builds the request, while
		// the response handler records the keyWord field as it stands when the reply arrives.
		isSearch = true;
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int rate, int ratio) {
			}

			@Override
			public void onError(HttpError errer) {
				listview.stopRefresh();
				listview.stopLoadMore();
				// Undo the load-more step on failure so paging stays consistent; only error code
				// 101 is reported to the user.
				if (page > 1) {
					page--;
				}
				if (errer != null && errer.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEnd(HttpResult result) {
				listview.stopRefresh();
				listview.stopLoadMore();
				// The keyword goes into history as soon as a response arrives, before the payload
				// is checked, so searches the server rejects are recorded too.
				SearchHistoryInfo historyInfo = new SearchHistoryInfo();
				historyInfo.setKeyWord(keyWord);
				if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
					SearchHistoryDBHelper.insertTip(getPatient_id(), historyInfo, getCurrentActivity(),
							"food");
				} else {
					SearchHistoryDBHelper.insertTip(getPatient_id(), historyInfo, getCurrentActivity(), "food_recipes");
				}
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					List<IngredientSumInfo> list = null;
					// A non-zero success value leaves list null, and it is still passed to
					// showSearchResultView(), which chooses rows or the empty message from the
					// adapter count.
					if (success == 0) {
						JSONArrayPoxy dataarray = jsonObject.getJSONArrayOrNull("data");
						// An empty data array also leaves list null.
						if (dataarray != null && dataarray.length() > 0) {
							Gson gson = new Gson();
							Type type = new TypeToken<List<IngredientSumInfo>>() {
							}.getType();
							list = gson.fromJson(dataarray.toString(), type);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_LONG).show();
					}
					showSearchResultView(list);
				} else {
					// Without a JSON body the result area is shown and the result's string form is
					// toasted; the list contents are left as they were.
					result_layout.setVisibility(View.VISIBLE);
					if (result != null) {
						Toast.makeText(getCurrentActivity(), result.toString(), Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		HttpSetting setting = new HttpSetting();
		httpTask.setShow_progressbar(flag);
		// Food-bank mode calls the search endpoint with cat_id, while other modes use the union
		// endpoint without it. The keyword is URI-encoded so spaces and non-ASCII text survive the
		// query string.
		if (type == FoodBankActivity.REQUEST_SEARCH_FOOD) {
			setting.setFunctionId(String.format("ingredients/search?key_word=%s&cat_id=%d&page=%d&page_size=%d", Uri.encode(query), cat_id, page, page_size)
					+ "&sort=" + sort_id);
		} else {
			setting.setFunctionId(String.format("ingredients/unionSearch?key_word=%s&page=%d&page_size=%d", Uri.encode(query), page, page_size) + "&sort="
					+ sort_id);
		}
		setting.setUrl("https://dev.nutrition-service.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);
		httpTask.execute(setting);
	}

	/**
	 * 获取食物分类
	 */
	private void loadCategory() {
		// Fetches the category list with a progress bar. On success it fills the grid adapter,
		// then showSearchHistoryView() recomputes the strip from the new count and also hides the
		// result area.
		HttpTask task = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = jsonObject.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							List<CatagorySumInfo> category = gson.fromJson(array.toString(), new TypeToken<List<CatagorySumInfo>>() {
							}.getType());
							adapter.setData(category);
							smart_catgory.setVisibility(View.VISIBLE);
							showSearchHistoryView();
						}
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int rate, int ratio) {
			}
		};
		task.setShow_progressbar(true);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("ingredients/category");
		setting.setUrl("https://dev.nutrition-service.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);
		task.executes(setting);
	}

	private void hideKeyboard() {
		// Skips hiding when the window's soft input mode is the hidden state, and needs a focused
		// view because the window token comes from it.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1, used by both add-food launches, is handled; the returned collection
		// list is stored and set as this screen's result right away, so a later finish passes it
		// on.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			List<IngredientSumInfo> Ingredient_infos = data.getParcelableArrayListExtra("collection_list");
			if (Ingredient_infos != null) {
				ingredient_infos = data.getParcelableArrayListExtra("collection_list");
				if (ingredient_infos != null) {
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("collection_list", (ArrayList<IngredientSumInfo>) ingredient_infos);
					setResult(RESULT_OK, intent);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Hardware back follows the same rule as the title-bar back button and consumes the event;
		// other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (ingredient_infos != null) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("collection_list", (ArrayList<IngredientSumInfo>) ingredient_infos);
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
