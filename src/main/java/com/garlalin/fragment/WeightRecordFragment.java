/*
 * Lists every stored weight record of the current patient in a pull-to-refresh list, and opens a
 * record's detail screen when it is tapped. A load reads all records for the patient id from
 * preferences and hands them to the adapter. Refresh, load-more, and a successful return from a
 * screen started with request code 3 or 7 all repeat that load. The loaded list is kept in a
 * field, so a rebuilt view reuses it instead of querying again.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlalin.R;
import com.garlalin.activity.WeightInfoActivity;
import com.garlalin.activity.WeightRecordActivity;
import com.garlalin.adapter.WeightRecordAdapter;
import com.garlalin.bean.WeightInfo;
import com.garlalin.database.WeightInfoDB;
import com.garlalin.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 体重测量记录页面
 */
public class WeightRecordFragment extends WeightBaseFragment implements
		XListView.IXListViewListener {

	public static final int UPDATE_SIGN = 1;
	/**
	 * This is the size threshold for turning pull-to-load on when a view is rebuilt over an
	 * already loaded list.
	 */
	public static final int page_size = 10; // 分页的数量
	private int currentPage; // 当前页
	private WeightRecordAdapter adapter; // 体重测量记录adapter
	private XListView weight_record_list; // 体重测量记录列表
	private RelativeLayout no_weight_record_layout; // 没有体重测量记录的容器
	private TextView no_weight_data_tips; // 体重数据没有数据提示语
	private List<WeightInfo> list; // 体重数据集合
	private int clickPosition; //点击的体重数据位置
	private int monitor_id; // 监测类型的id

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.weight_records_layout, container,
				false);
		setCurrentActivity((WeightRecordActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		monitor_id = getCurrentActivity().getIntent().getIntExtra("monitor_id",
				0);
		initView(view);
	}

	private void initView(View view) {
		no_weight_record_layout = (RelativeLayout) view
				.findViewById(R.id.no_weight_record_layout);
		no_weight_data_tips = (TextView) view
				.findViewById(R.id.no_weight_data_tips);
		weight_record_list = (XListView) view
				.findViewById(R.id.weight_record_list);
		// The adapter is kept across view rebuilds, so the items it already holds reappear without
		// a new query.
		if (adapter == null) {
			adapter = new WeightRecordAdapter(getCurrentActivity());
		}
		weight_record_list.setPullRefreshEnable(true);
		// Load-more starts off. The load below, or the cached list size, decides whether it is
		// turned on.
		weight_record_list.setPullLoadEnable(false);
		weight_record_list.setXListViewListener(this);
		weight_record_list.setAdapter(adapter);
		weight_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickPosition = position;
				Intent intent = new Intent(getCurrentActivity(),
						WeightInfoActivity.class);
				Bundle bundle = new Bundle();
				// The list position runs one ahead of the adapter index, so position 1 opens the
				// first record.
				WeightInfo weightInfo = adapter.getItem(position - 1);
				bundle.putParcelable("WEIGHT_INFO", weightInfo);
				bundle.putBoolean("DETAIL_PAGE", true);
				intent.putExtras(bundle);
				// Request code 7 makes onActivityResult reload when the detail screen returns
				// RESULT_OK.
				startActivityForResult(intent, 7);
			}
		});
		// A missing or empty list counts as not loaded and triggers a query. Otherwise load-more
		// is enabled only if the cached list holds 10 or more records.
		if (list == null || list.size() <= 0) {
			currentPage = 1;
			loadWeightRecordList(true);
		} else {
			if (list.size() < page_size) {
				weight_record_list.setPullLoadEnable(false);
			} else {
				weight_record_list.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * 加载体重测量列表
	 */
	private void loadWeightRecordList(boolean show) {
		// Ends any running refresh or load-more animation and stamps the header with the current
		// time before reading data.
		weight_record_list.stopLoadMore();
		weight_record_list.stopRefresh();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm:ss");
		String date = sDateFormat.format(new Date());
		weight_record_list.setRefreshTime(date);

		list = WeightInfoDB.queryAll(getCurrentActivity(),
				getStringFromPreference("patient_id"));
		// size() is never negative, so any non-null result turns load-more off. Only a null result
		// turns it on.
		if (list != null && list.size() >= 0) {
			weight_record_list.setPullLoadEnable(false);
		} else {
			weight_record_list.setPullLoadEnable(true);
		}
		
		adapter.setItemData(list);
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		loadWeightRecordList(false);
	}

	@Override
	public void onLoadMore() {
		// The page counter advances, but the load still reads the full record list for the
		// patient.
		currentPage++;
		loadWeightRecordList(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list after a screen opened with code 3 or 7 finishes with RESULT_OK, such as
		// the detail screen opened on tap.
		super.onActivityResult(requestCode, resultCode, data);
		 if (resultCode == Activity.RESULT_OK) {
	            if (requestCode == 3 || requestCode == 7) {
	                loadWeightRecordList(true);
	            }
	        }
	}
}
