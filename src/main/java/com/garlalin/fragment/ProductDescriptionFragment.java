/*
 * Shows a product's HTML description in a scrollable TextView. It takes the product cached on the
 * hosting ProductDetailsActivity if one exists. Otherwise it fetches the product by goods id,
 * stores it on the activity and asks the activity to refresh, then renders it. The description is
 * shown from the top.
 */
package com.garlalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlalin.R;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.bean.ProductInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.GlideImageGetter;
import com.garlalin.tool.JSONObjectProxy;

import java.lang.reflect.Field;

public class ProductDescriptionFragment extends Fragment {
	
	private ProductDetailsActivity currentActivity;

	private TextView goods_description;
	private ScrollView scrollview;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken in onCreate, before onCreateView needs it; the host must be a
		// ProductDetailsActivity or the cast fails.
		setCurrentActivity((ProductDetailsActivity) getActivity());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_description_fragment, container,
				false);
		initView(view);
		loadData();
		return view;
	}
	
	private void initView(View view){
		goods_description =(TextView) view.findViewById(R.id.goods_description);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview_description);
	}

	
	/**
	 * Skips the network when the activity already holds the product; otherwise it fetches with the
	 * progress bar shown.
	 */
	public void loadData(){
		ProductInfo productInfo = getCurrentActivity().getProduct();
		if(productInfo!=null){
			setView(productInfo);
		}else{
			loadProduct(true);
		}
		
	}
	
	private void loadProduct(final boolean flag) {
		HttpTask productTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnd(HttpResult result) {
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy jsonObj = result.getJsonObject();
					int retCode;
					retCode = jsonObj.getIntOrNull("success");
					String message = jsonObj.getStringOrNull("message");
					// On success, the parsed product is stored on the activity and the activity
					// refreshes its own views before this fragment renders; a null parse result
					// changes nothing.
					if (retCode == 0) {
						JSONObjectProxy array = jsonObj.getJSONObjectOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							ProductInfo producInfo = gson.fromJson(array.toString(),
									ProductInfo.class);
							if (producInfo != null) {
								getCurrentActivity().setProduct(producInfo);
								getCurrentActivity().resetViewByProduct();
								setView(producInfo);
							}
						}
					} else {
						// A failure code shows the server message and lets the activity update its
						// product view; transport errors in onError are ignored.
						Toast.makeText(getCurrentActivity(),
								message, Toast.LENGTH_SHORT).show();
						getCurrentActivity().setProductView();
					}
				} 
			}

			@Override
			public void onError(HttpError error) {

			}

			@Override
			public void onProgress(int position, int maxLength) {

			}
		};
		productTask.setShow_progressbar(flag);
		HttpSetting setting = new HttpSetting();
		// The goods id goes in the path and the user id in the query string; unlike the comment
		// requests, no JSON body is set.
		setting.setFunctionId("/product/getProductById/"+getCurrentActivity().getGoods_id()+"?user_id="+getCurrentActivity().getUser_id());
		setting.setUrl("https://shop.example");
		setting.setType(ConstHttpProp.TYPE_JSON);
		setting.setHttp_type(2);
		productTask.executes(setting);
	}
	

	/**
	 * Html.fromHtml renders the description, and GlideImageGetter supplies the inline images for
	 * goods_description. The scroll view then takes focus and scrolls to 0,0 so the text shows
	 * from its beginning.
	 */
	protected void setView(ProductInfo product) {
		GlideImageGetter goods_description_getter = new GlideImageGetter(getCurrentActivity(),
				goods_description);
		goods_description.setText(
				Html.fromHtml(product.getGoods_desc(),
						goods_description_getter, null));
		scrollview.setFocusable(true);
		scrollview.setFocusableInTouchMode(true);
		scrollview.requestFocus();
		scrollview.scrollTo(0, 0);
	}

	@Override
	public void onDetach() {
	    super.onDetach();

	    // reset the support library's private child fragment manager
	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        // Same as above: a missing or inaccessible field turns the detach into an unchecked
	        // exception.
	        throw new RuntimeException(e);
	    }
	}


	public ProductDetailsActivity getCurrentActivity() {
		return currentActivity;
	}


	public void setCurrentActivity(ProductDetailsActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
}
