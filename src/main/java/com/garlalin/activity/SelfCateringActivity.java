/*
 * Lets the user build a set of ingredients and shows matching ingredients and a dish count for it.
 * A category list is loaded once. Recommended ingredients are requested page by page for the
 * current category, page and the selected ids in nums. A keyword search fills a second list with
 * its own page counter. Tapping an ingredient in either list adds its id to nums and reloads the
 * recommendations, and a tile is added to the selected row only when that request succeeds;
 * tapping a tile removes the id the same way, and a failed request restores nums through
 * rollbackSelection.
 */
package com.garlalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.RectangleFoodAdapter;
import com.garlalin.adapter.SimpleCatalogAdapter;
import com.garlalin.bean.CatagorySumInfo;
import com.garlalin.bean.IngredientSumInfo;
import com.garlalin.bean.MulitiflyIngredients;
import com.garlalin.bean.SelfCateringInfo;
import com.garlalin.bean.SelfCateringParmeter;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the paging listener of the recommended list and as the item-click listener of both
 * ingredient adapters, so taps in the search results and in the recommendations reach the same
 * onClick.
 */
public class SelfCateringActivity extends BaseActivity implements XListView.IXListViewListener, RectangleFoodAdapter.Click {

	/**
	 * One-based page of the recommended list. It is reset to 1 when the category, the selection or
	 * a refresh changes the list, onLoadMore raises it, and a failed request lowers it back.
	 */
	private int page = 1;

	/**
	 * Sent with both kinds of request and also used as the threshold for load-more: a response
	 * with at least this many items enables it, and a shorter one disables it.
	 */
	private int page_size = 12;

	private RectangleFoodAdapter foodAdapter;

	/**
	 * Ids of the selected ingredients, newest first. Every recommendation and search request sends
	 * this list, so it is changed before the request is made and restored if the request fails.
	 */
	ArrayList<Integer> nums = new ArrayList<Integer>();

	private LinearLayout recommended_ingredients;

	private RelativeLayout search_ingredients;
	private LinearLayout selected_ingredients;
	private Button btn_generate_dishes;
	/**
	 * Category sent with recommendation requests. A catalog tap sets it to the tapped item's id,
	 * while a search or an ingredient tap resets it to 0.
	 */
	private int category_id = 0;

	private SimpleCatalogAdapter catalogAdapter;

	private ListView listview_catalog;

	private Button btn_search;
	/**
	 * Taken from the last successful recommendation response and passed on by the generate button.
	 */
	private int dishes_num;

	private TextView no_result;
	private LinearLayout has_result;

	TextView name = null;
	ImageView img = null;

	/**
	 * Reassigned for every tile that addView builds, so it holds only the newest tile; the tile
	 * listeners work on the view they receive instead.
	 */
	private RelativeLayout item_selected_ingredients;
	private TextView recommended_no_result;
	private XListView xlistview_ingredients;

	private XListView xlistview_search;

	private TextView search_no_result;

	private RectangleFoodAdapter searchAdapter;

	private EditText search;

	private ImageButton search_clear;

	private InputMethodManager manager;

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.independent_side_dishes);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		loadCatalog();
		loadData(true);
		setBottom();
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		no_result = (TextView) findViewById(R.id.no_selected);
		has_result = (LinearLayout) findViewById(R.id.has_result);
		search = (EditText) findViewById(R.id.search);
		listview_catalog = (ListView) findViewById(R.id.listview_catalog);
		btn_search = (Button) findViewById(R.id.btn_search);
		selected_ingredients = (LinearLayout) findViewById(R.id.selected_ingredients);
		btn_generate_dishes = (Button) findViewById(R.id.btn_generate_dishes);
		btn_generate_dishes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next screen receives the dish count and category from the last successful
				// response, along with the current selected ids.
				Intent intent = new Intent(getCurrentActivity(), OptionalIngredientsActivity.class);
				intent.putExtra("dishes_num", dishes_num);
				intent.putExtra("category_id", category_id);
				intent.putExtra("ingredientsId", nums);
				startActivity(intent);
			}
		});

		catalogAdapter = new SimpleCatalogAdapter(getCurrentActivity());
		listview_catalog.setAdapter(catalogAdapter);
		listview_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CatagorySumInfo catagorySumInfo = catalogAdapter.getItem(position);
				category_id = catagorySumInfo.getId();
				// Resetting to page 1 makes initData replace the list instead of appending the new
				// category's items to the old ones.
				page = 1;
				catalogAdapter.setIndex(position);
				loadData(true);
			}
		});

		xlistview_ingredients = (XListView) findViewById(R.id.xlistview_ingredients);
		foodAdapter = new RectangleFoodAdapter(getCurrentActivity());

		recommended_no_result = (TextView) findViewById(R.id.recommended_no_result);

		search_no_result = (TextView) findViewById(R.id.search_no_result);

		xlistview_ingredients.setAdapter(foodAdapter);
		// Both gestures start off; initData turns load-more on only after a full page arrives.
		xlistview_ingredients.setPullRefreshEnable(false);
		xlistview_ingredients.setPullLoadEnable(false);
		xlistview_ingredients.setXListViewListener(this);
		foodAdapter.setClickLisener(this);


		xlistview_search = (XListView) findViewById(R.id.xlistview_search);
		searchAdapter = new RectangleFoodAdapter(getCurrentActivity());
		xlistview_search.setAdapter(searchAdapter);
		recommended_ingredients = (LinearLayout) findViewById(R.id.recommended_ingredients);
		search_ingredients = (RelativeLayout) findViewById(R.id.search_ingredients);

		// The search list pages with page_search, kept apart from page so searching and browsing
		// don't disturb each other's position.
		xlistview_search.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				page_search = 1;
				String keyword = search.getText().toString().trim();
				search(keyword);
			}

			@Override
			public void onLoadMore() {
				page_search++;
				String keyword = search.getText().toString().trim();
				search(keyword);
			}
		});
		xlistview_search.setPullLoadEnable(false);
		xlistview_search.setPullRefreshEnable(false);

		search.addTextChangedListener(new TextWatcher() {
			String keyword = "";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = search.getText().toString().trim();
				// Emptying the box returns to the recommendations panel. Non-empty text only shows
				// the clear button, because searching waits for the button.
				if (s.length() == 0) {
					search_clear.setVisibility(View.GONE);
					recommended_ingredients.setVisibility(View.VISIBLE);
					search_ingredients.setVisibility(View.GONE);
				} else if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				page_search = 1;
				String keyword = search.getText().toString().trim();
				search(keyword);
				// search() with an empty keyword only shows a toast, so the panels switch only
				// when a keyword exists.
				if(keyword.length()>0){
					recommended_ingredients.setVisibility(View.GONE);
					search_ingredients.setVisibility(View.VISIBLE);
				}
			}
		});

		searchAdapter.setClickLisener(this);
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
	}

	private void hideKeyboard() {
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void loadCatalog() {
		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				// A missing result is ignored silently, leaving the catalog empty.
				if (result == null || result.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy jsonObject = result.getJsonObject();
				// A success value of 0 takes the data branch; any other value shows the server's
				// message.
				int success = jsonObject.getIntOrNull("success");
				String message = jsonObject.getStringOrNull("message");
				if (success == 0) {
					JSONArrayPoxy jsonArrayOrNull = jsonObject.getJSONArrayOrNull("data");
					if (jsonArrayOrNull != null) {
						Gson gson = new Gson();
						List<CatagorySumInfo> catagorySumInfo = gson.fromJson(jsonArrayOrNull.toString(),
								new TypeToken<List<CatagorySumInfo>>() {}.getType());
						catalogAdapter.setData(catagorySumInfo);
					}

				} else {
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(HttpError error) {
				// Only error code 101 produces a toast; other errors pass silently.
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}
		};
		task.setShow_progressbar(true);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("ingredients/category");
		setting.setUrl("https://dev.service.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(1);
		task.executes(setting);
	}

	/**
	 * Returns one fifth of the screen width in pixels, truncated: 1080 px gives 216, and 1081 px
	 * gives 216.2, cast to 216.
	 */
	private int getColumnWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		return (int) (width / 5.0);
	}

	private void initData(List<IngredientSumInfo> ingredients) {
		// MulitiflyIngredients.to3List turns the flat ingredient list into the row items the
		// adapter shows.
		List<MulitiflyIngredients> mulitiflyIngredientses = MulitiflyIngredients.to3List(ingredients);
		// Page 1 replaces the adapter's rows, and later pages append to them.
		if (page == 1) {
			foodAdapter.setData(mulitiflyIngredientses);
		} else {
			foodAdapter.addData(mulitiflyIngredientses);
		}
		// With page_size 12, a page of 12 enables load-more and a page of 11 or null disables it.
		// A last page of exactly 12 leaves it on until the next request returns fewer.
		if (ingredients != null && ingredients.size() >= page_size) {
			xlistview_ingredients.setPullLoadEnable(true);
		} else {
			xlistview_ingredients.setPullLoadEnable(false);
		}

		// The check uses the adapter's total count, so an empty later page keeps the earlier rows
		// visible.
		if(foodAdapter.getCount()>0){
			xlistview_ingredients.setVisibility(View.VISIBLE);
			recommended_no_result.setVisibility(View.GONE);
		}else{
			xlistview_ingredients.setVisibility(View.GONE);
			recommended_no_result.setVisibility(View.VISIBLE);
		}
	}

	private void initSearchData(List<IngredientSumInfo> ingredients) {
		// Every search response, including a load-more page, forces the search panel into view.
		search_ingredients.setVisibility(View.VISIBLE);
		recommended_ingredients.setVisibility(View.GONE);
		List<MulitiflyIngredients> mulitiflyIngredientses = MulitiflyIngredients.to3List(ingredients);
		if (page_search == 1) {
			searchAdapter.setData(mulitiflyIngredientses);
		} else {
			searchAdapter.addData(mulitiflyIngredientses);
		}
		if (ingredients != null && ingredients.size() >= page_size) {
			xlistview_search.setPullLoadEnable(true);
		} else {
			xlistview_search.setPullLoadEnable(false);
		}

		if(searchAdapter.getCount()>0){
			xlistview_search.setVisibility(View.VISIBLE);
			search_no_result.setVisibility(View.GONE);
		}else{
			xlistview_search.setVisibility(View.GONE);
			search_no_result.setVisibility(View.VISIBLE);
		}
	}

	private void setBottom() {
		// The selected row's child count decides the footer. It is rechecked at start and after
		// each successful recommendation request.
		if (selected_ingredients.getChildCount() > 0) {
			no_result.setVisibility(View.GONE);
			has_result.setVisibility(View.VISIBLE);
		} else {
			no_result.setVisibility(View.VISIBLE);
			has_result.setVisibility(View.GONE);
		}
	}

	private int page_search = 1;
	private void search(String keyword){
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(getCurrentActivity(), "请输入关键词", Toast.LENGTH_SHORT).show();
		} else {
			// A search resets the category. If the catalog highlight wasn't at index 0, page 1 of
			// the recommendations is reloaded without a progress bar, and then the highlight is
			// moved to index 0.
			category_id = 0;
			if (catalogAdapter.getIndex() != 0) {
				page = 1;
				loadData(false);
				catalogAdapter.setIndex(0);
			}

			SelfCateringParmeter parmeter = new SelfCateringParmeter();
			parmeter.setUser_id(getUser_id());
			parmeter.setPage(page_search);
			// The search carries the same selected ids as the recommendation request.
			parmeter.setIngredientsIds(nums);
			parmeter.setPage_size(page_size);
			Gson gson = new Gson();

			HttpTask task = new HttpTask(getCurrentActivity()) {
				@Override
				public void onStart() {}

				@Override
				public void onEnd(HttpResult result) {
					// Both indicators stop before any early return, so they stop even when the
					// result is missing.
					xlistview_search.stopLoadMore();
					xlistview_search.stopRefresh();

					if (result == null || result.getJsonObject() == null) {
						return;
					}
					JSONObjectProxy jsonObject = result.getJsonObject();
					int success = jsonObject.getIntOrNull("success");
					String message = jsonObject.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy jsonArrayOrNull = jsonObject.getJSONArrayOrNull("data");
						if (jsonArrayOrNull != null) {
							Gson gson = new Gson();
							List<IngredientSumInfo> ingredientSumInfos = gson.fromJson(jsonArrayOrNull.toString(),
									new TypeToken<List<IngredientSumInfo>>() {}.getType());
							initSearchData(ingredientSumInfos);
						}else{
							// A response without a data array is handled like an empty page, and
							// the null list leaves load-more disabled.
							initSearchData(null);
						}
					} else {
						// Undoes the increment made by onLoadMore, never going below page 1.
						if (page_search > 1) {
							page_search--;
						}
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onError(HttpError error) {
					xlistview_search.stopLoadMore();
					xlistview_search.stopRefresh();
					if (page_search > 1) {
						page_search--;
					}
					if (error != null && error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onProgress(int progress, int max) {

				}
			};
			task.setShow_progressbar(true);
			HttpSetting setting = new HttpSetting();
			// The keyword is percent-encoded with Uri.encode into the query string, while the
			// paging and selection parameters go in the JSON body.
			setting.setFunctionId(String.format("ingredients/selfCateringSearch?key_word=%s",Uri.encode(keyword)));
			setting.setHttp_type(2);
			setting.setUrl("https://dev.service.example/");
			setting.setType(ConstHttpProp.TYPE_JSON);
			setting.setJsonParams(gson.toJson(parmeter));
			task.executes(setting);
		}
	}

	/**
	 * isAdd > 0 means item's id was just put into nums, isAdd < 0 means the id tagged on view was
	 * just taken out, and 0 means a plain reload. The selected row changes only after success; on
	 * failure nums is restored instead.
	 */
	private void loadData(boolean isShow, final int isAdd, final IngredientSumInfo item, final View view) {
		SelfCateringParmeter parmeter = new SelfCateringParmeter();
		parmeter.setUser_id(getUser_id());
		parmeter.setPage(page);
		// Captures the page this request asks for. For example, if onLoadMore moves page to 3 and
		// the request fails while page is still 3, page drops to 2. If a category tap reset page
		// to 1 in between, page is left alone.
		final int requestPage = page;
		parmeter.setCategory_id(category_id);
		parmeter.setIngredientsIds(nums);
		parmeter.setPage_size(page_size);
		Gson gson = new Gson();

		HttpTask task = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {}

			@Override
			public void onEnd(HttpResult result) {
				xlistview_ingredients.stopLoadMore();
				xlistview_ingredients.stopRefresh();

				// A missing result counts as a failure, so the selection change is undone.
				if (result == null || result.getJsonObject() == null) {
					rollbackSelection(isAdd, item, view);
					return;
				}
				JSONObjectProxy jsonObject = result.getJsonObject();
				int success = jsonObject.getIntOrNull("success");
				String message = jsonObject.getStringOrNull("message");
				if (success == 0) {
					JSONObjectProxy jsonObjectOrNull = jsonObject.getJSONObjectOrNull("data");
					if (jsonObjectOrNull != null) {
						Gson gson = new Gson();
						SelfCateringInfo selfCateringInfo = gson.fromJson(jsonObjectOrNull.toString(),
								new TypeToken<SelfCateringInfo>() {}.getType());
						initData(selfCateringInfo.getIngredients());
						dishes_num = selfCateringInfo.getDishes_num();
						// The button label is rewritten only while at least one id is selected.
						if (nums.size() > 0) {
							btn_generate_dishes.setText("可做" + dishes_num + "道菜");
						}
					}
					// The tile is added or removed only after the new data arrives, so the
					// selected row never shows a change the server didn't accept.
					if (isAdd > 0) {
						addView(item);
					} else if (isAdd < 0) {
						removeView(view);
					}
					setBottom();
				} else {
					if (requestPage > 1 && page == requestPage) {
						page--;
					}
					rollbackSelection(isAdd, item, view);
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(HttpError error) {
				xlistview_ingredients.stopLoadMore();
				xlistview_ingredients.stopRefresh();
				if (requestPage > 1 && page == requestPage) {
					page--;
				}

				rollbackSelection(isAdd, item, view);
				if (error != null && error.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {

			}
		};
		// Changes from taps show a progress bar, while paging passes false.
		task.setShow_progressbar(isShow);
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("ingredients/selfCatering");
		setting.setHttp_type(2);
		setting.setUrl("https://dev.service.example/");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(gson.toJson(parmeter));
		task.executes(setting);
	}

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.activity_self_catering);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		// The increment happens before the request, and loadData captures the new value so a
		// failure can undo it.
		page++;
		loadData(false);
	}

	@Override
	public void onClick(int index, IngredientSumInfo item) {
		if(item!=null) {
			int id = item.getId();
			nums.add(0,new Integer(id));
			search.setText("");
			page = 1;
			category_id = 0;
			if (catalogAdapter.getIndex() != 0) {
				catalogAdapter.setIndex(0);
			}
			loadData(true, 1, item, null);
		}
	}

	private void addView(IngredientSumInfo item) {
		if(item!=null) {
			// Each accepted addition builds a new tile.
			item_selected_ingredients = new RelativeLayout(this);
			int columnWidth = getColumnWidth();
			// If the width comes out as 0 or less, WRAP_CONTENT is used instead of a zero-width
			// tile.
			if(columnWidth<=0){
				columnWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					columnWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// Margins are given in dp and converted to pixels, so the spacing looks the same
			// across screen densities.
			lp.setMargins(DPIUtils.dip2px(5), DPIUtils.dip2px(15), DPIUtils.dip2px(5), DPIUtils.dip2px(15));


			item_selected_ingredients.setLayoutParams(lp);
			item_selected_ingredients.setBackgroundColor(Color.WHITE);
			item_selected_ingredients.setGravity(RelativeLayout.CENTER_IN_PARENT);

			ImageView img = new ImageView(this);
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
					DPIUtils.dip2px(50),
					DPIUtils.dip2px(50));
			rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			TextView name = new TextView(this);
			name.setTextColor(getResources().getColor(R.color.item_text_color));
			name.setPadding(5, 5, 5, 5);

			name.setSingleLine();
			name.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			name.setLayoutParams(lp1);
			name.setBackgroundColor(Color.parseColor("#22eeeeee"));

			item_selected_ingredients.removeAllViews();
			item_selected_ingredients.addView(img, rLayoutParams);
			item_selected_ingredients.addView(name);
			name.setText(item.getName());
			name.setGravity(Gravity.CENTER);
			// The placeholder and error image are the same drawable, so a tile shows it while
			// loading and when the image fails.
			Glide.with(getCurrentActivity()).load(item.getImg()).placeholder(R.drawable.default_diet).error(R.drawable.default_diet).into(img);
			// The id stored here is read back by the click listener below and by the rollback of a
			// failed request.
			item_selected_ingredients.setTag(item.getId());
			item_selected_ingredients.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap removes the id at once; it is put back if the request fails.
					// remove(Integer) removes by value, not by index.
					Integer integer = new Integer((Integer) v.getTag());
					nums.remove(integer);
					loadData(true, -1, null, v);
				}
			});
			// Inserting at index 0 keeps the newest tile first, in the same order as nums.
			selected_ingredients.addView(item_selected_ingredients, 0);
		}
	}

	private void removeView(View view) {
		// A null view is ignored, so a removal request without a view leaves the row unchanged.
		if(view!=null)
			selected_ingredients.removeView(view);
	}

	/**
	 * Rolls back the selection change that triggered a failed request.
	 */
	private void rollbackSelection(int isAdd, IngredientSumInfo item, View view) {
		// A failed addition removes the id by value. The caller passes a non-null item whenever
		// isAdd > 0.
		if (isAdd > 0) {
			nums.remove(new Integer(item.getId()));
		} else if (isAdd < 0) {
			// A failed removal puts the tile's id back only if it is absent. It is appended at the
			// end, so its place in the newest-first order can change. The tile itself was never
			// removed.
			Integer integer = new Integer((Integer) view.getTag());
			if (!nums.contains(integer)) {
				nums.add(integer);
			}
		}
	}

	private void loadData(boolean isShow){
		// With isAdd 0 and no item or view, success changes no tiles and failure restores nothing.
		loadData(isShow,0,null,null);
	}

}
