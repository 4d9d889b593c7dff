/*
 * Shows a list of products handed in through the launching intent and opens a product's details
 * when a row is tapped. init sets up the title bar and back button, then initView binds the
 * adapter, the row click handler and the incoming data. The back button and a successful comment
 * result both close this screen with RESULT_OK, so the caller gets the same result code on either
 * path.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.AddCommentActivity;
import com.garlalin.activity.ProductDetailsActivity;
import com.garlalin.adapter.ProductListAdapter;
import com.garlalin.bean.ProductListInfo;

import java.util.List;

public class ProductListActivity extends BaseActivity {
	public static final int PRODUCT_COMMENT_REQUEST = 113;
	public static final int PRODUCT_LIST_REQUEST = 117;
	private ProductListAdapter adapter;
	private ListView product_list;
	
	
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#setCurrentContentView()
	 */
	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.product_list_layout);
	}
	/* (non-Javadoc)
	 * @see com.garlalin.BaseActivity#init(android.os.Bundle)
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText(R.string.goods_list);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving by the back button reports RESULT_OK, not a cancel, to whoever started
				// this screen.
				setResult(RESULT_OK);
				finish();
				
			}
		});
		initView();
	}
	
	private void initView() {
		product_list=(ListView) findViewById(R.id.product_list);
		adapter=new ProductListAdapter(this);
		product_list.setAdapter(adapter);
		product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the adapter's rows directly, and only the goods_id
				// extra is passed on to the details screen.
				ProductListInfo info=adapter.getItem(position);
				Intent canel_intent = new Intent(getCurrentActivity(),ProductDetailsActivity.class);
				canel_intent.putExtra("goods_id", info.getGoods_id());
				startActivity(canel_intent);				
			}
		});
		// The list arrives as a parcelable ArrayList under "data"; when it is missing or empty the
		// adapter is left with no rows.
		List<ProductListInfo> infos=getIntent().getParcelableArrayListExtra("data");
		if(infos!=null&&infos.size()>0){
			adapter.addData(infos);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result carrying AddCommentActivity's request code closes this screen too,
		// passing RESULT_OK up to its own caller.
		if(resultCode == RESULT_OK&&requestCode==AddCommentActivity.ADD_COMMENT_REQUEST){
			setResult(RESULT_OK);
			finish();
		}
	}
}
