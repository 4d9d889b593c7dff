/*
 * Shows one mall product's detail screen. It hosts three lazily created fragments (basic info,
 * description, comments) under a radio-button tab bar with a sliding indicator. It also drives a
 * bottom action bar whose buttons and click handlers are rebuilt by resetViewByProduct for one of
 * three modes: lease, normal sale, or points exchange. Purchase flows run in order: login check,
 * then attribute selection in GoodsAttributeConfigActivity (results come back through
 * onActivityResult), then a server stock or points check, then an order-fill activity. User
 * identity, token and cart count are read from and written to the "androidClient" shared
 * preferences, which every getter in this class uses.
 */
package com.garlalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.BaseActivity;
import com.garlalin.MainActivity;
import com.garlalin.R;
import com.garlalin.GarlalinApplication;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.mall.FillOrderActivity;
import com.garlalin.activity.mall.IntegralOrderFillActivity;
import com.garlalin.activity.mall.LeaseFillOrderActivity;
import com.garlalin.activity.mall.ShoppingCarActivity;
import com.garlalin.activity.tool.ShareActivity;
import com.garlalin.bean.ExpertInfo;
import com.garlalin.bean.IntegralExchangeInfo;
import com.garlalin.bean.ProductInfo;
import com.garlalin.bean.ProductSpecificationInfo;
import com.garlalin.bean.ShareMessage;
import com.garlalin.bean.ShoppingCarInfo;
import com.garlalin.bean.UserProfileInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.database.ClinicDBHelper;
import com.garlalin.database.DeviceDBHelper;
import com.garlalin.database.ExpertDBHelper;
import com.garlalin.database.UserDBHelper;
import com.garlalin.fragment.ProductBasicFragment;
import com.garlalin.fragment.ProductCommentFragment;
import com.garlalin.fragment.ProductDescriptionFragment;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpState;
import com.garlalin.http.HttpTask;
import com.garlalin.log.Log;
import com.garlalin.tool.DPIUtils;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the support FragmentActivity rather than BaseActivity, so the ActivityHandlerInterface
 * methods below rebuild that contract: preference-backed getters, plus HTTP state kept in
 * BaseActivity's static stateMap keyed by this instance.
 */
public class ProductDetailsActivity extends FragmentActivity implements ActivityHandlerInterface{

	protected Handler handler;
	
	private FrameLayout customer_service;
	private LinearLayout product_off_layout;
	//商品功能布局
	private RelativeLayout product_layout;
	
	private TextView title;
	//Right Button
	private Button right_btn;
	//Left Button
	private Button left_btn;
	
	private FragmentManager fragmentManager;
	
	//增加到购物车，直接购买布局
	private Button add_to_shopping_car;
	private Button direct_buy;
	private TextView shopping_car;
	/**
	 * Cart badge: it is made visible only when the stored cart count is greater than zero, and
	 * otherwise hidden.
	 */
	private TextView shopping_car_num;
	//商品信息
	private int goods_id;
	//在列表中的位置
	private int index;
	//商品所属类型
	private String type_name;
	//商品属性ID
	private String selected_attr_id;
	//商品属性值
	private String selected_attr_value;
	//市场价格
	private double market_price;
	//商城价格
	private double shop_price;
	//会员等级
	private int level_tag;
	//客服图标新消息个数
	private TextView customer_num_bottom;
	
	private TextView collection_goods;
	/**
	 * Favourite flag for the product. resetViewByProduct reloads it from the product,
	 * collectionGoods changes it only after the server reports success, and the back result
	 * returns it to the caller as "is_collection".
	 */
	private boolean isCollection;
	
	private UserProfileInfo userInfo;
	
	//请求码
		public static final int fill_order_requestCode = 11;
	
	public int getLevel_tag() {
		return level_tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the application before super.onCreate. onResume repeats the
		// call, so the registration is refreshed each time this screen comes back to the front.
		GarlalinApplication.getInstance().setAhi(this);
		super.onCreate(savedInstanceState);
		
		// Missing extras fall back to goods_id 0, index -1, prices 0.00 and level 0. These prices
		// are what a direct purchase records until setResultData replaces them after an attribute
		// selection.
		goods_id = getIntent().getIntExtra("goods_id", 0);
		index = getIntent().getIntExtra("index", -1);
		type_name = getIntent().getStringExtra("type_name");
		selected_attr_id = getIntent().getStringExtra("selected_attr_id");
		// The selected attribute value is read only from this exact extra key, so a caller must
		// use the same key for a preselected value to arrive.
		selected_attr_value = getIntent().getStringExtra("selecteshopping_card_attr_value");
		market_price = getIntent().getDoubleExtra("market_price", 0.00);
		shop_price = getIntent().getDoubleExtra("shop_price", 0.00);
		level_tag = getIntent().getIntExtra("level_tag", 0);
		setContentView(R.layout.product_details_layout);
		// 获取屏幕宽度
		screenWidth = DPIUtils.getWidth();
		shopping_car_num = (TextView)findViewById(R.id.shopping_car_num_bottom);
		
		title = (TextView)findViewById(R.id.title_text);
		title.setText(R.string.product_detail);
		
		left_btn = (Button)findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setCompoundDrawables(getBtnCompoundDrawable(R.drawable.arrow_back_home), null, null, null);
		left_btn.setText(R.string.back);
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result intent is set only once a product has been loaded. Otherwise the
				// activity finishes without calling setResult, which leaves the platform default
				// RESULT_CANCELED.
				if(product != null){
					Intent intent = new Intent();
					intent.putExtra("index", index);
					intent.putExtra("type_name", type_name);
					intent.putExtra("is_collection", isCollection);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		
		product_layout = (RelativeLayout)findViewById(R.id.product_layout);
		product_off_layout = (LinearLayout)findViewById(R.id.product_off_layout);
		
		right_btn = (Button)findViewById(R.id.right_btn);
		
		shopping_car = (TextView)findViewById(R.id.shopping_car);
		add_to_shopping_car = (Button)findViewById(R.id.add_to_shopping_car);
		direct_buy = (Button)findViewById(R.id.direct_buy);
		customer_service = (FrameLayout)findViewById(R.id.customer_service);
		
		// setupWidgets sizes the tab indicator from screenWidth, so the width must already be read
		// above. Calling it later in onCreate would give a zero-width indicator.
		setupWidgets();
		
		fragmentManager = getSupportFragmentManager();
		// Needs both fragmentManager from the line above and the radio buttons bound in
		// setupWidgets. It creates and shows the basic-info fragment as the first page.
		setTabSelection(0);
		
		customer_num_bottom = (TextView)findViewById(R.id.customer_num_bottom);
		customer_num_bottom.setVisibility(View.GONE);
		// Loaded once, by the stored patient_id. goChat and login_em depend on it and return early
		// or fail if no matching user row exists, and it is not reloaded in onResume.
		userInfo = UserDBHelper.getUser(getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", ""), getCurrentActivity());
		collection_goods = (TextView)findViewById(R.id.collection_goods);
	}
		
	//购物车
	private LinearLayout shopping_car_layout;
	//工具栏位置设置
	private RelativeLayout place_holder;
	//状态线标
	private ImageView statusLine;
	private RadioGroup mRadioGroup;
	private RadioButton radio_basic,radio_description,radio_comment;
	private ProductBasicFragment mBasicFragment;
	private ProductDescriptionFragment mDescriptionFragment;
	private ProductCommentFragment mCommentFragment;
	
	/**
	 * Index (0 to 2) of the tab the indicator currently sits under. onPageSelected reads it to
	 * pick the start point of the slide.
	 */
	private int currIndex = 0;//当前选中页
	private int screenWidth;//屏幕宽度
	
	/**
	 * setCompoundDrawables does not size the drawable itself, unlike the WithIntrinsicBounds
	 * variant. So the bounds are set to the drawable's minimum size here; without this the icon
	 * would not be drawn.
	 */
	private Drawable getBtnCompoundDrawable(int resId){
		Drawable drawable =getResources().getDrawable(resId);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	private void setupWidgets()
	{
		shopping_car_layout = (LinearLayout)findViewById(R.id.shopping_car_layout);
		place_holder = (RelativeLayout)findViewById(R.id.place_holder);//工具栏位置设置
		statusLine = (ImageView) findViewById(R.id.statusLine);
		// Three equal tabs each take a third of the width. The indicator is one sixth wide and
		// starts at 1/12, which centres it under the first tab. Example: width 720 gives a
		// 120-pixel line at offset 60, spanning 60 to 180 inside the tab's 0 to 240.
		ViewGroup.LayoutParams para = statusLine.getLayoutParams(); 
		para.width = screenWidth/6;
		statusLine.setLayoutParams(para);
		// 将滚动线标初始值定位在view层正确的位置
		Animation animation = new TranslateAnimation(0, screenWidth*1/12, 0, 0);
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(0);
		statusLine.startAnimation(animation);
		
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_product);
        radio_basic = (RadioButton) findViewById(R.id.radio_basic);
        radio_description = (RadioButton) findViewById(R.id.radio_description);
        radio_comment = (RadioButton) findViewById(R.id.radio_comment);
        // Checked before the listener is attached, so this initial check does not trigger
        // setTabSelection. onCreate calls setTabSelection(0) explicitly instead.
        mRadioGroup.check( R.id.radio_basic);
        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a page index. Any unrecognised id falls back to the
				// basic page.
				switch (checkedId) {
				case R.id.radio_basic:
					ProductDetailsActivity.this.setTabSelection(0);
					break;
				case R.id.radio_description:
					ProductDetailsActivity.this.setTabSelection(1);
					break;
				case R.id.radio_comment:
					ProductDetailsActivity.this.setTabSelection(2);
					break;
				default:
					ProductDetailsActivity.this.setTabSelection(0);
					break;
				}
			}
        
        });
	}
	
	/**
	 * Slides the indicator from the old tab's offset to the new one. The offsets are 1/12, 5/12
	 * and 9/12 of the width; for width 720 they are 60, 300 and 540, one 240-pixel tab apart.
	 * Choosing the tab that is already current leaves animation null, so nothing moves.
	 */
	private void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(screenWidth*5/12,
						screenWidth*1/12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(screenWidth*9/12,
						screenWidth*1/12, 0, 0);
			}
			// Keeps the radio group in step when a page is chosen in code. A RadioButton that is
			// already checked ignores a further click, so when this call comes from the group's
			// own listener it does not re-enter setTabSelection.
			radio_basic.performClick();//虚拟触发RadioButton点击事件
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(screenWidth*1/12,
						screenWidth*5/12, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(screenWidth*9/12,
						screenWidth*5/12, 0, 0);
			}
			radio_description.performClick();
			break;
		case 2:
			if (currIndex == 1) {
				animation = new TranslateAnimation(screenWidth*5/12,
						screenWidth*9/12, 0, 0);
			} else if (currIndex == 0) {
				animation = new TranslateAnimation(screenWidth*1/12,
						screenWidth*9/12, 0, 0);
			}
			radio_comment.performClick();
			break;
		}
		// Updated only after the switch, because every case reads the previous tab from currIndex
		// to pick its start offset. An index outside 0 to 2 is stored as is, and later slides from
		// it find no matching case.
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);
			statusLine.startAnimation(animation);
		}
	}
	
    /**
     * Each fragment is created once, on first selection, and is then only hidden and shown. Its
     * state therefore survives tab switches. All existing fragments are hidden first so only the
     * chosen one stays visible; an index outside 0 to 2 commits with every fragment hidden.
     */
    public void setTabSelection(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 首页页面添加到FragmentTransaction中
			if (mBasicFragment == null) {
				mBasicFragment = new ProductBasicFragment();
				transaction.add(R.id.fragment_container, mBasicFragment);
			} else {
				transaction.show(mBasicFragment);
			}
			break;
		case 1:
			// 描述页面添加到FragmentTransaction中
			if (mDescriptionFragment == null) {
				mDescriptionFragment = new ProductDescriptionFragment();
				transaction.add(R.id.fragment_container, mDescriptionFragment);
			} else {
				transaction.show(mDescriptionFragment);
			}
			break;
		case 2:
			// 评论页面添加到FragmentTransaction中
			if (mCommentFragment == null) {
				mCommentFragment = new ProductCommentFragment();
				transaction.add(R.id.fragment_container, mCommentFragment);
			} else {
				transaction.show(mCommentFragment);
			}
			break;
		default:
			break;
		}
		// 提交事务
		transaction.commit();
		// Runs after the commit, so the indicator slide is started only once the page change has
		// been submitted.
		onPageSelected(index);
	}
	
    //隐藏所有Fragment,避免fragment混乱
	private void hideFragments(FragmentTransaction transaction) {
		// 如果此Fragment不为空，则将它隐藏起来
		if (mBasicFragment != null) {
			transaction.hide(mBasicFragment);
		}
		if (mDescriptionFragment != null) {
			transaction.hide(mDescriptionFragment);
		}
		if (mCommentFragment != null) {
			transaction.hide(mCommentFragment);
		}
	}
	
	/**
	 * Returns 0 when nobody is logged in. The add and buy handlers below treat only a value above
	 * 0 as a signed-in user.
	 */
	@Override
	public int getUser_id() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("user_id", 0);
	}

	@Override
	public String getPatient_id() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("patient_id", "");
	}

	@Override
	public String getPhoneNumber() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("phone_number", "");
	}

	@Override
	public String getUser_token() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getString("token", "");
	}
	
	/**
	 * Cart count cached in preferences. It can hold -1 after addToShoppingCar; the badge checks
	 * use "> 0", so that value hides the badge.
	 */
	@Override
	public int getShoppingCarNum() {
		return getSharedPreferences("androidClient", Context.MODE_PRIVATE).getInt("shopping_car_num", 0);
	}
	
	@Override
	public void setShoppingCarNum(int num){
		// commit() writes synchronously, so the next getShoppingCarNum call in resetViewByProduct
		// already sees the new count.
		getSharedPreferences("androidClient", Context.MODE_PRIVATE).edit().putInt("shopping_car_num", num).commit();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}

	@Override
	public HttpState getHttpState() {
		// stateMap is a static map in BaseActivity keyed by activity instance, so this screen
		// holds at most one HttpState at a time. RemoveHttpState drops that entry.
		return BaseActivity.stateMap.get(this);
	}

	@Override
	public void AddHttpState(HttpState state) {
		BaseActivity.stateMap.put(this, state);
	}

	@Override
	public void RemoveHttpState() {
		BaseActivity.stateMap.remove(this);
	}

	@Override
	public void go_to_login() {
		// Local logout in this order: clear the user, device, clinic, expert and cart tables,
		// reset user_id, token, check-in time and cart count in preferences, then end the chat
		// session if one is connected. Every path ends by opening MainActivity with "logout" set
		// to true and finishing this screen.
		UserDBHelper.delAll(this);
		DeviceDBHelper.delAllDevice(this);
		ClinicDBHelper.delAll(this);
		ExpertDBHelper.delAllExpert(this);
		com.garlalin.database.CartInfoDBHelper.delAllCart(this);
		SharedPreferences sharedPreferences = getCurrentActivity().getSharedPreferences("androidClient", Activity.MODE_PRIVATE);
		sharedPreferences.edit().putInt("user_id", 0).commit();
		sharedPreferences.edit().putString("token", "").commit();
		sharedPreferences.edit().putLong("check_in_time", 0).commit();
		setShoppingCarNum(0);
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout(new EMCallBack(){

				@Override
				public void onError(int arg0, String arg1) {
					Intent intent = new Intent(ProductDetailsActivity.this, MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					finish();
				}

				@Override
				public void onProgress(int arg0, String arg1) {
					
				}

				@Override
				public void onSuccess() {
					// Only the successful chat logout resets the push alias. The error path and
					// the not-connected path go straight to MainActivity without doing so.
					JPushInterface.setAlias(getCurrentActivity(), "nothing", null);
					Intent intent = new Intent(ProductDetailsActivity.this, MainActivity.class);
					intent.putExtra("logout", true);
					startActivity(intent);
					finish();
				}

			});
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("logout", true);
			startActivity(intent);
			finish();
		}
	}

	
	//加入购物车
	private void addToShoppingCar(ShoppingCarInfo info){
		// The cart item is serialised with Gson and posted as JSON. A "success" of 0 means
		// accepted, and "data" then carries the new cart total. Any other code shows the server's
		// message, and network errors are ignored silently.
		Gson gson = new Gson();
		String json = gson.toJson(info);
		HttpTask httptask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if ((httpResult != null) && (httpResult.getJsonObject() != null)) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if(success == 0){
						int data = jSONObjectProxy.getIntOrNull("data");
						if(data > 0){
							setShoppingCarNum(data);
						}else{
							// A non-positive total is stored as -1 rather than 0. Both values fail
							// the "> 0" badge check, so the badge is hidden either way.
							setShoppingCarNum(-1);
						}
						
						// Re-runs the bottom-bar setup so the badge shows the new count. As a side
						// effect, every button listener is rebound.
						resetViewByProduct();
					}else{
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}

			@Override
			public void onError(HttpError httpError) {}

			@Override
			public void onProgress(int progress, int max) {}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/shoppingCar/addShoppingCar");
		httpSetting.setUrl("https://mall.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httptask.executes(httpSetting);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		GarlalinApplication.getInstance().setAhi(this);
		// Refreshes the bottom bar on every return to this screen, for example after the cart or
		// login screens have changed the stored cart count or user.
		resetViewByProduct();
		// The unread badge is shown only for a positive count. getUnreadCustomerNum returns 0 when
		// no customer-service contact is stored or chat is offline.
		int unread = getUnreadCustomerNum();
		if(unread > 0){
			customer_num_bottom.setText(String.valueOf(unread));
			customer_num_bottom.setVisibility(View.VISIBLE);
		}else{
			customer_num_bottom.setVisibility(View.GONE);
		}
		
		// Paired with onPageEnd in onPause so the analytics library records the time spent on this
		// page under the class name.
		JAnalyticsInterface.onPageStart(getApplicationContext(), getClass().getCanonicalName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JAnalyticsInterface.onPageEnd(getApplicationContext(), getClass().getCanonicalName());
	}
	
	/**
	 * Null until setProduct is called. While it is null, the back handlers return no result and
	 * resetViewByProduct falls into the exchange layout.
	 */
	private ProductInfo product;
	public ProductInfo getProduct() {
		return product;
	}

	public void setProduct(ProductInfo product) {
		this.product = product;
	}

	public String getSelected_attr_id() {
		return selected_attr_id;
	}

	public void setSelected_attr_id(String selected_attr_id) {
		this.selected_attr_id = selected_attr_id;
	}

	public String getSelected_attr_value() {
		return selected_attr_value;
	}

	public void setSelected_attr_value(String selected_attr_value) {
		this.selected_attr_value = selected_attr_value;
	}

	/**
	 * Rebuilds the bottom bar for the product's mode. Lease items get cart, add and "lease now"
	 * buttons. Normal items add the share button and customer service, and check attributes before
	 * buying. Exchange items, or a product that is still null, get a single full-width exchange
	 * button. Listeners are replaced on every call.
	 */
	public void resetViewByProduct(){
		
		// Hidden by default; only the exchange branch shows it again.
		place_holder.setVisibility(View.GONE);
		
		// A null product fails this test and therefore falls into the exchange branch below, not
		// into the sale layouts.
		if(product != null && !product.isIs_exchange()){
			// Lease mode. It neither touches right_btn nor binds the customer-service button, so
			// both keep whatever state they already had.
			if(product != null && product.is_lease()){//可租赁
				
				shopping_car_layout.setVisibility(View.VISIBLE);
				
				shopping_car.setVisibility(View.VISIBLE);
				shopping_car.setText(getResources().getString(R.string.shopping_car));
				shopping_car.setCompoundDrawables(null,getBtnCompoundDrawable(R.drawable.shopping_goods),null,null);
				shopping_car.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ProductDetailsActivity.this,ShoppingCarActivity.class);
							startActivity(intent);
						}
					}
				});
				
				if(getShoppingCarNum() > 0){
					shopping_car_num.setText(""+getShoppingCarNum());
					shopping_car_num.setVisibility(View.VISIBLE);
				}else{
					shopping_car_num.setVisibility(View.GONE);
				}
				
				
				add_to_shopping_car.setVisibility(View.VISIBLE);
				add_to_shopping_car.setBackgroundResource(R.drawable.gradient_left_mall);
				add_to_shopping_car.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							int user_id = getUser_id();
							if (user_id > 0){
								// The product needs an attribute choice when it has attributes and
								// the selection is empty or names fewer ids than it has
								// attributes. Example: 2 attributes with "12" gives a split length
								// of 1 < 2, so the chooser opens; "12,15" gives 2 and goes
								// straight to the cart.
								boolean needSpecification = false;//判断是否需要选择属性
								if(product.getProductAttrs().size() > 0){
									if(StringUtils.isEmpty(selected_attr_id) || (selected_attr_id != null && selected_attr_id.split(",").length < product.getProductAttrs().size())){
										needSpecification = true;
									}
								}
								
								if(needSpecification){
									// Opens the chooser with request code 1. onActivityResult maps
									// code 1 to GOODS_ATTRIBUTE_ADD_CODE and then adds the item to
									// the cart.
									selectSpecification(1);//选择属性
								}else{
									setShoppingCart(user_id);
								}
							}
							else
								go_to_login();
						}
					}
				});
				
				
				// In lease mode, "buy" skips the attribute check and goes straight to the stock
				// check. LeaseFillOrderActivity then receives whatever selection is current.
				direct_buy.setBackgroundResource(R.drawable.gradient_right_mall);
				direct_buy.setText(R.string.lease_right_now);
				direct_buy.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							int user_id = getUser_id();
							if (user_id > 0){
								setPurchaseInfo();
							}else
								go_to_login();
						}
					}
				});
			}else{
			// Normal sale mode.
			shopping_car_layout.setVisibility(View.VISIBLE);
			
				// The share button appears only when the product has a web URL to link to;
				// otherwise it is hidden.
				if(!StringUtils.isEmpty(product)&&!StringUtils.isEmpty(product.getWap_url())){
					right_btn.setOnClickListener(new OnClickListener() {
							
						@Override
						public void onClick(View v) {
							goShare(makeShare(product));
						}
					});
					Drawable drawable =getResources().getDrawable(R.drawable.share);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					right_btn.setCompoundDrawables(drawable, null, null, null);
					right_btn.setVisibility(View.VISIBLE);
				}else{
					right_btn.setVisibility(View.GONE);
				}
				
				shopping_car.setVisibility(View.VISIBLE);
				shopping_car.setText(getResources().getString(R.string.shopping_car));
				shopping_car.setCompoundDrawables(null,getBtnCompoundDrawable(R.drawable.shopping_goods),null,null);
				shopping_car.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ProductDetailsActivity.this,ShoppingCarActivity.class);
							startActivity(intent);
						}
					}
				});
				if(getShoppingCarNum() > 0){
					shopping_car_num.setText(""+getShoppingCarNum());
					shopping_car_num.setVisibility(View.VISIBLE);
				}else{
					shopping_car_num.setVisibility(View.GONE);
				}
				
				add_to_shopping_car.setBackgroundResource(R.drawable.gradient_left_mall);
				add_to_shopping_car.setVisibility(View.VISIBLE);
				direct_buy.setBackgroundResource(R.drawable.gradient_right_mall);
				direct_buy.setText(R.string.buy_now);
				add_to_shopping_car.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							int user_id = getUser_id();
							if (user_id > 0){
								boolean needSpecification = false;//判断是否需要选择属性
								if(product.getProductAttrs().size() > 0){
									if(StringUtils.isEmpty(selected_attr_id) || (selected_attr_id != null && selected_attr_id.split(",").length < product.getProductAttrs().size())){
										needSpecification = true;
									}
								}
								
								if(needSpecification){
									selectSpecification(1);//选择属性
								}else{
									setShoppingCart(user_id);
								}
							}
							else
								go_to_login();
						}
					}
				});
				
				// Same attribute test as the add button, but it uses request code 2. After a
				// selection, onActivityResult continues with setPurchaseInfo instead of adding to
				// the cart.
				direct_buy.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
						if (isTourists) {//游客
							Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
							startActivity(intent);
						}else{
							int user_id = getUser_id();
							if (user_id > 0){
								boolean needSpecification = false;//判断是否需要选择属性
								if(product.getProductAttrs().size() > 0){
									if(StringUtils.isEmpty(selected_attr_id) || (selected_attr_id != null && selected_attr_id.split(",").length < product.getProductAttrs().size())){
										needSpecification = true;
									}
								}
								
								if(needSpecification){
									selectSpecification(2);//选择属性
								}else{
									setPurchaseInfo();
								}
							}
							else
								go_to_login();
						}
					}
				});
				
				// The customer-service button is bound only in this branch and in the exchange
				// branch.
				initCustomer();
			}
		}else{//积分兑换商品
			// Exchange layout. The add button is made INVISIBLE rather than GONE, so it keeps its
			// space, and direct_buy takes the full-width background. Cart widgets are removed.
			shopping_car_num.setVisibility(View.GONE);
			shopping_car.setVisibility(View.GONE);
			shopping_car_layout.setVisibility(View.GONE);
			direct_buy.setText(R.string.exchange_right_now);
			direct_buy.setBackgroundResource(R.drawable.gradient_all_mall);
			add_to_shopping_car.setVisibility(View.INVISIBLE);
			place_holder.setVisibility(View.VISIBLE);
			
			direct_buy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
					if (isTourists) {//游客
						Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
						startActivity(intent);
					}else{
						// No user_id check here, unlike the sale branches. A non-guest goes
						// straight to the server points check.
						checkUserPoint();
					}
				}
			});
			
			right_btn.setVisibility(View.GONE);
			initCustomer();
		}
		
		//是否收藏
		if(product != null){
			isCollection = product.is_collect();
			setCollectionView(isCollection);
			collection_goods.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
					if (isTourists) {//游客
						Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
						startActivity(intent);
					}else{
						collectionGoods(product.getGoods_id(), !isCollection);
					}
				}
			});
		}
	}

	private void setCollectionView(boolean boo){
		// The view's selected flag is what marks the product as a favourite on screen.
		collection_goods.setSelected(boo);
	}
	
	private String TAG = ProductDetailsActivity.class.getSimpleName();
	/**
	 * Guests are sent to login with this class's simple name as "from". Other users open a chat
	 * with the customer-service contact read from the local expert table; if no such contact is
	 * stored, the click does nothing.
	 */
	private void initCustomer() {
		customer_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isTourists = DirectAccessManagerImpl.getInstance().isTourists(ProductDetailsActivity.this);
				if (isTourists) {
					Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
					intent.putExtra("from", TAG);
					startActivity(intent);
				}else{
					ExpertInfo customerInfo = ExpertDBHelper.getCustomerService(getCurrentActivity());
					if(customerInfo != null){
						goChat(customerInfo);
					}
				}
			}

		});
	}
	
	/**
	 * Guards in order: a contact, a loaded user, and non-blank chat credentials. When already
	 * logged in to chat it opens ChatActivity directly; otherwise login_em logs in first and opens
	 * the chat on success.
	 */
	private void goChat(ExpertInfo customerInfo){
		if(customerInfo == null){
			Log.w("customer", "customer info is null");
			return;
		}
		if(userInfo == null){
			return;
		}
		if(userInfo.getEasemob_account() == null || userInfo.getEasemob_account().trim().equals("")
				|| userInfo.getEasemob_password() == null || userInfo.getEasemob_password().trim().equals("")){
			Toast.makeText(getCurrentActivity(), "咨询服务暂不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (EMChat.getInstance().isLoggedIn()) {
			Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
			intent.putExtra("expert", customerInfo);
			intent.putExtra("chat_type", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			login_em(customerInfo);
		}
	}
	
	/**
	 * Any existing chat session is logged out first so the login uses this user's credentials.
	 * onError is empty, so a failed login leaves the user on this screen with no message.
	 */
	private void login_em(final ExpertInfo expert) {
		if(EMChat.getInstance().isLoggedIn()){
			EMChatManager.getInstance().logout();
		}
		EMChatManager.getInstance().login(userInfo.getEasemob_account(),
										  userInfo.getEasemob_password(),
					new EMCallBack() {// 回调

						@Override
						public void onSuccess() {
							if (getCurrentActivity() == null) {
								return;
							}
							// The success callback is handed to the UI thread before it updates
							// the nickname and starts ChatActivity.
							getCurrentActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNickname());
									Log.i("main", "登陆聊天服务器成功！");
									Intent intent = new Intent(getCurrentActivity(), ChatActivity.class);
									intent.putExtra("expert", expert);
									// Only this login path passes the user's avatar URL to
									// ChatActivity; the already-logged-in path in goChat does not.
									String my_avator = userInfo.getAvatar_url();
									intent.putExtra("my_remote_avator", my_avator);
									intent.putExtra("chat_type", 1);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
						}
					});
	}
	
	//加入购物车
	private void setShoppingCart(int user_id){
		// Always adds a quantity of 1, with the attribute id and value currently selected. Either
		// may be null for products without attributes.
		ShoppingCarInfo info = new ShoppingCarInfo();
		info.setGoods_id(goods_id);
		info.setUser_id(user_id);
		info.setGoods_number(1);
		info.setGoods_attr_id(getSelected_attr_id());
		info.setGoods_attr(getSelected_attr_value());
		addToShoppingCar(info);
	}
	
	//直购
	private void setPurchaseInfo(){
		// First checks the locally known stock. Only when at least one unit is left does it ask
		// the server to confirm one unit.
		if(product.getGoods_number()>=1){
			checkProductStock();
		}else{
			Toast.makeText(getCurrentActivity(), "库存不足！无法购买！", Toast.LENGTH_SHORT).show();
		}
	}
	
	//跳到分享界面
	private void goShare(ShareMessage info){
		if (info != null) {
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("SHARE_MSG", info);
			startActivity(intent);
		}else{
			Toast.makeText(this, "没有可分享的内容", Toast.LENGTH_SHORT).show();
		}
	}
	
	//规格配置
	private void selectSpecification(int request_code){
		ProductSpecificationInfo info = new ProductSpecificationInfo();
		info.setGoods_thumb(product.getGoods_thumb());
		info.setProductAttrs(product.getProductAttrs());
		info.setBase_market_price(product.getMarket_price());
		info.setBase_shop_price(product.getShop_price());
		
		info.setShop_price(product.getShop_price());
		info.setMarket_price(product.getMarket_price());
		
		info.setSelected_attr_id(selected_attr_id);
		info.setSelected_attr_value(selected_attr_value);
		
		Intent intent = new Intent(getCurrentActivity(), GoodsAttributeConfigActivity.class);
		intent.putExtra("product_attrs", info);
		startActivityForResult(intent, request_code);
	}
	
	/**
	 * Returns null for a null product, which goShare turns into a "nothing to share" toast.
	 */
	private ShareMessage makeShare(ProductInfo product) {
		if (product == null) {
			return null;
		}
		ShareMessage info = new ShareMessage();;
		info.setDesc(product.getWx_desc());
		info.setLink(product.getWap_url());
		info.setTitle(product.getGoods_name());
		info.setImg_url(product.getGoods_thumb());
		return info;
	}
	
	//检查库存
	private void checkProductStock() {
		JSONObject obj = new JSONObject();
		try {
			// Asks the server whether one unit of this product can be ordered.
			obj.put("goods_id", product.getGoods_id());
			obj.put("goods_number", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httptask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if ((httpResult != null) && (httpResult.getJsonObject() != null)) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					if(success == 0){
						//跳转到订单确认界面
						if(product.is_lease()){
							Intent intent = new Intent(getCurrentActivity(), LeaseFillOrderActivity.class);
							intent.putExtra("direct_buy", 1);
							intent.putExtra("product", product);
							intent.putExtra("goods_attr", getSelected_attr_value());
							intent.putExtra("goods_attr_id", getSelected_attr_id());
							startActivityForResult(intent, fill_order_requestCode);
						}else{
							//先将组装为ShoppingCarInfo对象存放入数据库中
							ShoppingCarInfo info = new ShoppingCarInfo();
							info.setGoods_id(goods_id);
							info.setUser_id(getUser_id());
							info.setGoods_number(1);
							info.setGoods_attr_id(getSelected_attr_id());
							info.setGoods_attr(getSelected_attr_value());
							info.setGoods_name(product.getGoods_name());
							info.setGoods_detail(product.getGoods_desc());
							info.setGoods_thumb(product.getGoods_thumb());
							// Prices come from the fields, which hold the intent extras or the
							// last attribute selection, not the product object.
							info.setGoods_price(getShop_price());
							info.setMarket_price(getMarket_price());
							info.setIs_real(true);
							

							// The local cart table is emptied before the insert, so exactly this
							// one item is in it when FillOrderActivity opens with direct_buy 1.
							// Any cart rows stored locally are lost.
							CartInfoDBHelper.delAllCart(getCurrentActivity());
							CartInfoDBHelper.insertCart(info, getCurrentActivity());
							Intent intent = new Intent(getCurrentActivity(), FillOrderActivity.class);
							intent.putExtra("direct_buy", 1);
							startActivityForResult(intent, fill_order_requestCode);
						}
					}else{
						Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					// Only error code 101 produces a network toast; all other errors pass
					// silently.
					if(httpError.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/product/checkProductStock");
		httpSetting.setUrl("https://mall.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(obj.toString());
		httpSetting.setHttp_type(2);
		httptask.executes(httpSetting);
	}
	
	/**
	 * The endpoint follows the requested state: add when selectCollect is true, delete otherwise.
	 * isCollection and the view change only on server success, and no progress bar is shown for
	 * this request.
	 */
	private void collectionGoods(int goods_id, final boolean selectCollect){
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", getUser_id());
			obj.put("goods_id", goods_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httptask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if ((httpResult != null) && (httpResult.getJsonObject() != null)) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					jSONObjectProxy.getStringOrNull("data");
					if(success == 0){
						isCollection = selectCollect;
						setCollectionView(isCollection);
					}else{
						Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if(httpError.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {}

		};
		httptask.setShow_progressbar(false);
		
		HttpSetting httpSetting = new HttpSetting();
		if(selectCollect){//添加收藏
			httpSetting.setFunctionId("/user/addcollect/");
		}else{//取消收藏
			httpSetting.setFunctionId("/user/deleteCollect/");
		}
		httpSetting.setUrl("https://mall.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(obj.toString());
		httpSetting.setHttp_type(2);
		httptask.executes(httpSetting);
	}
	
	//检查是否有能力兑换
	private void checkUserPoint() {
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();

		IntegralExchangeInfo integralExchangeInfo = new IntegralExchangeInfo();
		// The request is sent with confirm set to false. On success, the server's message becomes
		// the dialog text and its "data" string is passed on as the reminder.
		integralExchangeInfo.setConfirm(false);
		// With no product loaded, the goods id, points, money and level fields keep their
		// defaults.
		if(product != null){
			integralExchangeInfo.setGoods_id(product.getGoods_id());
			integralExchangeInfo.setIntegral(product.getExchange_integral());
			integralExchangeInfo.setMoney(product.getExchange_money());
			integralExchangeInfo.setLevel_tag(level_tag);
		}
		integralExchangeInfo.setToken(getUser_token());
		integralExchangeInfo.setUser_name(getPhoneNumber());
		integralExchangeInfo.setUser_id(getUser_id());

		String json = gb.create().toJson(integralExchangeInfo);
		HttpTask httptask = new HttpTask(this) {

			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if ((httpResult != null) && (httpResult.getJsonObject() != null)) {
					JSONObjectProxy jSONObjectProxy = httpResult.getJsonObject();
					int success = jSONObjectProxy.getIntOrNull("success");
					String message = jSONObjectProxy.getStringOrNull("message");
					String data = jSONObjectProxy.getStringOrNull("data");
					if(success == 0){
						//询问是否确定兑换
						exchangeConfirmDialog(message, data);
					}else{
						Toast.makeText(ProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}
				return;
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null) {
					if(httpError.getErrorCode() == 101){
						Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onProgress(int progress, int max) {}

		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/order/integralExchangeOrder");
		httpSetting.setUrl("https://mall.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setJsonParams(json);
		httpSetting.setHttp_type(2);
		httptask.executes(httpSetting);
	}
	
	//兑换弹框询问
	private void exchangeConfirmDialog(String content_str, final String reminder) {
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		// show() is called before the window's content is replaced, so the dialog has already
		// built its own layout and the custom layout set next is the one displayed.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("积分兑换");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText(content_str);
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setText(R.string.ok);
		cancle.setText(R.string.cancel);
		//确定
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), IntegralOrderFillActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("level_tag", level_tag);
				intent.putExtra("reminder", reminder);
				startActivity(intent);
				
				// This screen finishes after starting the exchange order form, so going back from
				// that form does not return here.
				ProductDetailsActivity.this.finish();
				dlg.dismiss();
			}
		});
		//取消
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Clearing these flags lets the dialog window take focus and the input method, and the
		// soft keyboard is requested visible.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	public int getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	
	/**
	 * Shows the product layout when a product is set and the off-shelf layout when it is null.
	 */
	public void setProductView() {
		if (product == null) {
			product_layout.setVisibility(View.GONE);
			product_off_layout.setVisibility(View.VISIBLE);
		} else {
			product_layout.setVisibility(View.VISIBLE);
			product_off_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * These must equal the literal codes passed to selectSpecification (1 for add, 2 for buy),
	 * since onActivityResult uses them to route.
	 */
	private final int GOODS_ATTRIBUTE_ADD_CODE = 1;
	private final int GOODS_ATTRIBUTE_BUY_CODE = 2;
	
	public double getMarket_price() {
		return market_price;
	}

	public void setMarket_price(double market_price) {
		this.market_price = market_price;
	}

	public double getShop_price() {
		return shop_price;
	}

	public void setShop_price(double shop_price) {
		this.shop_price = shop_price;
	}
	
	private void setResultData(Intent data){
		
		// Copies the chosen attribute id, value and prices into the fields. setShoppingCart and
		// checkProductStock then use these fields, not the product's own prices.
		ProductSpecificationInfo info = (ProductSpecificationInfo)data.getParcelableExtra("product_attrs");
		if(info != null){
			selected_attr_id = info.getSelected_attr_id();
			selected_attr_value = info.getSelected_attr_value();
			
			market_price = info.getMarket_price();
			shop_price = info.getShop_price();
		}
		
		// Lets the basic-info page redraw with the product after a selection.
		if(mBasicFragment != null)
			mBasicFragment.setView(product);
	}
	
	private int getUnreadCustomerNum(){
		int unReadMsgCount = 0;
		ExpertInfo customerInfo = ExpertDBHelper.getCustomerService(getCurrentActivity());
		if(customerInfo == null){
			unReadMsgCount = 0; 
		}else if (EMChatManager.getInstance().isConnected() || EMChat.getInstance().isLoggedIn()) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(customerInfo.getEasemob_account());
			if(conversation != null)
				unReadMsgCount = conversation.getUnreadMsgCount();
		}
		return unReadMsgCount;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ignores auto-repeat events from a held key. With a product loaded it returns the same
		// result as the left button; otherwise default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && product != null) {
			Intent intent = new Intent();
			intent.putExtra("index", index);
			intent.putExtra("type_name", type_name);
			intent.putExtra("is_collection", isCollection);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled attribute selections and any non-OK result stop here, so no cart add or
		// purchase follows.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		// Routes by request code. fill_order_requestCode (11) has no branch, so order-form results
		// are only passed to the superclass.
		if(requestCode == GOODS_ATTRIBUTE_ADD_CODE){//加入购物车
			setResultData(data);
			setShoppingCart(getUser_id());
		}else if(requestCode == GOODS_ATTRIBUTE_BUY_CODE){//直购
			setResultData(data);
			setPurchaseInfo();
		}
	}
}
