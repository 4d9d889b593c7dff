/*
 * Builds a live-session screen from two requests to the same API base: one for the current rooms
 * and banner, one for a paged list of past rooms. onActivityCreated binds the views in initView
 * and then starts both loads. Pulling the outer scroll view reloads both from page 1, and the
 * inner list's load-more fetches the next page. The current-rooms response is split by
 * living_state into three shared lists: livingShow fills one header card from them, and
 * setLivingAndWillLivingView inflates a row for each other room. Tapping any room opens
 * WebViewActivity with that room's url as the "url" extra.
 */
package com.garlalin.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.ActivityHandlerInterface;
import com.garlalin.R;
import com.garlalin.activity.WebViewActivity;
import com.garlalin.adapter.KnowledgeLiveAndWillAdapter;
import com.garlalin.bean.KnowledgeLiveInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.DateUtil;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.tool.StringUtils;
import com.garlalin.view.PullToRefreshBase;
import com.garlalin.view.PullToRefreshScrollView;
import com.garlalin.view.xlistview.MyXListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeLiveFragment extends Fragment implements MyXListView.IXListViewListener {

	/**
	 * Inflated once and kept across view recreations, so the views found in initView always come
	 * from the same tree.
	 */
	private View parent_view;
	private LinearLayout live_and_willlive_list;
	private MyXListView pass_live_list;
	private KnowledgeLiveAndWillAdapter knowledgeLiveListAdapter;
	private PullToRefreshScrollView ptr_sc;
	/**
	 * One-based page of the past-room list. It is reset to 1 on every full reload, raised by
	 * onLoadMore, and lowered again when a page fails.
	 */
	private int cur_page = 1;
	
	private TextView live_title,
					 live_doctor_name,
					 live_doctor_hospital,
					 live_doctor_level,
					 live_type,
					 enter_into_live;
	private ImageView live_image;
	
	/**
	 * Rooms from the current-rooms response whose living_state is "living". Only the first one is
	 * shown in the header card.
	 */
	private List<KnowledgeLiveInfo> knowledgeLiveInfoLivings = new ArrayList<KnowledgeLiveInfo>();
	/**
	 * Rooms whose living_state is "will_begin". The first one fills the header card only when no
	 * room is live.
	 */
	private List<KnowledgeLiveInfo> knowledgeWillLivings = new ArrayList<KnowledgeLiveInfo>();
	/**
	 * Every other room from the current-rooms response, each drawn as its own row under the
	 * prediction heading.
	 */
	private List<KnowledgeLiveInfo> knowledgePrediction = new ArrayList<KnowledgeLiveInfo>();
	private KnowledgeLiveInfo knowledgeLiveInfoLiving = new KnowledgeLiveInfo();
	private KnowledgeLiveInfo knowledgeWillLiving = new KnowledgeLiveInfo();
	/**
	 * Banner image taken from the current-rooms response. Whichever room fills the header card
	 * uses it, because there is no per-room image there.
	 */
	private String banner_url;
	private LinearLayout living_video;
	private TextView living_line,
					 prediction_line,
					 prediction;
	/**
	 * Rows asked for per page. A page with at least this many rows turns load-more on.
	 */
	private int page_size = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls return the cached tree instead of inflating a new one.
		if(null == parent_view){
			parent_view = inflater.inflate(R.layout.fragment_knowledge_video, container, false);
		}
		return parent_view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be bound before the loads start, because both response handlers write
		// straight into these fields.
		initView(parent_view);
		// Starts the past-room list over from its first page, so the first response replaces the
		// adapter data instead of appending to it.
		cur_page = 1;
		loadLivingListData(true);
		loadPassLiveListData(true);
	}
	private void initView(View parent_view) {
		
		live_and_willlive_list = (LinearLayout) parent_view.findViewById(R.id.live_and_willlive_list);
		live_title = (TextView) parent_view.findViewById(R.id.live_title);
		live_doctor_name = (TextView) parent_view.findViewById(R.id.live_doctor_name);
		live_doctor_hospital = (TextView) parent_view.findViewById(R.id.live_doctor_hospital);
		live_doctor_level = (TextView) parent_view.findViewById(R.id.live_doctor_level);
		live_type = (TextView) parent_view.findViewById(R.id.live_type);
		enter_into_live = (TextView) parent_view.findViewById(R.id.enter_into_live);
		live_image = (ImageView) parent_view.findViewById(R.id.live_image);
		prediction = (TextView) parent_view.findViewById(R.id.prediction);
		living_video = (LinearLayout) parent_view.findViewById(R.id.living_video);
		living_line = (TextView) parent_view.findViewById(R.id.living_line);
		prediction_line = (TextView) parent_view.findViewById(R.id.prediction_line);
		
		pass_live_list = (MyXListView) parent_view.findViewById(R.id.pass_live_list);
		pass_live_list.setPullRefreshEnable(false);
		pass_live_list.setPullLoadEnable(false);
		pass_live_list.setXListViewListener(this);
		// The adapter is created only once, so data already loaded survives when initView runs
		// again.
		if (knowledgeLiveListAdapter==null) {
			knowledgeLiveListAdapter = new KnowledgeLiveAndWillAdapter(getActivity());
		}
		pass_live_list.setAdapter(knowledgeLiveListAdapter);
		pass_live_list.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),WebViewActivity.class);
				// The click position is lowered by one before indexing the adapter, so list
				// position 1 opens adapter item 0.
				intent.putExtra("url", knowledgeLiveListAdapter.getItem(position -1).getUrl());
				startActivity(intent);
			}
		});
		pass_live_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE keeps the list from scrolling on its own, so drags go to
				// the enclosing scroll view. Every other action returns false and reaches the list
				// as usual, which keeps item clicks working.
				switch(event.getAction()) { 
	                case MotionEvent.ACTION_MOVE:
	                    return true;
				}
				return false;
			}
		});
		ptr_sc = (PullToRefreshScrollView) parent_view
				.findViewById(R.id.ptr_sc);
		// Only pulling down from the top triggers a refresh; there is no pull-up from the bottom.
		ptr_sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_sc.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
		ptr_sc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull reloads both sections without the progress bar. It resets the page first
				// so the past-room response replaces the list.
				cur_page = 1;
				loadLivingListData(false);
				loadPassLiveListData(false);
			}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onEnd() {
				ptr_sc.onRefreshComplete();
			}
		});
	}

	
	/**
	 * Pull refresh on the list is turned off in initView, and refreshing goes through the scroll
	 * view's listener instead, so this callback is left empty.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request so the URL asks for the next page. Both failure
		// paths lower it again; for example, a failed page 2 returns cur_page to 1, and the next
		// load-more asks for page 2 again.
		cur_page++;
		loadPassLiveListData(false);
	}

	private void loadPassLiveListData(boolean show_progressbar) {
		// The host activity must implement ActivityHandlerInterface; otherwise this cast throws
		// before any request is made.
		HttpTask task = new HttpTask((ActivityHandlerInterface) getActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int process, int total) {
			}

			@Override
			public void onError(HttpError error) {
				pass_live_list.stopRefresh();
				pass_live_list.stopLoadMore();
				// The toast appears only for error code 101, and only while the fragment is still
				// attached, because a detached fragment has no context to show it in.
				if (null != error
						&& error.getErrorCode() == 101
						&& isAdded() && getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
				// The page is never lowered below 1, so a failed first load leaves cur_page at 1.
				if (cur_page > 1)
					cur_page--;
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				pass_live_list.stopRefresh();
				pass_live_list.stopLoadMore();
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					// A success value of 0 means the request succeeded. Any other value shows the
					// server's message and undoes the page step.
					if (0 == success) {
						JSONArrayPoxy data = json
								.getJSONArrayOrNull("data");
						if (null != data) {
							Gson gson = new Gson();
							List<KnowledgeLiveInfo> new_datas = gson
									.fromJson(
											data.toString(),
											new TypeToken<List<KnowledgeLiveInfo>>() {
											}.getType());

							// An empty or missing result clears the adapter only on page 1. On
							// later pages the list and the load-more setting stay as they were.
							if (null == new_datas || new_datas.size() <= 0) {
								if (cur_page == 1) {
									knowledgeLiveListAdapter.setData(new_datas);
								}
							} else {
								// A full page suggests more rows may follow. For example, 10 rows
								// turn load-more on, and 4 rows turn it off, so the user cannot
								// ask past the end.
								if(new_datas.size() >= page_size){
									pass_live_list.setPullLoadEnable(true);
								}else{
									pass_live_list.setPullLoadEnable(false);
								}
								// Page 1 replaces the adapter contents and later pages append, so
								// a pull-refresh never keeps stale rows.
								if (cur_page == 1) {
									knowledgeLiveListAdapter.setData(new_datas);
								} else {
									knowledgeLiveListAdapter.addData(new_datas);
								}
							}
						}
					} else {
						if (cur_page > 1)
							cur_page--;
						if(isAdded() && getActivity() != null){
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// The scroll view's refresh indicator is closed on every outcome, including a null
				// result or a missing data array.
				ptr_sc.onRefreshComplete();
			}
		};
		HttpSetting setting = new HttpSetting();
		// The page and size go into the path as query parameters; for example, page 2 gives
		// "live_rooms?page=2&limit=10".
		setting.setFunctionId("live_rooms?page="+cur_page+"&limit="+page_size);
		setting.setUrl("https://work.health-app.example/api/v4/");
		setting.setHttp_type(1);
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.setShow_progressbar(show_progressbar);
		task.execute(setting);
	}

	private void loadLivingListData(boolean show_progressbar) {
		HttpTask task = new HttpTask((ActivityHandlerInterface) getActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int process, int total) {
			}

			@Override
			public void onError(HttpError error) {
				// This error path does not touch the past-room list or cur_page, because this
				// request has nothing to do with paging.
				if (null != error
						&& error.getErrorCode() == 101) {
					if(isAdded() && getActivity() != null){
						Toast.makeText(getActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				}
				ptr_sc.onRefreshComplete();
			}

			@Override
			public void onEnd(HttpResult result) {
				if (null != result && null != result.getJsonObject()) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (0 == success) {
						JSONObjectProxy data = json
								.getJSONObjectOrNull("data");
						if (null != data) {
							// The banner is stored before the rooms are parsed, so
							// showLivingAndWillLiving can read it when the header card is drawn
							// below.
							banner_url = data.getStringOrNull("banner_url");
							
							JSONArrayPoxy data_rooms = data
									.getJSONArrayOrNull("rooms");
							if (null != data_rooms) {
								Gson gson = new Gson();
								List<KnowledgeLiveInfo> new_datas = gson
										.fromJson(
												data_rooms.toString(),
												new TypeToken<List<KnowledgeLiveInfo>>() {
												}.getType());
								// All three lists are emptied before sorting, so a refresh
								// rebuilds them instead of adding to them.
								knowledgeLiveInfoLivings.clear();
								knowledgeWillLivings.clear();
								knowledgePrediction.clear();
								// Each room falls into exactly one list. Any living_state other
								// than "living" or "will_begin" counts as a prediction.
								for(KnowledgeLiveInfo k:new_datas){
									if(k.getLiving_state().equals("living")){
										knowledgeLiveInfoLivings.add(k);
									}else if(k.getLiving_state().equals("will_begin")){
										knowledgeWillLivings.add(k);
									}else{
										knowledgePrediction.add(k);
									}
								}

								if(isAdded() && getActivity() != null){
									livingShow();
								}
								// With no prediction rooms, the heading, its divider and the row
								// container are all hidden together. Otherwise all three are shown
								// and the rows are rebuilt.
								if(knowledgePrediction == null || knowledgePrediction.size() <= 0){
									prediction.setVisibility(View.GONE);
									live_and_willlive_list.setVisibility(View.GONE);
									prediction_line.setVisibility(View.GONE);
								}else{
									prediction.setVisibility(View.VISIBLE);
									prediction_line.setVisibility(View.VISIBLE);
									live_and_willlive_list.setVisibility(View.VISIBLE);
									if(isAdded() && getActivity() != null){
										setLivingAndWillLivingView();
									}
								}
							}
						}
					} else {
						if(isAdded() && getActivity() != null){
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				ptr_sc.onRefreshComplete();
			}
		};
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("live_rooms/current");
		setting.setUrl("https://work.health-app.example/api/v4/");
		setting.setHttp_type(1);
		setting.setType(ConstHttpProp.TYPE_JSON);
		task.setShow_progressbar(show_progressbar);
		task.execute(setting);
	}

	/**
	 * Both header views are made visible up front and hidden again only when neither a live room
	 * nor an upcoming room exists.
	 */
	private void livingShow() {
		living_video.setVisibility(View.VISIBLE);
		living_line.setVisibility(View.VISIBLE);
		// The second half of this condition already requires a non-empty live list, so the check
		// comes down to whether any room is live.
		if( ( (knowledgeLiveInfoLivings != null && knowledgeLiveInfoLivings.size() > 0)
			  || (knowledgeLiveInfoLivings != null && knowledgeLiveInfoLivings.size() > 0 
				  && knowledgeWillLivings != null && knowledgeWillLivings.size() > 0) ) ){
			knowledgeLiveInfoLiving = knowledgeLiveInfoLivings.get(0);
			showLivingAndWillLiving(knowledgeLiveInfoLiving,"[正在直播]");
		}else{
			if(knowledgeWillLivings != null && knowledgeWillLivings.size() > 0){
				knowledgeWillLiving = knowledgeWillLivings.get(0);
				showLivingAndWillLiving(knowledgeWillLiving,"[即将开始]");
			}else{
				living_video.setVisibility(View.GONE);
				living_line.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the header card from one room. The living_state argument is the visible prefix placed
	 * before the title.
	 */
	private void showLivingAndWillLiving(final KnowledgeLiveInfo knowledgeLiveInfo,String living_state) {
		if(!StringUtils.isEmpty(knowledgeLiveInfo.getTitle())){
			String title = living_state + knowledgeLiveInfo.getTitle();
			SpannableString msp = new SpannableString(title);
			// Only the prefix is colored red. For example, the six-character prefix "[正在直播]" gives
			// a span from 0 to 6, and the title text after it keeps the default color.
			msp.setSpan(new ForegroundColorSpan(Color.argb(255, 239, 49, 61)), 0, living_state.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			live_title.setText(msp);
		}else{
			// An empty title clears the text completely, prefix included.
			live_title.setText("");
		}
		if(knowledgeLiveInfo.getDoctor() != null){
			live_doctor_name.setText(knowledgeLiveInfo.getDoctor().getName());//医生姓名
			live_doctor_hospital.setText(knowledgeLiveInfo.getDoctor().getHospital());//医院
			live_doctor_level.setText(knowledgeLiveInfo.getDoctor().getLevel());
		}else{
			live_doctor_name.setText("");
			live_doctor_hospital.setText("");
			live_doctor_level.setText("");
		}
		// Any type other than "video" is shown as a voice session with the voice icon.
		if(knowledgeLiveInfo.getType().equals("video")){
			live_type.setText("视频直播");
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.live_video);
			// setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
			// to its minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			live_type.setCompoundDrawables(drawable, null, null, null);
		}else{
			live_type.setText("语音直播");
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.live_voice);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			live_type.setCompoundDrawables(drawable, null, null, null);
		}
		// The listener is replaced on every call, so tapping opens whichever room was shown most
		// recently.
		enter_into_live.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterLivingRoom(knowledgeLiveInfo);
			}
		});
		// A null banner shows the placeholder image directly; otherwise Glide shows the
		// placeholder until the banner has loaded.
		if(banner_url != null){
			Glide.with(getActivity())
			.load(banner_url)
			.placeholder(R.drawable.live_no_image)
			.into(live_image);
		}else{
			live_image.setImageResource(R.drawable.live_no_image);
		}
		live_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterLivingRoom(knowledgeLiveInfo);
			}
		});
	}
	
	//进入直播间
	private void enterLivingRoom(KnowledgeLiveInfo knowledgeLiveInfo) {
		// Every room tap, whether in the header card or in a prediction row, comes through here
		// and passes the room's url to the web view screen.
		Intent i = new Intent(getActivity(),WebViewActivity.class);
		i.putExtra("url", knowledgeLiveInfo.getUrl());
		startActivity(i);
	}

	//预直播
	private void setLivingAndWillLivingView() {
		// Old rows are removed first so that reloading does not stack duplicate rows under the
		// heading.
		live_and_willlive_list.removeAllViews();
		for(final KnowledgeLiveInfo k:knowledgePrediction){
			// Each row is inflated with no parent and is laid out when addView attaches it to the
			// container below.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.knowledge_live_list, null);
			TextView live_title = (TextView) view.findViewById(R.id.live_title);
			TextView live_type = (TextView) view.findViewById(R.id.live_type);
			TextView live_time_day = (TextView) view.findViewById(R.id.live_time_day);
			TextView live_time_hour = (TextView) view.findViewById(R.id.live_time_hour);
			ImageView doctor_head = (ImageView) view.findViewById(R.id.doctor_head);
			TextView live_doctor_name = (TextView) view.findViewById(R.id.live_doctor_name);
			TextView doctor_hospital = (TextView) view.findViewById(R.id.doctor_hospital);
			TextView live_play_count = (TextView) view.findViewById(R.id.live_play_count);
			TextView live_doctor_level = (TextView) view.findViewById(R.id.live_doctor_level);
			
			live_title.setText(k.getTitle());//标题
			live_play_count.setText("已经播放:"+k.getVisited_count()+"次");//直播播放记录
			
			String start_time_day = DateUtil.getYearMonthDay(k.getStart_time());
			String start_time_week = DateUtil.getWeek(k.getStart_time());
			// The date line is the start day followed by its weekday in parentheses, and the time
			// line joins the start and end times with a hyphen.
			String live_time_day_week = start_time_day+"("+start_time_week+")";
			live_time_day.setText(live_time_day_week);
			
			String start_time_hour = DateUtil.getMonthDayHourMinute(k.getStart_time());
			String end_tiem_hour = DateUtil.getMonthDayHourMinute(k.getEnd_time());
			String live_time_hours = start_time_hour+"-"+end_tiem_hour;
			live_time_hour.setText(live_time_hours);
			
			if(k.getType().equals("video")){
				live_type.setText("视频直播");
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.live_video);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				live_type.setCompoundDrawables(drawable, null, null, null);
			}else{
				live_type.setText("语音直播");
				Drawable drawable = getActivity().getResources().getDrawable(R.drawable.live_voice);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				live_type.setCompoundDrawables(drawable, null, null, null);
			}
			
			// The avatar URL is stored as the image view's tag and read back before loading. A
			// null avatar falls through to the default photo.
			doctor_head.setTag(R.id.key_tag_knowledge_live, k.getAvatar());
			String url_image = (String) doctor_head
					.getTag(R.id.key_tag_knowledge_live);
			if (null != k
					.getAvatar()
					&& k.getAvatar().equals(url_image)) {
				Glide.with(getActivity())
				.load(k.getAvatar())
				.placeholder(R.drawable.default_user_photo)
				.into(doctor_head);
			} else {
				doctor_head.setImageResource(R.drawable.default_user_photo);
			}
			if(k.getDoctor() != null){
				live_doctor_name.setText(k.getDoctor().getName());//医生姓名
				doctor_hospital.setText(k.getDoctor().getHospital());//医院
				live_doctor_level.setText(k.getDoctor().getLevel());
			}else{
				live_doctor_name.setText("");//医生姓名
				doctor_hospital.setText("");//医院
				live_doctor_level.setText("");
			}
			// The click listener captures this row's room, so each row opens its own url.
			live_and_willlive_list.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterLivingRoom(k);
				}
			});
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		//清空子FragmentManager
		try {
			// The support Fragment's private child-manager field is set to null through reflection
			// after detaching. If the field is not there, the lookup fails and the error is
			// rethrown unchecked from onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);//释放
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
