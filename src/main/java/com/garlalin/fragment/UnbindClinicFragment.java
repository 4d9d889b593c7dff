/*
 * Lists clinics page by page in an XListView, optionally filtered by an area the user picks in
 * AreaActivity. The list starts with one item of type 0, then loadClinicList requests page
 * currentPage of page_size entries and appends the results; the load-more gesture repeats the
 * request for the next page. Loaded items are kept in clinics, so a rebuilt view shows them again
 * without a new request. Picking an area resets the page to 1, replaces the list with the single
 * type-0 item and reloads.
 */
package com.garlalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.AreaActivity;
import com.garlalin.adapter.ClinicGridViewAdapter;
import com.garlalin.bean.AreaInfo;
import com.garlalin.bean.ClinicInfo;
import com.garlalin.bean.ClinicMultiContentInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class UnbindClinicFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private TextView gps;
	/**
	 * Request code for AreaActivity, matched in onActivityResult.
	 */
	private final int area_requestCode = 11;
	private XListView clinic_list;
	private ClinicGridViewAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and is incremented only after a successful response.
	 */
	private int currentPage;
	private AreaInfo area;
	private final int page_size = 12;
	/**
	 * Adapter contents after the last successful append; these outlive the view so initView can
	 * restore them.
	 */
	private List<ClinicMultiContentInfo> clinics;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.my_clinic_layout, container, false);
		setCurrentActivity((FrameActivity) getActivity());
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		setPageTitle(R.string.my_doctor);
		initView(view);
	}

	private void initView(View view) {
		gps = (TextView) view.findViewById(R.id.gps);
		if (area != null) {
			gps.setText(area.getName());
		}
		gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),
						AreaActivity.class);
				startActivityForResult(intent, area_requestCode);
			}
		});
		clinic_list = (XListView) view.findViewById(R.id.clinic_list);
		adapter = new ClinicGridViewAdapter(getCurrentActivity());
		clinic_list.setAdapter(adapter);
		clinic_list.setPullRefreshEnable(false);
		clinic_list.setPullLoadEnable(false);
		clinic_list.setXListViewListener(this);
		// The field defaults to 0, so this runs on the first build only.
		if (currentPage <= 0) {
			currentPage = 1;
		}
		if (clinics != null&&clinics.size()>0) {
			adapter.setData(clinics);
			// For cached data, load-more is enabled only if the last item's is_complete is true
			// and there are at least 4 items. For example, 12 items with a complete last item
			// enables it, while 3 items disables it.
			if (clinics.get(clinics.size() - 1).is_complete() == false) {
				clinic_list.setPullLoadEnable(false);
			}else if(clinics.size() <4){
				clinic_list.setPullLoadEnable(false);
			} else {
				clinic_list.setPullLoadEnable(true);
			}
		}else {
			ClinicMultiContentInfo clinicMultiContentInfo = new ClinicMultiContentInfo();
			clinicMultiContentInfo.setType(0);
			adapter.addData(clinicMultiContentInfo);
			loadClinicList(true);
		}
	}

	private void loadClinicList(boolean show) {
		final HttpTask httpTask = new HttpTask(getCurrentActivity()) {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onError(HttpError error) {
				// Resets the load-more footer on error; currentPage is unchanged, so the next
				// gesture retries the same page.
				clinic_list.stopLoadMore();
			}

			@Override
			public void onEnd(HttpResult httpResult) {
				clinic_list.stopLoadMore();
				if (httpResult != null && httpResult.getJsonObject() != null) {
					JSONObjectProxy jSONObject = httpResult.getJsonObject();
					int success = jSONObject.getIntOrNull("success");
					String message = jSONObject.getStringOrNull("message");
					if (success == 0) {
						// The page advances only on success, so a failed page is asked for again.
						currentPage++;
						JSONArrayPoxy list = jSONObject.getJSONArrayOrNull("data");
						if (list != null) {
							Gson gson = new Gson();
							 List<ClinicInfo> clinic_list = gson.fromJson(list.toString(), new TypeToken<List<ClinicInfo>>(){}.getType());
							// A full page of 12 enables load-more. For example, 12 results enable
							// it, while 7 results mark the last page and disable it.
							if (clinic_list != null && clinic_list.size() >= page_size) {
								UnbindClinicFragment.this.clinic_list.setPullLoadEnable(true);
							}else {
								UnbindClinicFragment.this.clinic_list.setPullLoadEnable(false);
							}
							if (clinic_list != null&&clinic_list.size()>0) {
								// The converted items are appended after the existing ones,
								// including the leading type-0 item.
								List<ClinicMultiContentInfo> data = ClinicMultiContentInfo.tolist(clinic_list);
								adapter.addData(data);
								clinics = adapter.getData();
							}
						}else {
							UnbindClinicFragment.this.clinic_list.setPullLoadEnable(false);
						}
					}else if (success == 2038 || success == 2039) {
						getCurrentActivity().loadPatientPackageInfo();
					}else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}else {
					UnbindClinicFragment.this.clinic_list.setPullLoadEnable(false);
				}
			}
		};
		httpTask.setShow_progressbar(show);
		HttpSetting httpSetting = new HttpSetting();
		// The area filter is added only once an area has been chosen. For example, page 2 with
		// area id 5 requests "/clinic/list?page=2&limit=12&area_id=5".
		String areaid = "";
		if(area!=null){
			areaid="&area_id="+area.getId();
		}
		httpSetting.setFunctionId("/clinic/list?page="+currentPage+"&limit="+page_size
				+areaid);
		httpSetting.setUrl("https://portal.clinic-service.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadClinicList(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == area_requestCode) {
			area = data.getParcelableExtra("area");
			gps.setText(area.getName());
			currentPage = 1;
			ClinicMultiContentInfo clinicMultiContentInfo = new ClinicMultiContentInfo();
			clinicMultiContentInfo.setType(0);
			// Replaces all adapter items with a single type-0 item before the first page for the
			// new area is loaded.
			adapter.setData(clinicMultiContentInfo);
			loadClinicList(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
