/*
 * Shows a doctor's comments in four tabs (good, medium, bad, all), each with its own XListView,
 * CommentAdapter, page counter and loaded flag. Selecting a radio button calls change, which shows
 * one list and, the first time that tab is shown, calls initData to request page 0. loadComment
 * posts the shared QueryListInfo as JSON with the tab's status code. update_list then replaces or
 * appends rows, depending on whether that tab's counter is 0. A count request goes out with each
 * first-page load until one succeeds, and its reply rewrites the good, medium and bad button
 * labels.
 */
package com.garlalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.adapter.CommentAdapter;
import com.garlalin.bean.CommentInfo;
import com.garlalin.bean.CommentStatistics;
import com.garlalin.bean.QueryListInfo;
import com.garlalin.config.ConstHttpProp;
import com.garlalin.http.HttpError;
import com.garlalin.http.HttpResult;
import com.garlalin.http.HttpSetting;
import com.garlalin.http.HttpTask;
import com.garlalin.tool.JSONArrayPoxy;
import com.garlalin.tool.JSONObjectProxy;
import com.garlalin.view.xlistview.XListView;

import java.util.List;

public class DoctorCommentActivity extends BaseActivity{

	/**
	 * Read from the "doctor_id" intent extra (0 when absent) and sent as the query value in both
	 * the list and the count request.
	 */
	private int doctor_id;
	
	private TextView no_comment;
	private LinearLayout comment_level_layout;
	private RadioGroup radiogroup_comment;
	private RadioButton radio_good;//好评
	private RadioButton radio_medium;//中评
	private RadioButton radio_bad;//差评
	private RadioButton radio_all;//所有评论
	private XListView comment_list_good;
	private XListView comment_list_medium;
	private XListView comment_list_bad;
	private XListView comment_list_all;
	private CommentAdapter comment_adapter_good;
	private CommentAdapter comment_adapter_medium;
	private CommentAdapter comment_adapter_bad;
	private CommentAdapter comment_adapter_all;
	
	/**
	 * Rows per request, and also the threshold in update_list: a reply shorter than this turns
	 * load-more off for that list.
	 */
	private final int page_size=10;
	//记录当前的页数
	private int  current_page_good=0;//决定加载comment_list_good的页数
	/**
	 * Each counter is raised before a load-more request and lowered again in onError, so it holds
	 * the last page requested and not undone; the start offset is counter × page_size, e.g.
	 * counter 2 gives start 20.
	 */
	private int  current_page_medium=0;//决定加载comment_list_medium的页数
	private int  current_page_bad=0;//决定加载comment_list_bad的页数
	private int current_page_all=0;//决定加载comment_list_all的页数
	
	/**
	 * One instance is shared by all four tabs: initData replaces it, each load-more rewrites its
	 * start, and loadComment rewrites its status, so its fields always reflect the latest request
	 * of any tab.
	 */
	private QueryListInfo info;//主要是获取评论的参数
	
	/**
	 * Each flag turns true once change has issued that tab's first load, so switching back only
	 * toggles visibility and keeps the rows already loaded.
	 */
	private boolean good_comment_flag=false;
	private boolean medium_comment_flag=false;
	private boolean bad_comment_flag=false;
	private boolean all_comment_flag=false;
	/**
	 * Holds one of the four type constants below and is updated by change on every tab switch.
	 */
	private int current_type=GOOD_COMMENT;//区别评论类型的，有好评，中评，差评。默认是好评
	
	//Activity界面的相关控件
	private View title_layout;//包含标题栏控件的view
	
	/**
	 * Local type keys used by change, initData, loadComment and update_list; loadComment maps them
	 * to the separate status values sent to the server.
	 */
	public static final int GOOD_COMMENT = 1;// 好评
	public static final int MEDIUM_COMMENT = 2;// 中评
	public static final int BAD_COMMENT = 3;// 差评
	public static final int ALL_COMMENT = 4;// 所有评论
	
	/**
	 * Becomes true only after a count reply carrying a data object; until then every initData call
	 * issues another count request.
	 */
	private boolean init_comment_num=false;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.product_comment_fragment);
		title_layout = this.findViewById(R.id.title);
		title_layout.setVisibility(View.VISIBLE);
		// Clearing the flags here means every tab shown afterwards loads its first page again.
		init_comment_num=false;
		//各个请求的标志
		good_comment_flag=false;
		medium_comment_flag=false;
		bad_comment_flag=false;
		all_comment_flag=false;

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// A missing extra gives 0, which is still sent as the query value.
		doctor_id = getIntent().getIntExtra("doctor_id", 0);
		setTitleText(R.string.comment);
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initView();
	}
	
	private void initView(){
		no_comment = (TextView) this.findViewById(R.id.no_comment);
		comment_level_layout=(LinearLayout) this.findViewById(R.id.comment_level_layout);
		
		radiogroup_comment = (RadioGroup) this.findViewById(R.id.radiogroup_comment);
		// This check happens before the listener is attached, so it triggers no change call; the
		// first load comes from change(current_type) at the end of initView.
		radiogroup_comment.check(R.id.radio_good);
		radio_good = (RadioButton) this.findViewById(R.id.radio_good);
		radio_medium = (RadioButton) this.findViewById(R.id.radio_medium);
		radio_bad = (RadioButton) this.findViewById(R.id.radio_bad);
		radio_all=(RadioButton) this.findViewById(R.id.radio_all);
		radiogroup_comment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each button maps to one type constant; any other id is ignored.
						switch (checkedId) {
						case R.id.radio_all:
							change(ALL_COMMENT);
							break;
						case R.id.radio_good:
							change(GOOD_COMMENT);
							break;
						case R.id.radio_medium:
							change(MEDIUM_COMMENT);
							break;
						case R.id.radio_bad:
							change(BAD_COMMENT);
							break;
						default:
							break;
						}
					}
				});

		comment_list_good = (XListView) this.findViewById(R.id.comment_list_good);
		// Pull-to-refresh stays off for all four lists; load-more starts off and is turned on only
		// by update_list when a full page arrives.
		comment_list_good.setPullRefreshEnable(false);
		comment_list_good.setPullLoadEnable(false);
		
		comment_list_medium = (XListView) this.findViewById(R.id.comment_list_medium);
		comment_list_medium.setPullRefreshEnable(false);
		comment_list_medium.setPullLoadEnable(false);
		
		comment_list_bad = (XListView) this.findViewById(R.id.comment_list_bad);
		comment_list_bad.setPullRefreshEnable(false);
		comment_list_bad.setPullLoadEnable(false);
		
		comment_list_all = (XListView) this.findViewById(R.id.comment_list_all);
		comment_list_all.setPullRefreshEnable(false);
		comment_list_all.setPullLoadEnable(false);

		
		comment_adapter_good = new CommentAdapter(getCurrentActivity());
		comment_adapter_medium = new CommentAdapter(getCurrentActivity());
		comment_adapter_bad = new CommentAdapter(getCurrentActivity());
		comment_adapter_all = new CommentAdapter(getCurrentActivity());
		
		comment_list_good.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				//好评不用刷新
			}

			@Override
			public void onLoadMore() {
				// Each list's load-more advances only its own counter and requests the next offset
				// with no progress bar, e.g. good counter 0→1 gives start 10.
				current_page_good = current_page_good + 1;
				int start=current_page_good*page_size;
				info.setStart(start);
				loadComment(GOOD_COMMENT, info,false);
			}
			
		});

		comment_list_medium.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				current_page_medium = current_page_medium + 1;
				int start=current_page_medium*page_size;
				info.setStart(start);
				loadComment(MEDIUM_COMMENT, info,false);
			}
			
		});
		
		comment_list_bad.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				current_page_bad = current_page_bad + 1;
				int start=current_page_bad*page_size;
				info.setStart(start);
				loadComment(BAD_COMMENT, info,false);
			}
			
		});
		
		comment_list_all.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				current_page_all = current_page_all + 1;
				int start=current_page_all*page_size;
				info.setStart(start);
				loadComment(ALL_COMMENT, info,false);
			}
			
		});
		
	
		comment_list_good.setAdapter(comment_adapter_good);
		comment_list_medium.setAdapter(comment_adapter_medium);
		comment_list_bad.setAdapter(comment_adapter_bad);
		comment_list_all.setAdapter(comment_adapter_all);
		// Shows the default good tab and triggers its first load; this must come after the
		// adapters exist, because replies are written into them.
		change(current_type);
	}

	/**
	 * Shows the list for type and hides the other three; only the first visit to a type calls
	 * initData and sets its flag, and an unknown type changes nothing.
	 */
	private void change(int type) {
		switch (type) {
		case GOOD_COMMENT:
			current_type = GOOD_COMMENT;
			comment_list_good.setVisibility(View.VISIBLE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.GONE);

			if (!good_comment_flag) {
				current_type = GOOD_COMMENT;
				initData(current_type);
				good_comment_flag=true;
			}

			break;
		case MEDIUM_COMMENT:
			current_type = MEDIUM_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.VISIBLE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.GONE);

			if (!medium_comment_flag) {
				current_type = MEDIUM_COMMENT;
				initData(current_type);
				medium_comment_flag=true;
			}
			break;
		case BAD_COMMENT:
			current_type = BAD_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.VISIBLE);
			comment_list_all.setVisibility(View.GONE);

			if (!bad_comment_flag) {
				current_type = BAD_COMMENT;
				initData(current_type);
				bad_comment_flag=true;
			}
			break;
		case ALL_COMMENT:
			current_type = ALL_COMMENT;
			comment_list_good.setVisibility(View.GONE);
			comment_list_medium.setVisibility(View.GONE);
			comment_list_bad.setVisibility(View.GONE);
			comment_list_all.setVisibility(View.VISIBLE);

			if (!all_comment_flag) {
				current_type = ALL_COMMENT;
				initData(current_type);
				all_comment_flag=true;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh shared query for page 0 of the given type. It resets that tab's counter so
	 * that update_list replaces rather than appends, then sets the doctor id, start, end =
	 * page_size, source 1, and requests with the progress bar shown.
	 */
	private void initData(int current_type) {
		info = new QueryListInfo();
		info.setUser_id(getCurrentActivity().getUser_id());
		int start=0;
		switch (current_type) {
		case GOOD_COMMENT:
			current_page_good = 0;
			// Always 0 here, since the counter was just reset.
			start=current_page_good*page_size;
			break;
		case MEDIUM_COMMENT:
			current_page_medium = 0;
			start=current_page_medium*page_size;
			break;
		case BAD_COMMENT:
			current_page_bad = 0;
			start=current_page_bad*page_size;
			break;
		case ALL_COMMENT:
			current_page_all = 0;
			start=current_page_all*page_size;
			break;
		default:
			break;
		}
		info.setValue(doctor_id);
		info.setStart(start);
		info.setEnd(page_size);
		info.setSource(1);
		loadComment(current_type,info,true);
		// The count request reuses the same query object, sent after loadComment has set its
		// status.
		if(!init_comment_num){//如果还没有初始化评论数目
			loadCommentCount(info,true);
		}
	}
	
	
	/**
	 * 加载评论
	 * @param type
	 * @param info
	 */
	private void loadComment(final int type,QueryListInfo info,boolean showProgressBar) {
		String fun="/product/getCommentListByProductId/";
		// An unknown type leaves whatever status info already held.
		switch (type) {
		case MEDIUM_COMMENT:
			info.setStatus(3);//中评设置为3
			break;
		case GOOD_COMMENT:
			info.setStatus(5);//好评设置为5
			break;
		case BAD_COMMENT:
			info.setStatus(1);//差评设置为1
			break;
		case ALL_COMMENT:
			info.setStatus(0);//所有评论设置为0
			break;
		default:
			break;
		}
		final HttpTask httpTask = new HttpTask(getCurrentActivity()) {

					@Override
					public void onStart() {
					}

					@Override
					public void onEnd(HttpResult httpResult) {
						// A null result or missing JSON body is ignored: the load-more indicator
						// is not stopped and the counter is not rolled back.
						if (httpResult != null && httpResult.getJsonObject() != null) {
							JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
							int success = jsonObjectProxy.getIntOrNull("success");
							String message = jsonObjectProxy.getStringOrNull("message");
							if (success == 0) {//获取数据成功
								JSONArrayPoxy datasProxy = jsonObjectProxy.getJSONArrayOrNull("data");
								// Success without a data array leaves the list unchanged.
								if (datasProxy != null) {
									Gson gson_new = new Gson();
									List<CommentInfo> commentInfos = gson_new.fromJson(
											datasProxy.toString(),
											new TypeToken<List<CommentInfo>>() {
											}.getType());
									update_list(type, commentInfos);
								}
							} else {// 获取数据失败
								// Calling onError here stops the load-more indicator and undoes
								// the page increment before the message is shown.
								onError(null);
								Toast.makeText(DoctorCommentActivity.this.getCurrentActivity(), message,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError(HttpError httpError) {
						// Rolls back the failed page, e.g. a good load-more that moved the counter
						// 2→3 and failed returns it to 2, so the next load-more asks for start 30
						// again; the counter never drops below 0.
						switch (type) {
						case GOOD_COMMENT:
							comment_list_good.stopLoadMore();
							if (current_page_good > 0) {
								current_page_good = current_page_good - 1;
							}
							break;
						case MEDIUM_COMMENT:
							comment_list_medium.stopLoadMore();
							if (current_page_medium > 0) {
								current_page_medium = current_page_medium - 1;
							}
							break;
						case BAD_COMMENT:
							comment_list_bad.stopLoadMore();
							if (current_page_bad > 0) {
								current_page_bad = current_page_bad - 1;
							}
							break;
						case ALL_COMMENT:
							comment_list_all.stopLoadMore();
							if (current_page_all > 0) {
								current_page_all = current_page_all - 1;
							}
							break;
						default:
							break;
						}
					}

					@Override
					public void onProgress(int step, int max) {
					}
				};
				Gson gson=new Gson();
				// The query is turned into a string here, so later changes to the shared info do
				// not alter this request.
				String jsonInfo=gson.toJson(info);
				httpTask.setShow_progressbar(showProgressBar);
				HttpSetting setting = new HttpSetting();
				setting.setFunctionId(fun);
				setting.setUrl("https://shop.example");
				setting.setType(ConstHttpProp.TYPE_JSON);
				setting.setHttp_type(2);
				setting.setJsonParams(jsonInfo);
				httpTask.executes(setting);
			
	}
	
	/**
	 * 根据请求来的数据更新列表
	 * 
	 * @param type
	 * @param commentInfos
	 */
	private void update_list(int type, List<CommentInfo> commentInfos) {
		switch (type) {
		case GOOD_COMMENT:
			this.comment_list_good.stopLoadMore();
			//返回的数据不满一页时关闭加载更多
			if (commentInfos == null || commentInfos.size() < page_size) {
				comment_list_good.setPullLoadEnable(false);
			} else {
				comment_list_good.setPullLoadEnable(true);
			}
			if (current_page_good == 0) {
				comment_adapter_good.setData(commentInfos);
			} else {
				comment_adapter_good.addData(commentInfos);
			}
			break;

		case MEDIUM_COMMENT:
			this.comment_list_medium.stopLoadMore();
			if (commentInfos == null || commentInfos.size() < page_size) {
				comment_list_medium.setPullLoadEnable(false);
			} else {
				comment_list_medium.setPullLoadEnable(true);
			}
			if (current_page_medium == 0) {
				comment_adapter_medium.setData(commentInfos);
			} else {
				comment_adapter_medium.addData(commentInfos);
			}
			break;

		case BAD_COMMENT:
			this.comment_list_bad.stopLoadMore();
			if (commentInfos == null || commentInfos.size() < page_size) {
				comment_list_bad.setPullLoadEnable(false);
			} else {
				comment_list_bad.setPullLoadEnable(true);
			}
			if (current_page_bad == 0) {
				comment_adapter_bad.setData(commentInfos);
			} else {
				comment_adapter_bad.addData(commentInfos);
			}

			break;

		case ALL_COMMENT:
			this.comment_list_all.stopLoadMore();
			if (commentInfos == null || commentInfos.size() < page_size) {
				comment_list_all.setPullLoadEnable(false);
			} else {
				comment_list_all.setPullLoadEnable(true);
			}
			if (current_page_all == 0) {
				comment_adapter_all.setData(commentInfos);
			} else {
				comment_adapter_all.addData(commentInfos);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取评论的总数目
	 * 
	 */
	private void loadCommentCount(QueryListInfo info,boolean showProgressBar) {
		String fun="/product/countCommentByProductId/";
		final HttpTask httpTask = new HttpTask(getCurrentActivity()) {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onEnd(HttpResult httpResult) {
						if (httpResult != null && httpResult.getJsonObject() != null) {
							JSONObjectProxy jsonObjectProxy = httpResult.getJsonObject();
							int success = jsonObjectProxy.getIntOrNull("success");
							String message = jsonObjectProxy.getStringOrNull("message");
							if (success == 0) {//获取数据成功
								JSONObjectProxy datasProxy = jsonObjectProxy.getJSONObjectOrNull("data");
								if (datasProxy != null) {
									Gson gson_new = new Gson();
									CommentStatistics commentStatistics = gson_new.fromJson(
											datasProxy.toString(),CommentStatistics.class);
									updateCommentNum(commentStatistics);
									init_comment_num=true;
								}
							} else {// 获取数据失败
								Toast.makeText(DoctorCommentActivity.this.getCurrentActivity(), message,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError(HttpError httpError) {
					}

					@Override
					public void onProgress(int step, int max) {
					}
				};
				Gson gson=new Gson();
				String jsonInfo=gson.toJson(info);
				httpTask.setShow_progressbar(showProgressBar);
				HttpSetting setting = new HttpSetting();
				setting.setFunctionId(fun);
				setting.setUrl("https://shop.example");
				setting.setType(ConstHttpProp.TYPE_JSON);
				setting.setHttp_type(2);
				setting.setJsonParams(jsonInfo);
				httpTask.executes(setting);
	}

	/**
	 * 根据评论数目的请求结果更新评论数目的界面
	 * @param commentStatistics
	 */
	protected void updateCommentNum(CommentStatistics commentStatistics) {
		// Null statistics leave the labels as they were; the all button's label is never rewritten
		// here.
		if(commentStatistics!=null){
			//		前端需要显示的，用括号括起来
			radio_good.setText("好评("+commentStatistics.getGood_num()+")");
			radio_medium.setText("中评("+commentStatistics.getMedium_num()+")");
			radio_bad.setText("差评("+commentStatistics.getBad_num()+")");
		}
	}

}
