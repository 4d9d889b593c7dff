/*
 * Shows the basic page of one product: image pager with dot indicator, prices, spec choice, review
 * summary, related goods, description and lease terms. onCreate takes the host
 * ProductDetailsActivity, and onCreateView binds every view before it either renders the product
 * the activity already holds or fetches it over HTTP and renders it on reply. The product, the
 * chosen spec and the current market and shop prices live on the activity, not here. The spec
 * screen's result writes those back to the activity and calls setView again. Page-change callbacks
 * from the pull-up container slide the host's bottom tab bar and swap the pull hint.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ta.utdid2.android.utils.StringUtils;
import com.garlalin.R;
import com.garlalin.activity.GoodsAttributeConfigActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.adapter.GoodsImgAdapter;
import com.garlalin.adapter.GridImgAdapter;
import com.garlalin.adapter.RelativeGoodsAdapter;
import com.garlalin.bean.CommentStatistics;
import com.garlalin.bean.ProductInfo;
import com.garlalin.bean.ProductSpecificationInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.GlideImageGetter;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.MyGridView;
import com.garlalin.view.PullUpToLoadMore;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with the PullUpToLoadMore container, which calls onSelectPageOne or
 * onSelectPageTwo when the user pulls between its two pages.
 */
public class ProductBasicFragment extends Fragment implements PullUpToLoadMore.OnPageChangedListener {

	private TextView goods_click_num;// 访问量
	private TextView pull_text;

	private TextView free_shipping;
	private MyGridView grid_comment;// 图片评论GridView

	private TextView market_price;// 原价
	private TextView shop_price;// 现价
	private TextView promotions_tag;
	private TextView goods_name;// 商品名称
	private TextView goods_number;// 商品ID
	private TextView goods_integral;// 赠送积分
	private LinearLayout dot_layout;
	private LinearLayout select_regular;
	private TextView select_regular_value;

	private TextView txt_good_comment; // 好评
	private TextView good_rating; // 好评率
	private TextView comment_count; // 评论量
	private TextView user_comment; // 最新评论用户名
	private TextView comment; // 最新评论
	private TextView date; // 评论日期

	private RelativeLayout goods_image_layout;
	private ViewPager viewpager;
	private LinearLayout pull_up, comment_detail_layout;
	private PullUpToLoadMore ptlm;
	private Button btn;

	/**
	 * Request code for the spec screen; onActivityResult only acts on results carrying this code.
	 */
	private final int GOODS_ATTRIBUTE_CONFIG_CODE = 0;

	/**
	 * Host activity, set in onCreate and read by nearly every method, so it must be set before
	 * onCreateView runs.
	 */
	private ProductDetailsActivity currentActivity;
	private TextView goods_description; // 商品描述
	private View radio_group_ly; // 底部标签栏

	private GoodsImgAdapter goodsAdapter; // 滚动商品图片
	private GridImgAdapter commentAdapter; // 评论图片
	private RelativeGoodsAdapter relativeAdapter; // 相关商品
	private TextView hint_no_comment; // 没有评论提示
	private TextView btn_show_comment; //点击查看评论
	private LinearLayout comment_title_layout; //最新评论布局（包含：评论总人数，好评率，最新评论）
	private MyGridView grid_goods_together; // 此商品的用户还看过
	private LinearLayout goods_together_ly;

	// 租赁布局计算
	private LinearLayout lease_price_layout; // 整个布局
	private TextView shopping_price; // 购买价格
	private TextView lease_price; // 租赁价格
	private TextView lease_deposit; // 押金
	private LinearLayout goods_price_layout;// 原来的价格布局
	private TextView lease_duration;//每个周期天数

	/**
	 * Always prints two decimals and at least one integer digit: 12.5 gives "12.50", 0.3 gives
	 * "0.30".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");

	public ProductBasicFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		setCurrentActivity((ProductDetailsActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_basic_fragment, container, false);
		initView(view);
		// initView must run first, because setView writes into the views it binds.
		ProductInfo productInfo = getCurrentActivity().getProduct();
		if (productInfo != null) {
			setView(productInfo);
		} else {
			// Rendering happens later, in the request's onEnd, once the product has been parsed
			// and stored on the activity.
			loadProduct(true);
		}
		return view;
	}

	private void initView(View view) {

		pull_text = (TextView) view.findViewById(R.id.pull_text);
		// The tab bar belongs to the host's layout, not this fragment's, so it is looked up on the
		// activity; the page-change callbacks animate it.
		radio_group_ly = getCurrentActivity().findViewById(R.id.radio_group_ly);

		ptlm = (PullUpToLoadMore) view.findViewById(R.id.ptlm);
		ptlm.setOnPageChangeListener(this);

		pull_up = (LinearLayout) view.findViewById(R.id.pull_up);
		pull_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the host to switch to its tab 1.
				getCurrentActivity().setTabSelection(1);
			}
		});

		btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptlm.scrollToTop();
			}
		});
		// Starts hidden; onSelectPageOne hides it again when the user returns to the first page.
		btn.setVisibility(View.GONE);

		goods_description = (TextView) view.findViewById(R.id.goods_description_onbasic);

		goods_image_layout = (RelativeLayout) view.findViewById(R.id.goods_image_layout);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager_goods_image);
		// The adapter gets the application context rather than the activity.
		goodsAdapter = new GoodsImgAdapter(getCurrentActivity().getApplicationContext());
		viewpager.setAdapter(goodsAdapter);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot indicator in step with swipes; setSelectPager ignores indexes with
				// no matching dot.
				setSelectPager(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		free_shipping = (TextView) view.findViewById(R.id.free_shipping); // 包邮

		// =====================================评论==========================
		grid_comment = (MyGridView) view.findViewById(R.id.grid_comment_img); // 评论GridView
		commentAdapter = new GridImgAdapter(getCurrentActivity()); // 评论GridView适配器
		grid_comment.setAdapter(commentAdapter);
		// =====================================评论==========================
		market_price = (TextView) view.findViewById(R.id.market_price);
		shop_price = (TextView) view.findViewById(R.id.shop_price);
		promotions_tag = (TextView) view.findViewById(R.id.promotions_tag);
		goods_name = (TextView) view.findViewById(R.id.goods_name);
		goods_number = (TextView) view.findViewById(R.id.goods_number); // 商品编号
		goods_click_num = (TextView) view.findViewById(R.id.goods_click_num); // 商品访问量
		goods_integral = (TextView) view.findViewById(R.id.goods_integral);
		dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
		select_regular = (LinearLayout) view.findViewById(R.id.select_regular);
		select_regular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spec screen only opens when the product has attributes. It receives both the
				// base prices from the product and the prices and selection currently stored on
				// the activity, and returns under the same "product_attrs" key.
				if (getCurrentActivity().getProduct().getProductAttrs().size() > 0) {
					ProductSpecificationInfo product_attrs = new ProductSpecificationInfo();
					product_attrs.setGoods_thumb(getCurrentActivity().getProduct().getGoods_thumb()); // 商品规格缩略图
					product_attrs.setProductAttrs(getCurrentActivity().getProduct().getProductAttrs()); // 商品属性
					product_attrs.setBase_market_price(getCurrentActivity().getProduct().getMarket_price()); // 原始市场价格
					product_attrs.setBase_shop_price(getCurrentActivity().getProduct().getShop_price()); // 原始本店价格
					product_attrs.setShop_price(getCurrentActivity().getShop_price()); // 当前选择本店价格
					product_attrs.setMarket_price(getCurrentActivity().getMarket_price()); // 当前选择市场价格
					product_attrs.setSelected_attr_id(getCurrentActivity().getSelected_attr_id());
					product_attrs.setSelected_attr_value(getCurrentActivity().getSelected_attr_value());
					Intent intent = new Intent(getCurrentActivity(), GoodsAttributeConfigActivity.class);
					intent.putExtra("product_attrs", product_attrs);
					startActivityForResult(intent, GOODS_ATTRIBUTE_CONFIG_CODE);
				} else {
					Toast.makeText(getCurrentActivity(), "规格为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		select_regular_value = (TextView) view.findViewById(R.id.select_regular_value);

		txt_good_comment = (TextView) view.findViewById(R.id.txt_good_comment); // 好评
		good_rating = (TextView) view.findViewById(R.id.good_rating); // 好评率
		comment_count = (TextView) view.findViewById(R.id.comment_count); // 评论总数
		user_comment = (TextView) view.findViewById(R.id.user_comment); // 用户评论
		comment = (TextView) view.findViewById(R.id.comment); // 评论
		date = (TextView) view.findViewById(R.id.date); // 日期
		comment_title_layout = (LinearLayout) view.findViewById(R.id.comment_title_layout);
		hint_no_comment = (TextView) view.findViewById(R.id.hint_no_comment);
		btn_show_comment = (TextView) view.findViewById(R.id.btn_show_comment);

		comment_title_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The review header and the "show comments" button both switch the host to tab 2.
				getCurrentActivity().setTabSelection(2);
			}
		});

		btn_show_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCurrentActivity().setTabSelection(2);
			}
		});


		grid_goods_together = (MyGridView) view.findViewById(R.id.grid_goods_together);
		relativeAdapter = new RelativeGoodsAdapter(getCurrentActivity());
		grid_goods_together.setAdapter(relativeAdapter);
		comment_detail_layout = (LinearLayout) view.findViewById(R.id.comment_detail_layout);
		goods_together_ly = (LinearLayout) view.findViewById(R.id.goods_together_ly);

		grid_goods_together.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getCurrentActivity(), ProductDetailsActivity.class);
				// Opens another details activity for the related item; it receives only the goods
				// id, so that screen's own fragment fetches the product through loadProduct.
				intent.putExtra("goods_id", relativeAdapter.getItem(position).getGoods_id());
				startActivity(intent);
			}
		});

		// 租赁
		lease_price_layout = (LinearLayout) view.findViewById(R.id.lease_price_layout);
		shopping_price = (TextView) view.findViewById(R.id.shopping_price); // 购买价格
		lease_price = (TextView) view.findViewById(R.id.lease_price); // 租赁价格
		lease_deposit = (TextView) view.findViewById(R.id.lease_deposit); // 押金
		lease_duration = (TextView) view.findViewById(R.id.lease_duration); // 每个周期天数

		// Stays hidden until setView finds a lease product.
		lease_price_layout.setVisibility(View.GONE);
		goods_price_layout = (LinearLayout) view.findViewById(R.id.goods_price_layout);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled spec screen changes nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == GOODS_ATTRIBUTE_CONFIG_CODE) {
			// The spec screen returns the same parcel type it was given, under the same key.
			ProductSpecificationInfo product_attrs = (ProductSpecificationInfo) data
					.getParcelableExtra("product_attrs");
			if (product_attrs != null) {
				getCurrentActivity().setSelected_attr_id(product_attrs.getSelected_attr_id());
				getCurrentActivity().setSelected_attr_value(product_attrs.getSelected_attr_value());
				getCurrentActivity().setMarket_price(product_attrs.getMarket_price());
				getCurrentActivity().setShop_price(product_attrs.getShop_price());
				// Re-renders with the new selection; because the activity prices are now above
				// zero, setView keeps them instead of reseeding from the product.
				setView(getCurrentActivity().getProduct());
			}
		}
	}

	/**
	 * Builds the product request from the goods id, user id and level tag held by the activity. A
	 * reply whose "success" field is 0 has its "data" object parsed by Gson into a ProductInfo.
	 * That ProductInfo is stored on the activity, the activity refreshes, then setView runs. Any
	 * other "success" value shows the server message and calls the activity's setProductView.
	 */
	private void loadProduct(boolean show_progressbar) {
		HttpTask task2 = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int current_len, int max_len) {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null) {
					if (result.getJsonObject() != null) {
						JSONObjectProxy jsonObject = result.getJsonObject();
						int returnCode = jsonObject.getIntOrNull("success");
						String message = jsonObject.getStringOrNull("message");
						if (returnCode == 0) {
							JSONObjectProxy data = jsonObject.getJSONObjectOrNull("data");
							if (data != null) {
								Gson gson = new Gson();
								ProductInfo product = gson.fromJson(data.toString(), ProductInfo.class);
								if (product != null) {
									// Stored before setView, because setView and the spec click
									// handler read the product from the activity, not from their
									// argument.
									getCurrentActivity().setProduct(product);
									getCurrentActivity().resetViewByProduct();
									setView(product);
								}
							}
						} else {
							Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
							getCurrentActivity().setProductView();
						}
					}
				}
			}

			@Override
			public void onError(HttpError error) {
				if (error != null) {
					// Only error code 101 shows the connection toast; other errors are dropped
					// without feedback.
					if (error.getErrorCode() == 101) {
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

		};
		task2.setShow_progressbar(show_progressbar);
		HttpSetting setting = new HttpSetting();
		// The path carries the goods id, with user_id and level_tag appended as query parameters,
		// all read from the host activity.
		setting.setFunctionId(
				"/product/getProductById/" + getCurrentActivity().getGoods_id() + "?user_id=" + getCurrentActivity().getUser_id() + "&level_tag=" + getCurrentActivity().getLevel_tag());
		setting.setUrl("https://mall.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task2.executes(setting);
	}

	/**
	 * Called from onCreateView, the HTTP reply and the spec result. It first restores the normal
	 * price block so that only the lease branch at the end can swap it out again.
	 */
	public void setView(final ProductInfo product) {
		goods_price_layout.setVisibility(View.VISIBLE);
		lease_price_layout.setVisibility(View.GONE);

		// Reads the product from the activity; every caller has already stored the same object
		// there.
		if (getCurrentActivity().getProduct().getProductAttrs().size() > 0) {
			select_regular.setVisibility(View.VISIBLE);
		}

		if (product.getGoods_gallery() != null && product.getGoods_gallery().size() > 0) // 有商品相册
		{
			goodsAdapter.setData(product.getGoods_gallery()); // 加载商品原图
			// Dots are built only for two or more images, one per image, so dot indexes match
			// pager pages; removeAllViews keeps repeated calls from stacking them. Three images
			// give three 15 dp dots with the first selected.
			if (product.getGoods_gallery().size() > 1) // 多于一张
			{
				int size = DPIUtils.dip2px(15);
				dot_layout.removeAllViews();
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
				for (int i = 0; i < product.getGoods_gallery().size(); i++) {
					ImageView dot = new ImageView(getCurrentActivity());
					dot.setPadding(10, 10, 10, 10);
					dot.setLayoutParams(lp);
					dot.setImageResource(R.drawable.dot_blue_select);
					dot.setScaleType(ImageView.ScaleType.CENTER_CROP);
					dot.setSelected(false);
					dot_layout.addView(dot);
				}
				dot_layout.getChildAt(0).setSelected(true);
				dot_layout.setVisibility(View.VISIBLE);
			}
		} else {
			// With no gallery, the single main image is shown and the indicator is hidden.
			if (!StringUtils.isEmpty(product.getGoods_img())) {
				goodsAdapter.setData(product.getGoods_img());
				dot_layout.setVisibility(View.GONE);
			}
		}

		goods_number.setText(product.getGoods_number() + ""); // 商品编号
		goods_click_num.setText(product.getClick_count() + ""); // 商品访问量
		// The bonus points line is hidden when the product gives none.
		if (product.getGive_integral() > 0)
			goods_integral.setText("赠送" + product.getGive_integral() + "积分");
		else
			goods_integral.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(getCurrentActivity().getSelected_attr_value())) {
			select_regular_value.setText("已选" + getCurrentActivity().getSelected_attr_value());
			// 商品名称
			if (product != null && product.getGoods_name() != null) {
				String goods_info = product.getGoods_name();
				// Every parenthesised part, in ASCII or full-width brackets, becomes the chosen
				// spec in ASCII brackets: name "Phone (Black)" with spec "White 64G" gives "Phone
				// (White 64G)". A name without brackets is shown unchanged.
				goods_info = goods_info.replaceAll("\\((.*?)\\)|\\（(.*?)）", "(" + getCurrentActivity().getSelected_attr_value() + ")");
				goods_name.setText(goods_info);
			}
		} else {
			select_regular_value.setText("请选择规格");
			// 商品名称
			if (product != null && product.getGoods_name() != null)
				goods_name.setText(product.getGoods_name());
		}
		// Exchange goods show their value without strike-through, and their price as money plus
		// points, or points alone when the money part is zero.
		if (product != null && product.isIs_exchange()) // 兑换商品
		{
			market_price.setText("价值：￥" + df.format(product.getMarket_price()) + "元");
			if (product.getExchange_money() > 0)
				shop_price.setText(product.getExchange_money() + "元+" + product.getExchange_integral() + "积分");
			else
				shop_price.setText(product.getExchange_integral() + "积分");
			if (product.isIs_promote())
				promotions_tag.setVisibility(View.VISIBLE);
			else
				promotions_tag.setVisibility(View.GONE);
		} else // 普通商品
		{
			// Activity prices are seeded from the product only while still zero or below, so a
			// price chosen on the spec screen survives later re-renders.
			if (getCurrentActivity().getMarket_price() <= 0)
				getCurrentActivity().setMarket_price(product.getMarket_price());
			if (getCurrentActivity().getShop_price() <= 0)
				getCurrentActivity().setShop_price(product.getShop_price());
			market_price.setText("￥" + df.format(getCurrentActivity().getMarket_price()) + "元");
			// Strikes through the market price to mark it as the original price.
			market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			shop_price.setText("￥" + df.format(getCurrentActivity().getShop_price()) + "元");
			if (product.isIs_promote())
				promotions_tag.setVisibility(View.VISIBLE);
			else
				promotions_tag.setVisibility(View.GONE);
		}
		CommentStatistics statistics = product.getComment_statistics(); // 获得商品评论统计对象
		if (statistics != null) {
			double rating = statistics.getGood_comment_rate();// 好评率
			// The percent format multiplies by 100 and keeps two decimals, so a rate of 0.9567
			// shows as "95.67%" in the device locale's style.
			NumberFormat format = NumberFormat.getPercentInstance(); // 百分比格式化
			format.setMinimumFractionDigits(2); // 保留2位小数

			comment_count.setText(String.valueOf(statistics.getTotal_num()) + "人评价"); // 评论人数
			// With zero reviewers, the "no comments" hint replaces the rating and its label.
			if (statistics.getTotal_num() == 0) {
				hint_no_comment.setVisibility(View.VISIBLE);
				good_rating.setVisibility(View.GONE); // 好评率
				txt_good_comment.setVisibility(View.GONE); // 好评

			} else {
				hint_no_comment.setVisibility(View.GONE);
				good_rating.setText(String.valueOf(format.format(rating)));
				good_rating.setVisibility(View.VISIBLE); // 好评率
				txt_good_comment.setVisibility(View.VISIBLE); // 好评
			}
			if (statistics.getLast_good_comment() != null) {
				// ------------------------------最新评论起-----------------------
				String userName = statistics.getLast_good_comment().getUser_name(); // 最新评论用户名
				if (userName != null)
					user_comment.setText(userName); // 最新评论用户名
				else
					user_comment.setText("无名氏"); // 无名氏
				comment.setText(statistics.getLast_good_comment().getContent()); // 最新评论内容
				String imgs = statistics.getLast_good_comment().getComment_images();
				// Image URLs arrive as one comma-separated string: "a.jpg,b.jpg" gives two grid
				// cells. An empty string hides the grid.
				if (imgs != null && !imgs.equals("")) {
					List<String> urls = Arrays.asList(imgs.split(","));
					if (urls != null && urls.size() > 0 && !urls.get(0).equals("")) {
						commentAdapter.setData(urls); // 评论图片显示
					}
				} else
					grid_comment.setVisibility(View.GONE);

				// This local formatter shadows the price formatter field inside this block.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 时间转换
				String commentTime = df.format(new Date(statistics.getLast_good_comment().getAdd_time() * 1000L));
				date.setText(commentTime); // 最新评论日期
				// ------------------------------最新评论止-----------------------
			} else {
				// 没有最新评论的情况下
				comment_detail_layout.setVisibility(View.GONE);
			}
		}
		if (product.getLink_products() != null && product.getLink_products().size() > 0) {
			goods_together_ly.setVisibility(View.VISIBLE);
			relativeAdapter.setData(product.getLink_products());
		} else
			goods_together_ly.setVisibility(View.GONE);

		// Exchange goods never show the free-shipping policy, even when one is set.
		if (product.getFree_shipping_policy() != null && !product.getFree_shipping_policy().equals("")) {
			if (!product.isIs_exchange())
				free_shipping.setText(product.getFree_shipping_policy());
			else
				free_shipping.setVisibility(View.GONE);
		}

		goods_image_layout.setFocusable(true);
		goods_image_layout.setFocusableInTouchMode(true);
		goods_image_layout.requestFocus();

		// 设置商品描述情况
		GlideImageGetter imgGetter = new GlideImageGetter(getCurrentActivity(), goods_description);
		// Renders the HTML description; GlideImageGetter supplies the drawables for its image
		// tags.
		goods_description.setText(Html.fromHtml(product.getGoods_desc(), imgGetter, null));

		// --------------------------租赁--------------------------
		if (product.is_lease()) {
			goods_price_layout.setVisibility(View.GONE);
			shopping_price.setText("￥" + product.getShop_price());
			lease_price.setText("￥" + product.getLease_price());
			lease_deposit.setText("￥" + product.getDeposit() + "/台(可退)");
			lease_duration.setText(product.getDuration_day() + "天/周期");
			lease_price_layout.setVisibility(View.VISIBLE);
		}
	}

	private void setSelectPager(int index) {
		// With one image or none there are no dots, so every index returns here.
		if (index < 0 || index >= dot_layout.getChildCount())
			return;

		for (int i = 0; i < dot_layout.getChildCount(); i++)
			dot_layout.getChildAt(i).setSelected(false);
		dot_layout.getChildAt(index).setSelected(true);
	}

	// 通过反射清除子FragmentManager的引用
	@Override
	public void onDetach() {
		super.onDetach();
		// Nulls the support library's private child manager field after detaching. If the field
		// cannot be found or written, detaching crashes with a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public ProductDetailsActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(ProductDetailsActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	@Override
	public void onSelectPageOne() {
		// Slides the tab bar from one of its own heights above its layout position back into place
		// over 500 ms, and fillAfter holds the end state. The animation moves only the drawing,
		// not the view's layout position.
		TranslateAnimation trable = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f);
		trable.setFillAfter(true);
		trable.setDuration(500);
		radio_group_ly.startAnimation(trable);
		Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
		//设置图片大小
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		pull_text.setCompoundDrawables(drawable, null, null, null);
		pull_text.setText(getString(R.string.pull_up_view_details));
		btn.setVisibility(View.GONE);
	}

	@Override
	public void onSelectPageTwo() {
		// Moves the tab bar up by its own height over 500 ms and, through fillAfter, leaves it
		// drawn there until onSelectPageOne brings it back.
		TranslateAnimation trable = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		trable.setDuration(500);
		trable.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		trable.setFillAfter(true);
		radio_group_ly.startAnimation(trable);
		Drawable drawable = getResources().getDrawable(R.drawable.arrow_up);
		//设置图片大小
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		pull_text.setCompoundDrawables(drawable, null, null, null);
		pull_text.setText(getString(R.string.pull_down_view_details));
	}

}
