/*
 * Shows the user's shopping cart from the server and keeps a running total of the checked items.
 * The user can delete checked items, change an item's quantity or go on to order entry. While
 * update_flag is true, onResume reloads the cart through initShoppingCar; a quantity result clears
 * the flag so that reload is skipped, and updateShoppingCar sets it again on success. Each server
 * call builds an HttpTask whose onEnd treats success 0 as success. It then updates the adapter,
 * calls calculateOrderAmount to refresh the total, and adjusts the cart count and empty view.
 */
package com.garlalin.activity.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.ShoppingCarListAdapter;
import com.garlalin.bean.ShoppingCarInfo;
import com.garlalin.bean.ShoppingCarList;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.database.CartInfoDBHelper;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCarActivity extends BaseActivity {
	/**
	 * Request code whose result onActivityResult reads as a new quantity for one item.
	 */
	public static final int goods_num_requestCode =11;
	public static final int fill_order_requestCode =12;
	private ListView shopping_car_list;
	private ImageView empty;
	private ShoppingCarListAdapter adapter;
	private Button to_settlement;
	private LinearLayout extra_info_layout;
	private TextView goods_amount;
	/**
	 * Sum of price times quantity over the checked items, recomputed from scratch by
	 * calculateOrderAmount.
	 */
	private double goods_amount_money;
	/**
	 * When true, onResume reloads the cart from the server; when false, that reload is skipped.
	 */
	private boolean update_flag;
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#setCurrentContentView()
	 */
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.shopping_car_layout);
	}

	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		update_flag=true;
		setTitleText(R.string.shopping_car);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleBtnRight(R.string.delete, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteConfirmDialog();
				
			}
		});
		// The delete button stays hidden until the cart loads with at least one item.
		setTitleBtnRightVisibility(View.GONE);
		goods_amount_money=0.00;
		initView();
	}
	
	private void initView(){
		goods_amount=(TextView) findViewById(R.id.goods_amount);
		extra_info_layout=(LinearLayout) findViewById(R.id.extra_info_layout);
		setAmountLayout();
		shopping_car_list=(ListView) findViewById(R.id.shopping_car_list);
		adapter = new ShoppingCarListAdapter(this);
		shopping_car_list.setAdapter(adapter);
		empty=(ImageView) findViewById(R.id.empty);
		to_settlement=(Button) findViewById(R.id.to_settlement);
		to_settlement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(update_flag){
			initShoppingCar();
		}
	}

	private void setAmountLayout() {
		// The total row is hidden when the amount is zero, which includes the case where nothing
		// is checked.
		if (goods_amount_money > 0) {
			extra_info_layout.setVisibility(View.VISIBLE);
		} else {
			extra_info_layout.setVisibility(View.GONE);
		}
		// The "0.00" pattern always gives two decimals, so 5 is shown as ￥5.00.
		DecimalFormat df = new DecimalFormat("0.00");
		goods_amount.setText("￥" + df.format(goods_amount_money));
	}
	
	private void initShoppingCar(){
		HttpTask task=new HttpTask(this) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int current) {
				
			}
			
			@Override
			public void onError(HttpError err) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if(result==null||result.getJsonObject()==null){
					return;
				}
				JSONObjectProxy json = result.getJsonObject();
				int success=json.getIntOrNull("success");
				// A success value of 0 means the request worked; any other value leaves the list
				// and total as they were.
				if(success==0){
					JSONArrayPoxy data=json.getJSONArrayOrNull("data");
					if(data!=null&&data.length()>0){
						setEmptyView(false);
						Gson gson = new Gson();
						List<ShoppingCarInfo> infos=gson.fromJson(data.toString(), new TypeToken<List<ShoppingCarInfo>>() {}.getType());
						if(infos!=null&&infos.size()>0){
							setShoppingCarNum(infos.size());
							for (ShoppingCarInfo shoppingCarInfo : infos) {
								// Every loaded item starts checked, so the first total covers the
								// whole cart.
								shoppingCarInfo.setGoods_check(true);
							}
							adapter.setData(infos);
							setTitleBtnRightVisibility(View.VISIBLE);
							calculateOrderAmount();
						}else{
							adapter.removeAll();
							setTitleBtnRightVisibility(View.GONE);
							setShoppingCarNum(0);
							calculateOrderAmount();
						}
					}else{
						adapter.removeAll();
						setTitleBtnRightVisibility(View.GONE);
						setShoppingCarNum(0);
						calculateOrderAmount();
						setEmptyView(true);
					}
				}
			}
		};
		HttpSetting setting=new HttpSetting();
		setting.setFunctionId("/shoppingCar/getShoppingCarByUser/" + getUser_id());
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	private void deleteShoppingCar(){
		List<ShoppingCarInfo>data = adapter.getData();
		if(data==null||data.size()<=0){
			return;
		}
		// Only checked items are sent for deletion, and with none checked no request is made.
		List<ShoppingCarInfo>delete_data = new ArrayList<ShoppingCarInfo>();
		for (ShoppingCarInfo shoppingCarInfo : data) {
			if(shoppingCarInfo.isGoods_check()){
				delete_data.add(shoppingCarInfo);
			}
		}
		if(delete_data==null||delete_data.size()<=0){
			return;
		}
		// Captured before the request so the callback can lower the cart count by the number of
		// items actually sent.
		final int delete_car_num=delete_data.size();
		ShoppingCarList cars = new ShoppingCarList();
		cars.setCars(delete_data);
		GsonBuilder gb = new GsonBuilder();
		gb.disableHtmlEscaping();
		String json=gb.create().toJson(cars);

		HttpTask task=new HttpTask(this) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int current) {
				
			}
			
			@Override
			public void onError(HttpError err) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if(result==null||result.getJsonObject()==null){
					return;
				}
				JSONObjectProxy json = result.getJsonObject();
				int success=json.getIntOrNull("success");
				if(success==0){
					adapter.removeSelectItem();
					calculateOrderAmount();
					// Example: a count of 5 with 2 items deleted gives 3. A result of 0 or below
					// is clamped to 0 and the empty image is shown.
					int num=getShoppingCarNum()-delete_car_num;
					if(num<=0){
						num=0;
						setEmptyView(true);
					}else{
						setEmptyView(false);
					}
					setShoppingCarNum(num);
				}
			}
		};
		HttpSetting setting=new HttpSetting();
		setting.setFunctionId("/shoppingCar/deleteShoppingCar/");
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(json);
		setting.setHttp_type(2);
		task.executes(setting);
		
	}
	
	private void onSubmit() {
		// The local cart table is replaced by every adapter item, checked or not, before the order
		// screen opens.
		CartInfoDBHelper.delAllCart(this);
		CartInfoDBHelper.insertAllCart(adapter.getData(), this);
		Intent intent = new Intent(this,FillOrderActivity.class);
		startActivityForResult(intent, fill_order_requestCode);
	}

	
	/**
	 * Example: a checked item at 12.5 with quantity 3 and an unchecked item at 8 give 37.5, which
	 * is shown as ￥37.50.
	 */
	public void calculateOrderAmount() {
		List<ShoppingCarInfo> all_goos = adapter.getData();
		goods_amount_money = 0.00;
		if(all_goos!=null&&all_goos.size()>0){
			for (ShoppingCarInfo shoppingCarInfo : all_goos) {
				if(shoppingCarInfo.isGoods_check()){
					goods_amount_money+=(shoppingCarInfo.getGoods_price()*shoppingCarInfo.getGoods_number());
				}
			}
		}
		setAmountLayout();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extras read here match the goods_id, goods_num and goods_attr_id that
		// ShoppingCarSelectNumActivity returns; a goods_id of 0 or less is ignored.
		if(resultCode==RESULT_OK&&requestCode==goods_num_requestCode){
			int goods_id=data.getIntExtra("goods_id", 0);
			int goods_num=data.getIntExtra("goods_num", 1);
			String goods_attr_id = data.getStringExtra("goods_attr_id");
			if(goods_id>0){
				// onActivityResult runs before onResume, so clearing the flag here stops the
				// resume from reloading the cart before the update request answers.
				update_flag=false;
				final ShoppingCarInfo info = adapter.getShoppingCarInfo(goods_id,goods_attr_id);
				// The item is looked up by goods_id and goods_attr_id, and its quantity is set to
				// the picked number before it is serialised as the request body.
				info.setGoods_number(goods_num);
				updateShoppingCar(info,goods_attr_id);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void updateShoppingCar(final ShoppingCarInfo info, final String goods_attr_id){
		Gson gson = new Gson();
		String jsonobject = gson.toJson(info);
		HttpTask task=new HttpTask(this) {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress(int count, int current) {
				
			}
			
			@Override
			public void onError(HttpError err) {
				
			}
			
			@Override
			public void onEnd(HttpResult result) {
				if(result==null||result.getJsonObject()==null){
					return;
				}
				JSONObjectProxy json = result.getJsonObject();
				int success=json.getIntOrNull("success");
				String message=json.getStringOrNull("message");
				// On success the adapter row matching the id and attribute gets the new quantity
				// and the total is recomputed. On failure the flag stays false, so resumes skip
				// reloading until an update succeeds, and the server's message is shown.
				if(success==0){
					update_flag=true;
					adapter.updateGoodsNum(info.getGoods_id(), info.getGoods_attr_id(), info.getGoods_number());
					calculateOrderAmount();
				}else{
					update_flag=false;
					Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpSetting setting=new HttpSetting();
		setting.setFunctionId("/shoppingCar/updateShoppingCar/");
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setJsonParams(jsonobject);
		setting.setHttp_type(2);
		task.executes(setting);
	}
	
	
	private void setEmptyView(boolean flag){
		if(flag){
			empty.setVisibility(View.VISIBLE);
			shopping_car_list.setVisibility(View.GONE);
		}else{
			empty.setVisibility(View.GONE);
			shopping_car_list.setVisibility(View.VISIBLE);
		}
	}
	
	private void deleteConfirmDialog(){
		final AlertDialog dlg=new AlertDialog.Builder(getCurrentActivity()).create();
		// The dialog is shown first so its window exists; setContentView then replaces the default
		// dialog content with the custom layout.
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title=(TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content=(TextView) window.findViewById(R.id.content);
		content.setText("确认删除?");
		Button ok=(Button) window.findViewById(R.id.ok);
		Button cancle=(Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming starts the delete request and closes the dialog without waiting for
				// the reply.
				deleteShoppingCar();
				dlg.dismiss();
				
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dlg.dismiss();
				
			}
		});
		// Clearing these two flags lets the dialog window take focus and work with the input
		// method, and the soft keyboard is then requested visible.
		window.clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
