/*
 * Lists the signed-in user's delivery addresses from the server and turns what the user does into
 * a result for the caller. loadAddressList fills AddressAdapter, which owns the rows and switches
 * the empty view. Adds and edits happen in AddressDetailActivity and come back through
 * onActivityResult, which reloads the list. A delete goes from showDeleteDialog to deleteAddress
 * to adapter.remove and records the id in deleted_address_id, which onBackPressed reads later. A
 * tap on a row ends the screen with that address, so leaving by back is the path that reports
 * deletions.
 */
package com.garlalin.activity.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.AddressInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表：点一条以 "info" 交回所选地址；新增、编辑在 AddressDetailActivity；长按删除。
 * 删除过地址时返回键以 "address_id"（删掉的地址）交回，调用方据此清掉已删的地址。
 */
public class AddressListActivity extends BaseActivity {

	/**
	 * Request codes for AddressDetailActivity. onActivityResult reloads the list only for these
	 * two, and only EDIT_ADDRESS can change the result handed back to the caller.
	 */
	private static final int ADD_ADDRESS = 1;
	private static final int EDIT_ADDRESS = 2;

	private ListView address_list;
	private TextView no_address;
	private AddressAdapter adapter;
	/** 本次删除的地址 id，0 为没有删除；删除了调用方所持的地址（传入的 address_id）时即为它 */
	private int deleted_address_id;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.address_list_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitleText("收货地址");
		// The title-bar back button calls onBackPressed, so a deletion is reported the same way as
		// with the system back key.
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setTitleBtnRight(R.string.add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressListActivity.this, AddressDetailActivity.class);
				intent.putExtra("type", AddressDetailActivity.ADD_TYPE);
				startActivityForResult(intent, ADD_ADDRESS);
			}
		});
		no_address = (TextView) findViewById(R.id.no_address);
		address_list = (ListView) findViewById(R.id.address_list);
		adapter = new AddressAdapter();
		address_list.setAdapter(adapter);
		// A tap is the picking path: it returns the tapped AddressInfo as "info" with RESULT_OK
		// and closes the screen.
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("info", adapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Returning true consumes the long press, so the item click that would otherwise follow
		// does not also pick the address being deleted.
		address_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(adapter.getItem(position));
				return true;
			}
		});
		loadAddressList();
	}

	@Override
	public void onBackPressed() {
		// With no deletion, no result is set here. The caller then gets whatever an earlier edit
		// set, or RESULT_CANCELED by default.
		if (deleted_address_id > 0) {
			Intent intent = new Intent();
			intent.putExtra("address_id", deleted_address_id);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results are ignored. After an add or edit the list is fetched
		// again from the server rather than patched locally.
		if (resultCode == RESULT_OK && (requestCode == ADD_ADDRESS || requestCode == EDIT_ADDRESS)) {
			loadAddressList();
			// 修改了调用方所持的地址时，返回时带回修改后的地址
			AddressInfo saved = data.getParcelableExtra("info");
			// The saved address becomes the result only when its id equals the "address_id" extra
			// this screen was opened with. For example, if the screen was opened with 7, editing 7
			// sets the result and editing 3 does not. An absent extra reads as 0.
			if (requestCode == EDIT_ADDRESS && saved != null && saved.getAddress_id() == getIntent().getIntExtra("address_id", 0)) {
				setResult(RESULT_OK, new Intent().putExtra("info", saved));
			}
		}
	}

	/**
	 * Fetches the user's addresses, with the user id placed in the function path. Success is a
	 * "success" field of 0, and the "data" array is parsed by Gson into AddressInfo objects. A
	 * missing array leaves list null, which setData turns into an empty list and the "no address"
	 * view. Any other success value toasts the server's message.
	 */
	private void loadAddressList() {
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy json = httpResult.getJsonObject();
				Integer success = json.getIntOrNull("success");
				if (success != null && success == 0) {
					List<AddressInfo> list = null;
					JSONArrayPoxy array = json.getJSONArrayOrNull("data");
					if (array != null) {
						list = new Gson().fromJson(array.toString(), new TypeToken<List<AddressInfo>>() {
						}.getType());
					}
					adapter.setData(list);
				} else {
					Toast.makeText(getCurrentActivity(), json.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError httpError) {
				// Only error code 101 produces a toast. A null HttpError or any other code is
				// passed over without a message.
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/user/getAddressList/" + getUser_id());
		httpSetting.setUrl("https://shop.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpTask.executes(httpSetting);
	}

	private void showDeleteDialog(final AddressInfo info) {
		// The custom layout is set on the window after show(), because the dialog builds its own
		// content when it is first shown and would replace a layout set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(getCurrentActivity()).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_layout);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("删除确认");
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否删除该收货地址？");
		Button ok = (Button) window.findViewById(R.id.ok);
		Button cancle = (Button) window.findViewById(R.id.cancle);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAddress(info);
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

	/**
	 * Sends user_id and address_id as a JSON body. On success the row is removed from the adapter
	 * without a reload; on failure the server's message is toasted and the list is left as it was.
	 */
	private void deleteAddress(final AddressInfo info) {
		JSONObjectProxy json = new JSONObjectProxy();
		try {
			json.put("user_id", getUser_id());
			json.put("address_id", info.getAddress_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpTask httpTask = new HttpTask(this) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				if (httpResult == null || httpResult.getJsonObject() == null) {
					return;
				}
				JSONObjectProxy result = httpResult.getJsonObject();
				Integer success = result.getIntOrNull("success");
				if (success != null && success == 0) {
					// The first deletion is always remembered; a later one replaces it only when
					// it removes the caller's address. For example, when opened with address_id 7,
					// deleting 3 then 5 keeps 3, and deleting 7 afterwards records 7.
					if (deleted_address_id == 0 || info.getAddress_id() == getIntent().getIntExtra("address_id", 0)) {
						deleted_address_id = info.getAddress_id();
					}
					adapter.remove(info);
				} else {
					Toast.makeText(getCurrentActivity(), result.getStringOrNull("message"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError httpError) {
				if (httpError != null && httpError.getErrorCode() == 101) {
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("/user/deleteAddress/");
		httpSetting.setUrl("https://shop.example");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpSetting.setHttp_type(2);
		httpSetting.setJsonParams(json.toString());
		httpTask.executes(httpSetting);
	}

	/**
	 * Keeps its own copy of the rows. setData and remove are its only mutators and both end in
	 * refresh, so the "no address" view follows every change.
	 */
	private class AddressAdapter extends BaseAdapter {

		private List<AddressInfo> data = new ArrayList<AddressInfo>();

		void setData(List<AddressInfo> list) {
			data.clear();
			if (list != null) {
				data.addAll(list);
			}
			refresh();
		}

		void remove(AddressInfo info) {
			// Uses List.remove(Object), which drops the first element equal to info; if no element
			// is equal, nothing changes.
			data.remove(info);
			refresh();
		}

		private void refresh() {
			no_address.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public AddressInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it is not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated layout. Every field and the edit listener are set
			// again below, so nothing from the row's previous position remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.address_item_layout,
						parent, false);
			}
			final AddressInfo info = data.get(position);
			((TextView) convertView.findViewById(R.id.consignee)).setText(info.getConsignee());
			((TextView) convertView.findViewById(R.id.mobile)).setText(info.getMobile());
			// Joins the non-null parts with spaces. For example, province "Guangdong", city
			// "Shenzhen", district null and address "No. 1 Road" give "Guangdong Shenzhen No. 1
			// Road". A null address part leaves a trailing space.
			StringBuilder address = new StringBuilder();
			if (info.getProvince_name() != null) {
				address.append(info.getProvince_name()).append(' ');
			}
			if (info.getCity_name() != null) {
				address.append(info.getCity_name()).append(' ');
			}
			if (info.getDistrict_name() != null) {
				address.append(info.getDistrict_name()).append(' ');
			}
			if (info.getAddress() != null) {
				address.append(info.getAddress());
			}
			((TextView) convertView.findViewById(R.id.detail_address)).setText(address.toString());
			// Opens the detail screen in edit mode with this row's AddressInfo; its result comes
			// back under EDIT_ADDRESS.
			convertView.findViewById(R.id.edit_address).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressListActivity.this, AddressDetailActivity.class);
					intent.putExtra("type", AddressDetailActivity.EDIT_TYPE);
					intent.putExtra("address_info", info);
					startActivityForResult(intent, EDIT_ADDRESS);
				}
			});
			return convertView;
		}
	}
}
