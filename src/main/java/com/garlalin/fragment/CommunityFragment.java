/*
 * Community tab with two panes switched by a RadioGroup: a paged feed of posts with
 * pull-to-refresh and load-more, and a list of essence entries that opens an article screen by
 * name. init wires both lists, builds the publish popup, shows the selected pane and loads feed
 * page 1. Publishing sends tourists to login and shows the others a bottom popup whose text,
 * camera and album choices all lead to DynamicPublishActivity. Camera photo paths are first added
 * to the shared Bimp.tempSelectBitmap list. currentPage is shared by onRefresh, onLoadMore and the
 * loadDynamicData callbacks, which roll it back on failure, and an OK result from publishing or
 * the detail screen reloads the feed from page 1.
 */
package com.garlalin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.FrameActivity;
import com.garlalin.R;
import com.garlalin.activity.DynamicDetailActivity;
import com.garlalin.activity.DynamicPublishActivity;
import com.garlalin.activity.LoginActivity;
import com.garlalin.activity.community.EssenceArticalActivity;
import com.garlalin.activity.datalogic.DirectAccessManagerImpl;
import com.garlalin.activity.tool.AlbumActivity;
import com.garlalin.adapter.CommunityDynamicAdapter;
import com.garlalin.adapter.EssentialArticleAdapter;
import com.garlalin.bean.CommunityArticle;
import com.garlalin.bean.EssentialEntryInfo;
import com.garlalin.bean.ImageItem;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.Bimp;
import com.garlalin.tool.FileUtils;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.io.File;
import java.util.List;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class CommunityFragment extends BaseFragment implements XListView.IXListViewListener{
	private View parentView;
	private RadioGroup community_radiogroup;
	private FrameLayout dynamic_layout;
	private LinearLayout essence_layout;
	/**
	 * 记录当前选择的是哪个pv的页面
	 */
	private int currentragmentId = R.id.dynamic_btn;
	private XListView listView_dynamic;
	// Holds only the most recently fetched page; the adapter keeps the accumulated rows.
	private List<CommunityArticle> infos;
	private CommunityDynamicAdapter adapter;
	private EssentialArticleAdapter essenceAdapter;
	private ListView essentialListView;
	private int currentPage = 1;
	private int pageSize = 10;
	// Request code for the publish screen; an OK result refreshes the feed from page 1.
	public final static int PUBLISH_DYNAMIC = 7;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private ImageView publish_dynamic;
	private Uri photoUri;
	// TAKE_PICTURE, CHOOSE_PICTURE and DYNAMIC_DETAIL are request codes, each matched in
	// onActivityResult.
	private final static int TAKE_PICTURE = 9;
	private String picPath;
	private static final int CHOOSE_PICTURE = 11;
	private static final int DYNAMIC_DETAIL = 15;

	@Override
	protected View setCurrentContentView(LayoutInflater inflater,
			ViewGroup container) {
		parentView = inflater.inflate(R.layout.commuity_layout, container, false);
		setCurrentActivity((FrameActivity)getActivity());
		return parentView;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		community_radiogroup = (RadioGroup)view.findViewById(R.id.community_radiogroup);
		dynamic_layout = (FrameLayout)view.findViewById(R.id.dynamic_layout);
		essence_layout = (LinearLayout)view.findViewById(R.id.essence_layout);
		community_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any unknown id falls back to the feed pane.
				switch(checkedId){
				case R.id.dynamic_btn:
					currentragmentId = R.id.dynamic_btn;
					break;
				case R.id.essence_btn:
					currentragmentId = R.id.essence_btn;
					break;
				default:
					currentragmentId = R.id.dynamic_btn;
					break;
				}
				displayView(currentragmentId);
			}
		});
		
		listView_dynamic = (XListView)view.findViewById(R.id.listview_dynamic);
		// Load-more stays off until a full page arrives in onEnd.
		listView_dynamic.setPullLoadEnable(false);
		listView_dynamic.setPullRefreshEnable(true);
		listView_dynamic.setXListViewListener(this);
		publish_dynamic = (ImageView)view.findViewById(R.id.publish_dynamic);
		
		//发动态的按钮响应
		publish_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tourists never see the popup; for others, pop and ll_popup must already exist,
				// which initPop ensures before init returns.
				if(DirectAccessManagerImpl.getInstance().isTourists(getCurrentActivity())){
					//如果是游客,跳转到登录注册页面
					Intent intent = new Intent(getCurrentActivity(),LoginActivity.class);
					startActivity(intent);
				}else{
					ll_popup.startAnimation(AnimationUtils.loadAnimation(getCurrentActivity(), R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		adapter = new CommunityDynamicAdapter(getCurrentActivity());
		listView_dynamic.setAdapter(adapter);
		listView_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//因为上面有个空白头，所以这里减1才是真正的postion
				CommunityArticle info = adapter.getPositionItem(position-1);
				Intent intent = new Intent(getCurrentActivity(),DynamicDetailActivity.class);
				intent.putExtra("COMMUNITY_ARTICLE",info);
				// An OK result from the detail screen reloads the feed from page 1.
				startActivityForResult(intent, DYNAMIC_DETAIL);
			}
		});

		essentialListView = (ListView)view.findViewById(R.id.essentialArticle);
		essenceAdapter = new EssentialArticleAdapter(getCurrentActivity());
		essentialListView.setAdapter(essenceAdapter);
		essentialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The essence list is a plain ListView with no header row, so position is used
				// as-is.
				EssentialEntryInfo info = essenceAdapter.getItem(position);
				String name = info.getName();
				Intent intent = new Intent(getCurrentActivity(),EssenceArticalActivity.class);
				intent.putExtra("name",name);
				startActivity(intent);
			}
		});
		initPop();
		// check() does not fire the listener when the id is already checked, so displayView is
		// called directly to make sure pane visibility is always set.
		community_radiogroup.check(currentragmentId);
		displayView(currentragmentId);
		// Only the feed loads here; the essence pane loads lazily in displayView.
		loadDynamicData(true);//首次获取社区医讯数据
	}
	

	private void initPop() {
		// 初始化PopWindow
		pop = new PopupWindow(getCurrentActivity());
		View view = getCurrentActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background is needed for setOutsideTouchable to dismiss the popup on older
		// platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		LinearLayout popupwindows_publish_ly = (LinearLayout) view.findViewById(R.id.popupwindows_publish_ly);
		// Forces the text-publish row to be visible in this popup.
		popupwindows_publish_ly.setVisibility(View.VISIBLE);

		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_publish_text);

		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),DynamicPublishActivity.class);
				startActivityForResult(intent,PUBLISH_DYNAMIC);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Tapping the popup's root area dismisses it; every button also dismisses it and clears
		// the entrance animation started on ll_popup.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// takePhoto runs before the dismiss; if external storage is not mounted it only
				// shows a toast.
				takePhoto();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(),AlbumActivity.class);
				startActivityForResult(intent, CHOOSE_PICTURE);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}
	/**
	 * 加载社区动态数据
	 * @param show_progressbar  是否显示加载进度条
	 */
	private void loadDynamicData(boolean show_progressbar) {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onEnd(HttpResult result) {
				// Both spinners stop on every response, even failed ones.
				listView_dynamic.stopLoadMore();
				listView_dynamic.stopRefresh();
				if(result!=null && result.getJsonObject()!=null)
				{
					JSONObjectProxy json=result.getJsonObject();
					int success=json.getIntOrNull("success");
					String message=json.getStringOrNull("message");
					if(success==0)
					{
						JSONArrayPoxy array=json.getJSONArrayOrNull("data");
						if(array!=null)
						{
							Gson gson=new Gson();
							// Replaced wholesale by each response.
							infos=gson.fromJson(array.toString(),new TypeToken<List<CommunityArticle>>(){}.getType());
							if(infos!=null && infos.size() >0 ){
								//把得到的infos数据放入到adapter中
								if(currentPage==1){
									adapter.setData(infos);
								}else{
									adapter.addData(infos);
								}
								//判断是否需要下拉加载
								//返回的数据不少于pageSize时才允许上拉加载
								if(infos.size()>=pageSize)
									listView_dynamic.setPullLoadEnable(true);
								else
									listView_dynamic.setPullLoadEnable(false);
							}
							else{
								listView_dynamic.setPullLoadEnable(false);
							}
						}else{
							// A missing data array turns paging off and shows a toast.
							listView_dynamic.setPullLoadEnable(false);
							Toast.makeText(getCurrentActivity(), "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						// A non-zero success undoes the increment from onLoadMore so the same page
						// is asked for again.
						if(currentPage>1)
							currentPage--;
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onError(HttpError error) {
				// Rolls back the page increment; page 1 never drops below 1.
				listView_dynamic.stopLoadMore();
				if(currentPage>1)
					currentPage--;
				// Only error code 101 shows a toast.
				if(error!=null && error.getErrorCode()==101){
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onProgress(int count, int progress) {
			}
		};
		// The first load passes true; refresh and load-more pass false.
		httpTask.setShow_progressbar(show_progressbar);
		HttpSetting httpSetting = new HttpSetting();
		// Only the page number is sent, so pageSize is just the local threshold compared with the
		// returned count, e.g. "tweets/?page=2".
		httpSetting.setFunctionId("tweets/?page="+currentPage);
		httpSetting.setUrl("https://api.health.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}
	/**
	 * 加载精华-----数据
	 */
	private void loadEssenceData() {
		HttpTask httpTask = new HttpTask(getCurrentActivity()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd(HttpResult result) {
				// The essence list is not paged: each successful response replaces it whole, and a
				// non-zero success shows the server message.
				if (result != null && result.getJsonObject() != null) {
					JSONObjectProxy json = result.getJsonObject();
					int success = json.getIntOrNull("success");
					String message = json.getStringOrNull("message");
					if (success == 0) {
						JSONArrayPoxy array = json.getJSONArrayOrNull("data");
						if (array != null) {
							Gson gson = new Gson();
							List<EssentialEntryInfo> essence_list = gson.fromJson(array.toString(),
									new TypeToken<List<EssentialEntryInfo>>() {}.getType());
							//把得到的数据放入到adapter中
							essenceAdapter.setData(essence_list);
						}
					} else {
						Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onError(HttpError error) {
				if(error!=null && error.getErrorCode()==101){
					Toast.makeText(getCurrentActivity(), "网络连接错误，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onProgress(int count, int progress) {
			}
		};
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("tweets/scream/tags");
		httpSetting.setUrl("https://api.health.example/api/v4/");
		httpSetting.setType(ConstHttpProp.TYPE_JSON);
		httpTask.executes(httpSetting);
	}

	@Override
	public void onRefresh() {
		currentPage=1;
		loadDynamicData(false);
	}
	@Override
	public void onLoadMore() {
		currentPage++;
		loadDynamicData(false);
	}

	/* 调用系统相机处理图片 */
	@SuppressLint("SdCardPath")
	private void takePhoto() {
		// The camera writes its output to external storage, so capture is offered only when
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// picPath is kept in a field because the camera writes to photoUri through
			// EXTRA_OUTPUT, and the TAKE_PICTURE result adds this path rather than reading the
			// returned intent.
			picPath = FileUtils.getFileName("/garlalin/camera");
			photoUri = Uri.fromFile(new File(picPath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(getCurrentActivity(), "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void displayView(int switch_pv){
		switch(switch_pv){
		case R.id.dynamic_btn:
			//展示动态界面，隐藏掉精华与经点
			dynamic_layout.setVisibility(View.VISIBLE);
			essence_layout.setVisibility(View.GONE);
			break;
		case R.id.essence_btn:
			//隐藏掉动态界面，展示精华
			dynamic_layout.setVisibility(View.GONE);
			essence_layout.setVisibility(View.VISIBLE);
			// Essence entries are fetched only while the adapter is empty, so switching panes back
			// and forth does not fetch them again.
			if(essenceAdapter.getCount()<=0)
				loadEssenceData();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, then any non-OK result is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK){
			return;
		}
		switch(requestCode){
		//社区发帖:自动刷新本页，可以查看到刚刚发的帖子
		case PUBLISH_DYNAMIC:
			onRefresh();
			break;
		//选择照片
		case CHOOSE_PICTURE:
			// The album result carries nothing used here; the publish screen opens next, and its
			// own OK result refreshes the feed.
			Intent intent = new Intent(getCurrentActivity(),DynamicPublishActivity.class);
			startActivityForResult(intent, PUBLISH_DYNAMIC);
			break;
		case TAKE_PICTURE:
			// The shared selection is capped at 9 items: with 9 already chosen the new photo is
			// dropped, but the publish screen still opens.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == Activity.RESULT_OK) {
				ImageItem takePhoto = new ImageItem();
				takePhoto.setImagePath(picPath);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			Intent intent1 = new Intent(getCurrentActivity(),DynamicPublishActivity.class);
			startActivityForResult(intent1, PUBLISH_DYNAMIC);
			break;
		case DYNAMIC_DETAIL:
			onRefresh();
			break;
		}
	}
}
